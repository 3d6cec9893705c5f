/*
 * Drives a share to Alipay from a uni call. share resolves the app id, builds and caches an IAPApi
 * in the companion, checks install and API support, then gets a bitmap (loaded or the app icon).
 * sendImage or sendWebPage compress it into an APMediaMessage, and sendMessage hands that to
 * sendReq on the main thread. The real result arrives later: an entry activity calls
 * handleEntryIntent, which passes the intent to the same cached IAPApi, and the forwarded response
 * reaches deliverResp. deliverResp maps the errCode onto the sink stored by this instance's last
 * share call, so share must run first for any event to be emitted. The companion fields are
 * static, so each share replaces the app id and API used for later intents.
 */
package com.lorriria.uni.appshare

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import com.alipay.share.sdk.openapi.APAPIFactory
import com.alipay.share.sdk.openapi.APImageObject
import com.alipay.share.sdk.openapi.APMediaMessage
import com.alipay.share.sdk.openapi.APWebPageObject
import com.alipay.share.sdk.openapi.BaseReq
import com.alipay.share.sdk.openapi.BaseResp
import com.alipay.share.sdk.openapi.IAPAPIEventHandler
import com.alipay.share.sdk.openapi.IAPApi
import com.alipay.share.sdk.openapi.SendMessageToZFB
import org.json.JSONObject

/**
 * 支付宝分享执行层。
 *
 * - 职责：创建 IAPApi、本机/版本校验、组装图片或网页消息、投递系统及结果回传
 * - 结果：经 [AppShareEventSink] 回 uni；渠道 onResp 由 ShareEntryActivity 转发到此处
 * - 注意：发送成功后用户可能仍停留在支付宝，等待 onResp 结束
 */
class AppShareAlipayAdapter {

  companion object {
    private const val PLATFORM = "alipay"
    /**
     * Byte cap passed to compressJpeg for the full image in sendImage: 700 * 1024 = 716,800 bytes,
     * separate from the 32 * 1024 = 32,768 thumbnail cap.
     */
    private const val ALIPAY_IMAGE_MAX_BYTES = 700 * 1024

    // 必须与 share 时的 alipayAppId / SDK 实例一致，否则 handleIntent 校验失败、永远收不到 onResp。
    // Entry Activity 后续可能仅接收系统投递，需从此处恢复同一 IAPApi。
    @Volatile
    var sessionApi: IAPApi? = null

    /**
     * Starts empty. share overwrites it on every call, even with an empty id, while ensureApi only
     * fills it from resources when it is empty.
     */
    @Volatile
    var sessionAppId: String = ""
  }

  // 本次 share 的渠道事件出口，成功/失败/取消收口，避免散落各处。
  private var sink: AppShareEventSink? = null

  /**
   * 仅当支付宝调起宿主时，才需在 Entry Activity 调用（onCreate 系统投递 + onNewIntent）。
   * 普通 share 完全兜底在 [share] 内，不要绑生命周期。
   */
  fun handleEntryIntent(handler: IAPAPIEventHandler, activity: Activity, intent: Intent?): Boolean {
    // Returns false without touching the SDK when there is no intent or no API can be built;
    // otherwise returns whatever handleIntent reports.
    if (intent == null) {
      AppShareLog.sdk(PLATFORM, "handleIntent.skip", null, "intent is null")
      return false
    }
    // Reuses the API cached by an earlier share and only builds one when none is cached, keyed by
    // the resource app id.
    ensureApi(activity)
    // Read back from the companion because ensureApi leaves it null when no app id can be found.
    val api = sessionApi
    if (api == null) {
      AppShareLog.sdk(PLATFORM, "handleIntent.skip", null, "IAPApi is null")
      return false
    }
    AppShareLog.sdk(
      PLATFORM,
      "handleIntent",
      null,
      null,
      "handler=${handler.javaClass.name} data=${intent.data} appId=$sessionAppId"
    )
    return api.handleIntent(intent, handler)
  }

  // Entry 转发的 onReq，仅记录日志。
  fun deliverReq(req: BaseReq?) {
    // Only logs the transaction; no sink event is sent for requests.
    AppShareLog.sdk(PLATFORM, "onReq", null, req?.transaction ?: "null")
  }

