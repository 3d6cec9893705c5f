/*
 * The photos of one viewer: the whole list and the one it opens on.
 */
package com.bratanor.imageviewer.core

class SimpleDataProvider(val data: Photo, val list: List<Photo>) {
    /** Position of the opening photo, found by id; 0 when it is not in the list. */
    fun initialPosition(): Int = list.indexOfFirst { it.id() == data.id() }.coerceAtLeast(0)
}
