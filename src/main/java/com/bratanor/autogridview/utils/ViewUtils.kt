/*
 * Small view helpers: dp to pixels, inflating a layout into a parent without attaching it, and
 * click listeners that hand the clicked view to a lambda.
 */
package com.bratanor.autogridview.utils

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

fun dpToPx(context: Context, dp: Float): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

fun ViewGroup.inflate(@LayoutRes layoutId: Int): View =
    LayoutInflater.from(context).inflate(layoutId, this, false)

fun View.setOnClickCallback(callback: (View) -> Unit) {
    setOnClickListener { callback(it) }
}
