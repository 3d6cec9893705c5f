/*
 * Inflates one image cell of the grid, sizes its image view from the parent's size and column
 * count, and hands the image to a loader supplied by the caller. Clicks do nothing until bind has
 * stored the item as the view tag, and after that they report the most recently bound position
 * with "item_clicked".
 */
package com.bratanor.autogridview.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bratanor.autogridview.models.ImageLoader
import com.bratanor.autogridview.models.Item
import com.bratanor.autogridview.utils.dpToPx
import com.bratanor.autogridview.utils.setOnClickCallback
import com.bratanor.autogridview.view.RoundedImageView
import com.bratanor.databinding.ItemImageBinding

class ImageViewHolder(
        private val parent: ViewGroup,
        callback: ((position: Int, action: String, imageView: ImageView?) -> Unit),
        private val radius: Float? = null,
        private val placeholderColor: String? = null,
        private val binding: ItemImageBinding = ItemImageBinding.inflate(LayoutInflater.from(parent.context), parent, false)
) : RecyclerView.ViewHolder(binding.root) {
    val imageView: ImageView
    /**
     * This is the last position passed to bind, and the click listener reads it.
     */
    private var position: Int = 0

    init {
        itemView.setOnClickCallback {
            // A missing tag means bind has not run yet, so the click is dropped.
            it.tag ?: return@setOnClickCallback
            callback(position, "item_clicked", binding.imageView)
        }

        imageView = binding.imageView
    }

    fun bind(item: Item,
             position: Int,
             num: Int,
             parentWidth: Int,
             parentHeight: Int,
             columnCount: Int,
             margin: Int,
             loader: (imageView: ImageView, source: ImageLoader.Image) -> Unit) {
        this.position = position
        itemView.tag = item

        // This is the number of margins left out of the width sum: 0 for one column, 1 for two
        // columns, and 2 for three or more.
        val multiLines = when {
            columnCount <= 1 -> 0
            columnCount == 2 -> 1
            else -> 2
        }
        val m = dpToPx(parent.context, margin.toFloat()).toInt()
        // For example, with parentWidth 1080, 3 columns and m at 12 px, the width is (1080 - 12) /
        // 3 - 12 = 344.
        val itemW = (parentWidth - (columnCount - multiLines) * m) / columnCount - m
        val itemH = parentHeight - m
        adjustImageSize(item, num, itemW, itemH)

        (imageView as RoundedImageView).setPlaceholderColor(Color.parseColor(placeholderColor ?: "#f5f7f9"))
        // The item must be an ImageLoader.Image, because any other Item type throws at this cast.
        val image = item as ImageLoader.Image
        loader(imageView, image)

        binding.type.visibility = if (image.isGif()) View.VISIBLE else View.GONE
    }

    private fun adjustImageSize(item: Item, num: Int, w: Int, h: Int) {
        val image = item as ImageLoader.Image
        val width = image.width
        val height = image.height

        val params = imageView.layoutParams
        // A zero target size falls back to the image's own width or height.
        val itemW = if (w == 0) width else w
        val itemH = if (h == 0) height else h

        // The cell is square by default, and only a single image (num 1) whose dimensions are both
        // known takes the full height h.
        params.width = itemW
        params.height = itemW
        if (width != 0 && height != 0 && num == 1) {
            params.width = itemW
            params.height = itemH
        }

        imageView.layoutParams = params
    }
}