  // 透传或分享响应由 Entry 回调到这里，再决定该走成功、失败还是取消分支。
  fun deliverResp(resp: BaseResp?) {
    // A null response is logged and dropped, so the sink receives no event for it.
    if (resp == null) {
      AppShareLog.sdk(PLATFORM, "onResp", null, "resp is null")
      return
    }
    // The hint replaces a missing errStr in the log and in cancel and fail messages; for example
    // errCode -3 with no errStr yields "send failed".
    val hint = mapErrCodeHint(resp.errCode)
    AppShareLog.sdk(
      PLATFORM,
      "onResp",
      resp.errCode.toString(),
      resp.errStr ?: hint,
      "hint=$hint transaction=${resp.transaction}"
    )
    // Only 0, -2 and -4 get their own branch; -4 uses a fixed error code and the longer text from
    // buildAuthDeniedMessage, and any other code is reported as a failure with the number itself
    // as error code. With no share call on this instance, sink is null and the response is only
    // logged.
    when (resp.errCode) {
      0 -> {
        sink?.emitShareSuccess(PLATFORM, resp.errCode.toString())
      }

      -2 -> {
        sink?.emitShareCancel(PLATFORM, resp.errCode.toString(), resp.errStr ?: hint)
      }

      -4 -> {
        sink?.emitShareFail(
          PLATFORM,
          "alipay_auth_denied",
          buildAuthDeniedMessage(resp.errStr)
        )
      }

      else -> {
        sink?.emitShareFail(PLATFORM, resp.errCode.toString(), resp.errStr ?: hint)
      }
    }
  }

  private fun ensureApi(activity: Activity) {
    // Returns at once whenever an API is cached, even if its app id differs from the resource
    // value.
    if (sessionApi != null) {
      return
    }
    // sessionAppId 为空时补读资源中的 appid，避免 handleIntent 时 IAPApi 一直为空。
    if (sessionAppId.isEmpty()) {
      sessionAppId = AppShareResources.alipayAppId(activity).trim()
    }
    if (sessionAppId.isEmpty()) {
      AppShareLog.sdk(PLATFORM, "ensureApi.fail", null, "missing alipayAppId")
      return
    }
    sessionApi = APAPIFactory.createZFBApi(activity.applicationContext, sessionAppId)
    AppShareLog.sdk(PLATFORM, "ensureApi", null, "recreated IAPApi appId=$sessionAppId")
  }

  /**
   * Builds a one-off JSON report without touching sessionApi or sessionAppId; with an empty
   * resource app id no API is created and the three Alipay fields fall back to false, false and
   * -1. The callback activity name is derived from the package name, not looked up.
   */
  fun probeDiagnostics(activity: Activity): String {
    val appId = AppShareResources.alipayAppId(activity).trim()
    val scheme = AppShareResources.alipayAppScheme(activity)
    val api = if (appId.isEmpty()) null else APAPIFactory.createZFBApi(activity, appId)
    return JSONObject()
      .put("alipayAppId", appId)
      .put("expectedScheme", scheme)
      .put("packageName", activity.packageName)
      .put("callbackActivity", "${activity.packageName}.apshare.ShareEntryActivity")
      .put("isZFBAppInstalled", api?.isZFBAppInstalled() ?: false)
      .put("isZFBSupportAPI", api?.isZFBSupportAPI() ?: false)
      .put("zfbVersionCode", api?.zfbVersionCode ?: -1)
      .toString()
  }

