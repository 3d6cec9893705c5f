/*
 * Wraps an Image model in LoadData and decides how each image is shown. The width and height
 * parsed from its URL choose between normal and subsampled display, and a video URL overrides
 * both.
 */
package com.bratanor.autogridview.models

import com.bratanor.autogridview.utils.App
import com.bratanor.autogridview.utils.PhotoViewHelper
import com.bratanor.autogridview.utils.VideoUtils
import com.bratanor.autogridview.utils.getSizeFromImgUrlByPattern

class ImageLoader : ModelLoader<ImageLoader.Image> {
    override fun buildLoadData(model: Image): ModelLoader.LoadData<Image> {
        return ModelLoader.LoadData(model)
    }

    data class Image(
        val id: Long,
        val url: String,
        val thumbnailUrl: String? = null,
        val originalUrl: String? = null,
        val width: Int = 0,
        val height: Int = 0
    ) : Item() {
        override fun id() = id

        override fun url() = url

        override fun itemType(): Int {
            val size = getSizeFromImgUrlByPattern(url)
            val w = size["width"]
            val h = size["height"]
            // Only a portrait image at least 2.5 times taller than wide, and also taller than the
            // screen, counts as long; for example, 400x1200 gives 3.0, so it qualifies if 1200
            // exceeds the screen height. A missing or non-positive size gives false.
            val isLongH = when {
                h != null && w != null && w > 0 && h > 0 && h > w -> h.toFloat() / w >= 2.5f && h > PhotoViewHelper.screenHeight(App.context)
                else -> false
            }
            var type = if (isLongH) ItemType.SUBSAMPLING else ItemType.PHOTO
            if (VideoUtils.isVideoSource(url)) type = ItemType.VIDEO
            return type
        }

        fun isGif(): Boolean {
            return url.endsWith(".gif");
        }
    }
}
