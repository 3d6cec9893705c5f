/*
 * Holds the display settings for one grid request as mutable fields that the builder fills through
 * chained methods and consumers read through getters. Each setting has a chaining method returning
 * this, a getter and a plain setter; both kinds of writer replace the field and never merge.
 * Nullable fields start at null, meaning not given, while the Boolean flags start at true, so
 * those features are on unless turned off.
 */
package com.bratanor.autogridview.request

class RequestOptions {

    /**
     * Null means no value was supplied; nothing here applies a default for these, so readers must
     * handle null themselves.
     */
    private var columnCount: Int? = null
    private var limitCount: Int? = null
    private var placeholderColor: String? = null
    private var gap: Int? = null
    private var errorImage: String? = null
    private var radius: Float? = null
    /**
     * These flags default to true and are non-null, so a reader never needs a fallback for them.
     */
    private var showPreviewTopView: Boolean = true
    private var showPreviewBottomView: Boolean = true
    private var showDownloadButton: Boolean = true
    private var showCloseButton: Boolean = true
    private var closeSvgSource: String? = null
    private var downloadSvgSource: String? = null
    private var previewTopIndexTextColor: String? = null
    /**
     * No RequestBuilder method sets this, so it keeps true unless showTopIndexView or
     * setShowTopIndexView is called on this object directly.
     */
    private var showTopIndexView: Boolean = true

    /**
     * Accepts null, which clears a column count set earlier.
     */
    fun columnCount(columnCount: Int?): RequestOptions {
        this.columnCount = columnCount
        return this
    }

    fun limitCount(limitCount: Int?): RequestOptions {
        this.limitCount = limitCount
        return this
    }

    fun placeholderColor(placeholderColor: String?): RequestOptions {
        this.placeholderColor = placeholderColor
        return this
    }

    fun gap(gap: Int?): RequestOptions {
        this.gap = gap
        return this
    }

    fun radius(radius: Float?): RequestOptions {
        this.radius = radius
        return this
    }

    fun errorImage(errorImage: String?): RequestOptions {
        this.errorImage = errorImage
        return this
    }

    fun showPreviewTopView(showPreviewTopView: Boolean): RequestOptions {
        this.showPreviewTopView = showPreviewTopView
        return this
    }

    fun showPreviewBottomView(showPreviewBottomView: Boolean): RequestOptions {
        this.showPreviewBottomView = showPreviewBottomView
        return this
    }

    fun showDownloadButton(showDownloadButton: Boolean): RequestOptions {
        this.showDownloadButton = showDownloadButton
        return this
    }

    fun showCloseButton(showCloseButton: Boolean): RequestOptions {
        this.showCloseButton = showCloseButton
        return this
    }

    /**
     * Unlike the other chained methods, a null argument does not clear the field but resets it to
     * true, so showTopIndexView(null) followed by getShowTopIndexView() returns true.
     */
    fun showTopIndexView(showTopIndexView: Boolean?): RequestOptions {
        this.showTopIndexView = showTopIndexView ?: true
        return this
    }

    fun closeSvgSource(closeSvgSource: String?): RequestOptions {
        this.closeSvgSource = closeSvgSource
        return this
    }

    fun downloadSvgSource(downloadSvgSource: String?): RequestOptions {
        this.downloadSvgSource = downloadSvgSource
        return this
    }

    fun previewTopIndexTextColor(previewTopIndexTextColor: String?): RequestOptions {
        this.previewTopIndexTextColor = previewTopIndexTextColor
        return this
    }

    /**
     * Getters return the stored value as is, including null, with no defaults applied.
     */
    fun getLimitCount() = limitCount

    fun getPlaceholderColor() = placeholderColor

    fun getColumnCount() = columnCount

    fun getGap() = gap

    fun getErrorImage() = errorImage

    fun getRadius() = radius

    fun getShowPreviewTopView() = showPreviewTopView

    fun getShowPreviewBottomView() = showPreviewBottomView

    fun getShowDownloadButton() = showDownloadButton

    fun getShowCloseButton() = showCloseButton

    fun getCloseSvgSource() = closeSvgSource

    fun getDownloadSvgSource() = downloadSvgSource

    fun getPreviewTopIndexTextColor() = previewTopIndexTextColor

    fun getShowTopIndexView() = showTopIndexView

    /**
     * These write the same fields as the chained methods but return Unit, for callers that don't
     * chain; setShowTopIndexView takes a non-null Boolean, so it never reaches the null fallback.
     */
    fun setColumnCount(columnCount: Int?) {
        this.columnCount = columnCount
    }

    fun setLimitCount(limitCount: Int?) {
        this.limitCount = limitCount
    }

    fun setPlaceholderColor(placeholderColor: String?) {
        this.placeholderColor = placeholderColor
    }

    fun setGap(gap: Int?) {
        this.gap = gap
    }

    fun setRadius(radius: Float?) {
        this.radius = radius
    }

    fun setErrorImage(errorImage: String?) {
        this.errorImage = errorImage
    }

    fun setShowPreviewTopView(showPreviewTopView: Boolean) {
        this.showPreviewTopView = showPreviewTopView
    }

    fun setShowPreviewBottomView(showPreviewBottomView: Boolean) {
        this.showPreviewBottomView = showPreviewBottomView
    }

    fun setShowDownloadButton(showDownloadButton: Boolean) {
        this.showDownloadButton = showDownloadButton
    }

    fun setShowCloseButton(showCloseButton: Boolean) {
        this.showCloseButton = showCloseButton
    }

    fun setShowTopIndexView(showTopIndexView: Boolean) {
        this.showTopIndexView = showTopIndexView
    }

    fun setCloseSvgSource(closeSvgSource: String?) {
        this.closeSvgSource = closeSvgSource
    }

    fun setDownloadSvgSource(downloadSvgSource: String?) {
        this.downloadSvgSource = downloadSvgSource
    }

    fun setPreviewTopIndexTextColor(previewTopIndexTextColor: String?) {
        this.previewTopIndexTextColor = previewTopIndexTextColor
    }
}