  /**
   * Errors leave by two paths: missing app id, unsupported content type and missing target URL go
   * to fail, while environment, image, compression and send errors go to the sink. A successful
   * send emits nothing; the outcome waits for deliverResp.
   */
  fun share(
    activity: Activity,
    params: AppShareAlipayParams,
    sink: AppShareEventSink,
    fail: (String) -> Unit
  ) {
    // Stored before any check so every later failure and the eventual response reach this call's
    // sink; it replaces the sink of any earlier share on this instance.
    this.sink = sink

    // A non-blank parameter wins; otherwise the resource app id is used as read, without trimming.
    val useAppId = params.alipayAppId.trim().ifEmpty {
      AppShareResources.alipayAppId(activity)
    }
    val appScheme = AppShareResources.alipayAppScheme(activity)
    // Written before the empty check, so even a failed call leaves this id, possibly empty, in the
    // companion; ensureApi refills an empty one from resources.
    sessionAppId = useAppId

    AppShareLog.sdk(
      PLATFORM,
      "share.enter",
      null,
      "appId=$useAppId scheme=$appScheme contentType=${params.contentType}",
      "package=${activity.packageName}"
    )

    if (useAppId.isEmpty()) {
      fail("share:fail missing alipayAppId｜请在 nativeResources 配置 app_share_alipay_app_id")
      return
    }

    // A fresh API is created and cached on every share, replacing any earlier one, so a later
    // entry intent is handled by an API matching this app id.
    val zfbApi = APAPIFactory.createZFBApi(activity, useAppId)
    sessionApi = zfbApi
    val isInstalled = zfbApi.isZFBAppInstalled()
    val isSupport = zfbApi.isZFBSupportAPI()
    val version = zfbApi.zfbVersionCode

    AppShareLog.sdk(
      PLATFORM,
      "env",
      null,
      null,
      "installed=$isInstalled supportApi=$isSupport zfbVersionCode=$version"
    )

    // Install is checked before API support, so a missing app reports alipay_not_install and never
    // the version message.
    if (!isInstalled) {
      sink.emitShareFail(PLATFORM, "alipay_not_install", "Alipay not installed")
      return
    }
    if (!isSupport) {
      sink.emitShareFail(
        PLATFORM,
        "alipay_unsupport",
        "Alipay version too low, need >= 77, current=$version"
      )
      return
    }

    // At least one content type must hold; if both flags are true, the web-page branch is taken
    // below.
    if (!params.isImageShare && !params.isWebPageShare) {
      fail("share:fail unsupported alipay contentType｜支付宝仅支持网页 contentType=1 或纯图 contentType=2")
      return
    }

    if (params.isWebPageShare && params.targetUrl.isEmpty()) {
      fail("share:fail missing targetUrl｜缺少图文落地页 URL")
      return
    }

    // thumbData 压到 32KB 以内；未传 imageUrl 时用应用图标兜底
    if (params.imageUrl.isEmpty()) {
      AppShareLog.sdk(PLATFORM, "thumb.appIcon", null, "imageUrl empty, use app icon")
      val iconBitmap = AppShareImageHelper.loadAppIconBitmap(activity.applicationContext)
      if (iconBitmap == null) {
        sink.emitShareFail(PLATFORM, "alipay_app_icon_load_fail", "app icon load fail")
        return
      }
      // With no imageUrl the icon serves as the thumbnail of a web page, or as the whole image of
      // an image share.
      if (params.isWebPageShare) {
        sendWebPage(activity, zfbApi, iconBitmap, params, appScheme)
      } else {
        sendImage(activity, zfbApi, iconBitmap, params, appScheme)
      }
      return
    }

    AppShareLog.sdk(PLATFORM, "image.load.start", null, params.imageUrl)
    // Both bitmap and bytes must be non-null, though bytes is only used for the size log; the send
    // helpers switch to the UI thread themselves, whichever thread runs this callback.
    AppShareImageHelper.load(params.imageUrl) { bitmap, bytes ->
      if (bitmap == null || bytes == null) {
        AppShareLog.sdk(PLATFORM, "image.load.fail", null, params.imageUrl)
        sink.emitShareFail(PLATFORM, "alipay_image_load_fail", "image load fail")
        return@load
      }
      AppShareLog.sdk(
        PLATFORM,
        "image.load.ok",
        null,
        "bytes=${bytes.size}"
      )
      if (params.isWebPageShare) {
        sendWebPage(activity, zfbApi, bitmap, params, appScheme)
      } else {
        sendImage(activity, zfbApi, bitmap, params, appScheme)
      }
    }
  }

