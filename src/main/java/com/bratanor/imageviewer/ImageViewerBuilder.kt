/*
 * Collects what a viewer needs and opens it: show() hands the parts to Components and shows the
 * dialog the factory builds in the builder's context, which must be a FragmentActivity.
 */
package com.bratanor.imageviewer

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.bratanor.imageviewer.core.Components
import com.bratanor.imageviewer.core.ImageLoader
import com.bratanor.imageviewer.core.SimpleDataProvider
import com.bratanor.imageviewer.core.Transformer
import com.bratanor.imageviewer.core.ViewerCallback

class ImageViewerBuilder(
    private val context: Context,
    private val imageLoader: ImageLoader,
    private val dataProvider: SimpleDataProvider,
    private val transformer: Transformer
) {
    private var factory = ImageViewerDialogFragment.Factory()
    private var viewerCallback: ViewerCallback? = null

    fun setViewerFactory(factory: ImageViewerDialogFragment.Factory) {
        this.factory = factory
    }

    fun setViewerCallback(callback: ViewerCallback?) {
        viewerCallback = callback
    }

    fun show() {
        Components.setup(imageLoader, dataProvider, transformer, viewerCallback)
        factory.build().show((context as FragmentActivity).supportFragmentManager, "ImageViewer")
    }
}
