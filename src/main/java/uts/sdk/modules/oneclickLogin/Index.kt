/*
 * Bridges a native one-click phone login flow to script callers. A request is checked, turned into
 * an options JSON string, and handed to OneClickLoginBridge.start. Each native event is rewritten
 * as one top-level JSON string with ok, phase and a nested resultJson string, then sent to every
 * listener in the shared __rawListeners map. parseOneClickLoginEvent turns such a string into a
 * typed OneClickLoginEvent, and startOneClickLoginUnified joins these steps for one-shot use. The
 * ByJs wrappers adapt UTSCallback handlers to the same registry.
 */
package uts.sdk.modules.oneclickLogin

import com.lorriria.uni.oneclick.OneClickLoginBridge

import io.dcloud.uts.JSON
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.inc
import io.dcloud.uts.toString
import io.dcloud.uts._uO

fun safeParseJsonObject(json: String): UTSJSONObject? {
	try {
		// A string that parses to a non-object fails the cast, and the catch turns that into null
		// as well.
		return JSON.parse(json) as UTSJSONObject
	} catch (e: Throwable) {
		return null
	}
}

// 依次按字符串、数字、布尔读取字段，统一转成字符串；都不是则返回空串
fun jsonStringField(obj: UTSJSONObject, key: String): String {
	// Each type is tried in turn, so a numeric resultCode such as 600000 still compares equal to
	// the string "600000" after conversion.
	val s = obj.get(key) as? String
	if (s != null) {
		return s
	}
	val n = obj.get(key) as? Number
	if (n != null) {
		return n.toString(10)
	}
	val b = obj.get(key) as? Boolean
	if (b != null) {
		return if (b) {
			"true"
		} else {
			"false"
		}
	}
	return ""
}

fun jsonBoolField(obj: UTSJSONObject, key: String): Boolean {
	val b = obj.get(key) as? Boolean
	if (b == null) {
		return false
	}
	return b
}

// 把原始回调 JSON 解析为统一的 OneClickLoginEvent
val parseOneClickLoginEvent = fun(raw: String): OneClickLoginEvent {
	// Missing or unparseable fields fall through to empty strings, so each branch below only
	// compares strings and never sees null.
	val evt = OneClickLoginEvent("unknown", _uO(), "", "", false, raw)
	val obj = safeParseJsonObject(raw)
	if (obj == null) {
		evt.type = "error"
		evt.err = "invalid json callback"
		evt.errCode = "invalid_json"
		return evt
	}
	val phase = jsonStringField(obj, "phase")
	val ok = jsonBoolField(obj, "ok")
	// Error phases return the whole parsed object as data, so callers can read any extra fields.
	if (phase == "error" || phase == "unsupported") {
		evt.type = "error"
		evt.err = jsonStringField(obj, "errMsg")
		evt.errCode = jsonStringField(obj, "resultCode")
		evt.data = obj
		return evt
	}
	if (phase == "changeLogin") {
		evt.type = "another"
		evt.data = _uO()
		return evt
	}
	if (phase == "cancel") {
		evt.type = "cancel"
		evt.data = _uO()
		return evt
	}
	// resultJson is itself a JSON string nested inside the outer object, so it needs a second
	// parse; inner is null when it is absent or invalid.
	val resultJsonStr = jsonStringField(obj, "resultJson")
	val inner = if (resultJsonStr.length > 0) {
		safeParseJsonObject(resultJsonStr)
	} else {
		null
	}
	// A non-empty inner value wins over the outer field, and the outer one is the fallback; msg
	// below follows the same order.
	val resultCode = if (inner != null && jsonStringField(inner, "resultCode").length > 0) {
		jsonStringField(inner, "resultCode")
	} else {
		jsonStringField(obj, "resultCode")
	}
	val token = if (inner != null) {
		jsonStringField(inner, "token")
	} else {
		""
	}
	val msg = if (inner != null && jsonStringField(inner, "msg").length > 0) {
		jsonStringField(inner, "msg")
	} else {
		jsonStringField(obj, "errMsg")
	}
	if (inner != null) {
		// A boolean isChecked arrives here as "true" or "false"; when the key is missing,
		// privacyState keeps its initial value.
		val checked = jsonStringField(inner, "isChecked")
		if (checked.length > 0) {
			evt.privacyState = checked == "true"
		}
	}
	// Success needs both the result code and a non-empty token. For example, a oneClickSuccess
	// whose token could not be extracted has ok true and phase "token", so it skips this branch
	// and the failure branch and ends up with type "token".
	if (resultCode == "600000" && token.length > 0) {
		evt.type = "oneClick"
		evt.data = _uO(
			"code" to resultCode,
			"msg" to "获取token成功",
			"token" to token,
			"requestId" to (if (inner != null) jsonStringField(inner, "requestId") else ""),
			"vendorName" to (if (inner != null) jsonStringField(inner, "vendorName") else ""),
			"carrierFailedResultData" to "",
			"requestCode" to 0
		)
		return evt
	}
	// Reached, for example, by an oneClickFail payload, which has no phase and ok false; its code
	// and msg come from the inner JSON.
	if (!ok) {
		evt.type = "oneClick"
		evt.err = if (msg.length > 0) msg else "oneclick failed"
		evt.errCode = if (resultCode.length > 0) resultCode else "error"
		evt.data = _uO(
			"code" to (if (resultCode.length > 0) resultCode else "error"),
			"msg" to evt.err
		)
		return evt
	}
	// Other successful phases, such as "privacy", "pageShown" or "customClick", become the event
	// type as they are.
	evt.type = if (phase.length > 0) phase else "oneClick"
	evt.data = obj
	return evt
}

