/*
 * Reads what an image URL tells about the image: its size, written in the name as WIDTHxHEIGHT
 * (for example photo_400x1200.jpg), and the file name its preview is saved under.
 */
package com.bratanor.autogridview.utils

private val sizePattern = Regex("(\\d+)[xX*](\\d+)")

/** "width" and "height" from the last WIDTHxHEIGHT in the URL's path; empty when there is none. */
fun getSizeFromImgUrlByPattern(url: String?): Map<String, Int> {
    val path = url?.substringBefore('?') ?: return emptyMap()
    val match = sizePattern.findAll(path).lastOrNull() ?: return emptyMap()
    val width = match.groupValues[1].toIntOrNull() ?: return emptyMap()
    val height = match.groupValues[2].toIntOrNull() ?: return emptyMap()
    return mapOf("width" to width, "height" to height)
}

/** The URL's file name with a .jpg extension, or null when the URL names no file. */
fun getPreviewFileNameFromImgUrl(url: String?): String? {
    val name = url?.substringBefore('?')?.substringBefore('#')?.substringAfterLast('/')
    if (name.isNullOrBlank()) return null
    return name.substringBeforeLast('.') + ".jpg"
}
