/*
 * Loads the full-size image (originalUrl, else url) into a page of the viewer through Glide.
 */
package com.bratanor.autogridview.load

import android.widget.ImageView
import com.bratanor.R
import com.bratanor.autogridview.models.ImageLoader.Image
import com.bratanor.imageviewer.core.ImageLoader
import com.bratanor.imageviewer.core.Photo
import com.bumptech.glide.Glide

class SimpleImageLoader : ImageLoader {
    override fun load(view: ImageView, data: Photo) {
        val image = data as? Image ?: return
        Glide.with(view)
            .load(image.originalUrl ?: image.url)
            .error(R.drawable.rounded_background)
            .into(view)
    }
}
