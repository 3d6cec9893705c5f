/*
 * Callbacks reported for an AutoGridView, each receiving the view so one listener can tell several
 * grids apart.
 */
package com.bratanor.autogridview.request

import com.bratanor.autogridview.AutoGridView

interface RequestListener {
    fun onImageListDetail(view: AutoGridView)
    fun onClose(view: AutoGridView)
    fun onScroll(view: AutoGridView, currentPosition: Int)
    fun downloadImage(view: AutoGridView, position: Int)
    fun onImagePress(view: AutoGridView, position: Int)
    fun onDragBegin(view: AutoGridView)
    fun onDragEnd(view: AutoGridView)
}
