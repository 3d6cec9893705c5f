/*
 * Gives each base cell type a distinct int drawn from the shared itemTypeProvider counter; Unknown
 * is fixed at -1.
 */
package com.bratanor.autogridview.adapter

object BaseItemType {
    const val Unknown = -1

    val Empty = itemTypeProvider++
    val Error = itemTypeProvider++
    val Loading = itemTypeProvider++

    //刷新
    val Retry = itemTypeProvider++

    //没有更多，加载完毕
    val NoMore = itemTypeProvider++

    //上拉加载更多
    val SlideTryMore = itemTypeProvider++
}
