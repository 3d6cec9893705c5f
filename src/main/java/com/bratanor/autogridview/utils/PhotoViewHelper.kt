/*
 * Screen measurements used to decide how an image is shown.
 */
package com.bratanor.autogridview.utils

import android.content.Context

object PhotoViewHelper {
    /** Height of the screen in pixels, or 0 without a context. */
    fun screenHeight(context: Context?): Int = context?.resources?.displayMetrics?.heightPixels ?: 0
}
