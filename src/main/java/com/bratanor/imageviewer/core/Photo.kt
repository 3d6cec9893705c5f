/*
 * One item the image viewer pages through: its id (the key under which the Transformer finds its
 * thumbnail), its display type and optional extra data.
 */
package com.bratanor.imageviewer.core

interface Photo {
    fun id(): Long
    fun itemType(): Int
    fun extra(): Any? = null
}
