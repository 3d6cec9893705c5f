/*
 * Holds the WeChat share arguments read from a JSON request. parse returns null unless the
 * normalized "platform" value equals "wx"; otherwise it copies each field by key.
 */
package com.lorriria.uni.appshare

import org.json.JSONObject

data class AppShareWxParams(
    val contentType: String,
    val wechatAppId: String,
    val targetUrl: String,
    val imageUrl: String,
    val shareTitle: String,
    val shareDes: String,
    val opentype: String,
) {
    companion object {
        /**
         * Compared with the output of normalizePlatform, so the two must agree.
         */
        const val PLATFORM = "wx"

        fun parse(root: JSONObject): AppShareWxParams? {
            val platform = AppShareJSON.normalizePlatform(AppShareJSON.str(root, "platform"))
            if (platform != PLATFORM) return null
            // contentType and opentype default to "1" when absent; the other fields fall back to
            // str's own default.
            return AppShareWxParams(
                contentType = AppShareJSON.str(root, "contentType", "1"),
                wechatAppId = AppShareJSON.str(root, "wechatAppId"),
                targetUrl = AppShareJSON.str(root, "targetUrl"),
                imageUrl = AppShareJSON.str(root, "imageUrl"),
                shareTitle = AppShareJSON.str(root, "shareTitle"),
                shareDes = AppShareJSON.str(root, "shareDes"),
                opentype = AppShareJSON.str(root, "opentype", "1"),
            )
        }
    }
}
