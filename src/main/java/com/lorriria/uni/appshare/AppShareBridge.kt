/*
 * Acts as the single process-wide entry point for native sharing. It parses a JSON payload, merges
 * resource-derived values into it, routes it by normalized platform to one of four adapters, and
 * passes this object to them as the event sink. Adapters report through emitShareEvent, which
 * serializes status, code, message and platform and hands the string to the handler from
 * setEventHandler. Activity results, new intents and SDK entry-activity callbacks are forwarded
 * here to the matching adapter. A second handler, set by setUtsTraceHandler, receives raw trace
 * lines.
 */
package com.lorriria.uni.appshare

import android.app.Activity
import android.content.Intent
import com.alipay.share.sdk.openapi.IAPAPIEventHandler
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler
import com.bytedance.sdk.open.aweme.common.model.BaseReq
import com.bytedance.sdk.open.aweme.common.model.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import org.json.JSONObject

object AppShareBridge : AppShareEventSink {
	/**
	 * Adapters are created once with this object and live as long as it does, so QQ and Douyin
	 * awaiting and consumed flags persist between shares.
	 */
	private val wxAdapter = AppShareWxAdapter()
	private val qqAdapter = AppShareQQAdapter()
	private val douyinAdapter = AppShareDouyinAdapter()
	private val alipayAdapter = AppShareAlipayAdapter()
	/**
	 * Receives each share event as a JSON string. It is null until setEventHandler runs, and a
	 * later call replaces the earlier handler.
	 */
	private var eventHandler: ((String) -> Unit)? = null
	private var activityHooksInstalled = false

	fun setEventHandler(handler: (String) -> Unit) {
		eventHandler = handler
	}

	override fun emitShareEvent(status: String, code: String, message: String, platform: String?) {
		val platform = platform.orEmpty()
		AppShareLog.sdk(
			platform,
			"emit",
			code,
			message,
			"status=$status hasHandler=${eventHandler != null}"
		)
		val payload = JSONObject()
			.put("status", status)
			.put("code", code)
			.put("message", message)
			.put("platform", platform)
			.toString()
		// The handler is read into a local so the null check and the invoke use the same
		// reference.
		val handler = eventHandler
		// The event is logged before this check, so a dropped event still appears in the log with
		// hasHandler=false.
		if (handler == null) {
			AppShareLog.sdk(platform, "emit.skip", message = "eventHandler is null, call ensureNativeEventBridge first")
			return
		}
		handler.invoke(payload)
	}

	fun installActivityHooksIfNeeded() {
		// Once true, the flag stays true, so only the first call sets it.
		if (activityHooksInstalled) return
		activityHooksInstalled = true
	}

