/*
 * Integer codes for how an item is displayed. The Type annotation restricts annotated ints to
 * these codes and is kept only in source.
 */
package com.bratanor.autogridview.models

import androidx.annotation.IntDef

object ItemType {
    /**
     * 未知类型
     */
    const val UNKNOWN = -1

    /**
     * 普通图片类型
     */
    const val PHOTO = 1

    /**
     * 大图
     */
    const val SUBSAMPLING = 2

    /**
     * 视频
     */
    const val VIDEO = 3

    /**
     * gif类型
     */
    const val GIF = 4

    @IntDef(PHOTO, SUBSAMPLING, UNKNOWN, VIDEO, GIF)
    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.TYPE)
    annotation class Type
}
