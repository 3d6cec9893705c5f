/*
 * Exposes sharing to uni-app JavaScript and sends results back through ModoAppShareEventForwarder.
 * Each public entry first calls ensureBridge, so the forwarder holds this module before anything
 * can report. shareImage reports only through the global event. probeEnvironment and
 * handleActivityResult answer through a callback with a map built by toMap, while the URL handlers
 * return a Boolean. Options arrive as fastjson objects and are copied into org.json before they
 * reach AppShareBridge.
 */
package com.lorriria.uni.appshare

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.alibaba.fastjson.JSONObject

import io.dcloud.feature.uniapp.annotation.UniJSMethod
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import io.dcloud.feature.uniapp.common.UniModule

import org.json.JSONArray

/**
 * Android 侧 uni-app 原生模块（UniModule）入口。
 */
class ModoAppShareModule : UniModule() {

    private fun ensureBridge() {
        ModoAppShareEventForwarder.attach(this)
    }

    private fun requireActivity(): Activity {
        val context: Context? = mUniSDKInstance?.context
        return context as? Activity
            ?: throw IllegalStateException("activity is null")
    }

    /**
     * A missing key, a null value or a whitespace-only value all yield fallback; anything else is
     * returned trimmed.
     */
    private fun optString(options: JSONObject?, key: String, fallback: String = ""): String {
        return options?.getString(key)?.trim().takeIf { !it.isNullOrEmpty() } ?: fallback
    }

    private fun normalizePlatform(raw: String): String {
        return raw.trim().lowercase()
    }

    /**
     * Copies the options through JSON text into a separate org.json object, so edits never touch
     * the caller's object. Example: platform " WeChat " becomes "wechat", and contentType and
     * opentype are set to "1" when they are missing or empty.
     */
    private fun buildPayload(options: JSONObject?): org.json.JSONObject {
        val base = options?.let { org.json.JSONObject(it.toJSONString()) } ?: org.json.JSONObject()
        base.put("platform", normalizePlatform(base.optString("platform", "")))
        if (base.optString("contentType", "").isEmpty()) {
            base.put("contentType", "1")
        }
        if (base.optString("opentype", "").isEmpty()) {
            base.put("opentype", "1")
        }
        return base
    }

    @UniJSMethod(uiThread = true)
    fun shareImage(options: JSONObject?) {
        ensureBridge()
        // Each failing stage emits a fail event with its own code and returns, so nothing is
        // thrown back to JavaScript.
        val activity = try {
            requireActivity()
        } catch (_: Exception) {
            ModoAppShareEventForwarder.emitFail(this, "", "activity_null", "share:fail activity is null")
            return
        }

        // Any exception while converting the options is reported as invalid_json.
        val payload = try {
            buildPayload(options)
        } catch (_: Exception) {
            ModoAppShareEventForwarder.emitFail(this, "", "invalid_json", "share:fail invalid options")
            return
        }

        // Read after normalization, so failure events carry the lowercased platform.
        val platform = payload.optString("platform", "")
        // Each message the bridge passes to this lambda is emitted as a failure with this platform
        // and code 9040001.
        AppShareBridge.shareImageWithJsonPayload(activity, payload.toString()) { msg ->
            ModoAppShareEventForwarder.emitFail(this, platform, "9040001", msg)
        }
    }