	fun onActivityResult(
		activity: Activity,
		requestCode: Int,
		resultCode: Int,
		data: Intent?
	): String {
		// Snapshots are taken before either adapter runs, so the returned JSON shows how this
		// result changed each adapter's awaiting and consumed flags.
		val qqAwaitingBefore = qqAdapter.isAwaitingShareResult
		val qqCallbackConsumedBefore = qqAdapter.isShareCallbackConsumed
		val douyinAwaitingBefore = douyinAdapter.isAwaitingShareResult
		val douyinCallbackConsumedBefore = douyinAdapter.isShareCallbackConsumed
		AppShareLog.sdk(
			"bridge",
			"onActivityResult.enter",
			extra = "activity=${activity.javaClass.name} requestCode=$requestCode resultCode=$resultCode hasData=${data != null} qqAwaiting=$qqAwaitingBefore dyAwaiting=$douyinAwaitingBefore"
		)

		// Both adapters see every result whatever its requestCode. Each returns a forwarded flag
		// and an SDK-handled flag. If QQ returns (true, false) and Douyin returns (false, false),
		// the summary reports forwarded=true and sdkHandled=false.
		val (qqForward, qqHandledByQQSdk) = qqAdapter.onActivityResult(requestCode, resultCode, data)
		val (douyinForward, douyinHandledBySdk) = douyinAdapter.onActivityResult(activity, requestCode, resultCode, data)
		AppShareLog.sdk(
			"bridge",
			"onActivityResult.exit",
			message = "qqForwarded=$qqForward qqSdkHandled=$qqHandledByQQSdk dyForwarded=$douyinForward dySdkHandled=$douyinHandledBySdk"
		)

		// Returns a diagnostic JSON string rather than a Boolean, so callers must read forwarded
		// or sdkHandled to learn whether anything took the result.
		return JSONObject()
			.put("qqAwaitingBefore", qqAwaitingBefore)
			.put("qqCallbackConsumedBefore", qqCallbackConsumedBefore)
			.put("qqForwarded", qqForward)
			.put("qqSdkHandled", qqHandledByQQSdk)
			.put("qqAwaitingAfter", qqAdapter.isAwaitingShareResult)
			.put("qqCallbackConsumedAfter", qqAdapter.isShareCallbackConsumed)
			.put("douyinAwaitingBefore", douyinAwaitingBefore)
			.put("douyinCallbackConsumedBefore", douyinCallbackConsumedBefore)
			.put("douyinForwarded", douyinForward)
			.put("douyinSdkHandled", douyinHandledBySdk)
			.put("douyinAwaitingAfter", douyinAdapter.isAwaitingShareResult)
			.put("douyinCallbackConsumedAfter", douyinAdapter.isShareCallbackConsumed)
			.put("forwarded", qqForward || douyinForward)
			.put("sdkHandled", qqHandledByQQSdk || douyinHandledBySdk)
			.put("requestCode", requestCode)
			.put("resultCode", resultCode)
			.put("hasData", data != null)
			.toString()
	}

	/**
	 * Only the WeChat adapter inspects intents here. A null intent returns false without reaching
	 * any adapter.
	 */
	fun handleIntent(activity: Activity, intent: Intent?): Boolean {
		if (intent == null) return false
		return wxAdapter.handleIntent(intent)
	}

	fun shareImageWithJsonPayload(activity: Activity, jsonPayload: String, fail: (String) -> Unit) {
		// The hook flag is set before parsing, so even a payload rejected as invalid JSON marks
		// the hooks as installed.
		installActivityHooksIfNeeded()
		// A parse failure is reported once through fail and stops the share. No event goes through
		// emitShareEvent in that case.
		val obj = try {
			JSONObject(jsonPayload)
		} catch (e: Exception) {
			AppShareLog.sdk("native", "shareImage", "invalid_json", jsonPayload)
			fail("share:fail invalid json｜参数 JSON 无效")
			return
		}
		// The merge runs before platform and contentType are read, so any values AppShareResources
		// adds to obj are visible to every parser below.
		AppShareResources.mergeIntoShareJson(activity, obj)
		val platform = AppShareJSON.normalizePlatform(AppShareJSON.str(obj, "platform"))
		val contentType = AppShareJSON.str(obj, "contentType", "1")
		AppShareLog.sdk(platform, "shareImageStart", message = jsonPayload)
		// This check is shared by all platforms. Per its message, only "1" (card) and "2" (image
		// only) pass, and the fallback "1" from str counts as supported.
		if (!AppShareJSON.isSupportedContentType(contentType)) {
			fail("share:fail contentType only supports 1 or 2｜仅支持 contentType=1(卡片)、2(纯图)")
			return
		}

		// Each branch parses its own params and passes this object as the sink, so later outcomes
		// arrive through emitShareEvent. fail is also handed on to the adapter.
		when (platform) {
			AppShareWxParams.PLATFORM -> {
				val params = AppShareWxParams.parse(obj)
				if (params == null) {
					fail("share:fail invalid json｜微信参数无效")
					return
				}
				wxAdapter.share(activity, params, this, fail)
			}
			AppShareQQParams.PLATFORM -> {
				val params = AppShareQQParams.parse(obj)
				if (params == null) {
					fail("share:fail invalid json｜QQ 参数无效")
					return
				}
				qqAdapter.share(activity, params, this, fail)
			}
			AppShareDouyinParams.PLATFORM -> {
				val params = AppShareDouyinParams.parse(obj)
				if (params == null) {
					fail("share:fail invalid json｜抖音参数无效")
					return
				}
				douyinAdapter.share(activity, params, this, fail)
			}
			// Alipay is matched by the same constant its parse compares against, so the branch and
			// the parser accept the same normalized value.
			AppShareAlipayParams.PLATFORM -> {
				val params = AppShareAlipayParams.parse(obj)
				if (params == null) {
					fail("share:fail invalid json｜支付宝参数无效")
					return
				}
				alipayAdapter.share(activity, params, this, fail)
			}
			else -> fail("share:fail platform not supported｜不支持的平台")
		}
	}

