/*
 * Base RecyclerView adapter that keeps the displayed cells in an AsyncListDiffer and keeps a
 * separate full original list. Item count, view type and getItem all read the differ's current
 * list, which changes only after a submitted diff is applied. Click and load listeners are stored
 * separately and reached through fixed callbacks that subclasses pass to their holders.
 */
package com.bratanor.autogridview.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bratanor.R
import com.bratanor.autogridview.models.ImageLoader.Image
import com.bratanor.autogridview.models.Item
import com.bratanor.autogridview.utils.inflate

// 全局 item 类型计数器，每取一次加一
var itemTypeProvider = 0

abstract class BaseAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var listener: ((Int, String, ImageView?) -> Unit)? = null
    private var loaderListener: ((ImageView, Image) -> Unit)? = null
    private val diff = object : DiffUtil.ItemCallback<Cell>() {
        override fun areItemsTheSame(
            oldItem: Cell,
            newItem: Cell
        ): Boolean {
            // Items match by type and id, so changing a cell's type makes the differ treat it as a
            // removal plus an insertion.
            return newItem.type == oldItem.type && newItem.id == oldItem.id
        }

        override fun areContentsTheSame(oldItem: Cell, newItem: Cell): Boolean {
            // Extras that are not Item both cast to null, so such cells compare equal by contents
            // when their types match.
            return newItem.type == oldItem.type && newItem.extra as? Item == oldItem.extra as? Item
        }
    }
    private val differ = AsyncListDiffer(this, diff)
    private val originalList = mutableListOf<Cell>()

    /**
     * These lambdas look up the listener on each call, so setListener and setImageLoader also
     * reach holders created earlier; a null listener makes them do nothing.
     */
    protected val callback: ((position: Int, key: String, view: ImageView?) -> Unit) = { it, key, view ->
        listener?.invoke(it, key, view)
    }
    protected val loadCallback: ((view: ImageView, key: Image) -> Unit) = { view, key ->
        loaderListener?.invoke(view, key)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return when (viewType) {
            BaseItemType.Error ->
                ErrorViewHolder(
                    parent.inflate(R.layout.layout_recycler_error)
                )
            BaseItemType.Empty ->
                EmptyViewHolder(
                    parent.inflate(R.layout.layout_recycler_empty)
                )
            BaseItemType.Loading ->
                MoreLoadingViewHolder(
                    parent.inflate(R.layout.layout_recycler_loading)
                )
            else ->
                UnknownViewHolder(
                    View(parent.context).apply {
                        // Any unlisted type gets a blank zero-size view.
                        layoutParams = ViewGroup.LayoutParams(0, 0)
                    }
                )
        }
    }

    override fun getItemCount(): Int = differ.currentList.size
    fun setListener(listener: ((Int, String, ImageView?) -> Unit)?) {
        this.listener = listener
    }
    fun setImageLoader(loader: ((ImageView, Image) -> Unit)?) {
        loaderListener = loader
    }
    fun currentList(): List<Cell> {
        return differ.currentList
    }

    fun setOriginalList(list: List<Cell>) {
        originalList.clear()
        originalList.addAll(list)
    }

    /**
     * Returns the live backing list, so a later setOriginalList changes what earlier callers hold.
     */
    fun getOriginalList(): List<Cell> {
        return originalList
    }
    fun submitList(cellList: List<Cell>) {
        differ.submitList(cellList)
    }

    override fun getItemViewType(position: Int): Int {
        val item = this.getItem(position)
        return item?.type ?: BaseItemType.Unknown
    }

    fun getItem(position: Int): Cell? {
        // Out-of-range positions give null through getOrNull, and getItemViewType maps that null
        // to Unknown.
        return if (currentList().size < position) {
            null
        } else currentList().getOrNull(position)
    }
}
