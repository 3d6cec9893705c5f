/*
 * Sends an image, or a link card, to Douyin through the ByteDance OpenSDK and turns the SDK's
 * answer into success, cancel or fail events on an AppShareEventSink. share() first checks the
 * client key and that Douyin is installed. It then either sends an IM link card directly, or gets
 * a bitmap from imageUrl or the app icon, writes it to MediaStore or a FileProvider file, and
 * sends it with Share or ShareToContact depending on opentype. Once a send starts,
 * beginAwaitingShareCallback records the awaiting state and the expected request code, and for
 * non-IM sends it registers a stay-in-Douyin broadcast receiver. Results come back through
 * onActivityResult, that broadcast or handleEntryIntent, and the SDK parses them into deliverResp
 * or deliverErrorIntent, which mark the callback consumed and end the session.
 */
package com.lorriria.uni.appshare

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.bytedance.sdk.open.aweme.base.ImageObject
import com.bytedance.sdk.open.aweme.base.MediaContent
import com.bytedance.sdk.open.aweme.base.ShareParam
import com.bytedance.sdk.open.aweme.base.TitleObject
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler
import com.bytedance.sdk.open.aweme.common.model.BaseReq
import com.bytedance.sdk.open.aweme.common.model.BaseResp
import com.bytedance.sdk.open.aweme.share.Share
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.sdk.open.douyin.DouYinOpenConfig
import com.bytedance.sdk.open.douyin.ShareToContact
import com.bytedance.sdk.open.douyin.model.ContactHtmlObject
import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import org.json.JSONObject

/**
 * An instance tracks one share session at a time: each share() call resets the flags, replaces the
 * sink and unregisters any receiver left by an earlier session.
 */
internal class AppShareDouyinAdapter {

    /**
     * The OPEN_* strings are compared with params.opentype; any other value falls into the else
     * branches and is treated like OPEN_POST. ACTION_STAY_IN_DY is the action the broadcast
     * receiver filters on, and FORWARD_SHARE_TO_TYPE is the shareToType set for opentype 3.
     */
    private companion object {
        const val PLATFORM = "douyin"
        const val ACTION_STAY_IN_DY = "com.aweme.opensdk.action.stay.in.dy"
        const val FORWARD_SHARE_TO_TYPE = 1

        const val OPEN_POST = "1"
        const val OPEN_PUBLISH = "2"
        const val OPEN_FORWARD_DAILY = "3"
        const val OPEN_IM = "4"

        /**
         * Because it lives in the companion, every adapter instance reads the same value. It stays
         * empty until share() passes its key check; while it is empty, handleEntryIntent and
         * dispatchShareCallbackIntent fall back to the trimmed resource key.
         */
        @Volatile
        var sessionClientKey: String = ""

        /**
         * Used only to build the entry-activity hint in deliverErrorIntent's fail message.
         */
        @Volatile
        var sessionPackage: String = ""

        @Volatile
        var sessionOpentype: String = OPEN_POST
    }

    /**
     * Replaced on every share() call. Callbacks that arrive before any share() see null, and the
     * safe calls make them emit nothing.
     */
    private var sink: AppShareEventSink? = null

    /** share() 已发起、等待 SDK 回调 */
    private var awaitingShareResult: Boolean = false

    /**
     * Set to true by deliverResp and deliverErrorIntent. After that, dispatchShareCallbackIntent
     * refuses further intents, so a result reaching both onActivityResult and the broadcast is
     * reported only once.
     */
    private var shareCallbackConsumed: Boolean = false

    /** 与当前分享渠道对应的 onActivityResult requestCode（IM 为 101，其余 103） */
    private var sessionActivityResultCode: Int = 103

    /**
     * A weak reference, so a finished activity is not kept alive by the pending receiver; if the
     * activity has been collected, the broadcast is logged and dropped.
     */
    private var lastShareActivity: WeakReference<Activity>? = null

    /**
     * This field and stayReceiverContext are always set together in registerStayInDyReceiver and
     * cleared together in unregisterStayReceiver's finally block. The application context is
     * stored so that the registration does not depend on the activity.
     */
    private var stayReceiver: BroadcastReceiver? = null
    private var stayReceiverContext: Context? = null

    /**
     * Passed to the SDK only by dispatchShareCallbackIntent, so only callbacks parsed there update
     * this adapter's flags and sink.
     */
    private val shareEventHandler = object : IApiEventHandler {
        override fun onReq(req: BaseReq?) {
            deliverReq(req)
        }

        override fun onResp(resp: BaseResp?) {
            deliverResp(resp)
        }

        override fun onErrorIntent(data: Intent?) {
            deliverErrorIntent(data)
        }
    }

    /**
     * Read-only views of the session flags for the hosting code.
     */
    val isAwaitingShareResult: Boolean get() = awaitingShareResult

    val isShareCallbackConsumed: Boolean get() = shareCallbackConsumed