/**
 * Ids start at 1 and only increase, so 0 is never a registered id.
 */
var __rawListenerNextId: Number = 1
val __rawListeners: Map<Number, (rawJson: String) -> Unit> = Map<Number, (rawJson: String) -> Unit>()

// 先尝试把字符串解析为请求对象，失败则按请求对象直接使用
val startOneClickLogin = fun(jsonPayload: Any? /* string | Any? */) {
	if (jsonPayload != null) {
		try {
			// A string payload is parsed, and its fields make the request; if the value is not a
			// string or the parse fails, the catch falls through and the value is used directly as
			// a request.
			val obj = JSON.parse(jsonPayload as String) as UTSJSONObject
			startOneClickLoginWithReq(OneClickLoginRequest(obj.getString("authSDKInfo", ""), obj.get("presentation") as? String, obj.get("dataDict") as? UTSJSONObject))
			return
		} catch (e: Throwable) {
		}
	}
	startOneClickLoginWithReq(jsonPayload as OneClickLoginRequest)
}

fun quitOneClickLogin() {
	OneClickLoginBridge.quit()
}

val getCurrentCarrierName = fun(): String {
	val act = UTSAndroid.getUniActivity() ?: return ""
	return OneClickLoginBridge.getCurrentCarrierName(act)
}

fun onOneClickLoginRaw(handler: (rawJson: String) -> Unit): Number {
	// The post-increment returns the current id and advances the counter, so ids are not reused
	// within a process even after removal.
	val id = __rawListenerNextId++
	__rawListeners.set(id, handler)
	return id
}

fun addOneClickLoginListener(handler: (rawJson: String) -> Unit): Number {
	return onOneClickLoginRaw(handler)
}

fun removeOneClickLoginListener(listenerId: Number) {
	__rawListeners.delete(listenerId)
}

fun closeAuthLoginPage() {
	OneClickLoginBridge.quit()
}

fun __emitRaw(rawJson: String) {
	// Empty strings are dropped, so listeners never receive them.
	if (rawJson.isEmpty()) {
		return
	}
	// Each listener's exception is caught, so one throwing handler does not stop delivery to the
	// rest.
	__rawListeners.forEach({ fn, _ ->
		try {
			fn(rawJson)
		} catch (e: Throwable) {
		}
	})
}

