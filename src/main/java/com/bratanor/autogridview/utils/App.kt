/*
 * Holds the context the library works with, set by AutoGird.with; appContext reads it back for
 * callers that need a non-null one.
 */
package com.bratanor.autogridview.utils

import android.content.Context

object App {
    var context: Context? = null
}

val appContext: Context
    get() = App.context ?: throw IllegalStateException("AutoGird.with(context) has not been called")