	/**
	 * This does the same WeChat handling as handleIntent, but without the null guard or a return
	 * value, so null goes straight to the adapter.
	 */
	fun dispatchWxResp(intent: Intent?) { wxAdapter.handleIntent(intent) }
	fun deliverWxShareResp(resp: SendMessageToWX.Resp) { wxAdapter.deliverShareResp(resp) }

	/**
	 * The trace line reaches the UTS handler before the adapter handles the intent. The adapter's
	 * result is only logged, not returned.
	 */
	fun handleDouyinShareEntry(entry: IApiEventHandler, activity: Activity, intent: Intent?) {
		traceToUts("[app-share][sdk][douyin][DouYinEntry.onCreate] data=${intent?.data} handler=${entry.javaClass.name}")
		val handled = douyinAdapter.handleEntryIntent(entry, activity, intent)
		AppShareLog.sdk("douyin", "DouYinEntry.onCreate", message = "handleIntent=$handled")
	}

	fun deliverDouyinReq(req: BaseReq?) { douyinAdapter.deliverReq(req) }
	fun deliverDouyinResp(resp: BaseResp?) { douyinAdapter.deliverResp(resp) }
	fun deliverDouyinErrorIntent(intent: Intent?) { douyinAdapter.deliverErrorIntent(intent) }
	fun getDouyinProbeJson(activity: Activity): String = douyinAdapter.probeDiagnostics(activity)

	/**
	 * This follows the same order as the Douyin entry: trace first, then adapter handling, then a
	 * log of the result.
	 */
	fun handleAlipayShareEntry(entry: IAPAPIEventHandler, activity: Activity, intent: Intent?) {
		traceToUts("[app-share][sdk][alipay][ShareEntry.onCreate] data=${intent?.data} handler=${entry.javaClass.name}")
		val handled = alipayAdapter.handleEntryIntent(entry, activity, intent)
		AppShareLog.sdk("alipay", "ShareEntry.onCreate", message = "handleIntent=$handled")
	}

	fun deliverAlipayResp(resp: com.alipay.share.sdk.openapi.BaseResp?) { alipayAdapter.deliverResp(resp) }
	fun deliverAlipayReq(req: com.alipay.share.sdk.openapi.BaseReq?) { alipayAdapter.deliverReq(req) }
	fun getAlipayProbeJson(activity: Activity): String = alipayAdapter.probeDiagnostics(activity)

	/**
	 * Each ID is looked up from AppShareResources on every call; nothing is cached in this object.
	 */
	fun getShareConfigJson(activity: Activity): String {
		return JSONObject()
			.put("wechatAppId", AppShareResources.wechatAppId(activity))
			.put("tencentAppId", AppShareResources.qqAppId(activity))
			.put("douyinClientKey", AppShareResources.douyinClientKey(activity))
			.put("alipayAppId", AppShareResources.alipayAppId(activity))
			.toString()
	}

	/**
	 * This handler is independent of eventHandler. While it is null, traceToUts drops lines
	 * without logging them.
	 */
	private var utsTraceHandler: ((String) -> Unit)? = null

	fun setUtsTraceHandler(handler: (String) -> Unit) {
		utsTraceHandler = handler
	}

	fun traceToUts(line: String) {
		utsTraceHandler?.invoke(line)
	}
}