/**
 * Builds the same shape that parseOneClickLoginEvent maps to an "error" event with this code and
 * message.
 */
fun __emitErrRaw(code: String, msg: String) {
	__emitRaw(JSON.stringify(_uO(
		"ok" to false,
		"errMsg" to msg,
		"phase" to "error",
		"resultCode" to code
	)))
}

// 从 SDK 原始 JSON 中取出 token，解析失败返回空串
internal fun extractTokenFromSdkRaw(rawSdk: String): String {
	if (rawSdk.isEmpty()) {
		return ""
	}
	try {
		// The parse result can be null, for example for JSON null, so it is checked before the
		// token is read.
		val top = JSON.parse<UTSJSONObject>(rawSdk)
		if (top == null) {
			return ""
		}
		return top.getString("token", "")
	} catch (e: Throwable) {
		return ""
	}
}

// 将原生回调 (eventType, payloadJson) 转成 iOS 形态的顶层 JSON 字符串。
internal fun androidEventToIosShapedJson(eventType: String, payloadJson: String): String {
	// An invalid payload becomes {"raw": payload}, so the success branch then treats the whole
	// payload as the SDK text to search for a token.
	val payload = parsePayload(payloadJson)
	if (eventType == "oneClickSuccess") {
		val token = extractTokenFromSdkRaw(payload.getString("raw", ""))
		val inner = JSON.stringify(_uO(
			"resultCode" to "600000",
			"token" to token,
			"msg" to payload.getString("msg", "获取token成功")
		))
		return JSON.stringify(_uO(
			"ok" to true,
			"phase" to "token",
			"resultJson" to inner
		))
	}
	if (eventType == "oneClickFail") {
		val code = payload.getString("code", "")
		// Used when the string lookup yields "", so a missing code gives "-1" as the result code.
		val codeNum = payload.getNumber("code", -1)
		val resultCode = if (code.isEmpty()) {
			"" + codeNum.toString(10)
		} else {
			code
		}
		val msg = payload.getString("msg", "oneclick failed")
		val inner = JSON.stringify(_uO(
			"resultCode" to resultCode,
			"msg" to msg
		))
		return JSON.stringify(_uO(
			"ok" to false,
			"errMsg" to msg,
			"resultJson" to inner
		))
	}
	if (eventType == "closeClick") {
		return JSON.stringify(_uO(
			"ok" to true,
			"phase" to "cancel",
			"resultJson" to "{}"
		))
	}
	// All of these entry clicks map to the single "changeLogin" phase, which the parser reports as
	// "another"; the native event name is kept only inside resultJson.
	if (
		eventType == "thirdEntryClick" ||
		eventType == "wechatClick" ||
		eventType == "qqClick" ||
		eventType == "accountClick" ||
		eventType == "otherNumberClick"
	) {
		val inner = JSON.stringify(_uO(
			"nativeEventType" to eventType
		))
		return JSON.stringify(_uO(
			"ok" to true,
			"phase" to "changeLogin",
			"resultJson" to inner
		))
	}
	if (eventType == "privacyCheckedChanged") {
		val checked = payload.getBoolean("privacyChecked", false)
		val inner = JSON.stringify(_uO(
			"isChecked" to checked
		))
		return JSON.stringify(_uO(
			"ok" to true,
			"phase" to "privacy",
			"resultJson" to inner
		))
	}
	if (eventType == "pageShown") {
		return JSON.stringify(_uO(
			"ok" to true,
			"phase" to "pageShown",
			"resultJson" to "{}"
		))
	}
	if (eventType == "protocolClick") {
		return JSON.stringify(_uO(
			"ok" to true,
			"phase" to "protocolClick",
			"resultJson" to "{}"
		))
	}
	if (eventType == "customClick") {
		// type sits at the top level, not in resultJson, so the parsed event keeps it in data.
		return JSON.stringify(_uO(
			"ok" to true,
			"phase" to "customClick",
			"type" to payload.getString("type", ""),
			"resultJson" to "{}"
		))
	}
	// Any other event passes its payload through unchanged as resultJson, and "{}" replaces an
	// empty one.
	return JSON.stringify(_uO(
		"ok" to true,
		"phase" to (if (eventType.isEmpty()) {
			"unknown"
		} else {
			eventType
		}),
		"resultJson" to (if (payloadJson.isEmpty()) {
			"{}"
		} else {
			payloadJson
		})
	))
}