    /**
     * @return Pair(matched, consumed)：matched 为 share 会话（opentype=4 为 101，其余为 103）；
     * 转发日常等无 data 时由广播 ACTION_STAY_IN_DY 收口。
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Pair<Boolean, Boolean> {
        // Only request codes 101 and 103 are considered; any other code returns (false, false) so
        // the caller can route it elsewhere. Example: after an IM send the expected code is 101,
        // so a 103 result is logged as a mismatch and not handled.
        if (requestCode != 103 &&
            requestCode != 101
        ) {
            return false to false
        }
        if (requestCode != sessionActivityResultCode) {
            AppShareLog.sdk(
                PLATFORM,
                "onActivityResult.skip",
                detail = "reason=requestCode_mismatch got=$requestCode expected=$sessionActivityResultCode resultCode=$resultCode",
            )
            return false to false
        }
        // 尚未进入等待状态且回调未消费时，视为抖音已返回并恢复等待
        if (!awaitingShareResult && !shareCallbackConsumed) {
            // Reached when awaiting is false and consumed is false, for instance a result arriving
            // between share()'s reset and beginAwaitingShareCallback. Setting awaiting to true
            // lets the result continue to the SDK.
            AppShareLog.sdk(
                PLATFORM,
                "onActivityResult.recover",
                detail = "reason=dy_share_without_awaiting requestCode=$requestCode resultCode=$resultCode",
            )
            awaitingShareResult = true
        } else if (!awaitingShareResult) {
            // Awaiting is false and consumed is true, which means deliverResp or
            // deliverErrorIntent has already ended this session, so the late result is reported as
            // unmatched.
            AppShareLog.sdk(
                PLATFORM,
                "onActivityResult.skip",
                detail = "reason=not_awaiting_share requestCode=$requestCode resultCode=$resultCode",
            )
            return false to false
        }
        AppShareLog.sdk(
            PLATFORM,
            "onActivityResult.enter",
            detail = "requestCode=$requestCode resultCode=$resultCode hasData=${data != null} " +
                "consumed=$shareCallbackConsumed opentype=$sessionOpentype",
        )

        // Reports matched but not consumed and leaves awaiting set, so the broadcast or the entry
        // activity can still complete the session.
        if (data == null) {
            AppShareLog.sdk(
                PLATFORM,
                "onActivityResult.empty",
                reason = if (sessionOpentype == OPEN_IM) {
                    "IM share: no intent data; result via DouYinEntryActivity"
                } else {
                    "no intent data; forward-daily success may use stay.in.dy broadcast"
                },
            )
            return true to false
        }

        // The consumed flag is whatever dispatchShareCallbackIntent returns: false if the callback
        // was already consumed, the key is missing or the SDK throws, otherwise the SDK's
        // handleIntent result.
        return true to dispatchShareCallbackIntent(activity, data, "onActivityResult")
    }

    /** 把入口 Activity 收到的 Intent 交给 OpenSDK 解析 */
    fun handleEntryIntent(handler: IApiEventHandler, activity: Activity, intent: Intent?): Boolean {
        // Unlike dispatchShareCallbackIntent, this method uses the handler supplied by the caller
        // and ignores shareCallbackConsumed, so this adapter's flags change only if that handler
        // calls deliverResp or deliverErrorIntent.
        if (intent == null) {
            AppShareLog.sdk(PLATFORM, "handleIntent.skip", reason = "intent is null")
            return false
        }
        // Uses the session key first, so a callback after share() uses the same key that sent it;
        // otherwise it trims the key from resources, and if both are empty it returns false.
        val clientKey = sessionClientKey.ifEmpty { AppShareResources.douyinClientKey(activity).trim() }
        if (clientKey.isEmpty()) {
            AppShareLog.sdk(PLATFORM, "handleIntent.skip", reason = "missing clientKey (share session lost?)")
            return false
        }
        // The SDK is configured and an API object created on every call. Any exception becomes a
        // false return and is not rethrown.
        return try {
            val config = DouYinOpenConfig(clientKey)
            DouYinOpenApiFactory.init(config)
            val api = DouYinOpenApiFactory.create(activity, config)
            AppShareLog.sdk(
                PLATFORM,
                "handleIntent",
                detail = "handler=${handler.javaClass.name} data=${intent.data} clientKey=${clientKey.take(6)}…",
            )
            api.handleIntent(intent, handler)
        } catch (e: Exception) {
            AppShareLog.sdk(PLATFORM, "handleIntent", result = "fail", reason = e.message.orEmpty())
            false
        }
    }

    /**
     * Only logs the request type; requests never reach the sink.
     */
    fun deliverReq(req: BaseReq?) {
        AppShareLog.sdk(PLATFORM, "onReq", reason = req?.javaClass?.simpleName ?: "null")
    }

    fun deliverResp(resp: BaseResp?) {
        if (resp == null) {
            AppShareLog.sdk(PLATFORM, "onResp", reason = "resp is null")
            return
        }
        // The consumed flag is set before the session ends, so an intent still in flight through
        // the other return path is rejected by dispatchShareCallbackIntent.
        shareCallbackConsumed = true
        finishShareSession("deliverResp")
        // Only Share.Response carries a sub error code; other response types use 0, which makes
        // mapErrorHint fall through to the plain error-code cases.
        val subCode = (resp as? Share.Response)?.subErrorCode ?: 0
        val code = resp.errorCode
        val typeName = resp.javaClass.simpleName
        val hint = mapErrorHint(code, subCode)
        AppShareLog.sdk(
            PLATFORM,
            "onResp",
            result = code.toString(),
            reason = resp.errorMsg ?: hint,
            detail = "kind=$typeName subErrorCode=$subCode hint=$hint isSuccess=${resp.isSuccess} isCancel=${resp.isCancel}",
        )
        // Success is checked before cancel, and anything else is a failure. The failure code is
        // "douyin_" plus the sub code when one exists; for example, sub code 20011 gives
        // "douyin_20011". Otherwise the plain error code is used, such as "-4".
        when {
            resp.isSuccess || (resp is ShareToContact.Response && resp.errorCode == 20000) -> {
                // ShareToContact 成功也可能返回 errorCode=20000
                sink?.emitShareSuccess(PLATFORM, code.toString())
            }
            resp.isCancel -> {
                sink?.emitShareCancel(PLATFORM, code.toString(), resp.errorMsg ?: hint)
            }
            else -> sink?.emitShareFail(
                PLATFORM,
                if (subCode != 0) "douyin_$subCode" else code.toString(),
                buildFailMessage(resp.errorMsg, hint, subCode),
            )
        }
    }

