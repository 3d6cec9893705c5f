/*
 * Bridges a one-click phone-number login into an Android host by turning a JSON options string
 * into login options and reporting outcomes to a callback as event name plus JSON payload. start
 * parses the options, rejects a blank auth secret, and short-circuits with a failure event when
 * every SIM slot reads absent. Otherwise, on the UI thread, it replaces any running
 * AliyunOneClickController and runs prepare, warmUpLoginPage and show on it in that order. The
 * shared activeController field is what quit and getCurrentCarrierName act on. Payload maps are
 * turned into JSON recursively before reaching the callback.
 */
package com.lorriria.uni.oneclick

import android.app.Activity
import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import android.util.Log

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.TokenResultListener

import org.json.JSONArray
import org.json.JSONObject

object OneClickLoginBridge {
    // 当前存活控制器，保证始终只有一次生效的运行时会话。
    private var activeController: AliyunOneClickController? = null

    /**
     * Returns an error code string only for a blank secret, and null otherwise, including the
     * no-SIM path. Login results arrive through callback, not through the return value.
     */
    fun start(activity: Activity, optionsJson: String, callback: (OneClickBridgeEvent) -> Unit): String? {
        val options = parseOptions(optionsJson)
        // The secret falls back to "authSDKInfo" in parseOptions, so this triggers only when both
        // keys are blank or missing.
        if (options.phoneAuthSecret.isBlank()) return "missing_phone_auth_secret"

        // 无 SIM 时回调 600007，不拉起一键登录控件。
        if (!hasInsertedSim(activity)) {
            Log.d("OneClickEventBridge", "一键登录 -> 未检测到 SIM，回调 600007")
            callback(
                OneClickBridgeEvent(
                    "oneClickFail",
                    toJsonString(
                        mapOf(
                            "code" to "600007",
                            "msg" to "未检测到sim卡",
                        ),
                    ),
                ),
            )
            return null
        }

        // 安装 WebView 顶边 padding 的生命周期处理。
        activity.application?.let { AuthWebTopPaddingLifecycle.install(it) }

        // The previous controller is quit before the new one is stored, so events from an earlier
        // session cannot keep arriving beside the new one.
        activity.runOnUiThread {
            activeController?.quit()
            // 按 isDialogPresentation 选择 UI 代理：dialog 走弹窗 UI，其余走默认全屏 UI。
            val controller = AliyunOneClickController(
                object : OneClickEventBridge {
                    override fun onEvent(eventType: String, payload: Map<String, Any?>) {
                        Log.d("OneClickEventBridge", "一键登录 -> 回调 UTS: $eventType keys=${payload.keys}")
                        callback(OneClickBridgeEvent(eventType, toJsonString(payload)))
                    }
                },
                resolveUiDelegate = { opt ->
                    if (opt.isDialogPresentation) OneClickDialogAuthUiDelegate()
                    else OneClickAuthUiDelegate()
                },
            )
            activeController = controller
            controller.prepare(activity, options)
            controller.warmUpLoginPage()
            controller.show(activity, options)
        }
        return null
    }

    /**
     * 仅当所有卡槽均为「无卡」时视为未插卡；无法获取 TelephonyManager 或卡槽列表为空时视为可继续，
     * 其余状态（含未知、锁卡）交由 SDK 再细分错误。
     */
    private fun hasInsertedSim(context: Context): Boolean {
        // A failed cast or null service falls back to true, so the SDK rather than this check
        // decides what to report.
        val telephony = context.applicationContext.getSystemService(Context.TELEPHONY_SERVICE)
            as? TelephonyManager ?: return true
        val states = simSlotStates(telephony)
        if (states.isEmpty()) return true
        // Any slot that is ready, locked or in another known state lets login proceed.
        if (states.any { it != TelephonyManager.SIM_STATE_ABSENT && it != TelephonyManager.SIM_STATE_UNKNOWN }) {
            return true
        }
        // At this point every slot is ABSENT or UNKNOWN. For example, [ABSENT, UNKNOWN] returns
        // true, while [ABSENT, ABSENT] returns false and produces the 600007 event.
        return !states.all { it == TelephonyManager.SIM_STATE_ABSENT }
    }

