/*
 * Callback contract for closing, scrolling to a position, downloading by position, and drag begin
 * and end over two views.
 */
package com.bratanor.autogridview.request

import android.view.View

interface ImageViewerRequestListener {
    fun onClose()
    fun onScroll(currentPosition: Int)
    fun downloadImage(position: Int)
    fun onDragBegin(topBox: View?, bottomBox: View?)
    fun onDragEnd(topBox: View?, bottomBox: View?)
}
