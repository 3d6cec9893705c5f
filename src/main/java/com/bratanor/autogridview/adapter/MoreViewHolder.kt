/*
 * Builds a cell that shows one preview image under a "+num" badge, sized as a square using the
 * same column-width formula as ImageViewHolder. Any click reports position 0 with "show_more" and
 * no image view, whether or not bind has run. Unlike ImageViewHolder, it sizes the whole item view
 * rather than only the image.
 */
package com.bratanor.autogridview.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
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
import com.bratanor.databinding.LayoutMoreItemBinding

class MoreViewHolder(
        private val parent: ViewGroup,
        private val radius: Float?,
        private val placeholderColor: String?,
        callback: ((position: Int, action: String, imageView: ImageView?) -> Unit),
        private val binding: LayoutMoreItemBinding = LayoutMoreItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
) : RecyclerView.ViewHolder(binding.root) {
    val imageView: ImageView

    init {
        itemView.setOnClickCallback {
            callback(0, "show_more", null)
        }

        imageView = binding.imageView
    }

    fun bind(item: Item,
             num: Int,
             parentWidth: Int,
             columnCount: Int,
             margin: Int,
             loader: (imageView: ImageView, source: ImageLoader.Image) -> Unit) {
        itemView.tag = item

        val multiLines = when {
            columnCount <= 1 -> 0
            columnCount == 2 -> 1
            else -> 2
        }
        val m = dpToPx(parent.context, margin.toFloat()).toInt()
        // For example, with 2 columns, parentWidth 1080 and m at 12 px, the width is (1080 - 12) /
        // 2 - 12 = 522.
        val w = (parentWidth - (columnCount - multiLines) * m) / columnCount - m

        // The whole cell becomes a square with side w, whatever the image's own size.
        val params = itemView.layoutParams
        params.width = w
        params.height = w
        itemView.layoutParams = params

        (imageView as RoundedImageView).setPlaceholderColor(Color.parseColor(placeholderColor ?: "#f5f7f9"))
        val image = item as ImageLoader.Image
        loader(binding.imageView, image)
        // num is shown as it is given, so 5 renders as "+5".
        binding.num.text = "+$num"

        // The badge background is a translucent rectangle whose corner radius comes from radius,
        // or 16 when radius is null, converted with dpToPx.
        val drawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(Color.parseColor("#80000000"))
            cornerRadius = dpToPx(parent.context, this@MoreViewHolder.radius ?: 16f)
        }
        binding.num.background = drawable

        // The type marker is shown only for GIF images.
        binding.type.visibility = if (image.isGif()) View.VISIBLE else View.GONE
    }
}
