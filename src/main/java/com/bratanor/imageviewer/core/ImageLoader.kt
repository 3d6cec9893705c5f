/*
 * Loads a photo into one page of the viewer.
 */
package com.bratanor.imageviewer.core

import android.widget.ImageView

interface ImageLoader {
    fun load(view: ImageView, data: Photo)
}
