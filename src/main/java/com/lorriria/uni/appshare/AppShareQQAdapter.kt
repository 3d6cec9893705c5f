/*
 * Runs a QQ or Qzone share through the Tencent SDK and turns its callbacks into events on an
 * AppShareEventSink. share checks the parameters and builds a request bundle. For image shares, or
 * when no preview URL is given, it first loads a bitmap and writes it to a cache file. It then
 * marks the adapter as awaiting a result and calls shareToQQ or shareToQzone on the main thread.
 * The host must pass its activity results to onActivityResult, which filters request codes and
 * forwards them to Tencent.onActivityResultData. Each share resets the flags awaitingShareResult
 * and shareCallbackConsumed, and the first listener outcome clears them along with the shared
 * companion activeShareListener.
 */
package com.lorriria.uni.appshare

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

/**
 * QQ SDK 请求码：
 * - REQUEST_API = 10100
 * - REQUEST_LOGIN = 11101
 * - REQUEST_QQ_SHARE = 10103
 * - REQUEST_QZONE_SHARE = 10104
 */
class AppShareQQAdapter {

    /**
     * Receives outcome events. Each share or sharePureImage call replaces it, so listener
     * callbacks always go to the sink of the most recent call.
     */
    private var sink: AppShareEventSink? = null

    /** shareToQQ/shareToQzone 已调用，尚未收到 onAppActivityResult / IUiListener */
    private var awaitingShareResult = false
    /**
     * Set once the listener has delivered success, cancel or error for the current share. Those
     * three callbacks return early while it is true, so only the first outcome reaches the sink.
     * Each share call resets it to false.
     */
    private var shareCallbackConsumed = false

    /**
     * Read-only views of the two flags for code outside this class.
     */
    val isAwaitingShareResult: Boolean
        get() = awaitingShareResult

    val isShareCallbackConsumed: Boolean
        get() = shareCallbackConsumed

    /**
     * One listener per adapter, reused across shares; its outcome methods emit through the current
     * sink field.
     */
    private val shareListener = object : IUiListener {
        override fun onComplete(response: Any?) {
            val msg = response?.toString() ?: "null"
            AppShareLog.sdk(PLATFORM, "IUiListener.onComplete", message = msg)
            emitSuccessOnce()
        }

        // Unlike success and cancel, the consumed check and flag updates are written inline here.
        // A null UiError yields code qq_error and message "qq share error".
        override fun onError(e: UiError?) {
            if (shareCallbackConsumed) return
            val msg = e?.errorMessage ?: "qq share error"
            val code = e?.errorCode?.toString() ?: "qq_error"
            AppShareLog.sdk(
                PLATFORM,
                "IUiListener.onError",
                code = code,
                message = msg,
                extra = "detail=${e?.errorDetail ?: ""}",
            )
            shareCallbackConsumed = true
            clearAwaitingOnError()
            sink?.emitShareFail(PLATFORM, code, msg)
        }

        override fun onCancel() {
            AppShareLog.sdk(PLATFORM, "IUiListener.onCancel")
            emitCancelOnce()
        }

        // Warnings are only logged; they change no state and emit nothing.
        override fun onWarning(code: Int) {
            AppShareLog.sdk(PLATFORM, "IUiListener.onWarning", code = code.toString())
        }
    }