  // 纯图分享：先压缩缩略图/原图，再封装 APMediaMessage 交给支付宝 SDK 发送。
  private fun sendImage(
    activity: Activity,
    api: IAPApi,
    shareImage: Bitmap,
    params: AppShareAlipayParams,
    scheme: String
  ) {
    val run = Runnable {
      try {
        // The same bitmap is compressed twice, once capped at 32,768 bytes for thumbData and once
        // at ALIPAY_IMAGE_MAX_BYTES for the image; an empty result from either ends the share with
        // its own fail code.
        val thumbData = AppShareImageHelper.compressJpeg(shareImage, 32 * 1024)
        if (thumbData.isEmpty()) {
          sink?.emitShareFail(PLATFORM, "alipay_thumb_invalid", "compressed thumb is empty")
          return@Runnable
        }
        val imageData = AppShareImageHelper.compressJpeg(shareImage, ALIPAY_IMAGE_MAX_BYTES)
        if (imageData.isEmpty()) {
          sink?.emitShareFail(PLATFORM, "alipay_image_invalid", "compressed image is empty")
          return@Runnable
        }
        val mediaObj = APImageObject(imageData)
        val msg = APMediaMessage(mediaObj).apply {
          // Title falls back to a fixed text; description falls back to the title, then the same
          // text, so neither is sent empty.
          title = params.shareTitle.ifEmpty { "分享" }
          description = params.shareDes.ifEmpty {
            params.shareTitle.ifEmpty { "分享" }
          }
          this.thumbData = thumbData
        }
        sendMessage(
          api,
          msg,
          params,
          scheme,
          "image",
          "imageBytes=${imageData.size} thumbBytes=${thumbData.size}"
        )
      } catch (e: Exception) {
        // Any exception from compression, message building or sendMessage becomes
        // alipay_invoke_fail, with an empty message when the exception has none.
        AppShareLog.sdk(PLATFORM, "sendImage.exception", null, e.message ?: "")
        sink?.emitShareFail(PLATFORM, "alipay_invoke_fail", e.message ?: "")
      }
    }
    // Compression and message building run on the UI thread: inline when already there, otherwise
    // posted through runOnUiThread.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      run.run()
    } else {
      activity.runOnUiThread(run)
    }
  }

  // 图文分享：同样先把缩略图压到支付宝要求范围内，再携带落地页链接发送。
  private fun sendWebPage(
    activity: Activity,
    api: IAPApi,
    thumbImage: Bitmap,
    params: AppShareAlipayParams,
    scheme: String
  ) {
    val run = Runnable {
      try {
        val thumbData = AppShareImageHelper.compressJpeg(thumbImage, 32 * 1024)
        if (thumbData.isEmpty()) {
          sink?.emitShareFail(PLATFORM, "alipay_thumb_invalid", "compressed thumb is empty")
          return@Runnable
        }
        // Only the thumbnail is built from the bitmap here; the page itself is sent as the target
        // URL.
        val webPage = APWebPageObject(params.targetUrl)
        val msg = APMediaMessage(webPage).apply {
          title = params.shareTitle.ifEmpty { "分享" }
          description = params.shareDes.ifEmpty {
            params.shareTitle.ifEmpty { "分享" }
          }
          this.thumbData = thumbData
        }
        sendMessage(
          api,
          msg,
          params,
          scheme,
          "webpage",
          "targetUrl=${params.targetUrl} thumbBytes=${thumbData.size}"
        )
      } catch (e: Exception) {
        AppShareLog.sdk(PLATFORM, "sendWebPage.exception", null, e.message ?: "")
        sink?.emitShareFail(PLATFORM, "alipay_invoke_fail", e.message ?: "")
      }
    }
    if (Looper.myLooper() == Looper.getMainLooper()) {
      run.run()
    } else {
      activity.runOnUiThread(run)
    }
  }

  private fun sendMessage(
    api: IAPApi,
    msg: APMediaMessage,
    params: AppShareAlipayParams,
    scheme: String,
    media: String,
    extra: String
  ) {
    val req = SendMessageToZFB.Req().apply {
      message = msg
      // Tagged with the send time in milliseconds; deliverResp logs the response's transaction so
      // the two can be matched.
      transaction = "app_share_zfb_${System.currentTimeMillis()}"
      // opentype 为 "2" 时 scene=1，否则 scene=0
      scene = if (params.opentype == "2") SendMessageToZFB.Req.ZFBSceneTimeLine else SendMessageToZFB.Req.ZFBSceneSession
    }

    AppShareLog.sdk(
      PLATFORM,
      "sendPrep",
      null,
      null,
      "media=$media scene=${req.scene} contentType=${params.contentType} $extra scheme=$scheme"
    )

    // Called from the helpers' UI-thread runnables this runs inline; the Handler post only applies
    // to callers on other threads.
    val run = Runnable {
      val ok = api.sendReq(req)
      AppShareLog.sdk(PLATFORM, "sendReq", if (ok) "ok" else "fail", "media=$media")
      // false means the request was not handed over, the only case where sending reports failure
      // right away.
      if (!ok) {
        sink?.emitShareFail(PLATFORM, "alipay_send_fail", "sendReq=false")
        return@Runnable
      }

      // 支付宝 sendReq 是“系统接管”流程：这里返回 true 只代表系统投递成功。
      // 是否真实分享成功、取消或失败，必须以后续 onResp 回调为准，不能在此提前回成功。
      AppShareLog.sdk(
        PLATFORM,
        "sendReq.ok",
        null,
        "stay in Alipay until user finishes; result via onResp in ShareEntryActivity"
      )
    }
    if (Looper.myLooper() == Looper.getMainLooper()) {
      run.run()
    } else {
      Handler(Looper.getMainLooper()).post(run)
    }
  }

  private fun buildAuthDeniedMessage(errStr: String?): String {
    // A non-blank errStr from Alipay is appended to the base text; otherwise a setup checklist
    // naming the current sessionAppId is appended.
    val base = "share:fail alipay auth denied(-4)"
    if (!errStr.isNullOrBlank()) {
      return "$base $errStr"
    }
    return "$base｜请在支付宝开放平台核对：Android 包名、应用签名 MD5、AppID=$sessionAppId；须与当前云打包/自定义基座证书一致（可用官方 GenSignature.apk 读取签名）"
  }

  /**
   * Used only for logs and as fallback message text; deliverResp chooses its branch from errCode
   * itself.
   */
  private fun mapErrCodeHint(errCode: Int): String {
    return when (errCode) {
      0 -> "success"
      -2 -> "user cancel"
      -4 -> "auth denied(-4)"
      -3 -> "send failed"
      -5 -> "unsupported"
      -1 -> "communication error"
      else -> "unknown errCode=$errCode"
    }
  }
}
