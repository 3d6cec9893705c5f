/*
 * Shares either a webpage card or a single image to WeChat through the official open SDK, and
 * turns WeChat's reply into success, cancel or fail events on an AppShareEventSink. share checks
 * the app id, creates and registers an IWXAPI, then takes the image path or the webpage path.
 * Images load through a callback, after which a send helper builds the thumbnail and a
 * WXMediaMessage and hands it to dispatchWxReq, which posts sendReq on the UI thread. wxApi and
 * sink stay in fields, so that when WeChat returns, a later handleIntent or deliverShareResp
 * reaches onResp and the stored sink. handleIntent does nothing until share has stored an API.
 */
package com.lorriria.uni.appshare

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap

import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信官方 SDK 分享与回调处理。
 */
class AppShareWxAdapter : IWXAPIEventHandler {
    /**
     * Set only after the WeChat-installed check passes, so handleIntent returns false before that.
     */
    private var wxApi: IWXAPI? = null
    /**
     * Replaced at the start of every share, so any later response is reported to the most recent
     * caller's sink.
     */
    private var sink: AppShareEventSink? = null
    /**
     * Id of the last sent request, used only in onResp's log; empty means nothing sent since the
     * last response.
     */
    private var lastTransaction: String = ""

    /**
     * The SDK parses the intent and calls back onReq or onResp on this object.
     */
    fun handleIntent(intent: Intent?): Boolean {
        if (intent == null) return false
        val api = wxApi ?: return false
        return api.handleIntent(intent, this)
    }

    /**
     * Takes a response parsed elsewhere through the same onResp path, so the sink sees identical
     * events.
     */
    fun deliverShareResp(resp: SendMessageToWX.Resp) {
        onResp(resp)
    }

    fun share(
        activity: Activity,
        params: AppShareWxParams,
        sink: AppShareEventSink,
        fail: (String) -> Unit,
    ) {
        this.sink = sink
        // An app id in the params wins; the resource value is read only when that is empty.
        val appId = params.wechatAppId.ifEmpty { AppShareResources.wechatAppId(activity) }
        if (appId.isEmpty()) {
            // Bad input goes to the fail callback, while install, register and image problems are
            // emitted to the sink as share events.
            fail("share:fail missing wechatAppId｜请在 nativeResources app_share_config.xml 配置 app_share_wechat_app_id")
            return
        }

        // The third argument is the SDK's checkSignature flag.
        val api = WXAPIFactory.createWXAPI(activity.applicationContext, appId, true)
        if (!api.isWXAppInstalled) {
            sink.emitShareFail(PLATFORM, "wechat_not_install", "Wechat Not Install")
            return
        }

        // Stored before registerApp, so handleIntent works even when registration then fails.
        wxApi = api
        wxAppId = appId
        val registered = api.registerApp(appId)
        AppShareLog.sdk(PLATFORM, "registerApp", if (registered) "0" else "fail", "appId=$appId")
        if (!registered) {
            sink.emitShareFail(PLATFORM, "wechat_register_fail",
                "WXApi.registerApp failed: check wx URL Scheme in main app",
            )
            return
        }

        // Image path: share returns right after starting the load, and sending continues in the
        // callback.
        if (AppShareJSON.isImageContentType(params.contentType)) {
            val imageUrl = AppShareJSON.resolveImageUrl(params.imageUrl)
            if (imageUrl.isEmpty()) {
                fail("share:fail missing imageUrl｜contentType=2 须填写 imageUrl")
                return
            }
            // Only the bitmap is used here; the byte result is ignored.
            AppShareImageHelper.load(imageUrl) { bitmap, _ ->
                if (bitmap == null) {
                    sink.emitShareFail(PLATFORM, "wechat_image_load_fail", "image load fail")
                    return@load
                }
                sendPureImage(activity, api, bitmap, params)
            }
            return
        }

        val targetUrl = AppShareJSON.resolveTargetUrl(params.targetUrl)
        if (targetUrl.isEmpty()) {
            fail("share:fail missing targetUrl｜请填写 targetUrl（跳转链接）")
            return
        }
        // With no imageUrl, the app icon is loaded synchronously and becomes the card thumbnail.
        val imageUrl = AppShareJSON.resolveImageUrl(params.imageUrl)
        if (imageUrl.isEmpty()) {
            AppShareLog.sdk(PLATFORM, "thumb.appIcon", null, "imageUrl empty, use app icon")
            val icon = AppShareImageHelper.loadAppIconBitmap(activity.applicationContext)
            if (icon == null) {
                sink.emitShareFail(PLATFORM, "wechat_app_icon_load_fail", "app icon load fail")
                return
            }
            sendWebpageCard(activity, api, icon, params)
            return
        }

        // Unlike the image path, this one needs both bitmap and bytes to be non-null.
        AppShareImageHelper.load(imageUrl) { bitmap, bytes ->
            if (bitmap == null || bytes == null) {
                sink.emitShareFail(PLATFORM, "wechat_image_load_fail", "image load fail")
                return@load
            }
            sendWebpageCard(activity, api, bitmap, params)
        }
    }

