/*
 * Turns share results and SDK trace lines into one uni-app global event. attach keeps the latest
 * module weakly and, once per process, gives AppShareBridge two callbacks that lead into emitRaw
 * and emitTrace. emitFail builds a failure JSON and also goes through emitRaw. Both emit paths
 * look up the module and its SDK instance only when they are called. When either is gone, the
 * event is dropped silently, so events raised before attach or after the module is collected are
 * lost.
 */
package com.lorriria.uni.appshare

import io.dcloud.feature.uniapp.common.UniModule

import java.lang.ref.WeakReference

import org.json.JSONObject

/**
 * 将 [AppShareBridge] 上报的事件 JSON 与 SDK 追踪日志转发为 uni-app 全局事件 [EVENT_NAME]。
 */
object ModoAppShareEventForwarder {
    const val EVENT_NAME = "ModoAppShareEvent"

    /**
     * Volatile guard so the bridge handlers are registered only once; later attach calls only swap
     * the module reference.
     */
    @Volatile
    private var bridgeInstalled = false
    /**
     * Held weakly so the forwarder does not keep a destroyed module alive; the module passed to
     * the latest attach or emitFail receives every event.
     */
    private var moduleRef: WeakReference<UniModule>? = null

    fun attach(module: UniModule) {
        moduleRef = WeakReference(module)
        if (bridgeInstalled) return
        bridgeInstalled = true
        AppShareBridge.setEventHandler { rawJson -> emitRaw(rawJson) }
        AppShareBridge.setUtsTraceHandler { line -> emitTrace(line) }
    }

    fun emitRaw(rawJson: String) {
        val module = moduleRef?.get() ?: return
        val instance = module.mUniSDKInstance ?: return
        // Text that is not valid JSON throws inside runCatching, and the event is dropped without
        // any report.
        runCatching {
            val json = JSONObject(rawJson)
            val status = json.optString("status", "")
            val message = json.optString("message", "")
            // Missing fields become empty strings, "ok" is true only for a status of exactly
            // "success", and "raw" keeps the original text.
            val payload = hashMapOf<String, Any>(
                "status" to status,
                "code" to json.optString("code", ""),
                "message" to message,
                "platform" to json.optString("platform", ""),
                "ok" to (status == "success"),
                "raw" to rawJson,
            )
            instance.fireGlobalEventCallback(EVENT_NAME, payload)
        }
    }

    fun emitFail(module: UniModule, platform: String, code: String, message: String) {
        moduleRef = WeakReference(module)
        val json = JSONObject()
            .put("status", "fail")
            .put("code", code)
            .put("message", message)
            .put("platform", platform)
        emitRaw(json.toString())
    }

    private fun emitTrace(line: String) {
        val module = moduleRef?.get() ?: return
        val instance = module.mUniSDKInstance ?: return
        instance.fireGlobalEventCallback(
            EVENT_NAME,
            hashMapOf<String, Any>(
                "status" to "trace",
                "code" to "",
                "message" to line,
                "platform" to parseTracePlatform(line),
                "ok" to true,
                "raw" to line,
            ),
        )
    }

    private fun parseTracePlatform(line: String): String {
        // Example: "[app-share][sdk][WeChat] init" gives start 17 and end at the ']' after WeChat,
        // so it returns "wechat"; "[app-share][sdk][]" has end equal to start and returns "".
        if (!line.startsWith("[app-share][sdk][")) return ""
        val start = "[app-share][sdk][".length
        val end = line.indexOf(']', start)
        return if (end > start) line.substring(start, end).lowercase() else ""
    }
}
