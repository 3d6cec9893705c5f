package com.photoselector.bridge

import com.luck.picture.lib.entity.LocalMedia

import java.util.Collections
import java.util.WeakHashMap

private val toastTypes: MutableMap<LocalMedia, Int> = Collections.synchronizedMap(WeakHashMap())

/**
 * Why the select filter rejected this item (one of the bridge's TOAST_TYPE_* values, 0 for none),
 * read back by the limit-tips listener. LocalMedia has no field for it.
 */
var LocalMedia.toastType: Int
    get() = toastTypes[this] ?: 0
    set(value) {
        toastTypes[this] = value
    }
