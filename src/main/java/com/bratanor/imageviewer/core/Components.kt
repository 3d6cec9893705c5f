/*
 * The parts of the viewer that is open: set by ImageViewerBuilder.show and cleared when the viewer
 * goes away.
 */
package com.bratanor.imageviewer.core

/**
 * Holds the parts of one open viewer at a time; a second setup replaces the first viewer's parts.
 */
object Components {
    private var transformer: Transformer? = null
    private var imageLoader: ImageLoader? = null
    private var dataProvider: SimpleDataProvider? = null
    internal var viewerCallback: ViewerCallback? = null
        private set

    internal fun setup(
        imageLoader: ImageLoader,
        dataProvider: SimpleDataProvider,
        transformer: Transformer,
        viewerCallback: ViewerCallback?
    ) {
        // All four are overwritten together, so a null viewerCallback clears the previous one.
        this.imageLoader = imageLoader
        this.dataProvider = dataProvider
        this.transformer = transformer
        this.viewerCallback = viewerCallback
    }

    /**
     * Called from the viewer's onDismiss after onRelease has been delivered. After this, every
     * require call throws until the next setup.
     */
    internal fun release() {
        imageLoader = null
        dataProvider = null
        transformer = null
        viewerCallback = null
    }

    /**
     * Public, unlike the other accessors. It throws IllegalStateException before setup or after
     * release.
     */
    fun requireTransformer(): Transformer = transformer ?: throw IllegalStateException("no image viewer is open")

    internal fun requireImageLoader(): ImageLoader = imageLoader ?: throw IllegalStateException("no image viewer is open")

    internal fun requireDataProvider(): SimpleDataProvider =
        dataProvider ?: throw IllegalStateException("no image viewer is open")
}
