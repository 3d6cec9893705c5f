/*
 * Gives the image view on screen that shows a photo (by photo id), where the viewer's opening
 * transition starts and its closing transition ends; null when there is none.
 */
package com.bratanor.imageviewer.core

import android.widget.ImageView

interface Transformer {
    fun getView(key: Long): ImageView?
}