    /**
     * Always reports a failure, whatever the intent holds, and ends the session just as
     * deliverResp does.
     */
    fun deliverErrorIntent(data: Intent?) {
        shareCallbackConsumed = true
        finishShareSession("deliverErrorIntent")
        AppShareLog.sdk(PLATFORM, "onErrorIntent", reason = data?.dataString ?: "null", detail = "action=${data?.action.orEmpty()}")
        sink?.emitShareFail(
            PLATFORM,
            "douyin_error_intent",
            "抖音回调 Intent 异常，请检查 $sessionPackage.douyinapi.DouYinEntryActivity 与 ClientKey Scheme",
        )
    }

    /**
     * The fail lambda handles setup errors (missing key, or image content without imageUrl).
     * Runtime problems such as no Douyin, image load failure, file failure or SDK refusal go to
     * the sink instead.
     */
    fun share(
        activity: Activity,
        params: AppShareDouyinParams,
        sink: AppShareEventSink,
        fail: (String) -> Unit,
    ) {
        // Resets state before any check, so flags or a receiver from a previous session can't
        // complete this one; the new sink is kept even when a check below fails.
        this.sink = sink
        shareCallbackConsumed = false
        awaitingShareResult = false
        unregisterStayReceiver()

        // Takes the key from params and falls back to resources only when the params key is empty.
        val clientKey = params.douyinClientKey.ifEmpty {
            AppShareResources.douyinClientKey(activity)
        }
        if (clientKey.isEmpty()) {
            fail("share:fail missing douyinClientKey｜请在 nativeResources 配置 app_share_douyin_client_key")
            return
        }
        // The session fields are written only after the key check passes; the send paths may write
        // sessionOpentype again later.
        sessionClientKey = clientKey
        sessionPackage = activity.packageName
        sessionOpentype = params.opentype

        val callerLocalEntry = "${activity.packageName}.douyinapi.DouYinEntryActivity"
        AppShareLog.sdk(
            PLATFORM,
            "share.enter",
            detail = "pkg=${activity.packageName} opentype=${params.opentype} callerLocalEntry=$callerLocalEntry",
        )

        // A first package check done before any image work; the SDK's own isAppInstalled check is
        // repeated inside each send path.
        if (!isDouyinInstalled(activity)) {
            sink.emitShareFail(
                PLATFORM,
                "douyin_not_install",
                "未安装抖音：Manifest queries 需包含 com.ss.android.ugc.aweme",
            )
            return
        }
        // An IM share with webpage content skips the image pipeline altogether; the resolved
        // targetUrl must be non-empty, or the share fails with missing_target_url.
        if (params.opentype == OPEN_IM &&
            AppShareJSON.isWebpageContentType(params.contentType)
        ) {
            val targetUrl = AppShareJSON.resolveTargetUrl(params.targetUrl)
            if (targetUrl.isEmpty()) {
                sink.emitShareFail(PLATFORM, "missing_target_url", "contentType=1 卡片分享需要 targetUrl")
                return
            }
            shareLinkToContactsViaOpenSdk(activity, clientKey, params, targetUrl)
            return
        }
        // Only image content requires imageUrl; other content types with an empty imageUrl use the
        // app icon instead.
        if (AppShareJSON.isImageContentType(params.contentType) &&
            params.imageUrl.isEmpty()
        ) {
            fail("share:fail missing imageUrl｜contentType=2 须填写 imageUrl")
            return
        }
        val imageUrl = params.imageUrl
        if (imageUrl.isEmpty()) {
            AppShareLog.sdk(PLATFORM, "image.appIcon", reason = "imageUrl empty, use app icon")
            val bitmap = AppShareImageHelper.loadAppIconBitmap(activity.applicationContext)
            if (bitmap == null) {
                sink.emitShareFail(PLATFORM, "douyin_app_icon_load_fail", "app icon load fail")
                return
            }
            continueShareWithBitmap(activity, clientKey, params, bitmap)
            return
        } else {
            AppShareLog.sdk(PLATFORM, "image.load", reason = "url=${imageUrl.take(120)}")
            // The load finishes asynchronously. Whatever thread delivers the bitmap, the file
            // write and the SDK calls later run through runOnUiThread.
            AppShareImageHelper.load(imageUrl) { bitmap, bytes ->
                if (bitmap == null) {
                    AppShareLog.sdk(PLATFORM, "image.load", result = "fail", reason = "bitmap is null")
                    sink.emitShareFail(PLATFORM, "douyin_image_load_fail", "图片下载或解码失败")
                    return@load
                }
                continueShareWithBitmap(activity, clientKey, params, bitmap)
            }
        }
    }

    private fun continueShareWithBitmap(
        activity: Activity,
        clientKey: String,
        params: AppShareDouyinParams,
        bitmap: Bitmap,
    ) {
        // The normalized bitmap is what gets written and shared; the aspect ratio is only logged.
        // Example: 1080x1920 gives 0.5625, inside the 1/2.2 to 2.2 range named in the 20010 hint.
        val prepared = AppShareImageHelper.normalizeDouyinBitmap(bitmap)
        val aspect = prepared.width.toFloat() / prepared.height
        AppShareLog.sdk(
            PLATFORM,
            "image.load",
            result = "ok",
            detail = "src=${bitmap.width}x${bitmap.height} out=${prepared.width}x${prepared.height} aspect=$aspect",
        )
        // A null Uri means every storage option failed. OPEN_IM goes to ShareToContact and every
        // other opentype goes through Share.Request; storageKey is passed along only for logging.
        prepareShareUri(activity, prepared) { uri, storageKey ->
            if (uri == null) {
                sink?.emitShareFail(
                    PLATFORM,
                    "douyin_file_fail",
                    "写入相册或 FileProvider 失败，请确认 app_share_file_paths.xml 含 external-files-path",
                )
                return@prepareShareUri
            }
            if (params.opentype == OPEN_IM) {
                shareToContactsViaOpenSdk(activity, clientKey, params, uri, storageKey)
                return@prepareShareUri
            }
            shareViaOpenSdk(activity, clientKey, params, uri, storageKey)
        }
    }