    /**
     * @return Pair(forwarded, tencentHandleResult)
     * tencentHandleResult = Tencent.onActivityResultData 返回值（未调用时为 false）
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Pair<Boolean, Boolean> {
        val requestDesc = describeQQRequestCode(requestCode)
        // 10103 and 10104 are the share request codes listed at the top of the class. They lie
        // outside 5656..6656, so they are tested separately from the range.
        val isShareRequest =
            requestCode == 10103 || requestCode == 10104
        // A code that is neither in the range nor a share code is not forwarded, and the method
        // returns false to false.
        if (!isQQRequestCode(requestCode) && !isShareRequest) {
            AppShareLog.sdk(
                PLATFORM,
                "onActivityResult.skip",
                extra = "reason=requestCode_not_qq $requestDesc resultCode=$resultCode",
            )
            return false to false
        }
        // A share request code is forwarded even when no share is awaited, and the flag is set
        // again. Other in-range codes, such as 6000, are skipped unless a share is awaited.
        if (!awaitingShareResult && isShareRequest) {
            AppShareLog.sdk(
                PLATFORM,
                "onActivityResult.recover",
                extra = "reason=not_awaiting_but_qq_share_request $requestDesc",
            )
            awaitingShareResult = true
        } else if (!awaitingShareResult) {
            AppShareLog.sdk(
                PLATFORM,
                "onActivityResult.skip",
                extra = "reason=not_awaiting_share $requestDesc resultCode=$resultCode",
            )
            return false to false
        }

        var normalizedResultCode = resultCode
        var normalizeReason = "resultCode unchanged"
        // RESULT_CANCELED (0) is rewritten to RESULT_OK (-1) before forwarding, and other result
        // codes pass through unchanged. For example, requestCode 10103 with resultCode 0 reaches
        // the SDK as -1.
        if (normalizedResultCode == Activity.RESULT_CANCELED) {
            normalizedResultCode = Activity.RESULT_OK
            normalizeReason = "resultCode 0 -> RESULT_OK(-1)"
        }

        AppShareLog.sdk(
            PLATFORM,
            "onActivityResult.forward",
            extra = "$requestDesc rawResultCode=$resultCode normalizedResultCode=$normalizedResultCode " +
                "$normalizeReason callbackConsumed=$shareCallbackConsumed ${describeIntentForLog(data)}",
        )

        // Uses the companion activeShareListener, which any adapter instance may have set, and
        // falls back to this instance's listener when it is null, as it is after an outcome.
        val handled = Tencent.onActivityResultData(
            requestCode,
            normalizedResultCode,
            data,
            activeShareListener ?: shareListener,
        )
        AppShareLog.sdk(
            PLATFORM,
            "onActivityResult.forward.done",
            message = "Tencent.onActivityResultData=$handled callbackConsumedAfter=$shareCallbackConsumed",
        )
        // forwarded is true whenever this point is reached; handled is whatever the SDK returned.
        return true to handled
    }

    /**
     * Reports problems in two ways. Missing appId, imageUrl or targetUrl go to fail as a
     * share:fail message, and every other problem goes to sink.emitShareFail with a code. The
     * flags are reset first so that state left by a previous share cannot suppress this share's
     * callbacks.
     */
    fun share(
        activity: Activity,
        params: AppShareQQParams,
        sink: AppShareEventSink,
        fail: (String) -> Unit,
    ) {
        this.sink = sink
        shareCallbackConsumed = false
        awaitingShareResult = false

        val jumpUrl = params.resolveJumpUrl()
        val previewImageUrl = params.resolveBitmapUrl()
        AppShareLog.sdk(
            PLATFORM,
            "share.enter",
            message = "appId=${params.tencentAppId} opentype=${params.opentype} contentType=${params.contentType}",
            extra = "TARGET_URL=$jumpUrl IMAGE_URL=$previewImageUrl TITLE=${params.shareTitle}",
        )
        // An empty tencentAppId falls back to the value from AppShareResources, and the share
        // fails only when both are empty.
        val qqAppId = params.tencentAppId.ifEmpty { AppShareResources.qqAppId(activity) }
        if (qqAppId.isEmpty()) {
            fail("share:fail missing tencentAppId｜请在 nativeResources app_share_config.xml 配置 app_share_qq_app_id")
            return
        }
        // Image shares return right after starting the load. The bitmap is loaded, cached to a
        // file and shared later by sharePureImage, with load or cache failures reported through
        // the sink.
        if (AppShareJSON.isImageContentType(params.contentType)) {
            // QQ 空间（opentype=2）不支持纯图片分享
            if (params.opentype == "2") {
                sink.emitShareFail(PLATFORM, "9040003", "qq qzone does not support contentType=2")
                return
            }
            val remoteImageUrl = params.resolveBitmapUrl()
            if (remoteImageUrl.isEmpty()) {
                fail("share:fail missing imageUrl｜contentType=2 须填写 imageUrl")
                return
            }
            AppShareImageHelper.load(remoteImageUrl) { bitmap, _ ->
                if (bitmap == null) {
                    sink.emitShareFail(PLATFORM, "qq_image_load_fail", "image load fail")
                    return@load
                }
                val imageCacheFile = AppShareImageHelper.writeBitmapToCache(
                    activity.applicationContext,
                    bitmap,
                    "qq_image",
                )
                if (imageCacheFile == null || !imageCacheFile.exists()) {
                    sink.emitShareFail(PLATFORM, "qq_image_cache_fail", "image cache fail")
                    return@load
                }
                sharePureImage(activity, qqAppId, params, imageCacheFile.absolutePath, sink, fail)
            }
            return
        }

        // Non-image shares need a jump URL; the opentype check comes later, after the preview icon
        // has been prepared.
        if (jumpUrl.isEmpty()) {
            fail("share:fail missing targetUrl｜请填写 targetUrl（跳转链接）")
            return
        }

        // 未提供 imageUrl 时，使用应用图标缓存文件作为本地预览图
        var previewLocalPath = ""
        // When imageUrl is empty, the app icon is cached to a file and that path goes into the
        // bundle as imageLocalUrl. Otherwise previewLocalPath stays empty and the bundle uses the
        // URL.
        if (previewImageUrl.isEmpty()) {
            AppShareLog.sdk(PLATFORM, "thumb.appIcon", message = "imageUrl empty, use app icon")
            val bitmap = AppShareImageHelper.loadAppIconBitmap(activity.applicationContext)
            if (bitmap == null) {
                sink.emitShareFail(PLATFORM, "qq_app_icon_load_fail", "app icon load fail")
                return
            }
            val iconCacheFile = AppShareImageHelper.writeBitmapToCache(
                activity.applicationContext,
                bitmap,
                "qq_icon",
            )
            if (iconCacheFile == null || !iconCacheFile.exists()) {
                sink.emitShareFail(PLATFORM, "qq_app_icon_cache_fail", "app icon cache fail")
                return
            }
            previewLocalPath = iconCacheFile.absolutePath
        }

        // Only opentype 1 and 2 are accepted; 2 selects the Qzone bundle and shareToQzone, and 1
        // selects the QQ path.
        if (params.opentype != "1" && params.opentype != "2") {
            sink.emitShareFail(PLATFORM, "0", "invalid opentype")
            return
        }

        Tencent.setIsPermissionGranted(true)
        // The SDK instance gets a FileProvider authority built from the package name, for example
        // com.example.app.qq.fileprovider.
        val authority = "${activity.packageName}.qq.fileprovider"
        val tencent = Tencent.createInstance(qqAppId, activity.applicationContext, authority)
        if (tencent == null) {
            sink.emitShareFail(
                PLATFORM,
                "qq_init_fail",
                "Tencent.createInstance returned null: check appId/signature/manifest(FileProvider/AuthActivity)",
            )
            return
        }
        if (!tencent.isQQInstalled(activity)) {
            sink.emitShareFail(PLATFORM, "qq_not_install", "QQ is not installed")
            return
        }
        val shareBundle = if (params.opentype == "2") {
            buildQzoneShareBundle(params, jumpUrl, previewImageUrl, previewLocalPath)
        } else {
            buildQQShareBundle(params, jumpUrl, previewImageUrl, previewLocalPath)
        }

        // Both assignments come before the SDK call. onActivityResult skips in-range non-share
        // codes unless awaitingShareResult is true, and it forwards to activeShareListener when
        // that is set.
        activeShareListener = shareListener
        awaitingShareResult = true
        AppShareLog.sdk(
            PLATFORM,
            "share.awaitingResult",
            message = "awaitingShareResult=true",
            extra = "REQUEST_QQ_SHARE=10103 REQUEST_QZONE_SHARE=10104",
        )

        // A thrown exception clears the awaiting state and reports qq_invoke_fail instead of
        // leaving the adapter waiting.
        val invokeShare = Runnable {
            try {
                if (params.opentype == "2") {
                    AppShareLog.sdk(PLATFORM, "shareToQzone.invoke")
                    tencent.shareToQzone(activity, shareBundle, shareListener)
                } else {
                    AppShareLog.sdk(PLATFORM, "shareToQQ.invoke")
                    tencent.shareToQQ(activity, shareBundle, shareListener)
                }
                AppShareLog.sdk(
                    PLATFORM,
                    "share.invoke.done",
                    message = "wait onAppActivityResult + IUiListener",
                )
            } catch (e: Exception) {
                clearAwaitingOnError()
                AppShareLog.sdk(
                    PLATFORM,
                    "share.invoke",
                    code = "fail",
                    message = e.message ?: "",
                )
                sink.emitShareFail(PLATFORM, "qq_invoke_fail", e.message ?: "share invoke failed")
            }
        }
        // awaitingShareResult was already set above, so a finishing activity has to turn it back
        // off when it aborts.
        if (activity.isFinishing) {
            sink.emitShareFail(PLATFORM, "activity_finishing", "activity is finishing")
            awaitingShareResult = false
            return
        }
        // Runs the SDK call inline when already on the main thread, and otherwise posts it with
        // runOnUiThread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invokeShare.run()
        } else {
            activity.runOnUiThread(invokeShare)
        }
    }

    /**
     * Runs from the image-load callback and repeats the sink and flag setup that share did. It
     * sets awaitingShareResult to true up front and clears it again on each early failure. Unlike
     * share, it always posts the SDK call with runOnUiThread.
     */
    private fun sharePureImage(
        activity: Activity,
        qqAppId: String,
        params: AppShareQQParams,
        localImagePath: String,
        sink: AppShareEventSink,
        fail: (String) -> Unit,
    ) {
        this.sink = sink
        shareCallbackConsumed = false
        awaitingShareResult = true

        Tencent.setIsPermissionGranted(true)
        val authority = "${activity.packageName}.qq.fileprovider"
        val tencent = Tencent.createInstance(qqAppId, activity.applicationContext, authority)
        if (tencent == null) {
            sink.emitShareFail(PLATFORM, "qq_init_fail", "Tencent.createInstance returned null")
            awaitingShareResult = false
            return
        }
        if (!tencent.isQQInstalled(activity)) {
            sink.emitShareFail(PLATFORM, "qq_not_install", "QQ is not installed")
            awaitingShareResult = false
            return
        }

        // The pure-image bundle uses req_type 5 and carries the cached file path as imageLocalUrl,
        // with no targetUrl.
        val shareBundle = Bundle().apply {
            putInt("req_type", 5)
            putString("imageLocalUrl", localImagePath)
            putString("title", params.shareTitle)
            putString("summary", params.shareDes)
        }

        activeShareListener = shareListener
        activity.runOnUiThread {
            try {
                tencent.shareToQQ(activity, shareBundle, shareListener)
            } catch (e: Exception) {
                clearAwaitingOnError()
                sink.emitShareFail(PLATFORM, "qq_invoke_fail", e.message ?: "share invoke failed")
            }
        }
    }

    /**
     * The QQ bundle uses req_type 1 and cflag 2. It sets exactly one of imageUrl or imageLocalUrl,
     * depending on whether previewImageUrl is empty.
     */
    private fun buildQQShareBundle(
        params: AppShareQQParams,
        jumpUrl: String,
        previewImageUrl: String,
        previewLocalPath: String,
    ): Bundle {
        return Bundle().apply {
            putInt("req_type", 1)
            putString("title", params.shareTitle)
            putString("summary", params.shareDes)
            putString("targetUrl", jumpUrl)
            if (previewImageUrl.isNotEmpty()) {
                putString("imageUrl", previewImageUrl)
            } else {
                putString("imageLocalUrl", previewLocalPath)
            }
            putInt("cflag", 2)
        }
    }

    /**
     * Differs from the QQ bundle in passing imageUrl as a one-element string list and in setting
     * no cflag.
     */
    private fun buildQzoneShareBundle(
        params: AppShareQQParams,
        jumpUrl: String,
        previewImageUrl: String,
        previewLocalPath: String,
    ): Bundle {
        return Bundle().apply {
            putInt("req_type", 1)
            putString("title", params.shareTitle)
            putString("summary", params.shareDes)
            putString("targetUrl", jumpUrl)
            if (previewImageUrl.isNotEmpty()) {
                // QQ 空间的 imageUrl 以 ArrayList<String> 传入
                putStringArrayList("imageUrl", arrayListOf(previewImageUrl))
            } else {
                putString("imageLocalUrl", previewLocalPath)
            }
        }
    }

    /**
     * Shared once-only guard for success. The first call clears the awaiting state and the shared
     * listener and then emits; any later success or cancel does nothing.
     */
    private fun emitSuccessOnce() {
        if (shareCallbackConsumed) return
        shareCallbackConsumed = true
        awaitingShareResult = false
        activeShareListener = null
        sink?.emitShareSuccess(PLATFORM, "0")
    }

    /**
     * Same guard as emitSuccessOnce, emitting cancel with code "cancel".
     */
    private fun emitCancelOnce() {
        if (shareCallbackConsumed) return
        shareCallbackConsumed = true
        awaitingShareResult = false
        activeShareListener = null
        sink?.emitShareCancel(PLATFORM, "cancel", "user cancel")
    }

    /**
     * Clears the awaiting state without touching shareCallbackConsumed. Invoke failures use it,
     * and so does onError after setting that flag itself.
     */
    private fun clearAwaitingOnError() {
        awaitingShareResult = false
        activeShareListener = null
    }

    /**
     * Builds a log fragment; for example, 10103 gives "requestCode=10103(REQUEST_QQ_SHARE)
     * qqRange=[5656..6656] inRange=false".
     */
    private fun describeQQRequestCode(requestCode: Int): String {
        val label = when (requestCode) {
            10100 -> "REQUEST_API"
            11101 -> "REQUEST_LOGIN"
            10103 -> "REQUEST_QQ_SHARE"
            10104 -> "REQUEST_QZONE_SHARE"
            else -> "unknown"
        }
        return "requestCode=$requestCode($label) qqRange=[5656..6656] " +
            "inRange=${isQQRequestCode(requestCode)}"
    }

    /**
     * Logs only the action and the names of the extras, not their values; an Intent without extras
     * shows extrasKeys=[].
     */
    private fun describeIntentForLog(data: Intent?): String {
        if (data == null) return "data=null"
        val keys = data.extras?.keySet()?.joinToString(",") ?: ""
        return "data.action=${data.action ?: ""} data.extrasKeys=[$keys]"
    }

    private fun isQQRequestCode(requestCode: Int): Boolean {
        return requestCode in 5656..6656
    }

    companion object {
        @Deprecated("")
        const val PLATFORM = "qq"

        @Volatile
        var activeShareListener: IUiListener? = null
    }
}
