/*
 * Grid cell holding a view type, an id and an optional payload read back by safe cast.
 */
package com.bratanor.autogridview.adapter

import com.bratanor.autogridview.models.Item

data class Cell(var type: Int, val id: String, val extra: Any? = null) {
    inline fun <reified T: Item> data(): T? = extra as? T
}