    @UniJSMethod(uiThread = false)
    fun probeEnvironment(callback: UniJSCallback?) {
        ensureBridge()
        // With no Activity, the callback receives ok false; if the callback is null, nothing is
        // reported.
        val activity = mUniSDKInstance?.context as? Activity
        val result = org.json.JSONObject()
        if (activity == null) {
            result.put("ok", false)
            result.put("message", "activity is null")
            callback?.invoke(toMap(result))
            return
        }

        result.put("ok", true)
        result.put("packageName", activity.packageName)
        // Each bridge string is parsed as a JSON object, so it must be object text.
        result.put("shareConfig", org.json.JSONObject(AppShareBridge.getShareConfigJson(activity)))
        result.put("douyin", org.json.JSONObject(AppShareBridge.getDouyinProbeJson(activity)))
        result.put("alipay", org.json.JSONObject(AppShareBridge.getAlipayProbeJson(activity)))
        // Reports, for each platform, whether its SDK entry class can be loaded.
        result.put(
            "classes",
            org.json.JSONObject()
                .put("wechat", classExists("com.tencent.mm.opensdk.openapi.WXAPIFactory"))
                .put("qq", classExists("com.tencent.tauth.Tencent"))
                .put("douyin", classExists("com.bytedance.sdk.open.douyin.DouYinOpenApiFactory"))
                .put("alipay", classExists("com.alipay.share.sdk.openapi.APAPIFactory"))
        )
        callback?.invoke(toMap(result))
    }

    @UniJSMethod(uiThread = true)
    fun handleOpenURL(url: String?): Boolean {
        ensureBridge()
        // A null or blank url returns false before the Activity is looked up.
        val raw = url?.trim().orEmpty()
        if (raw.isEmpty()) return false
        val activity = mUniSDKInstance?.context as? Activity ?: return false
        return try {
            // Wraps the URL in a VIEW intent for the bridge; a failure to parse or to handle it
            // becomes false.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(raw))
            AppShareBridge.handleIntent(activity, intent)
        } catch (_: Exception) {
            false
        }
    }

    @UniJSMethod(uiThread = true)
    fun handleOpenUniversalLink(options: JSONObject?): Boolean {
        // A missing or blank "url" falls back to an empty string, so handleOpenURL returns false.
        return handleOpenURL(optString(options, "url"))
    }

    @UniJSMethod(uiThread = true)
    fun handleActivityResult(options: JSONObject?, callback: UniJSCallback?) {
        ensureBridge()
        val activity = mUniSDKInstance?.context as? Activity
        // A missing requestCode defaults to -1 and a missing resultCode to 0; the data Intent is
        // null because JavaScript supplies only the codes.
        val requestCode = options?.getInteger("requestCode") ?: -1
        val resultCode = options?.getInteger("resultCode") ?: 0
        // Both branches must produce JSON object text, since it is parsed again for the callback.
        val raw = if (activity == null) {
            org.json.JSONObject()
                .put("forwarded", false)
                .put("message", "activity is null")
                .toString()
        } else {
            AppShareBridge.onActivityResult(activity, requestCode, resultCode, null)
        }
        callback?.invoke(toMap(org.json.JSONObject(raw)))
    }

    /**
     * 将模块收到的 Activity 结果转发给第三方 SDK。
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Calls super first, then forwards the real data Intent; it returns silently when the
        // context is not an Activity.
        super.onActivityResult(requestCode, resultCode, data)
        ensureBridge()
        val activity = mUniSDKInstance?.context as? Activity ?: return
        AppShareBridge.onActivityResult(activity, requestCode, resultCode, data)
    }

    private fun classExists(name: String): Boolean {
        return try {
            // Catches Throwable so that NoClassDefFoundError and other linkage errors count as the
            // class being absent.
            Class.forName(name)
            true
        } catch (_: Throwable) {
            false
        }
    }

    /**
     * Builds the plain HashMap the callback expects, converting nested objects and arrays
     * recursively.
     */
    private fun toMap(obj: org.json.JSONObject): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        val keys = obj.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            map[key] = normalizeJsonValue(obj.opt(key))
        }
        return map
    }

    private fun normalizeJsonValue(value: Any?): Any {
        return when {
            // Null and JSON null become "" because map values cannot be null. Example:
            // {"a":null,"b":[1,{"c":2}]} becomes {a="", b=[1, {c=2}]}.
            value == null || value == org.json.JSONObject.NULL -> ""
            value is org.json.JSONObject -> toMap(value)
            value is JSONArray -> {
                val list = ArrayList<Any>()
                for (i in 0 until value.length()) {
                    list.add(normalizeJsonValue(value.opt(i)))
                }
                list
            }
            else -> value
        }
    }
}