internal fun parsePayload(payloadJson: String?): UTSJSONObject {
	if (payloadJson == null || payloadJson.isEmpty()) {
		return _uO()
	}
	try {
		return JSON.parse<UTSJSONObject>(payloadJson) ?: _uO()
	} catch (e: Throwable) {
		return _uO("raw" to payloadJson)
	}
}

internal fun pickStr(d: UTSJSONObject?, key: String, def: String): String {
	if (d != null) {
		// An empty string counts as absent, so for example themeColor "" still yields "#1CC5CE".
		val v = d.getString(key, "")
		if (v.length > 0) {
			return v
		}
	}
	return def
}

internal fun pickBool(d: UTSJSONObject?, key: String, def: Boolean): Boolean {
	if (d == null) {
		return def
	}
	return d.getBoolean(key, def)
}

internal fun pickPresentation(req: OneClickLoginRequest): String {
	if (req.presentation != null) {
		val s = req.presentation!!.trim()
		if (s.length > 0) {
			return s
		}
	}
	return "full"
}

internal fun buildNativeOptionsJson(req: OneClickLoginRequest): String {
	val dataDict = req.dataDict
	val presentation = pickPresentation(req)
	var protocols: Any? = UTSArray<Any?>()
	var thirdEntries: Any? = UTSArray<Any?>()
	var lastLoginType: Any? = ""
	var lastLoginText: Any? = ""
	if (dataDict != null) {
		// protocols and thirdEntries are copied as they are, with no check on their type; they
		// default to empty arrays.
		protocols = dataDict.get("protocols") ?: protocols
		thirdEntries = dataDict.get("thirdEntries") ?: thirdEntries
		lastLoginType = dataDict.get("lastLoginType") ?: ""
		lastLoginText = dataDict.get("lastLoginText") ?: ""
	}
	val opts = _uO(
		"phoneAuthSecret" to req.authSDKInfo!!.trim(),
		"presentation" to presentation,
		"logBtnText" to pickStr(dataDict, "logBtnText", "一键登录"),
		"sloganText" to pickStr(dataDict, "sloganText", ""),
		"otherNumberText" to pickStr(dataDict, "otherNumberText", "其他号码登录"),
		"themeColor" to pickStr(dataDict, "themeColor", "#1CC5CE"),
		"privacyState" to pickBool(dataDict, "privacyState", false),
		"privacyCheckAlert" to pickStr(dataDict, "privacyCheckAlert", "请先阅读并同意协议"),
		"privacyBefore" to pickStr(dataDict, "privacyBefore", "勾选即代表同意"),
		"protocols" to protocols,
		"thirdEntries" to thirdEntries,
		"lastLoginType" to lastLoginType,
		"lastLoginText" to lastLoginText,
		"dialogTitle" to pickStr(dataDict, "dialogTitle", "手机号绑定"),
		"dialogExplain" to pickStr(dataDict, "dialogExplain", "应相关政策实名要求，同时为保证你的正常使用，请先完成手机号绑定"),
		"dialogOtherPhoneText" to pickStr(dataDict, "dialogOtherPhoneText", "其他手机号"),
		"dialogBtnText" to pickStr(dataDict, "dialogBtnText", "一键绑定"),
		"dialogPrivacyState" to (if (dataDict != null) {
			dataDict.getBoolean("dialogPrivacyState", true)
		} else {
			true
		})
	)
	return JSON.stringify(opts)
}

