/*
 * Drives a phone-number one-click login page through PhoneNumberAuthHelper and turns its callbacks
 * and custom-view clicks into named events sent to eventBridge with a shared payload. prepare
 * creates the helper once and registers the SDK secret. show then refreshes the options, resets
 * the session, installs the token listener and the UI config, emits pageShown and requests the
 * token. The privacy-checkbox state lives in privacyChecked. It is seeded from the options,
 * updated from UI click callbacks, and gates the other-number, third-entry and login-button paths.
 * emitEvent stops forwarding once an event listed in TERMINAL_EVENTS has gone out, until the next
 * show.
 */
package com.lorriria.uni.oneclick

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.PreLoginResultListener
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet
import org.json.JSONObject

/**
 * 阿里云一键登录原生控制器。
 */
internal class AliyunOneClickController(
    private val eventBridge: OneClickEventBridge,
    private val resolveUiDelegate: (OneClickLoginOptions) -> OneClickCustomUiDelegate,
) {
    companion object {
        /** 日志标签。 */
        private const val TAG = "OneClickEventBridge"
    }

    /**
     * Created by the first prepare and reused afterwards; the methods that use it treat null as
     * not yet prepared and do nothing.
     */
    private var authHelper: PhoneNumberAuthHelper? = null
    /**
     * Replaced by each prepare or updateConfig; the token handlers read it at callback time and
     * emit nothing while it is null.
     */
    private var options: OneClickLoginOptions? = null

    /** 协议勾选状态。 */
    private var privacyChecked = false

    /**
     * Set from the delegate's view install on each configureUi; it may be null, and then the show
     * and hide calls on it do nothing.
     */
    private var privacyTipView: View? = null

    /** 授权页单次会话内仅分发一条终态事件。 */
    @Volatile
    private var terminalEventEmitted = false

    private fun logOneClick(message: String) {
        Log.d(TAG, message)
    }

    /**
     * 读取当前运营商名称，失败时返回空串。
     */
    fun peekCarrierName(): String {
        // A null helper, a null carrier name or any exception all yield the empty string;
        // otherwise the name is trimmed.
        return try {
            authHelper?.currentCarrierName?.trim() ?: ""
        } catch (_: Throwable) {
            ""
        }
    }

    fun prepare(context: Context, options: OneClickLoginOptions) {
        this.options = options
        // The listener passed to getInstance is attached only the first time; show later installs
        // its own listener through setAuthListener.
        if (this.authHelper == null) {
            authHelper =
                PhoneNumberAuthHelper.getInstance(
                    context.applicationContext,
                    object : TokenResultListener {
                        override fun onTokenSuccess(json: String) {
                            logOneClick("取号回调 -> prepare 阶段 onTokenSuccess jsonLen=${json.length}")
                            handleTokenSuccess(json)
                        }

                        override fun onTokenFailed(json: String) {
                            logOneClick("取号回调 -> prepare 阶段 onTokenFailed jsonLen=${json.length}")
                            handleTokenFailed(json)
                        }
                    },
                )
        }
        // Runs on every call, so a new phoneAuthSecret in later options is applied to the existing
        // helper.
        authHelper?.setAuthSDKInfo(options.phoneAuthSecret)
    }

    fun updateConfig(options: OneClickLoginOptions) {
        this.options = options
        // 仅以启动配置设默认状态；运行中勾选以 UIClickListener 上报为准。
        privacyChecked = options.privacyState
    }

    /**
     * 预加载授权页，缩短用户点击登录后拉起授权页的等待。
     */
    fun warmUpLoginPage() {
        // Before prepare there is no helper, so the warm-up is skipped silently.
        val helper = authHelper ?: return
        try {
            // The preload result is only logged; failures, including exceptions thrown by the
            // call, never reach the event bridge.
            helper.accelerateLoginPage(
                3000,
                object : PreLoginResultListener {
                    override fun onTokenSuccess(json: String) {
                        Log.d(TAG, "授权页预热 -> onTokenSuccess $json")
                    }

                    override fun onTokenFailed(json: String, msg: String) {
                        Log.d(TAG, "授权页预热 -> onTokenFailed json=$json msg=$msg")
                    }
                },
            )
        } catch (t: Throwable) {
            Log.w(TAG, "授权页预热 -> accelerateLoginPage 调用失败", t)
        }
    }

    fun show(activity: Activity, options: OneClickLoginOptions) {
        // The order matters. prepare guarantees the helper and secret, and updateConfig seeds
        // privacyChecked before configureUi passes it into the UI config. The terminal flag is
        // cleared before pageShown so that this session can emit again.
        prepare(activity, options)
        updateConfig(options)
        terminalEventEmitted = false

        val helper = authHelper ?: return
        helper.setAuthListener(object : TokenResultListener {
            override fun onTokenSuccess(json: String) {
                logOneClick("取号回调 -> 授权页 onTokenSuccess jsonLen=${json.length}")
                handleTokenSuccess(json)
            }

            override fun onTokenFailed(json: String) {
                logOneClick("取号回调 -> 授权页 onTokenFailed jsonLen=${json.length}")
                handleTokenFailed(json)
            }
        })

        configureUi(activity, helper, options)
        logOneClick("事件分发 -> 即将派发 pageShown privacyChecked=$privacyChecked")
        // pageShown goes out before getLoginToken, so listeners see it even if the token request
        // fails straight away.
        emitEvent("pageShown", commonPayload(options) + mapOf("privacyChecked" to privacyChecked))
        // The token outcome arrives asynchronously through the listener set above and ends in
        // oneClickSuccess, closeClick or oneClickFail.
        helper.getLoginToken(activity, 5000)
    }

    fun quit() {
        authHelper?.hideLoginLoading()
        authHelper?.quitLoginPage()
    }

    private fun configureUi(activity: Activity, helper: PhoneNumberAuthHelper, options: OneClickLoginOptions) {
        // Clears the registrations from any previous show, so repeated calls do not stack custom
        // XML or views.
        helper.removeAuthRegisterXmlConfig()
        helper.removeAuthRegisterViewConfig()

        // The size is in dp and is passed to both registerViews and buildUiConfig, so the views
        // and the config use the same dimensions.
        val screenSize = calculateDialogSize(activity, options)
        val delegate = resolveUiDelegate(options)
        val viewInstall =
            delegate.registerViews(
                activity,
                helper,
                options,
                screenSize,
                object : OneClickCustomUiActionListener {
                    override fun onCloseClick() {
                        logOneClick("自定义视图 -> onCloseClick 即将派发 closeClick")
                        // In dialog presentation the page is closed here before closeClick is
                        // emitted; in other modes only the event is sent.
                        if (options.isDialogPresentation) {
                            quit()
                        }
                        emitEvent("closeClick", commonPayload(options))
                    }

                    override fun onOtherNumberClick() {
                        // In non-dialog presentation an unchecked privacy box reveals the tip view
                        // and suppresses the event; dialog presentation always emits
                        // otherNumberClick.
                        if (!options.isDialogPresentation && !privacyChecked) {
                            logOneClick("自定义视图 -> onOtherNumberClick 被协议勾选拦截 privacyChecked=$privacyChecked")
                            if (options.isDialogPresentation) {
                                Toast.makeText(activity, options.privacyCheckAlert, Toast.LENGTH_SHORT).show()
                            } else {
                                privacyTipView?.visibility = View.VISIBLE
                                privacyTipView?.bringToFront()
                                (privacyTipView?.parent as? ViewGroup)?.bringChildToFront(privacyTipView)
                            }
                            return
                        }
                        logOneClick("自定义视图 -> onOtherNumberClick 即将派发 otherNumberClick")
                        emitEvent("otherNumberClick", commonPayload(options))
                    }

                    override fun onThirdEntryClick(entry: OneClickThirdEntry) {
                        // Blocked while privacy is unchecked. Dialog mode shows the alert toast,
                        // other modes reveal the tip view above its siblings, and nothing is
                        // emitted.
                        if (!privacyChecked) {
                            logOneClick(
                                "自定义视图 -> onThirdEntryClick " +
                                    "被协议勾选拦截 privacyChecked=$privacyChecked entryType=${entry.type}",
                            )
                            if (options.isDialogPresentation) {
                                Toast.makeText(activity, options.privacyCheckAlert, Toast.LENGTH_SHORT).show()
                            } else {
                                privacyTipView?.visibility = View.VISIBLE
                                privacyTipView?.bringToFront()
                                (privacyTipView?.parent as? ViewGroup)?.bringChildToFront(privacyTipView)
                            }
                            return
                        }
                        // The type match is case-insensitive. For example, "WeChat" becomes
                        // "wechat" and maps to wechatClick, while an unknown type such as "apple"
                        // falls back to thirdEntryClick.
                        val eventType =
                            when (entry.type.lowercase()) {
                                "wx", "wechat" -> "wechatClick"
                                "qq" -> "qqClick"
                                "account", "official" -> "accountClick"
                                else -> "thirdEntryClick"
                            }
                        logOneClick(
                            "自定义视图 -> onThirdEntryClick type=${entry.type} isLastLogin=${entry.isLastLogin} 即将派发 $eventType",
                        )
                        emitEvent(
                            eventType,
                            commonPayload(options) + mapOf(
                                "entryType" to entry.type,
                                "isLastLogin" to entry.isLastLogin,
                            ),
                        )
                    }

                    // Custom clicks are never gated by the privacy state.
                    override fun onCustomClick(type: String) {
                        logOneClick("自定义视图 -> onCustomClick type=$type 即将派发 customClick")
                        emitEvent("customClick", commonPayload(options) + mapOf("type" to type))
                    }
                },
            )
        privacyTipView = viewInstall.privacyTipView

        helper.setUIClickListener { sdkCode, context, rawJson ->
            logOneClick("授权页交互 -> UIClickListener sdkCode=$sdkCode raw=${rawJson?.take(160)?.replace('\n', ' ')}")
            // sdkCode selects the branch: 700003 is handled as a checkbox change, 700002 as the
            // main login button per its log, and any other code as a protocol click.
            when (sdkCode) {
                "700003" -> {
                    // optBoolean yields false when the key is absent, so null here only means
                    // blank or unparseable JSON.
                    val parsedChecked =
                        if (!rawJson.isNullOrBlank()) {
                            runCatching { JSONObject(rawJson).optBoolean("isChecked", false) }.getOrNull()
                        } else {
                            null
                        }
                    // The fallback chain is the parsed JSON value, then the helper's queried
                    // checkbox state, then the previous value. For example, raw {"isChecked":true}
                    // sets true without querying the helper.
                    privacyChecked =
                        parsedChecked
                            ?: queryCheckBoxIsChecked(helper)
                            ?: privacyChecked
                    logOneClick("事件分发 -> 即将派发 privacyCheckedChanged privacyChecked=$privacyChecked")
                    emitEvent(
                        "privacyCheckedChanged",
                        commonPayload(options) + mapOf("privacyChecked" to privacyChecked, "sdkCode" to sdkCode, "raw" to rawJson),
                    )
                    // 勾选变化后刷新浮层授权 UI。
                    refreshDialogAuthUiIfNeeded(activity, helper, options)
                    // Any checkbox change hides the privacy tip again.
                    privacyTipView?.visibility = View.INVISIBLE
                }
                "700002" -> {
                    logOneClick("授权页交互 -> 一键登录主按钮：privacyChecked=$privacyChecked")
                    // Only warns when unchecked; this branch emits no event.
                    if (!privacyChecked) {
                        if (options.isDialogPresentation) {
                            Toast.makeText(activity, options.privacyCheckAlert, Toast.LENGTH_SHORT).show()
                        } else {
                            privacyTipView?.visibility = View.VISIBLE
                            privacyTipView?.bringToFront()
                            (privacyTipView?.parent as? ViewGroup)?.bringChildToFront(privacyTipView)
                        }
                    }
                }
                else -> {
                    privacyTipView?.visibility = View.INVISIBLE
                    logOneClick("事件分发 -> 即将派发 protocolClick sdkCode=$sdkCode")
                    val payload = commonPayload(options) + mapOf("sdkCode" to sdkCode, "privacyChecked" to privacyChecked)
                    // The payload is built now, so privacyChecked reflects the moment of the
                    // click. The event itself is posted to the decor view's queue and is checked
                    // against the terminal flag only when it runs.
                    activity.window.decorView.post { emitEvent("protocolClick", payload) }
                }
            }
        }

        // At this point privacyChecked is the value seeded by updateConfig in show.
        val authUIConfig =
            delegate.buildUiConfig(
                activity,
                options,
                screenSize,
                privacyConnectTexts(options),
                privacyChecked,
            )
        helper.setAuthUIConfig(authUIConfig)
    }

    /**
     * 浮层展示且委托为浮层 UI 委托时重新设置授权 UI 配置；其他情况不刷新。
     */
    private fun refreshDialogAuthUiIfNeeded(
        activity: Activity,
        helper: PhoneNumberAuthHelper,
        options: OneClickLoginOptions,
    ) {
        // Non-dialog pages keep the config built in configureUi.
        if (!options.isDialogPresentation) {
            return
        }
        // A delegate of any other type also skips the refresh.
        val dialogDelegate = resolveUiDelegate(options) as? OneClickDialogAuthUiDelegate ?: return
        helper.setAuthUIConfig(
            dialogDelegate.buildUiConfig(
                activity,
                options,
                calculateDialogSize(activity, options),
                privacyConnectTexts(options),
                privacyChecked,
            ),
        )
    }

    private fun handleTokenSuccess(data: String) {
        val currentOptions = options ?: return
        // Unparseable JSON becomes null and is treated like a non-success code.
        val tokenRet = runCatching { TokenRet.fromJson(data) }.getOrNull()
        logOneClick("取号结果 -> handleTokenSuccess code=${tokenRet?.code} msg=${tokenRet?.msg} 期望=600000")
        // Only code 600000 emits. Any other code is just logged, so no terminal event is recorded.
        if (tokenRet != null && tokenRet.code == "600000") {
            logOneClick("事件分发 -> 即将派发 oneClickSuccess")
            emitEvent(
                "oneClickSuccess",
                commonPayload(currentOptions) + mapOf(
                    "code" to tokenRet.code,
                    "msg" to tokenRet.msg,
                    "raw" to data,
                    "privacyChecked" to privacyChecked,
                ),
            )
        } else {
            logOneClick("取号结果 -> 未派发 oneClickSuccess（非成功或 tokenRet 为空）")
        }
    }

    private fun handleTokenFailed(data: String) {
        val currentOptions = options ?: return
        val tokenRet = runCatching { TokenRet.fromJson(data) }.getOrNull()
        // Unparseable data falls back to code "-1" and uses the raw string as msg.
        val code = tokenRet?.code ?: "-1"
        val msg = tokenRet?.msg ?: data
        logOneClick("取号失败 -> handleTokenFailed code=$code msg=$msg")
        // Code 700000 is reported as closeClick, a user cancel per its log, instead of as
        // oneClickFail.
        if (code == "700000") {
            logOneClick("事件分发 -> 即将派发 closeClick（用户取消）")
            emitEvent(
                "closeClick",
                commonPayload(currentOptions) + mapOf("code" to code, "msg" to msg, "raw" to data),
            )
            return
        }

        logOneClick("事件分发 -> 即将派发 oneClickFail")
        emitEvent(
            "oneClickFail",
            commonPayload(currentOptions) + mapOf(
                "code" to code,
                "msg" to msg,
                "raw" to data,
                "privacyChecked" to privacyChecked,
            ),
        )
    }

    private fun calculateDialogSize(activity: Activity, options: OneClickLoginOptions): Pair<Int, Int> {
        // Uses the full physical display size, including system bars, converted to dp.
        val windowManager = activity.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val realSize = Point()
        @Suppress("DEPRECATION")
        windowManager.defaultDisplay.getRealSize(realSize)
        val width = px2dp(activity, realSize.x)
        // Example at density 3 on a 1080x2400 display: the width 1080/3+0.5 truncates to 360.
        // Dialog mode pairs it with dialogHeightDp, or with 320 when that value is zero or
        // negative. Otherwise the height is min(800*0.84=672, 640)=640 and the width 360*0.86
        // truncates to 309.
        return if (options.isDialogPresentation) {
            val customHeight = options.dialogHeightDp.takeIf { it > 0 } ?: PHONE_BIND_DIALOG_HEIGHT_DP
            width to customHeight
        } else {
            val height = minOf((px2dp(activity, realSize.y) * 0.84f).toInt(), 640)
            (width * 0.86f).toInt() to height
        }
    }

    /**
     * privacyChecked is read at call time. Callers add keys with +, and the right-hand map wins on
     * duplicates such as privacyChecked.
     */
    private fun commonPayload(options: OneClickLoginOptions): Map<String, Any?> {
        return mapOf(
            "presentation" to options.presentation,
            "privacyChecked" to privacyChecked,
            "otherNumberText" to options.otherNumberText,
            "protocols" to options.protocols.map { mapOf("text" to it.text, "url" to it.url) },
            "thirdEntries" to options.thirdEntries.map {
                mapOf(
                    "type" to it.type,
                    "iconPath" to it.iconPath,
                    "isLastLogin" to it.isLastLogin,
                )
            },
            "dialogTitle" to options.dialogTitle,
            "dialogExplain" to options.dialogExplain,
            "dialogOtherPhoneText" to options.dialogOtherPhoneText,
            "dialogBtnText" to options.dialogBtnText,
            "dialogPrivacyState" to options.dialogPrivacyState,
        )
    }

    private fun emitEvent(eventType: String, payload: Map<String, Any?> = emptyMap()) {
        // Once a terminal event has been sent, every later event, including non-terminal ones, is
        // dropped until show clears the flag.
        if (terminalEventEmitted) {
            logOneClick("事件分发 -> 已终态忽略 eventType=$eventType")
            return
        }
        eventBridge.onEvent(eventType, payload)
        // The flag is set after delivery, so the terminal event itself still reaches the bridge.
        if (eventType in TERMINAL_EVENTS) {
            terminalEventEmitted = true
        }
    }

    /**
     * Looks up a public no-argument method by name through reflection. A missing method, any
     * exception or a non-Boolean result all give null, so the caller falls back to the previous
     * state.
     */
    private fun queryCheckBoxIsChecked(helper: PhoneNumberAuthHelper): Boolean? {
        return try {
            val method =
                helper.javaClass.methods.firstOrNull {
                    it.name == "queryCheckBoxIsChecked" && it.parameterTypes.isEmpty()
                } ?: return null
            method.invoke(helper) as? Boolean
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * 协议连接文案，均为空串。
     */
    private fun privacyConnectTexts(_options: OneClickLoginOptions): Array<String> {
        // The argument is ignored, and the same three-element array is returned each time.
        return arrayOf(
            "",
            "",
            "",
        )
    }

    private fun px2dp(context: Context, px: Int): Int {
        // Adding 0.5 before truncation rounds to the nearest whole number; for example, 1080 px at
        // density 3 gives 360.
        return (px / context.resources.displayMetrics.density + 0.5f).toInt()
    }
}
