/*
 * What the viewer reports: its overlay ready for extra views, the page shown, a drag of the photo
 * (which closes the viewer when it goes far enough) starting and ending, and its closing.
 */
package com.bratanor.imageviewer.core

import android.widget.FrameLayout
import com.bratanor.imageviewer.ImageViewerDialogFragment

interface ViewerCallback {
    fun onInit(viewer: ImageViewerDialogFragment, overlay: FrameLayout) {}
    fun onPageSelected(position: Int) {}
    fun onDragBegin() {}
    fun onDragEnd() {}
    fun onRelease() {}
}
