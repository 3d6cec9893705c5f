/*
 * Gives the library one shared entry point for building image requests and for opening a
 * full-screen viewer over a model's images. `with` creates the single instance on its first call
 * and then returns that same instance. Each `with` call hands its context to the instance and to
 * App.context, so the viewer opens on the screen that called last. `showImageViewer` resolves the model
 * through LoaderHelper and the lazily created registry, turns each loaded item into an Image, and
 * hands the images and assembled RequestOptions to CustomTransitionHelper.
 */
package com.bratanor.autogridview

import android.content.Context
import android.view.View

import com.bratanor.autogridview.adapter.photoId
import com.bratanor.autogridview.models.ImageLoader
import com.bratanor.autogridview.models.ModelLoaderRegistry
import com.bratanor.autogridview.request.ImageViewerRequestListener
import com.bratanor.autogridview.request.RequestBuilder
import com.bratanor.autogridview.request.RequestOptions
import com.bratanor.autogridview.utils.App
import com.bratanor.autogridview.utils.LoaderHelper

class AutoGird(var context: Context) {
    /**
     * The registry is created on first read and reused after that, so every request and viewer
     * call shares one registry; the getter itself is not synchronized.
     */
    val registry: ModelLoaderRegistry
        get() {
            if (registryOrNull == null) {
                registryOrNull = ModelLoaderRegistry()
            }
            return registryOrNull!!
        }

    /**
     * Each call returns a new RequestBuilder bound to this instance, with the models already
     * passed to its `load`.
     */
    fun load(models: Any): RequestBuilder {
        val requestBuilder = RequestBuilder(this)
        requestBuilder.load(models)
        return requestBuilder
    }

    private var registryOrNull: ModelLoaderRegistry? = null

    companion object {
        private var autoGird: AutoGird? = null

        /**
         * Synchronized so that concurrent first calls create only one instance; each later context
         * replaces the one the instance holds.
         */
        @Synchronized
        fun with(context: Context): AutoGird {
            if (autoGird == null) {
                autoGird = AutoGird(context)
            }
            autoGird!!.context = context
            App.context = context
            return autoGird!!
        }
    }

    fun showImageViewer(
        model: Any?,
        position: Int = 0,
        topView: View? = null,
        bottomView: View? = null,
        showPreviewTopView: Boolean = true,
        // 是否展示下方
        showPreviewBottomView: Boolean = true,
        // 是否展示关闭按钮
        showCloseButton: Boolean = true,
        showDownloadButton: Boolean = true,
        showTopIndexView: Boolean? = null,
        closeSvgSource: String? = null,
        downloadSvgSource: String? = null,
        previewTopIndexTextColor: String? = null,
        imageViewerRequestListener: ImageViewerRequestListener? = null,
    ) {
        // A null model, or a model that yields no load data, returns without showing anything.
        if (model == null) {
            return
        }
        val loadData = LoaderHelper(model, registry).loadData
        if (loadData.isEmpty()) {
            return
        }
        // Items whose data is not an Image become an Image with a fresh photoId (post-increment,
        // so the counter advances once per substitute) and an empty string. This keeps the list
        // the same size as loadData, so `position` still points at the same item.
        val images = loadData.map {
            (it.data as? ImageLoader.Image) ?: ImageLoader.Image(photoId++, "")
        }

        val requestOption = RequestOptions()
            .showPreviewTopView(showPreviewTopView)
            .showPreviewBottomView(showPreviewBottomView)
            .showCloseButton(showCloseButton)
            .closeSvgSource(closeSvgSource)
            .showDownloadButton(showDownloadButton)
            .showTopIndexView(showTopIndexView)
            .downloadSvgSource(downloadSvgSource)
            .previewTopIndexTextColor(previewTopIndexTextColor)

        CustomTransitionHelper.show(
            context,
            images,
            position,
            requestOption,
            imageViewerRequestListener
        )
    }
}
