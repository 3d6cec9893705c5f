/*
 * Takes two successive values from the shared itemTypeProvider counter as cell types.
 */
package com.bratanor.autogridview.models

import com.bratanor.autogridview.adapter.itemTypeProvider

object CellType {
    val imageData = itemTypeProvider++

    val showMore = itemTypeProvider++
}