fun startOneClickLoginWithReq(req: OneClickLoginRequest) {
	// Failures are reported through the listeners rather than thrown, so callers only learn of
	// them by subscribing before this call.
	if (req.authSDKInfo == null || req.authSDKInfo!!.trim().isEmpty()) {
		__emitErrRaw("9030002", "authSDKInfo is empty")
		return
	}
	val act = UTSAndroid.getUniActivity()
	if (act == null) {
		__emitErrRaw("9030001", "activity is null")
		return
	}
	try {
		val optionsJson = buildNativeOptionsJson(req)
		val errImmediate = OneClickLoginBridge.start(act, optionsJson, { ev ->
			__emitRaw(androidEventToIosShapedJson(ev.eventType, ev.payloadJson))
		})
		// A non-empty return from start counts as a synchronous failure and is sent as both
		// message and result code.
		if (errImmediate != null && errImmediate.length > 0) {
			__emitRaw(JSON.stringify(_uO(
				"ok" to false,
				"errMsg" to errImmediate,
				"phase" to "error",
				"resultCode" to errImmediate
			)))
			return
		}
	} catch (e: Throwable) {
		__emitErrRaw("9030006", "native error")
		return
	}
}


fun startOneClickLoginUnified(req: OneClickLoginRequest, cb: (evt: OneClickLoginEvent) -> Unit) {
	// The listener is registered before the flow starts, so even an error emitted synchronously by
	// startOneClickLoginWithReq reaches cb. subId is already assigned by then because
	// onOneClickLoginRaw returns before start runs. Page, privacy and click events pass on to cb;
	// the listener goes with the final result (token, failure, cancel, another login or error).
	var subId: Number = 0
	subId = onOneClickLoginRaw({ rawJson ->
		val evt = parseOneClickLoginEvent(rawJson)
		if (evt.type == "oneClick" || evt.type == "token" || evt.type == "cancel" || evt.type == "another" || evt.type == "error") {
			removeOneClickLoginListener(subId)
		}
		cb(evt)
	})
	startOneClickLoginWithReq(req)
}


fun onOneClickLoginRawByJs(handler: UTSCallback): Number {
	fun fnJS(rawJson: String): Unit {
		handler.invoke(rawJson)
	}
	// The wrapper is stored on the handler only once, so later calls with the same UTSCallback
	// register the same function object.
	if (handler.fnJS == null) {
		handler.fnJS = ::fnJS
	}
	return onOneClickLoginRaw(handler.fnJS as (rawJson: String) -> Unit)
}

fun addOneClickLoginListenerByJs(handler: UTSCallback): Number {
	fun fnJS(rawJson: String): Unit {
		handler.invoke(rawJson)
	}
	if (handler.fnJS == null) {
		handler.fnJS = ::fnJS
	}
	return addOneClickLoginListener(handler.fnJS as (rawJson: String) -> Unit)
}

fun removeOneClickLoginListenerByJs(listenerId: Number) {
	removeOneClickLoginListener(listenerId)
}

fun closeAuthLoginPageByJs() {
	closeAuthLoginPage()
}

fun startOneClickLoginUnifiedByJs(
	req: OneClickLoginRequestJSONObject,
	cb: UTSCallback
) {
	// Copies the three fields into a typed request; no other field of the JSON object is carried
	// over.
	val jsReq: OneClickLoginRequest = OneClickLoginRequest(
		authSDKInfo = req.authSDKInfo,
		presentation = req.presentation,
		dataDict = req.dataDict
	)
	fun fnJS(evt: OneClickLoginEvent): Unit {
		cb.invoke(evt)
	}
	if (cb.fnJS == null) {
		cb.fnJS = ::fnJS
	}
	startOneClickLoginUnified(jsReq, cb.fnJS as (evt: OneClickLoginEvent) -> Unit)
}

fun startOneClickLoginByJs(jsonPayload: Any) {
	startOneClickLogin(jsonPayload)
}

fun quitOneClickLoginByJs() {
	quitOneClickLogin()
}

fun getCurrentCarrierNameByJs(): String {
	return getCurrentCarrierName()
}
