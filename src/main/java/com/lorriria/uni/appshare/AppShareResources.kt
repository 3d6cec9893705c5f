/*
 * Reads share SDK keys and URL schemes from string resources looked up by name at run time, so a
 * missing resource gives an empty string instead of an exception. The scheme getters prefer an
 * explicit scheme resource and otherwise build one from the matching app id. mergeIntoShareJson
 * fills app ids into a share JSON object only where the object lacks them, then logs the resulting
 * values.
 */
package com.lorriria.uni.appshare

import android.app.Activity
import android.content.Context
import org.json.JSONObject

object AppShareResources {

    const val KEY_WECHAT_APP_ID = "app_share_wechat_app_id"
    const val KEY_QQ_APP_ID = "app_share_qq_app_id"
    const val KEY_DOUYIN_CLIENT_KEY = "app_share_douyin_client_key"
    const val KEY_ALIPAY_APP_ID = "app_share_alipay_app_id"
    const val KEY_QQ_APP_SCHEME = "app_share_qq_app_scheme"
    const val KEY_ALIPAY_APP_SCHEME = "app_share_alipay_app_scheme"

    fun getString(context: Context, resName: String): String {
        if (resName.isEmpty()) return ""
        // getIdentifier returns 0 when this package has no string resource with that name, which
        // is checked next.
        val id = context.resources.getIdentifier(resName, "string", context.packageName)
        if (id == 0) return ""
        return context.getString(id).trim()
    }

    fun wechatAppId(context: Context): String = getString(context, KEY_WECHAT_APP_ID)

    fun qqAppId(context: Context): String = getString(context, KEY_QQ_APP_ID)

    fun qqAppScheme(context: Context): String {
        val custom = getString(context, KEY_QQ_APP_SCHEME)
        if (custom.isNotEmpty()) return custom
        val appId = qqAppId(context)
        // For example, app id 123 with no custom scheme gives "tencent123", and no app id gives
        // "".
        return if (appId.isNotEmpty()) "tencent$appId" else ""
    }

    fun douyinClientKey(context: Context): String = getString(context, KEY_DOUYIN_CLIENT_KEY)

    fun alipayAppId(context: Context): String = getString(context, KEY_ALIPAY_APP_ID)

    fun alipayAppScheme(context: Context): String {
        val custom = getString(context, KEY_ALIPAY_APP_SCHEME)
        if (custom.isNotEmpty()) return custom
        val appId = alipayAppId(context)
        // Same fallback as qqAppScheme with the "ap" prefix, so app id 123 gives "ap123".
        return if (appId.isNotEmpty()) "ap$appId" else ""
    }

    fun mergeIntoShareJson(activity: Activity, root: JSONObject) {
        mergeField(root, "wechatAppId", wechatAppId(activity))
        mergeField(root, "tencentAppId", qqAppId(activity))
        mergeField(root, "douyinClientKey", douyinClientKey(activity))
        mergeField(root, "alipayAppId", alipayAppId(activity))
        AppShareLog.sdk(
            "native",
            "mergeResources",
            null,
            "wechat=${root.optString("wechatAppId")} qq=${root.optString("tencentAppId")} douyin=${root.optString("douyinClientKey")} alipay=${root.optString("alipayAppId")}",
        )
    }

    /**
     * Values already in the JSON win over resources: a resource value is written only when it is
     * non-empty and the key currently reads as empty.
     */
    private fun mergeField(root: JSONObject, key: String, fromRes: String) {
        if (fromRes.isEmpty()) return
        if (AppShareJSON.str(root, key).isEmpty()) {
            root.put(key, fromRes)
        }
    }
}