    /**
     * Any of the three package names counts as installed. getPackageInfo throws when a package is
     * absent or not visible to this app, and every exception is read as not installed.
     */
    private fun isDouyinInstalled(activity: Activity): Boolean {
        val pm = activity.packageManager
        return listOf(
            "com.ss.android.ugc.aweme",
            "com.ss.android.ugc.aweme.lite",
            "com.ss.android.ugc.live",
        ).any { pkg ->
            try {
                pm.getPackageInfo(pkg, 0)
                true
            } catch (_: Exception) {
                false
            }
        }
    }

    /** 相册 → external/shareData → cache/app_share */
    private fun prepareShareUri(
        activity: Activity,
        bitmap: Bitmap,
        done: (Uri?, String) -> Unit,
    ) {
        // Runs on the UI thread and calls done exactly once: with the MediaStore Uri, with the
        // first FileProvider Uri that works, or with null after all options fail.
        activity.runOnUiThread {
            val mediaUri = saveToMediaStore(activity, bitmap)
            if (mediaUri != null) {
                AppShareLog.sdk(PLATFORM, "file.prepare", result = "ok", detail = "storage=mediaStore uri=$mediaUri")
                done(mediaUri, "mediaStore")
                return@runOnUiThread
            }
            // The authority must match the FileProvider declared by the host app. getUriForFile
            // throws for a path its configuration does not cover; the catch then moves on to the
            // next directory.
            val authority = "${activity.packageName}.fileProvider"
            val fileName = "dy_${System.currentTimeMillis()}.jpg"
            // The external shareData directory is tried only when getExternalFilesDir returns a
            // directory; the cache directory is always the last option. Both use the same
            // timestamped file name.
            val dirs = buildList {
                activity.getExternalFilesDir(null)?.let { add("external/shareData" to File(it, "shareData")) }
                add("cache/app_share" to File(activity.cacheDir, "app_share"))
            }
            // Keeps only the most recent failure message, for the final log line.
            var lastError = ""
            for ((label, dir) in dirs) {
                try {
                    // If the directory can't be created, opening the stream throws and the loop
                    // moves on to the next directory.
                    if (!dir.exists()) {
                        dir.mkdirs()
                    }
                    val file = File(dir, fileName)
                    FileOutputStream(file).use { out ->
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
                    }
                    val uri = FileProvider.getUriForFile(activity, authority, file)
                    AppShareLog.sdk(
                        PLATFORM,
                        "file.prepare",
                        result = "ok",
                        detail = "storage=$label path=${file.absolutePath} size=${file.length()} uri=$uri",
                    )
                    done(uri, label)
                    return@runOnUiThread
                } catch (e: Exception) {
                    lastError = e.message ?: e.javaClass.simpleName
                    AppShareLog.sdk(PLATFORM, "file.prepare.try", result = "fail", reason = "$label: $lastError")
                }
            }
            AppShareLog.sdk(PLATFORM, "file.prepare", result = "fail", reason = lastError.ifEmpty { "no uri" })
            done(null, "")
        }
    }

