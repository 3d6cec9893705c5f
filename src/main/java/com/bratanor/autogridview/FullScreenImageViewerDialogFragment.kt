/*
 * The viewer the grid opens: the image viewer over the whole screen, status bar included.
 */
package com.bratanor.autogridview

import android.view.ViewGroup
import android.view.WindowManager
import com.bratanor.imageviewer.ImageViewerDialogFragment

class FullScreenImageViewerDialogFragment : ImageViewerDialogFragment() {
    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }
}