    private fun simSlotStates(telephony: TelephonyManager): List<Int> {
        val activeModems = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            telephony.activeModemCount
        } else {
            @Suppress("DEPRECATION")
            telephony.phoneCount
        }
        // Clamping to 1 still queries slot 0 when the modem count reports 0, so states is never
        // empty here.
        val maxSlots = maxOf(activeModems, 1)
        return (0 until maxSlots).map { slot -> telephony.getSimState(slot) }
    }

    /**
     * Safe to call with no session running; the field is cleared so later carrier lookups stop
     * using the old controller.
     */
    fun quit() {
        activeController?.quit()
        activeController = null
    }

    /** 供 UTS 插件 getCurrentCarrierName 使用；失败时返回空字符串 */
    fun getCurrentCarrierName(context: Context): String {
        // While a session is running, its controller answers instead of a new helper being built.
        activeController?.let { return it.peekCarrierName() }
        return runCatching {
            // The listener ignores token results because only the carrier name is read here. Any
            // exception is logged and mapped to "".
            val helper = PhoneNumberAuthHelper.getInstance(
                context.applicationContext,
                object : TokenResultListener {
                    override fun onTokenSuccess(data: String) {}
                    override fun onTokenFailed(data: String) {}
                },
            )
            helper.currentCarrierName?.trim().orEmpty()
        }.onFailure { Log.w("OneClickEventBridge", "getCurrentCarrierName failed: ${it.message}") }
            .getOrDefault("")
    }

    private fun parseOptions(optionsJson: String): OneClickLoginOptions {
        val json = JSONObject(optionsJson)
        // presentation 为空时默认 "full"，"dialog"（忽略大小写）为弹窗模式
        val presentation = json.optString("presentation").ifBlank { "full" }
        val isDialog = presentation.equals("dialog", true)
        return OneClickLoginOptions(
            logBtnText = json.optString("logBtnText").ifBlank { "一键登录" },
            sloganText = json.optString("sloganText").ifBlank { "" },
            otherNumberText = json.optString("otherNumberText").ifBlank { "其他号码登录" },
            themeColor = json.optString("themeColor").ifBlank { "#FF88B6" },
            // dialog 默认同意
            privacyState = if (isDialog) json.optBoolean("dialogPrivacyState", true)
                else json.optBoolean("privacyState", false),
            privacyCheckAlert = json.optString("privacyCheckAlert").ifBlank { "请先阅读并同意协议" },
            protocols = if (isDialog) emptyList() else parseProtocols(json.optJSONArray("protocols")),
            privacyBefore = json.optString("privacyBefore").ifBlank { "勾选即代表同意" },
            thirdEntries = if (isDialog) emptyList() else parseThirdEntries(json.optJSONArray("thirdEntries")),
            phoneAuthSecret = json.optString("phoneAuthSecret")
                .ifBlank { json.optString("authSDKInfo") },
            presentation = presentation,
            dialogTitle = json.optString("dialogTitle").ifBlank { "手机号绑定" },
            dialogExplain = json.optString("dialogExplain").ifBlank { "应相关政策实名要求，同时为保证你的正常使用，请先完成手机号绑定" },
            dialogOtherPhoneText = json.optString("dialogOtherPhoneText").ifBlank { "其他手机号" },
            dialogBtnText = json.optString("dialogBtnText").ifBlank { "一键绑定" },
            dialogPrivacyState = json.optBoolean("dialogPrivacyState", true),
            dialogHeightDp = json.optInt("dialogHeightDp").let { if (it <= 0) PHONE_BIND_DIALOG_HEIGHT_DP else it },
            lastLoginText = json.optString("lastLoginText").ifBlank { "上次登录" },
        )
    }

    private fun parseProtocols(array: JSONArray?): List<OneClickProtocol> {
        val result = mutableListOf<OneClickProtocol>()
        if (array == null) return result
        for (index in 0 until array.length()) {
            // Non-object elements are skipped, and entries lacking either text or url are dropped,
            // so the result may be shorter than the array.
            val item = array.optJSONObject(index) ?: continue
            val text = item.optString("text")
            val url = item.optString("url")
            if (text.isNotBlank() && url.isNotBlank()) {
                result.add(OneClickProtocol(text = text, url = url))
            }
        }
        return result
    }

    private fun parseThirdEntries(array: JSONArray?): List<OneClickThirdEntry> {
        val result = mutableListOf<OneClickThirdEntry>()
        if (array == null) return result
        for (index in 0 until array.length()) {
            val item = array.optJSONObject(index) ?: continue
            val type = item.optString("type")
            // A blank icon path becomes null so that it reads as absent.
            val iconPath = item.optString("iconPath").ifBlank { null }
            val isLastLogin = item.optBoolean("isLastLogin", false)
            result.add(OneClickThirdEntry(type = type, iconPath = iconPath, isLastLogin = isLastLogin))
        }
        // Entries without a type are removed after parsing, so their isLastLogin flags are lost
        // too.
        return result.filter { it.type.isNotBlank() }
    }

    internal fun toJsonString(map: Map<String, Any?>): String {
        return toJsonObject(map).toString()
    }

    private fun toJsonObject(map: Map<String, Any?>): JSONObject {
        val json = JSONObject()
        for ((key, value) in map) {
            json.put(key, wrapJsonValue(value))
        }
        return json
    }

    /**
     * Recursion turns null into JSONObject.NULL, maps into JSONObject, and iterables and arrays
     * into JSONArray; anything else goes to put unchanged.
     */
    private fun wrapJsonValue(value: Any?): Any {
        return when (value) {
            null -> JSONObject.NULL
            is Map<*, *> -> {
                val nested = JSONObject()
                for ((nestedKey, nestedValue) in value) {
                    // Map entries whose keys are not String are dropped silently. For example, {1:
                    // "a", "b": 2} becomes {"b":2}.
                    if (nestedKey is String) {
                        nested.put(nestedKey, wrapJsonValue(nestedValue))
                    }
                }
                nested
            }
            is Iterable<*> -> {
                val array = JSONArray()
                for (item in value) {
                    array.put(wrapJsonValue(item))
                }
                array
            }
            is Array<*> -> {
                val array = JSONArray()
                for (item in value) {
                    array.put(wrapJsonValue(item))
                }
                array
            }
            else -> value
        }
    }
}
