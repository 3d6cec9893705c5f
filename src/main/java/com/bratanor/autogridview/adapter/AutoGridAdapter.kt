/*
 * Grid adapter that shows image cells and, when a page limit cuts the list, turns the last visible
 * cell into a show-more cell. submitList keeps the full list as the original list and hands only
 * the visible slice to the differ. The original list drives the hidden count and currentItemList,
 * while positions come from the displayed list.
 */
package com.bratanor.autogridview.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bratanor.autogridview.models.CellType
import com.bratanor.autogridview.models.ImageLoader.Image

/*
* 图片列表用 AutoGridAdapter
* */
class AutoGridAdapter(
    private val gridLayoutManager: GridLayoutManager
) : BaseAdapter() {
    //圆角
    private var radius: Float? = null
    private var placeholderColor: String? = null
    private var spacing: Int = 0

    /**
     * radius and placeholderColor are passed only at holder creation, so later setter calls reach
     * only new holders; spacing is read on every bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            CellType.imageData -> {
                ImageViewHolder(
                    parent = parent,
                    callback = callback,
                    radius = radius,
                    placeholderColor = placeholderColor
                )
            }
            CellType.showMore -> {
                MoreViewHolder(
                    parent = parent,
                    radius = radius,
                    placeholderColor = placeholderColor,
                    callback = callback
                )
            }
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = getItem(position)
        // A cell binds only when its extra is an Image; any other extra leaves the holder unbound.
        if (holder is ImageViewHolder) {
            data?.extra?.let {
                if (it is Image) {
                    holder.bind(
                        item = it,
                        position = position,
                        num = itemCount,
                        parentWidth = gridLayoutManager.width,
                        parentHeight = gridLayoutManager.height,
                        columnCount = gridLayoutManager.spanCount,
                        margin = spacing,
                        loadCallback
                    )
                }
            }
        } else if (holder is MoreViewHolder) {
            data?.extra?.let {
                if (it is Image) {
                    // more is the original size minus this position: with 20 images and limit 9,
                    // the show-more cell at position 8 reports 12, the hidden images plus the one
                    // it covers.
                    holder.bind(
                        item = it,
                        num = getOriginalList().size - position,
                        parentWidth = gridLayoutManager.width,
                        columnCount = gridLayoutManager.spanCount,
                        margin = spacing,
                        loadCallback
                    )
                }
            }
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
    }

    /*
    * @param limit  为 null 或 0 时不分页
    * */
    fun submitList(data: List<Cell>, limit: Int?) {
        setOriginalList(data)
        if (limit != null && limit != 0) {
            var newList = data.toMutableList()
            // A negative limit, or a list no longer than the limit, shows the whole copy
            // unchanged.
            if (limit > 0 && data.size > limit) {
                newList = newList.subList(0, limit)
                // This Cell object is shared with the stored original list, so its type changes
                // there as well.
                newList[newList.lastIndex].type = CellType.showMore
            }
            super.submitList(newList)
        } else {
            super.submitList(data)
        }

    }

    fun setRadius(radius: Float?) {
        this.radius = radius
    }

    fun setPlaceholderColor(color: String?) {
        placeholderColor = color
    }

    fun setSpacing(spacing: Int) {
        this.spacing = spacing
    }

    fun currentItemList(): List<Image> {
        return getOriginalList().map {
            // Non-Image cells become a placeholder Image with id 0, which keeps indices aligned
            // with the original list.
            it.extra as? Image ?: Image(0L, "")
        }
    }
}
