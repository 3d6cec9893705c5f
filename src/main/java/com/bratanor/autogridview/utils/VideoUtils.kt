/*
 * Tells video sources from images by the file extension of their URL.
 */
package com.bratanor.autogridview.utils

object VideoUtils {
    private val extensions = listOf("mp4", "mov", "m3u8", "3gp", "webm", "mkv", "avi", "flv")

    fun isVideoSource(url: String?): Boolean {
        val path = url?.substringBefore('?')?.substringBefore('#') ?: return false
        return path.substringAfterLast('.', "").lowercase() in extensions
    }
}
