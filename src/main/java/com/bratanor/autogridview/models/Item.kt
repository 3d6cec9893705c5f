/*
 * Base gallery item implementing Photo, whose url() subclasses such as Image override.
 */
package com.bratanor.autogridview.models

import com.bratanor.imageviewer.core.Photo

abstract class Item : Photo {
    override fun extra(): Any? {
        return super.extra()
    }

    open fun url(): String {
        return ""
    }
}
