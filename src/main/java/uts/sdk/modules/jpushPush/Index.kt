/*
 * Carries JSON strings from the native JPushBridge to JS subscribers and exposes the JPush calls
 * to JS. Native callbacks enter through the listener bound once by __ensureBridge and pass through
 * __emitRaw. From there they are either dispatched to every registered raw listener or held in
 * __earlyRaw until flushEarlyJPushEvents marks JS as ready. initJPush can add a typed callback as
 * one more raw listener that parses each string with parseJPushEvent. Synchronous failures are
 * built into the same JSON envelope by emitErrorRaw, so they travel the same buffered path.
 */
package uts.sdk.modules.jpushPush

import android.app.Activity

import com.lorriria.uni.jpush.JPushBridge

import io.dcloud.uts.JSON
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uA
import io.dcloud.uts._uO
import io.dcloud.uts.compareTo
import io.dcloud.uts.console
import io.dcloud.uts.inc
import io.dcloud.uts.toString

// 一次性绑定安卓原生监听（onJPushEventRaw）
var __bridgeBound: Boolean = false;
// JS 是否已连上
var __jsReady: Boolean = false;

// ============================================================
// 辅助函数
// 纯数据转换/格式化逻辑，用 UTSJSONObject 安全解析
// ============================================================

// 将 JSON 字符串解析为 JPushEvent
val parseJPushEvent: (raw: String) -> JPushEvent = fun(raw: String): JPushEvent {
	// These defaults hold for whatever the JSON lacks, and raw keeps the input so listeners can
	// reread it.
	val event = JPushEvent(
		type = "unknown",
		data = _uO(),
		err = "",
		errCode = "",
		raw = raw
	);
	// Input that cannot be parsed, or that is not an object, yields an error event instead of
	// throwing.
	var jsonObj = safeParseJsonObject(raw);
	if (jsonObj == null) {
		event.type = "error";
		event.err = "invalid json callback";
		event.errCode = "invalid_json";
		return event;
	}
	// 用 UTSJSONObject 安全访问
	val eventType = jsonStringField(jsonObj, "type");
	val ok = jsonBoolField(jsonObj, "ok");
	val err = jsonStringField(jsonObj, "errMsg");
	val errCode = jsonStringField(jsonObj, "errCode");
	val data = jsonObj["data"];

	// A missing or non-boolean ok counts as failure, so {"type":"notify","data":{}} lands here
	// with type "notify" and an empty err.
	if (eventType == "error" || !ok) {
		event.type = if (eventType.length > 0) eventType else "error";
		event.err = err;
		event.errCode = errCode;
		// Without a data field, the whole parsed object becomes data, so the caller still sees the
		// error payload.
		event.data = if (data != null) data else jsonObj;
		return event;
	}

	event.type = if (eventType.length > 0) eventType else "unknown";
	event.data = if (data != null) data else _uO();
	return event;
}

// 统一错误码
val JPushErrors: Map<Number, String> = Map<Number, String>(_uA(
	_uA(9050001, "initJPush:fail appKey is empty"),
	_uA(9050002, "initJPush:fail privacy not agreed"),
	_uA(9050003, "jpush:fail context is null"),
	_uA(9050004, "jpush:fail invalid callback json"),
	_uA(9050005, "jpush:fail unsupported platform"),
	_uA(9050006, "jpush:fail native error")
));

// uni 错误规范中的 errSubject
val UniErrorSubject: String = "uni-jpush-push-plugin";

// ============================================================
// 安全解析辅助函数（纯数据转换，无副作用）
// ============================================================

// 安全解析 JSON 字符串为 UTSJSONObject，失败返回 null
fun safeParseJsonObject (json: String): UTSJSONObject? {
	try {
		// Any parse error is caught and turned into null, including a top-level value that is not
		// an object.
		return JSON.parse(json) as UTSJSONObject;
	} catch (e: Throwable) {
		return null;
	}
}

// 安全读取 UTSJSONObject 的字符串字段
fun jsonStringField (obj: UTSJSONObject, key: String): String {
	// Numbers and booleans are turned into text, so 9050006 gives "9050006" and true gives "true";
	// absent keys and other types give an empty string.
	val str = obj[key] as? String;
	if (str != null) return str;
	val num = obj[key] as? Number;
	if (num != null) return num.toString(10);
	val bool = obj[key] as? Boolean;
	if (bool != null) return if (bool) "true" else "false";
	return "";
}

