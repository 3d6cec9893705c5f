/*
 * Reads JSON values leniently and normalizes identifiers and content types for the platform parse
 * methods. Strings are trimmed and numbers are turned into text, while other types and blanks fall
 * back to a default, so callers always get non-null strings.
 */
package com.lorriria.uni.appshare

import org.json.JSONObject

/** JSON 读取与平台字段规范化，供各平台参数 parse 使用。 */
object AppShareJSON {

    fun str(root: JSONObject, key: String, default: String = ""): String {
        // A number such as 2 becomes "2", so contentType may arrive as a number. A boolean or
        // object yields "" and therefore the default.
        if (!root.has(key) || root.isNull(key)) return default
        val raw = root.opt(key)
        val value = when (raw) {
            is String -> raw.trim()
            is Number -> raw.toString()
            else -> ""
        }
        return if (value.isEmpty()) default else value
    }

    fun strArray(root: JSONObject, key: String): List<String> {
        if (!root.has(key)) return emptyList()
        // A non-array value yields an empty list. Elements are converted with optString and
        // trimmed, and blank ones are dropped.
        val array = root.optJSONArray(key) ?: return emptyList()
        val list = ArrayList<String>(array.length())
        for (i in 0 until array.length()) {
            val item = array.optString(i, "").trim()
            if (item.isNotEmpty()) {
                list.add(item)
            }
        }
        return list
    }

    fun normalizeTencentAppId(raw: String): String {
        val trimmed = raw.trim()
        val lower = trimmed.lowercase()
        // Removes a leading "tencent" prefix of any case while keeping the case of the rest, so "
        // Tencent123 " becomes "123".
        return when {
            lower.startsWith("tencent") -> trimmed.substring("tencent".length)
            else -> trimmed
        }
    }

    /** 平台标识统一小写。 */
    fun normalizePlatform(raw: String): String = raw.trim().lowercase()

    fun resolveTargetUrl(targetUrl: String): String = targetUrl.trim()

    fun resolveImageUrl(imageUrl: String): String = imageUrl.trim()

    /** 图片内容分享（contentType == 2）。 */
    fun isImageContentType(contentType: String): Boolean =
        contentType.trim() == "2"

    /** 网页链接内容分享（contentType == 1，默认）。 */
    fun isWebpageContentType(contentType: String): Boolean =
        contentType.trim() == "1"

    /**
     * Only "1" and "2", after trimming, are accepted.
     */
    fun isSupportedContentType(contentType: String): Boolean {
        val normalized = contentType.trim()
        return isWebpageContentType(normalized) || isImageContentType(normalized)
    }
}