    /**
     * The webpage card fails unless the thumbnail ends up non-empty and at most 32768 bytes.
     */
    private fun sendWebpageCard(
        activity: Activity,
        api: IWXAPI,
        source: Bitmap,
        params: AppShareWxParams,
    ) {
        val compat = AppShareImageHelper.toCompressibleBitmap(source)
        val scaled = AppShareImageHelper.scaleToMaxEdge(compat, 150)
        var thumbData = AppShareImageHelper.compressJpeg(scaled, 32768)
        // Fallback: a fixed 120×120 redraw, which ignores aspect ratio (a 150×100 thumb becomes
        // square), then one more compression; the result is rechecked below.
        if (thumbData.size > 32768) {
            val smaller = Bitmap.createScaledBitmap(scaled, 120, 120, true)
            thumbData = AppShareImageHelper.compressJpeg(smaller, 32768)
        }
        AppShareLog.sdk(
            PLATFORM, "thumb.webpage", null, null,
            "bytes=${thumbData.size} empty=${thumbData.isEmpty()} srcW=${source.width} srcH=${source.height} " +
                "thumbW=${scaled.width} thumbH=${scaled.height} config=${source.config}",
        )
        if (thumbData.isEmpty()) {
            // With no sink set, the failure is dropped and nothing is emitted.
            (sink ?: return).emitShareFail(PLATFORM, "wechat_thumb_invalid", "thumbData is empty after compress")
            return
        }
        if (thumbData.size > 32768) {
            (sink ?: return).emitShareFail(
                PLATFORM, "wechat_thumb_too_large",
                "thumbData too large: ${thumbData.size} > 32768",
            )
            return
        }

        val title = params.shareTitle
        // For example, title "Hi" with shareDes "" gives the description "Hi".
        val description = params.shareDes.ifEmpty { title }
        val webpage = WXWebpageObject().apply {
            // The URL is resolved again from params rather than passed down from share.
            webpageUrl = AppShareJSON.resolveTargetUrl(params.targetUrl)
        }
        val msg = WXMediaMessage(webpage).apply {
            this.title = title
            this.description = description
            this.thumbData = thumbData
        }
        dispatchWxReq(activity, api, msg, params, "webpage")
    }

    /**
     * The full image is compressed with a 10485760-byte limit, and an empty result fails. Here an
     * empty thumbnail is just left off, while the webpage card treats it as an error.
     */
    private fun sendPureImage(
        activity: Activity,
        api: IWXAPI,
        source: Bitmap,
        params: AppShareWxParams,
    ) {
        val compat = AppShareImageHelper.toCompressibleBitmap(source)
        val imageBytes = AppShareImageHelper.compressJpeg(compat, 10485760)
        if (imageBytes.isEmpty()) {
            (sink ?: return).emitShareFail(PLATFORM, "wechat_image_invalid", "image encode fail")
            return
        }
        // The thumbnail is compressed from the unscaled bitmap first, and drops to 120×120 only
        // when over 32768 bytes.
        val thumbData = AppShareImageHelper.compressJpeg(compat, 32768).let {
            if (it.size > 32768) {
                val smaller = Bitmap.createScaledBitmap(compat, 120, 120, true)
                AppShareImageHelper.compressJpeg(smaller, 32768)
            } else {
                it
            }
        }
        val image = WXImageObject().apply {
            imageData = imageBytes
        }
        val msg = WXMediaMessage(image).apply {
            if (thumbData.isNotEmpty()) {
                this.thumbData = thumbData
            }
        }
        dispatchWxReq(activity, api, msg, params, "image")
    }