    /** 图片写入相册，返回 content Uri；失败返回 null */
    private fun saveToMediaStore(activity: Activity, bitmap: Bitmap): Uri? {
        return try {
            val displayName = "app_share_dy_${System.currentTimeMillis()}.jpg"
            val values = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, displayName)
                put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                // On API 29 and above the image goes under Pictures/app_share and stays pending,
                // hidden from other apps, until the update below clears the flag. Older versions
                // keep MediaStore's default location and set no pending flag.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/app_share")
                    put(MediaStore.Images.Media.IS_PENDING, 1)
                }
            }
            val resolver = activity.contentResolver
            // A null row from insert ends the attempt at once.
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return null
            resolver.openOutputStream(uri)?.use { out ->
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 92, out)) {
                    return null
                }
            } ?: return null
            // Clears the pending flag once writing is done, so the entry becomes visible to
            // Douyin.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val pending = ContentValues().apply {
                    put(MediaStore.Images.Media.IS_PENDING, 0)
                }
                resolver.update(uri, pending, null, null)
            }
            uri
        } catch (e: Exception) {
            AppShareLog.sdk(PLATFORM, "mediaStore.try", result = "fail", reason = e.message.orEmpty())
            null
        }
    }

    private fun shareViaOpenSdk(
        activity: Activity,
        clientKey: String,
        params: AppShareDouyinParams,
        mediaUri: Uri,
        storageKey: String,
    ) {
        // Creates a fresh SDK configuration and API object on the UI thread. Any exception in the
        // block ends as a douyin_send_fail event.
        activity.runOnUiThread {
            try {
                val config = DouYinOpenConfig(clientKey)
                DouYinOpenApiFactory.init(config)
                val api = DouYinOpenApiFactory.create(activity, config)

                // Only installed and supportShare stop the send; FileProvider support is only
                // logged, and publish support is passed on to applyDouyinScene.
                val sdkSupportFileProvider = api.isShareSupportFileProvider
                val sdkSupportShare = api.isAppSupportShare
                val sdkSupportPublish = api.isAppSupportShareToPublish
                AppShareLog.sdk(
                    PLATFORM,
                    "sendPrep",
                    detail = "installed=${api.isAppInstalled} supportShare=$sdkSupportShare " +
                        "supportFileProvider=$sdkSupportFileProvider " +
                        "supportPublish=$sdkSupportPublish mix=${api.isAppSupportMixShare}",
                )
                if (!api.isAppInstalled) {
                    sink?.emitShareFail(
                        PLATFORM,
                        "douyin_not_install",
                        "抖音未安装或 queries 未声明包名",
                    )
                    return@runOnUiThread
                }
                if (!sdkSupportShare) {
                    sink?.emitShareFail(
                        PLATFORM,
                        "douyin_unsupported",
                        "当前抖音版本不支持 OpenSDK 分享",
                    )
                    return@runOnUiThread
                }

                // Read access has to be granted before share() so that Douyin can open the content
                // Uri.
                grantDouyinReadUri(activity, mediaUri)

                // The Uri string, whether a MediaStore or FileProvider content Uri, is used as the
                // image path.
                val imagePath = mediaUri.toString()
                val imgObj = ImageObject().apply {
                    mImagePaths = arrayListOf(imagePath)
                }
                val mediaContent = MediaContent().apply {
                    mMediaObject = imgObj
                }
                // The media type is read from the built content and later becomes shareToType in
                // the publish and post scenes.
                val sdkMediaType = mediaContent.type

                val request = Share.Request().apply {
                    mMediaContent = mediaContent
                    mClientKey = clientKey
                    // Names the activity in the host package that Douyin returns to after the
                    // share.
                    callerLocalEntry = "${activity.packageName}.douyinapi.DouYinEntryActivity"
                }

                val sceneDetail = applyDouyinScene(
                    request = request,
                    params = params,
                    mediaType = sdkMediaType,
                    sdkSupportPublish = sdkSupportPublish,
                )

                AppShareLog.sdk(
                    PLATFORM,
                    "share.invoke",
                    detail = "scene=$sceneDetail storage=$storageKey uri=$imagePath mediaType=$sdkMediaType " +
                        "shareToType=${request.shareToType} newShare=${request.newShare} " +
                        "shareToPublish=${request.shareToPublish}",
                )
                // A true result only means the share was started. The real outcome comes later
                // through the callbacks, so this path waits for them and also registers the stay
                // broadcast.
                val started = api.share(request)
                AppShareLog.sdk(
                    PLATFORM,
                    "share.invoke",
                    result = if (started) "ok" else "false",
                    reason = "api.share() returned $started",
                )
                if (started) {
                    beginAwaitingShareCallback(activity, registerStayBroadcast = true)
                } else {
                    sink?.emitShareFail(
                        PLATFORM,
                        "douyin_send_fail",
                        "share() 返回 false：检查主工程 ${activity.packageName}.douyinapi.DouYinEntryActivity alias、ClientKey、包名与开放平台登记一致",
                    )
                }
            } catch (e: Exception) {
                AppShareLog.sdk(PLATFORM, "share.invoke", result = "fail", reason = e.message.orEmpty())
                sink?.emitShareFail(PLATFORM, "douyin_send_fail", e.message ?: "douyin share failed")
            }
        }
    }

    /** opentype=4 + contentType=1：IM 发送文本/链接卡片（ShareToContact） */
    private fun shareLinkToContactsViaOpenSdk(
        activity: Activity,
        clientKey: String,
        params: AppShareDouyinParams,
        linkUrl: String,
    ) {
        // Sets OPEN_IM before beginAwaitingShareCallback reads it, so the expected request code
        // becomes 101.
        activity.runOnUiThread {
            try {
                sessionOpentype = OPEN_IM
                val config = DouYinOpenConfig(clientKey)
                DouYinOpenApiFactory.init(config)
                val api = DouYinOpenApiFactory.create(activity, config)
                val sdkSupportShareToContacts = api.isAppSupportShareToContacts
                AppShareLog.sdk(
                    PLATFORM,
                    "sendPrep.imLink",
                    detail = "installed=${api.isAppInstalled} supportShareToContacts=$sdkSupportShareToContacts " +
                        "url=${linkUrl.take(120)}",
                )
                if (!api.isAppInstalled) {
                    sink?.emitShareFail(
                        PLATFORM,
                        "douyin_not_install",
                        "抖音未安装或 queries 未声明包名",
                    )
                    return@runOnUiThread
                }
                // Both the installed and the contact-share checks must pass; either failure emits
                // its own error code and sends nothing.
                if (!sdkSupportShareToContacts) {
                    sink?.emitShareFail(
                        PLATFORM,
                        "douyin_im_unsupported",
                        "当前抖音版本不支持私信/群分享（需 11.4.0+ 与 im.share 权限）",
                    )
                    return@runOnUiThread
                }

                // The title falls back to the link itself, the description may be empty, and the
                // thumbnail is set only when imageUrl resolves to something non-empty. No Uri
                // grant is needed because no local file is involved.
                val title = params.shareTitle.ifEmpty { linkUrl }
                val description = params.shareDes
                val thumbUrl = AppShareJSON.resolveImageUrl(params.imageUrl)
                val htmlObject = ContactHtmlObject().apply {
                    setHtml(linkUrl)
                    setTitle(title)
                    setDiscription(description)
                    if (thumbUrl.isNotEmpty()) {
                        setThumbUrl(thumbUrl)
                    }
                }
                val request = ShareToContact.Request().apply {
                    this.htmlObject = htmlObject
                    mClientKey = clientKey
                    callerLocalEntry = "${activity.packageName}.douyinapi.DouYinEntryActivity"
                }

                AppShareLog.sdk(
                    PLATFORM,
                    "shareToContacts.link.invoke",
                    detail = "title=${title.take(40)} cover=${thumbUrl.take(80)} " +
                        "(需 im.share + 链接过审)",
                )
                val started = api.shareToContacts(request)
                AppShareLog.sdk(
                    PLATFORM,
                    "shareToContacts.link.invoke",
                    result = if (started) "ok" else "false",
                    reason = "api.shareToContacts() returned $started",
                )
                if (started) {
                    // IM sends register no stay broadcast; per onActivityResult's empty-data log,
                    // IM results come through DouYinEntryActivity.
                    beginAwaitingShareCallback(activity, registerStayBroadcast = false)
                } else {
                    sink?.emitShareFail(
                        PLATFORM,
                        "douyin_im_send_fail",
                        "shareToContacts() 返回 false：检查 DouYinEntryActivity、ClientKey、包名与 im.share 权限",
                    )
                }
            } catch (e: Exception) {
                AppShareLog.sdk(PLATFORM, "shareToContacts.link.invoke", result = "fail", reason = e.message.orEmpty())
                sink?.emitShareFail(
                    PLATFORM,
                    "douyin_im_send_fail",
                    e.message ?: "douyin link shareToContacts failed",
                )
            }
        }
    }

    /** opentype=4 私信/群：以图片 Uri 调用 ShareToContact */
    private fun shareToContactsViaOpenSdk(
        activity: Activity,
        clientKey: String,
        params: AppShareDouyinParams,
        mediaUri: Uri,
        storageKey: String,
    ) {
        // Mirrors shareViaOpenSdk, but gates on contact-share support and builds a
        // ShareToContact.Request. It also writes OPEN_IM so that the request code becomes 101.
        activity.runOnUiThread {
            try {
                sessionOpentype = OPEN_IM
                val config = DouYinOpenConfig(clientKey)
                DouYinOpenApiFactory.init(config)
                val api = DouYinOpenApiFactory.create(activity, config)
                val sdkSupportShareToContacts = api.isAppSupportShareToContacts
                val sdkSupportFileProvider = api.isShareSupportFileProvider
                AppShareLog.sdk(
                    PLATFORM,
                    "sendPrep.im",
                    detail = "installed=${api.isAppInstalled} supportShareToContacts=$sdkSupportShareToContacts " +
                        "supportFileProvider=$sdkSupportFileProvider",
                )
                if (!api.isAppInstalled) {
                    sink?.emitShareFail(
                        PLATFORM,
                        "douyin_not_install",
                        "抖音未安装或 queries 未声明包名",
                    )
                    return@runOnUiThread
                }
                if (!sdkSupportShareToContacts) {
                    sink?.emitShareFail(
                        PLATFORM,
                        "douyin_im_unsupported",
                        "当前抖音版本不支持私信/群分享（需 11.4.0+ 与 im.share 权限）",
                    )
                    return@runOnUiThread
                }

                grantDouyinReadUri(activity, mediaUri)

                val imagePath = mediaUri.toString()
                val imgObj = ImageObject().apply {
                    mImagePaths = arrayListOf(imagePath)
                }
                val mediaContent = MediaContent().apply {
                    mMediaObject = imgObj
                }
                val sdkMediaType = mediaContent.type

                val request = ShareToContact.Request().apply {
                    mMediaContent = mediaContent
                    mClientKey = clientKey
                    callerLocalEntry = "${activity.packageName}.douyinapi.DouYinEntryActivity"
                }

                AppShareLog.sdk(
                    PLATFORM,
                    "shareToContacts.invoke",
                    detail = "storage=$storageKey uri=$imagePath mediaType=$sdkMediaType " +
                        "(需 im.share 权限)",
                )
                // Both a false return and an exception emit douyin_im_send_fail, and neither
                // starts a wait for a callback.
                val started = api.shareToContacts(request)
                AppShareLog.sdk(
                    PLATFORM,
                    "shareToContacts.invoke",
                    result = if (started) "ok" else "false",
                    reason = "api.shareToContacts() returned $started",
                )
                if (started) {
                    beginAwaitingShareCallback(activity, registerStayBroadcast = false)
                } else {
                    sink?.emitShareFail(
                        PLATFORM,
                        "douyin_im_send_fail",
                        "shareToContacts() 返回 false：检查 DouYinEntryActivity、ClientKey、包名与 im.share 权限",
                    )
                }
            } catch (e: Exception) {
                AppShareLog.sdk(PLATFORM, "shareToContacts.invoke", result = "fail", reason = e.message.orEmpty())
                sink?.emitShareFail(PLATFORM, "douyin_im_send_fail", e.message ?: "douyin shareToContacts failed")
            }
        }
    }

    /**
     * Each package is tried on its own, so a failed grant for one package is logged and does not
     * stop the others.
     */
    private fun grantDouyinReadUri(activity: Activity, mediaUri: Uri) {
        // 给已知抖音包名授予读权限。
        listOf(
            "com.ss.android.ugc.aweme",
            "com.ss.android.ugc.aweme.lite",
            "com.ss.android.ugc.live",
        ).forEach { pkg ->
            try {
                activity.grantUriPermission(pkg, mediaUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                AppShareLog.sdk(PLATFORM, "grantUri", reason = "ok pkg=$pkg")
            } catch (e: Exception) {
                AppShareLog.sdk(PLATFORM, "grantUri", result = "fail", reason = "$pkg: ${e.message}")
            }
        }
    }

    /**
     * Sub error codes are checked before error codes, and the 20003 text depends on
     * sessionOpentype at the moment the response arrives. Example: error -2 with sub 0 maps to the
     * cancel text; an unlisted pair such as 5 and 0 gives "errorCode=5 subErrorCode=0".
     */
    private fun mapErrorHint(errorCode: Int, subErrorCode: Int): String = when {
        subErrorCode == 20003 -> when (sessionOpentype) {
            OPEN_IM -> "无 im.share 权限或包名不匹配（私信/群 opentype=4）"
            OPEN_FORWARD_DAILY -> "无 aweme.forward 权限或包名不匹配（转发日常 opentype=3）"
            else -> "无 aweme.share 权限或包名不匹配（投稿 opentype=1）"
        }
        subErrorCode == 20005 -> "用户未授权相册"
        subErrorCode == 20010 -> "解析媒体失败：确认 shareToType=mediaContent.type(2)、相册/MediaStore 或 FileProvider 路径、宽高比 1/2.2~2.2"
        subErrorCode == 20011 -> "图片尺寸或比例不支持"
        subErrorCode == 20013 -> "用户取消发布"
        subErrorCode == 20022 -> "链接未在抖音开放平台过审；请在开放平台审核 targetUrl 后重试"
        subErrorCode == 20041 -> "请检查应用包名是否匹配"
        errorCode == -4 -> "未获取分享权限或鉴权失败"
        errorCode == -5 -> "文件解析错误"
        errorCode == -3 -> "发送失败"
        errorCode == -2 -> "用户取消"
        else -> "errorCode=$errorCode subErrorCode=$subErrorCode"
    }

    /**
     * Order of choice: sub 20022, or an SDK message containing the marker text, gives the fixed
     * review message; a message plus a non-zero sub gives both, such as "x (图片尺寸或比例不支持)" for sub
     * 20011; a message alone gives the message; otherwise the hint.
     */
    private fun buildFailMessage(errorMsg: String?, hint: String, sub: Int): String {
        val msg = errorMsg?.trim().orEmpty()
        if (sub == 20022 || msg.contains("未经验证")) {
            return "链接未在抖音开放平台过审；请在开放平台审核 targetUrl 后重试"
        }
        return when {
            msg.isNotEmpty() && sub != 0 -> "$msg ($hint)"
            msg.isNotEmpty() -> msg
            else -> hint
        }
    }

    /** 调试：只读环境（不调 share()） */
    fun probeDiagnostics(activity: Activity): String {
        // Reads only the resource key, never the session key. With an empty key, or when the SDK
        // throws, every capability flag stays false.
        val clientKey = AppShareResources.douyinClientKey(activity).trim()
        val callerLocalEntry = "${activity.packageName}.douyinapi.DouYinEntryActivity"
        var sdkInstalled = false
        var sdkSupportShare = false
        var sdkSupportFileProvider = false
        var sdkSupportContacts = false
        if (clientKey.isNotEmpty()) {
            try {
                val config = DouYinOpenConfig(clientKey)
                DouYinOpenApiFactory.init(config)
                val api = DouYinOpenApiFactory.create(activity, config)
                sdkInstalled = api.isAppInstalled
                sdkSupportShare = api.isAppSupportShare
                sdkSupportFileProvider = api.isShareSupportFileProvider
                sdkSupportContacts = api.isAppSupportShareToContacts
            } catch (_: Exception) {
            }
        }
        // Keys longer than 8 characters are masked: a 10-character key shows its first 6
        // characters plus "…", while a key of 8 characters or fewer is shown whole.
        return JSONObject()
            .put("packageName", activity.packageName)
            .put("douyinClientKey", if (clientKey.length > 8) clientKey.take(6) + "…" else clientKey)
            .put("callerLocalEntry", callerLocalEntry)
            .put("fileProviderAuthority", "${activity.packageName}.fileProvider")
            .put("isAppInstalled", sdkInstalled)
            .put("isAppSupportShare", sdkSupportShare)
            .put("isShareSupportFileProvider", sdkSupportFileProvider)
            .put("isAppSupportShareToContacts", sdkSupportContacts)
            .toString()
    }

    /**
     * opentype 语义：
     * 2 发布直达 → aweme.share + shareToPublish
     * 3 转发日常 → aweme.forward，shareToType=1 + newShare=true
     * 其余 投稿编辑 → aweme.share，shareToType 用 mediaContent.getType()
     */
    private fun applyDouyinScene(
        request: Share.Request,
        params: AppShareDouyinParams,
        mediaType: Int,
        sdkSupportPublish: Boolean,
    ): String {
        // IM never reaches this method, because continueShareWithBitmap routes it away, so the
        // else branch covers "1" and unrecognized values. The returned label is used only in logs.
        sessionOpentype = params.opentype
        // The title falls back to shareDes. When both are empty no TitleObject is attached, so
        // captionLink is dropped as well.
        val title = params.shareTitle.ifEmpty { params.shareDes }
        return when (params.opentype) {
            OPEN_FORWARD_DAILY -> {
                // Forward-daily uses the fixed shareToType 1 instead of the media type, and always
                // sets newShare.
                request.shareToType = FORWARD_SHARE_TO_TYPE
                request.newShare = true
                if (title.isNotEmpty()) {
                    attachShareTitle(request, title, params.shareTitle, params.captionLink())
                }
                AppShareLog.sdk(
                    PLATFORM,
                    "forwardDaily",
                    reason = "shareToType=1 newShare=true (需 aweme.forward 权限)",
                )
                "forwardDaily(aweme.forward)"
            }
            OPEN_PUBLISH -> {
                // shareToPublish is set only when the installed Douyin supports it; either way the
                // request keeps the media type, so it still goes out as a normal share.
                if (sdkSupportPublish) {
                    request.shareToPublish = true
                    AppShareLog.sdk(PLATFORM, "shareToPublish", reason = "opentype=2 shareToPublish=true")
                } else {
                    AppShareLog.sdk(
                        PLATFORM,
                        "shareToPublish.skip",
                        reason = "isAppSupportShareToPublish=false",
                    )
                }
                request.shareToType = mediaType
                if (title.isNotEmpty()) {
                    attachShareTitle(request, title, params.shareTitle, params.captionLink())
                }
                "publish(aweme.share)"
            }
            else -> {
                request.shareToType = mediaType
                if (title.isNotEmpty()) {
                    attachShareTitle(request, title, params.shareTitle, params.captionLink())
                }
                "postEdit(aweme.share)"
            }
        }
    }

    /** 标题全文（链接附在末行）与短标题写入 shareParam.titleObject */
    private fun attachShareTitle(
        request: Share.Request,
        fullTitle: String,
        shortTitle: String,
        link: String = "",
    ) {
        // Attaching a title always turns on newShare. An existing shareParam is reused, otherwise
        // a new one is created.
        request.newShare = true
        val shareParam = request.shareParam ?: ShareParam().also { request.shareParam = it }
        val titleObject = TitleObject()
        // The link goes on its own line after the title: fullTitle "Hi" and link "L" give "Hi\nL".
        // Callers pass only a non-empty fullTitle.
        val titleBody = StringBuilder(fullTitle).apply {
            if (link.isNotEmpty()) {
                if (isNotEmpty()) append('\n')
                append(link)
            }
        }.toString()
        if (titleBody.isNotEmpty()) {
            titleObject.title = titleBody
        }
        // shortTitle is the raw shareTitle. When the title came from shareDes it is empty and
        // stays unset: shareTitle "" with shareDes "D" gives title "D" and no short title.
        if (shortTitle.isNotEmpty()) {
            titleObject.shortTitle = shortTitle
        }
        shareParam.titleObject = titleObject
    }

    /**
     * Sets consumed back to false and fixes the expected request code from sessionOpentype as it
     * stands now, so the IM paths must write OPEN_IM before calling this.
     */
    private fun beginAwaitingShareCallback(activity: Activity, registerStayBroadcast: Boolean) {
        awaitingShareResult = true
        shareCallbackConsumed = false
        lastShareActivity = WeakReference(activity)
        sessionActivityResultCode = if (sessionOpentype == OPEN_IM) {
            101
        } else {
            103
        }
        if (registerStayBroadcast) {
            registerStayInDyReceiver(activity)
        }
        AppShareLog.sdk(
            PLATFORM,
            "awaitingCallback",
            reason = "onActivityResult($sessionActivityResultCode) stayBroadcast=$registerStayBroadcast " +
                "Entry=${activity.packageName}.douyinapi.DouYinEntryActivity",
        )
    }

    /** 转发日常结果可能经 ACTION_STAY_IN_DY 广播回传 */
    private fun registerStayInDyReceiver(activity: Activity) {
        // Unregisters first, so at most one stay receiver is ever registered.
        unregisterStayReceiver()
        val appContext = activity.applicationContext
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                AppShareLog.sdk(
                    PLATFORM,
                    "stayInDy.broadcast",
                    detail = "action=${intent.action} extrasKeys=${intent.extras?.keySet()?.joinToString().orEmpty()}",
                )
                // The host activity is looked up when the broadcast arrives, not when the receiver
                // is registered.
                val host = lastShareActivity?.get()
                if (host == null) {
                    AppShareLog.sdk(PLATFORM, "stayInDy.broadcast.skip", reason = "host activity is null")
                    return
                }
                // Goes through the same consumed guard as onActivityResult, so a broadcast after a
                // delivered result is ignored.
                dispatchShareCallbackIntent(host, intent, "stayInDy")
            }
        }
        val filter = IntentFilter(ACTION_STAY_IN_DY)
        // 广播由抖音进程发出，需导出接收
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and above the export flag must be given; RECEIVER_EXPORTED lets broadcasts
            // from other apps reach this receiver.
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            appContext.registerReceiver(receiver, filter)
        }
        stayReceiver = receiver
        stayReceiverContext = appContext
        AppShareLog.sdk(PLATFORM, "stayInDy.register", reason = "action=$ACTION_STAY_IN_DY")
    }

    private fun unregisterStayReceiver() {
        // Does nothing unless both the context and the receiver are recorded.
        val ctx = stayReceiverContext ?: return
        val receiver = stayReceiver ?: return
        try {
            ctx.unregisterReceiver(receiver)
            AppShareLog.sdk(PLATFORM, "stayInDy.unregister", reason = "ok")
        } catch (e: Exception) {
            AppShareLog.sdk(PLATFORM, "stayInDy.unregister", result = "fail", reason = e.message.orEmpty())
        } finally {
            stayReceiver = null
            stayReceiverContext = null
        }
    }

    /** 回调已收到后结束会话并注销广播 */
    private fun finishShareSession(reason: String) {
        // Does not touch shareCallbackConsumed; both callers set it to true before calling here.
        AppShareLog.sdk(PLATFORM, "shareSession.end", reason = reason)
        awaitingShareResult = false
        unregisterStayReceiver()
    }

    /** 把回调 Intent 交给 OpenSDK 解析，结果经 shareEventHandler 转到 deliverResp 等 */
    private fun dispatchShareCallbackIntent(activity: Activity, intent: Intent, source: String): Boolean {
        // A callback that has already been consumed is refused here, which is what stops a result
        // that comes back by more than one route from being delivered twice.
        if (shareCallbackConsumed) {
            AppShareLog.sdk(PLATFORM, "handleCallback.skip", reason = "already consumed source=$source")
            return false
        }
        // Same key order as handleEntryIntent: session key first, then the trimmed resource key.
        val clientKey = sessionClientKey.ifEmpty { AppShareResources.douyinClientKey(activity).trim() }
        if (clientKey.isEmpty()) {
            AppShareLog.sdk(PLATFORM, "handleCallback.skip", reason = "missing clientKey source=$source")
            return false
        }
        return try {
            val config = DouYinOpenConfig(clientKey)
            DouYinOpenApiFactory.init(config)
            val api = DouYinOpenApiFactory.create(activity, config)
            AppShareLog.sdk(
                PLATFORM,
                "handleCallback",
                detail = "source=$source data=${intent.data} ${describeIntentExtras(intent)}",
            )
            // Passes shareEventHandler so that parsed responses reach deliverResp or
            // deliverErrorIntent. The return value is the SDK's own handled flag, and an exception
            // gives false.
            val handled = api.handleIntent(intent, shareEventHandler)
            AppShareLog.sdk(
                PLATFORM,
                "handleCallback.done",
                reason = "handleIntent=$handled source=$source",
            )
            handled
        } catch (e: Exception) {
            AppShareLog.sdk(PLATFORM, "handleCallback", result = "fail", reason = "$source: ${e.message}")
            false
        }
    }

    /**
     * Used only for log detail. The type is read from the first key, falling back to the second
     * key, then to -1; with neither key present the text is "sdkType=-1".
     */
    private fun describeIntentExtras(intent: Intent): String {
        val extras = intent.extras ?: return "extras=null"
        val type = extras.getInt(
            "_aweme_open_sdk_params_type",
            extras.getInt("_bytedance_params_type", -1),
        )
        val keys = extras.keySet()?.joinToString().orEmpty()
        return "sdkType=$type keys=$keys"
    }
}