// 安全读取 UTSJSONObject 的布尔字段
fun jsonBoolField (obj: UTSJSONObject, key: String): Boolean {
	// Only a real boolean true counts; the string "true" or a missing key gives false.
	val v = obj[key] as? Boolean;
	return v != null && v;
}

// ============================================================
// uni 事件订阅：统一 UTF-8 字符串 JSON（native → JS）
// ============================================================

// ====== uni 事件订阅（统一 JSON 字符串）======
typealias __RawListener = (raw: String) -> Unit;

/**
 * Ids start at 1 and only grow, so a removed id is never handed out again.
 */
var __rawListenerNextId: Number = 1;
// The listener of the last initJPush callback, which a later initJPush with a callback replaces.
var __initListenerId: Number = 0;
val __rawListeners: Map<Number, __RawListener> = Map<Number, __RawListener>();
val __earlyRaw: UTSArray<String> = UTSArray<String>();

/**
 * Sends one string to every current listener synchronously; nothing is buffered here.
 */
fun __dispatchRaw(rawJson: String): Unit {
	__rawListeners.forEach(fun(h: __RawListener, _id: Number) {
		try {
			h(rawJson);
		} catch (e: Throwable) {
			// 监听函数自身报错不能影响其它监听
		}
	});
}

fun __emitRaw(rawJson: String): Unit {
	if (rawJson.length == 0) return;
	console.log("[jpush-to-uni] " + rawJson);
	// JS 还没连上（或当前无监听）：先攒着，页面就绪后再 flush
	if (!__jsReady || __rawListeners.size == 0) {
		// Buffered strings keep their arrival order and are replayed by flushEarlyJPushEvents.
		__earlyRaw.push(rawJson);
		return;
	}
	__dispatchRaw(rawJson);
}

fun flushEarlyJPushEvents(): Unit {
	__jsReady = true;
	// The buffer is copied and cleared before dispatch, so each event is replayed once even if
	// flush runs again, and events buffered during dispatch wait for the next flush.
	val early = __earlyRaw.slice();
	__earlyRaw.length = 0;
	var i: Number = 0;
	while (i < early.length) {
		__dispatchRaw(early[i]);
		i++;
	}
}

fun __ensureBridge(): Unit {
	if (__bridgeBound) return;
	// The flag is set first, so initJPush and every subscription together bind the native listener
	// only once.
	__bridgeBound = true;
	JPushBridge.setListener { rawJson: String ->
		__emitRaw(rawJson);
	};
}

// ============================================================
// Activity 获取与错误事件
// ============================================================

fun uniActivity (): Activity? {
	return UTSAndroid.getUniActivity();
}

// 直接向 JS 触发 error 事件（构造统一协议包），供 init / stop / resume 等同步失败时使用
fun emitErrorRaw (code: String, msg: String): Unit {
	// Builds the envelope that parseJPushEvent expects; ok false routes it to the error branch,
	// with errCode and errMsg copied into the event.
	__emitRaw(JSON.stringify(_uO(
		"type" to "error",
		"ok" to false,
		"errCode" to code,
		"errMsg" to msg,
		"data" to _uO()
	)));
}

// ============================================================
// 原始事件订阅
// ============================================================

// 订阅原始事件 JSON 字符串，返回监听 id
fun onJPushEventRaw (handler: (rawJson: String) -> Unit): Number {
	val id = __rawListenerNextId;
	__rawListenerNextId++;
	__rawListeners.set(id, handler);
	// Subscribing alone binds the native bridge, so events flow even if initJPush is never called.
	__ensureBridge();
	return id;
}

fun removeJPushListener (listenerId: Number): Unit {
	__rawListeners.delete(listenerId);
}

// ============================================================
// JPush SDK API
// ============================================================

