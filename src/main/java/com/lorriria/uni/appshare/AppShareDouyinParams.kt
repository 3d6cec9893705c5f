/*
 * Builds Douyin share settings from a JSON object only when its platform field, trimmed and
 * lowercased, equals "douyin", and returns null for any other platform. Each field is read through
 * AppShareJSON.str, so a missing, null or blank value falls back to a default. captionLink then
 * picks the link for the caption from the content type.
 */
package com.lorriria.uni.appshare

import org.json.JSONObject

/** 抖音 OpenSDK 参数。 */
data class AppShareDouyinParams(
    val contentType: String,
    val douyinClientKey: String,
    val imageUrl: String,
    val targetUrl: String,
    val shareTitle: String,
    val shareDes: String,
    val opentype: String,
) {
    companion object {
        const val PLATFORM = "douyin"

        fun parse(root: JSONObject): AppShareDouyinParams? {
            val platform = AppShareJSON.normalizePlatform(AppShareJSON.str(root, "platform"))
            if (platform != PLATFORM) {
                return null
            }
            // contentType and opentype default to "1" and every other field defaults to an empty
            // string, so a parsed object never holds null.
            return AppShareDouyinParams(
                contentType = AppShareJSON.str(root, "contentType", "1"),
                douyinClientKey = AppShareJSON.str(root, "douyinClientKey"),
                imageUrl = AppShareJSON.str(root, "imageUrl"),
                targetUrl = AppShareJSON.str(root, "targetUrl"),
                shareTitle = AppShareJSON.str(root, "shareTitle"),
                shareDes = AppShareJSON.str(root, "shareDes"),
                opentype = AppShareJSON.str(root, "opentype", "1"),
            )
        }
    }

    /** 非图片内容时 caption 附带的跳转链接，图片内容返回空串。 */
    fun captionLink(): String {
        if (AppShareJSON.isImageContentType(contentType)) {
            return ""
        }
        return AppShareJSON.resolveTargetUrl(targetUrl)
    }
}