    private fun dispatchWxReq(
        activity: Activity,
        api: IWXAPI,
        msg: WXMediaMessage,
        params: AppShareWxParams,
        mediaLabel: String,
    ) {
        val req = SendMessageToWX.Req().apply {
            // The id is built from the current time in milliseconds and copied to lastTransaction
            // for logging in onResp.
            transaction = "app_share_wx_${System.currentTimeMillis()}"
            lastTransaction = transaction
            message = msg
            // opentype "2" posts to the timeline; any other value, including the default "1",
            // sends to a chat session.
            scene = if (params.opentype == "2") {
                SendMessageToWX.Req.WXSceneTimeline
            } else {
                SendMessageToWX.Req.WXSceneSession
            }
        }
        AppShareLog.sdk(PLATFORM, "sendReq", null, "tx=${req.transaction} scene=${req.scene} media=$mediaLabel")
        // sendReq's boolean result is only logged, and a false result emits nothing to the sink.
        activity.runOnUiThread {
            val ok = api.sendReq(req)
            AppShareLog.sdk(PLATFORM, "sendReq.invoke", if (ok) "1" else "0", "tx=${req.transaction}")
        }
    }

    /**
     * Requests that WeChat starts are ignored.
     */
    override fun onReq(req: BaseReq?) = Unit

    /**
     * Any response that is not a SendMessageToWX.Resp is logged and dropped.
     */
    override fun onResp(resp: BaseResp?) {
        if (resp !is SendMessageToWX.Resp) {
            AppShareLog.sdk(PLATFORM, "onResp.ignore", null, "resp=${resp?.javaClass?.simpleName}")
            return
        }
        // The numeric errCode, as a string, is passed to the sink as the event code.
        val code = resp.errCode.toString()
        val errStr = resp.errStr ?: ""
        val transaction = resp.transaction ?: ""
        val openId = resp.openId ?: ""
        val reqTx = lastTransaction.ifEmpty { "none" }
        AppShareLog.sdk(
            PLATFORM, "onResp", code,
            "tx=$transaction reqTx=$reqTx openId=$openId errStr=$errStr type=${resp.type}",
        )
        // Cleared before dispatch, so the next response logs reqTx=none unless a new request was
        // sent.
        lastTransaction = ""
        // ERR_OK maps to success and user cancel to cancel. Every other code is a fail that
        // carries errStr, or a fixed message for that code when errStr is empty.
        when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> (sink ?: return).emitShareSuccess(PLATFORM, code)
            BaseResp.ErrCode.ERR_USER_CANCEL ->
                (sink ?: return).emitShareCancel(PLATFORM, code, errStr)
            BaseResp.ErrCode.ERR_AUTH_DENIED ->
                (sink ?: return).emitShareFail(
                    PLATFORM, code,
                    errStr.ifEmpty { "wechat auth denied" },
                )
            BaseResp.ErrCode.ERR_SENT_FAILED ->
                (sink ?: return).emitShareFail(
                    PLATFORM, code,
                    errStr.ifEmpty { "wechat send failed" },
                )
            BaseResp.ErrCode.ERR_UNSUPPORT ->
                (sink ?: return).emitShareFail(
                    PLATFORM, code,
                    errStr.ifEmpty { "wechat unsupported" },
                )
            else ->
                (sink ?: return).emitShareFail(PLATFORM, code, errStr.ifEmpty { "wechat share failed" })
        }
    }

    /**
     * Set by share to the app id it registered.
     */
    private var wxAppId: String = ""

    private companion object {
        /**
         * Tag passed to every log and event from this class.
         */
        const val PLATFORM: String = "wx"
    }
}