// 插件初始化
fun initJPush (options: JPushInitOptions, cb: ((res: JPushEvent) -> Unit)? = null): Unit {
	__ensureBridge();
	if (cb != null) {
		// The callback is registered before the checks below, so their error events reach it too:
		// immediately if flushEarlyJPushEvents has already run, otherwise at the flush.
		removeJPushListener(__initListenerId);
		__initListenerId = onJPushEventRaw { rawJson: String ->
			cb(parseJPushEvent(rawJson));
		};
	}
	if (!options.privacyAgreed) {
		emitErrorRaw("9050002", JPushFailImpl(9050002, "initJPush:fail privacy not agreed").errMsg);
		return;
	}
	// A null appKey becomes an empty string rather than an error and is still passed to
	// JPushBridge.init.
	val appKey = if (options.appKey != null) options.appKey!!.trim() else "";
	val activity = uniActivity();
	if (activity == null) {
		emitErrorRaw("9050003", JPushFailImpl(9050003, "jpush:fail context is null").errMsg);
		return;
	}
	// A null or empty channel falls back to "developer-default", and debug is on only for an
	// explicit true.
	val channel = if (options.channel != null && options.channel!!.length > 0) options.channel!! else "developer-default";
	val isDebug = options.debug == true;
	console.log("[jpush-push] initJPush appKey=" + (if (appKey.length > 0) appKey else "(empty, native default)") + " channel=" + channel);

	// A non-empty returned string is the failure reason, so "x" becomes "initJPush:fail x" with
	// code 9050006; permission is requested only when the string is empty.
	val err = JPushBridge.init(activity, appKey, channel, isDebug);
	if (err.length > 0) {
		emitErrorRaw("9050006", "initJPush:fail " + err);
	} else {
		// 通知权限由插件统一申请
		requestNotificationPermission(activity);
	}
}

// 插件初始化时申请通知权限
fun requestNotificationPermission (act: Activity): Unit {
	JPushBridge.requestPostNotifications(act);
}

// 停止推送
fun stopJPush (): Unit {
	val activity = uniActivity();
	// As in resumeJPush, a non-empty result becomes a 9050006 error event and nothing is returned
	// to the caller.
	val err = JPushBridge.stopPush(activity);
	if (err.length > 0) emitErrorRaw("9050006", "stopJPush:fail " + err);
}

// 恢复推送
fun resumeJPush (): Unit {
	val activity = uniActivity();
	val err = JPushBridge.resumePush(activity);
	if (err.length > 0) emitErrorRaw("9050006", "resumeJPush:fail " + err);
}

// 获取当前设备的 JPush Registration ID
fun getRegistrationId (): String {
	val activity = uniActivity();
	val regId = JPushBridge.getRegistrationId(activity);
	return regId;
}

// 设置别名
fun setAlias (alias: String): Number {
	val activity = uniActivity();
	// A blank alias emits an error event and returns -1 without calling the bridge. Otherwise the
	// trimmed alias is sent ("  vip " becomes "vip") and the bridge's sequence number is returned.
	if (alias.trim().length == 0) {
		emitErrorRaw("9050006", "setAlias:fail alias is empty");
		return -1;
	}
	val seq = JPushBridge.setAlias(activity, alias.trim());
	return seq;
}

// 删除别名
fun deleteAlias (): Number {
	val activity = uniActivity();
	val seq = JPushBridge.deleteAlias(activity);
	return seq;
}

// ============================================================
// 供 JS 层调用的包装（UTSCallback 转为原生函数）
// ============================================================

fun flushEarlyJPushEventsByJs (): Unit {
	return flushEarlyJPushEvents();
}

fun onJPushEventRawByJs (handler: UTSCallback): Number {
	// 同一个 JS 回调复用同一个原生函数
	if (handler.fnJS == null) {
		handler.fnJS = fun(rawJson: String) {
			handler.invoke(rawJson);
		};
	}
	return onJPushEventRaw(handler.fnJS as (rawJson: String) -> Unit);
}

fun removeJPushListenerByJs (listenerId: Number): Unit {
	return removeJPushListener(listenerId);
}

fun initJPushByJs (options: JPushInitOptionsJSONObject, cb: UTSCallback? = null): Unit {
	val initOptions = JPushInitOptions(options.appKey, options.channel, options.debug, options.privacyAgreed);
	val jsCb: ((evt: JPushEvent) -> Unit)? = if (cb == null) null else {
		// The wrapper is cached on cb.fnJS, so repeated init calls reuse one native function,
		// though each call registers another listener.
		if (cb.fnJS == null) {
			cb.fnJS = fun(evt: JPushEvent) {
				cb.invoke(evt);
			};
		}
		cb.fnJS as (evt: JPushEvent) -> Unit
	};
	return initJPush(initOptions, jsCb);
}

fun stopJPushByJs (): Unit {
	return stopJPush();
}

fun resumeJPushByJs (): Unit {
	return resumeJPush();
}

fun getRegistrationIdByJs (): String {
	return getRegistrationId();
}

fun setAliasByJs (alias: String): Number {
	return setAlias(alias);
}

fun deleteAliasByJs (): Number {
	return deleteAlias();
}
