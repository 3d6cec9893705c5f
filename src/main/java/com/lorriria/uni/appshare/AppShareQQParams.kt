/*
 * Holds the fields of a QQ share request read from a JSON object and is built only through parse,
 * which returns null unless the object's normalized platform is "qq". The resolve methods pass the
 * stored raw URLs through AppShareJSON helpers at call time, so the fields keep their parsed
 * values.
 */
package com.lorriria.uni.appshare

import org.json.JSONObject

data class AppShareQQParams(
    val contentType: String,
    val tencentAppId: String,
    val targetUrl: String,
    val shareTitle: String,
    val shareDes: String,
    val imageUrl: String,
    val opentype: String,
) {
    fun resolveJumpUrl(): String = AppShareJSON.resolveTargetUrl(targetUrl)

    fun resolveBitmapUrl(): String = AppShareJSON.resolveImageUrl(imageUrl)

    companion object {
        const val PLATFORM = "qq"

        // contentType and opentype get "1" as the fallback passed to str, and the Tencent app id
        // is normalized before it is stored.
        fun parse(root: JSONObject): AppShareQQParams? {
            if (AppShareJSON.normalizePlatform(AppShareJSON.str(root, "platform")) != PLATFORM) {
                return null
            }
            return AppShareQQParams(
                contentType = AppShareJSON.str(root, "contentType", "1"),
                tencentAppId = AppShareJSON.normalizeTencentAppId(AppShareJSON.str(root, "tencentAppId")),
                targetUrl = AppShareJSON.str(root, "targetUrl"),
                shareTitle = AppShareJSON.str(root, "shareTitle"),
                shareDes = AppShareJSON.str(root, "shareDes"),
                imageUrl = AppShareJSON.str(root, "imageUrl"),
                opentype = AppShareJSON.str(root, "opentype", "1"),
            )
        }
    }
}
