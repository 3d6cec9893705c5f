/*
 * Collects a model, display options, a listener and two optional views through chained calls, then
 * hands them to a shared SingleRequest when into() is called. Option methods write straight into
 * one RequestOptions instance owned by this builder, so a repeated call overwrites the earlier
 * value. load() must run before into(), otherwise into() does nothing. topView and bottomView are
 * kept here rather than in RequestOptions and travel to the request as separate arguments.
 */
package com.bratanor.autogridview.request

import android.view.View
import com.bratanor.autogridview.AutoGird
import com.bratanor.autogridview.AutoGridView

class RequestBuilder(private val autoGird: AutoGird) {

    /**
     * Stays null until load(); into() checks it, which keeps the non-null assertion in
     * obtainRequest from failing.
     */
    private var model: Any? = null
    private val requestOptions: RequestOptions = RequestOptions()
    private var target: AutoGridView? = null
    private var requestListener: RequestListener? = null
    private var topView: View? = null
    private var bottomView: View? = null

    fun load(model: Any): RequestBuilder {
        this.model = model
        return this
    }

    fun columnCount(columnCount: Int?): RequestBuilder {
        requestOptions.columnCount(columnCount)
        return this
    }

    fun limitCount(limitCount: Int?): RequestBuilder {
        requestOptions.limitCount(limitCount)
        return this
    }

    fun placeholderColor(placeholderColor: String?): RequestBuilder {
        requestOptions.placeholderColor(placeholderColor)
        return this
    }

    fun gap(gap: Int?): RequestBuilder {
        requestOptions.gap(gap)
        return this
    }

    fun radius(radius: Float?): RequestBuilder {
        requestOptions.radius(radius)
        return this
    }

    fun errorImage(errorImage: String?): RequestBuilder {
        requestOptions.errorImage(errorImage)
        return this
    }

    /**
     * Only the last listener given is kept.
     */
    fun listener(requestListener: RequestListener): RequestBuilder {
        this.requestListener = requestListener
        return this
    }

    fun topView(topView: View?): RequestBuilder {
        this.topView = topView
        return this
    }

    fun bottomView(bottomView: View?): RequestBuilder {
        this.bottomView = bottomView
        return this
    }

    fun showPreviewTopView(showPreviewTopView: Boolean): RequestBuilder {
        requestOptions.showPreviewTopView(showPreviewTopView)
        return this
    }

    fun showPreviewBottomView(showPreviewBottomView: Boolean): RequestBuilder {
        requestOptions.showPreviewBottomView(showPreviewBottomView)
        return this
    }

    fun showDownloadButton(showDownloadButton: Boolean): RequestBuilder {
        requestOptions.showDownloadButton(showDownloadButton)
        return this
    }

    fun showCloseButton(showCloseButton: Boolean): RequestBuilder {
        requestOptions.showCloseButton(showCloseButton)
        return this
    }

    fun closeSvgSource(closeSvgSource: String?): RequestBuilder {
        requestOptions.closeSvgSource(closeSvgSource)
        return this
    }

    fun downloadSvgSource(downloadSvgSource: String?): RequestBuilder {
        requestOptions.downloadSvgSource(downloadSvgSource)
        return this
    }

    fun previewTopIndexTextColor(previewTopIndexTextColor: String?): RequestBuilder {
        requestOptions.previewTopIndexTextColor(previewTopIndexTextColor)
        return this
    }

    /**
     * Does nothing when load() was never called: no target is set and no request begins. Otherwise
     * the target is recorded first because obtainRequest reads it.
     */
    fun into(view: AutoGridView) {
        model?.let {
            target = view
            buildRequest().begin()
        }
    }

    private fun buildRequest(): Request = obtainRequest()

    private fun obtainRequest(): Request {
        // Returns the one SingleRequest held by its companion, overwritten with this builder's
        // values, not a new object per call.
        return SingleRequest.obtain(autoGird, model!!, target, requestOptions, requestListener, topView, bottomView)
    }

}
