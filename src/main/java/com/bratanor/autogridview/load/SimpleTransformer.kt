/*
 * Keeps the grid's image view for each image id. An image with no view of its own (one hidden
 * behind the show-more cell) gets the view of lastOfFirst, the last image of the first page.
 */
package com.bratanor.autogridview.load

import android.widget.ImageView
import com.bratanor.imageviewer.core.Transformer

class SimpleTransformer(private val lastOfFirst: Long) : Transformer {
    private val views = HashMap<Long, ImageView>()

    fun put(key: Long, view: ImageView) {
        views[key] = view
    }

    override fun getView(key: Long): ImageView? = views[key] ?: views[lastOfFirst]
}
