/*
 * Connects a script caller to the PictureSelector gallery and the UCrop cropper. It parses a JSON
 * options string, sets up and launches the gallery (or, in one debug case, the camera directly),
 * and turns the activity results into a PhotoSelectorBridgeResult whose files carry file URIs or
 * base64 data. The expected call order is getRequestPermissions if needed, then open, then
 * handleActivityResult for each activity result the host receives. These calls share state through
 * the singleton's volatile fields. isChoosing blocks a second open, optResType picks the output
 * form, and immediateResult holds a result built inside the crop engine callback until
 * handleActivityResult returns it. Every path that returns a non-null result calls
 * clearPendingState.
 */
package com.photoselector.bridge

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Base64
import android.util.Log

import androidx.core.content.ContextCompat

import com.luck.picture.lib.basic.PictureSelectionCameraModel
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.InjectResourceSource
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.SelectLimitType
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.config.VideoQuality
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.permissions.PermissionConfig
import com.luck.picture.lib.style.BottomNavBarStyle
import com.luck.picture.lib.style.SelectMainStyle
import com.luck.picture.lib.style.TitleBarStyle
import com.luck.picture.lib.utils.DensityUtil
import com.luck.picture.lib.utils.PictureFileUtils
import com.luck.picture.lib.utils.SdkVersionUtils
import com.luck.picture.lib.utils.ToastUtils
import com.photoselector.engine.PhotoSelectorPicassoEngine
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.view.OverlayView

import io.dcloud.uts.UTSArray
import io.dcloud.uts.replace

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

import kotlin.jvm.JvmStatic

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Singleton bridge, so the pending-pick state below is shared by every caller in the process. The
 * synchronized(this) blocks lock this object, which makes check-and-set on the state fields
 * atomic.
 */
object PhotoSelectorBridge {
    private const val TAG = "PhotoSelectorBridge"
    /**
     * Reason codes written into LocalMedia.toastType by the select filter listener and read back
     * by the limit tips listener. A value of 0 means no custom reason is pending.
     */
    private const val TOAST_TYPE_SMALL_PIC = 1
    private const val TOAST_TYPE_MAX_VIDEO_SIZE = 2
    private const val TOAST_TYPE_MAX_VIDEO_DURATION = 3
    /**
     * Used both to build result URIs in toFileUri and to strip them back to plain paths in
     * buildCropResult.
     */
    private const val URI_FILE_PREFIX = "file://"

    /**
     * True from a successful check in open until clearPendingState runs. handleActivityResult
     * ignores every result while it is false.
     */
    @Volatile
    private var isChoosing = false
    @Volatile
    private var isCropping = false
    /**
     * Captured in open because results are built later, in handleActivityResult or the crop
     * callback. A value of "base64" makes image results carry data URIs; any other value gives
     * file paths.
     */
    @Volatile
    private var optResType: String? = null
    /**
     * Filled by the crop engine callback after it closes the selector page with result code -2.
     * handleActivityResult returns it when that -2 result arrives.
     */
    @Volatile
    private var immediateResult: PhotoSelectorBridgeResult? = null
    /**
     * Filled only in the crop engine's non-crop branch when selectLast is set. With selectLast on
     * the next open, it is passed back to setSelectedData, which preselects those items.
     * clearPendingState does not touch it, so it outlives a single pick.
     */
    private val lastSelectedInfo = ArrayList<LocalMedia>()

    /**
     * Parsed options for one pick; the defaults match the fallbacks in parseOptions. Several zeros
     * have meaning in chooseInternal. filterMaxSize 0 means no upper filter. Zero image size,
     * video size and video duration limits take built-in defaults. Zero width and height mean a
     * fixed default ratio. maxDisableSampleSize 0 means no size check.
     */
    data class ChooseOptions(
        val count: Int = 1,
        val single: Boolean = false,
        val mediaType: Array<String> = arrayOf("image"),
        val sourceType: Array<String> = arrayOf("album"),
        val compressRatio: Double = 1.0,
        val camera: String = "back",
        val filterMinSize: Long = 1,
        val filterMaxSize: Long = 0,
        val height: Int = 0,
        val width: Int = 0,
        val resType: String = "filePath",
        val excludeFormat: Array<String> = arrayOf(),
        val videoQuality: String = "low",
        val confirmBtnStr: String = "",
        val maxDuration: Int = 0,
        val themeColor: String = "",
        val cropType: String = "",
        val isWithSelectVideoImage: Boolean = false,
        val maxSelectImageDataSize: Long = 0,
        val maxSelectVideoDataSize: Long = 0,
        val maxSelectVideoDuration: Int = 0,
        val selectLast: Boolean = false,
        val disableSample: Boolean = false,
        val maxDisableSampleSize: Long = 0,
        val needFilterSmallPic: Boolean = false,
        val isOpenCameraPermisDialog: Boolean = false,
        val debugUseDirectCameraOnAndroid12: Boolean = false
    )

    /**
     * Builds the runtime permission list for the given options without touching pick state. The
     * library's read permissions for the chosen media mode are filtered by SDK level, and CAMERA
     * is added when sourceType includes "camera". The linked set removes duplicates and keeps
     * insertion order. Malformed JSON throws JSONException to the caller.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun getRequestPermissions(activity: Activity, optionJson: String): UTSArray<String> {
        val options = parseOptions(optionJson)
        val requestPermissions = linkedSetOf<String>()

        // A null array from the library adds nothing. Entries that normalizeRuntimePermission maps
        // to null are dropped.
        PermissionConfig.getReadPermissionArray(activity, getChooseMode(options))?.forEach { permission ->
            normalizeRuntimePermission(permission)?.let { requestPermissions.add(it) }
        }

        if (options.sourceType.contains("camera")) {
            requestPermissions.add(Manifest.permission.CAMERA)
        }

        val result = UTSArray<String>()
        requestPermissions.forEach { result.push(it) }
        return result
    }

    /**
     * Returns null for permissions that do not exist as runtime permissions at this SDK level. On
     * API 33, WRITE_EXTERNAL_STORAGE is dropped, since the cap is S_V2 (32). On API 32,
     * READ_MEDIA_IMAGES is dropped. Unlisted permissions pass through.
     */
    private fun normalizeRuntimePermission(permission: String): String? {
        return when (permission) {
            // 按系统版本去掉当前系统不适用的运行时权限
            Manifest.permission.WRITE_EXTERNAL_STORAGE -> if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) permission else null
            Manifest.permission.READ_MEDIA_IMAGES -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) permission else null
            Manifest.permission.READ_MEDIA_VIDEO -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) permission else null
            Manifest.permission.READ_MEDIA_AUDIO -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) permission else null
            Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) permission else null
            else -> permission
        }
    }

    /**
     * Returns null when the gallery was launched, "media_on_busy" while another pick is pending,
     * and "media_on_fail" if parsing or launching throws. The busy return leaves the earlier
     * pick's state alone. The failure path clears it, so a later open can run.
     */
    @JvmStatic
    fun open(activity: Activity, optionJson: String): String? {
        // Check and set happen under one lock, so two overlapping calls cannot both get past the
        // busy test.
        synchronized(this) {
            if (isChoosing) {
                return "media_on_busy"
            }
            isChoosing = true
        }

        return try {
            Log.w(TAG, "[ps-diag] PhotoSelectorBridge.open() entered")
            val options = parseOptions(optionJson)
            Log.w(TAG, "[ps-camera] open sourceType=${options.sourceType.contentToString()} mediaType=${options.mediaType.contentToString()} count=${options.count} single=${options.single} cropType=${options.cropType}")
            // Must be stored before launching, because the crop callback can build a result on its
            // own using this value.
            optResType = options.resType
            chooseInternal(activity, options)
            null
        } catch (e: Throwable) {
            Log.e(TAG, "打开选择器失败", e)
            clearPendingState()
            "media_on_fail"
        }
    }

    /**
     * Returns null when no pick is pending or the request code is not one handled here, so a host
     * can pass every activity result through. Otherwise it returns the success, error or cancel
     * result and clears the pending state.
     */
    @JvmStatic
    fun handleActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): PhotoSelectorBridgeResult? {
        if (!isChoosing) {
            return null
        }

        // 188: 相册选择，909: 直接拍照
        if (requestCode == PictureConfig.CHOOSE_REQUEST || requestCode == PictureConfig.REQUEST_CAMERA) {
            Log.w(TAG, "[ps-camera] handleActivityResult requestCode=$requestCode resultCode=$resultCode hasData=${data != null}")
            if (resultCode == Activity.RESULT_OK) {
                // If the library cannot parse the intent, the state is cleared and an error is
                // returned at once, without building files.
                val selectList = try {
                    PictureSelector.obtainSelectorList(data)
                } catch (e: Throwable) {
                    Log.e(TAG, "解析选择结果失败", e)
                    clearPendingState()
                    return buildErrorResult("media_on_fail", "pickMedia:fail media parse failed")
                }
                Log.w(TAG, "[ps-camera] obtainSelectorList size=${selectList?.size ?: 0}")
                // The finally block runs after buildSuccessResult has read optResType, so clearing
                // there does not change which output form was chosen.
                return try {
                    buildSuccessResult(activity, selectList)
                } catch (e: Throwable) {
                    Log.e(TAG, "构建选择结果失败", e)
                    buildErrorResult("media_on_fail", "pickMedia:fail media parse failed")
                } finally {
                    clearPendingState()
                }
            }

            // 选择器页面由裁剪引擎关闭，结果已暂存在 immediateResult
            if (resultCode == -2) {
                // A null here means the crop engine started UCrop instead of storing a result.
                // Returning null without clearing keeps isChoosing set, so the later REQUEST_CROP
                // result is still accepted.
                val errorResult = immediateResult
                if (errorResult != null) {
                    clearPendingState()
                    return errorResult
                }
                return null
            }

            // Any other result code, such as RESULT_CANCELED, is reported as a user cancel.
            clearPendingState()
            return buildCancelResult()
        }

        if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                return try {
                    // buildCropResult reads optResType, so the finally clear has to run after it,
                    // as it does here.
                    buildCropResult(data)
                } catch (e: Throwable) {
                    Log.e(TAG, "解析裁剪结果失败", e)
                    buildErrorResult("media_on_fail", "pickMedia:fail media parse failed")
                } finally {
                    clearPendingState()
                }
            }

            // Reached when the crop did not return OK with data. UCrop.RESULT_ERROR maps to an
            // error result; anything else maps to a cancel.
            clearPendingState()
            if (resultCode == UCrop.RESULT_ERROR) {
                return buildErrorResult("media_on_fail", "pickMedia:fail crop failed")
            }
            return buildCancelResult()
        }

        return null
    }

    /**
     * Looks up a generated R field by reflection, trying the plugin's R class first and then the
     * activity and application packages. The linked set drops the duplicate when both package
     * names are the same. Any exception, such as a missing class or field, skips to the next
     * candidate. A zero id is treated as not found.
     */
    private fun reflectedResourceId(activity: Activity, name: String, defType: String): Int {
        // Try common R class paths for this UTS plugin
        val candidates = linkedSetOf(
            "io.dcloud.uni_modules.photo_selector.R\$$defType",
            "${activity.packageName}.R\$$defType",
            "${activity.applicationContext.packageName}.R\$$defType"
        )
        for (fqcn in candidates) {
            try {
                val clazz = Class.forName(fqcn)
                val field = clazz.getField(name)
                val id = field.getInt(null)
                if (id != 0) return id
            } catch (_: Throwable) {
            }
        }
        return 0
    }

    /**
     * Resolves a resource id by reflection first, then by Resources.getIdentifier in three
     * packages, and returns 0 if neither works. logMiss lets diagnostic callers suppress the
     * warning so a miss is not logged twice.
     */
    private fun appResourceId(
        activity: Activity,
        name: String,
        defType: String,
        logMiss: Boolean = true
    ): Int {
        val reflected = reflectedResourceId(activity, name, defType)
        if (reflected != 0) return reflected

        val resources = activity.resources
        val packages = linkedSetOf<String>()
        packages.add(activity.packageName)
        packages.add(activity.applicationContext.packageName)
        packages.add("io.dcloud.uni_modules.photo_selector")

        for (pkg in packages) {
            // Skips empty package names, which getIdentifier could not match.
            if (pkg.isEmpty()) continue
            val id = resources.getIdentifier(name, defType, pkg)
            if (id != 0) return id
        }
        if (logMiss) {
            android.util.Log.w(TAG, "resource not found: $defType/$name (tried ${packages.size} package names)")
        }
        return 0
    }

    /**
     * Returns the resolved color value, or fallbackColor when the resource name resolves to
     * nothing.
     */
    private fun colorFromResourceName(activity: Activity, resName: String, fallbackColor: Int): Int {
        val resId = appResourceId(activity, resName, "color")
        return if (resId != 0) {
            ContextCompat.getColor(activity, resId)
        } else {
            fallbackColor
        }
    }

    /**
     * Returns 0 when the layout is missing. The inject listener hands that 0 straight to the
     * library.
     */
    private fun layoutResourceName(activity: Activity, resName: String): Int {
        val resId = appResourceId(activity, resName, "layout")
        if (resId == 0) {
            android.util.Log.e(
                TAG,
                "layout not found: $resName, PictureSelector 将回退默认布局"
            )
        }
        return resId
    }

    /** Logs package names and how the custom selector/preview layouts are resolved. */
    private fun logCustomLayoutDiagnostics(activity: Activity) {
        val activityPkg = activity.packageName
        val appPkg = activity.applicationContext.packageName
        val appInfoPkg = activity.applicationInfo?.packageName
        android.util.Log.w(TAG, "[ps-diag] activity.packageName=$activityPkg application.packageName=$appPkg applicationInfo.packageName=$appInfoPkg")
        logLayoutLookupDetail(activity, "plugin_ps_fragment_selector")
        logLayoutLookupDetail(activity, "plugin_ps_fragment_preview")
    }

    /**
     * Logs each lookup strategy on its own for one layout name, including the applicationInfo
     * package, which appResourceId does not try. It then logs the id appResourceId would actually
     * return. Logging only; nothing is changed.
     */
    private fun logLayoutLookupDetail(activity: Activity, layoutName: String) {
        val classNames = arrayOf(
            "io.dcloud.uni_modules.photo_selector.R\$layout",
            "${activity.packageName}.R\$layout",
            "${activity.applicationContext.packageName}.R\$layout"
        )
        for (fqcn in classNames) {
            try {
                val clazz = Class.forName(fqcn)
                val field = clazz.getField(layoutName)
                val id = field.getInt(null)
                android.util.Log.w(TAG, "[ps-diag] reflect OK $fqcn.$layoutName id=0x${Integer.toHexString(id)}")
            } catch (e: Throwable) {
                android.util.Log.w(TAG, "[ps-diag] reflect FAIL $fqcn : ${e.javaClass.simpleName}")
            }
        }
        val res = activity.resources
        val pkgCandidates = linkedSetOf<String>()
        pkgCandidates.add(activity.packageName)
        pkgCandidates.add(activity.applicationContext.packageName)
        pkgCandidates.add("io.dcloud.uni_modules.photo_selector")
        // Also try the package name reported by applicationInfo
        activity.applicationInfo?.packageName?.let { pkgCandidates.add(it) }
        for (pkg in pkgCandidates) {
            if (pkg.isEmpty()) continue
            val id = res.getIdentifier(layoutName, "layout", pkg)
            android.util.Log.w(TAG, "[ps-diag] getIdentifier($layoutName,layout,$pkg)=$id")
        }
        // logMiss is false because the final id is logged on the next line anyway.
        val finalId = appResourceId(activity, layoutName, "layout", logMiss = false)
        android.util.Log.w(TAG, "[ps-diag] appResourceId($layoutName) final=$finalId ${if (finalId == 0) "-> 将使用库默认布局" else "-> 自定义布局应生效"}")
    }

    /**
     * Returns 0 on a miss. Callers assign the id only when it is non-zero, so the style keeps its
     * existing drawable otherwise.
     */
    private fun drawableResourceName(activity: Activity, resName: String): Int {
        val resId = appResourceId(activity, resName, "drawable")
        if (resId == 0) {
            android.util.Log.w(
                TAG,
                "drawable not found: $resName"
            )
        }
        return resId
    }

    /**
     * Derives limits from the options and either jumps to the direct camera or builds the gallery
     * model. For the gallery it registers layout, crop, filter and tips listeners, writes styles
     * into the shared SelectorProviders config, and launches with CHOOSE_REQUEST. Exceptions
     * propagate to open, which clears the pending state.
     */
    private fun chooseInternal(activity: Activity, opt: ChooseOptions) {
        Log.w(TAG, "[ps-diag] chooseInternal() start (layout probe follows)")
        // A zero or negative count becomes 1.
        val maxSelectNum = if (opt.count > 0) opt.count else 1
        val isSelectCamera = opt.sourceType.contains("camera")
        // GIFs stay enabled unless excludeFormat lists "gif".
        val enableGif = !opt.excludeFormat.contains("gif")
        val chooseMode = getChooseMode(opt)
        // Any videoQuality other than "hd" gives the low setting.
        val quality = if (opt.videoQuality == "hd") VideoQuality.VIDEO_QUALITY_HIGH else VideoQuality.VIDEO_QUALITY_LOW
        val maxDuration = opt.maxDuration
        val isFrontCamera = opt.camera == "front"
        // 1: 单选，2: 多选
        val selectionMode = if (opt.single) SelectModeConfig.SINGLE else SelectModeConfig.MULTIPLE
        // Non-positive values are replaced. The minimum becomes 1, and the maximum becomes
        // Long.MAX_VALUE, which leaves no upper size filter.
        val filterMinFileSize = if (opt.filterMinSize > 0) opt.filterMinSize else 1L
        val filterMaxFileSize = if (opt.filterMaxSize > 0) opt.filterMaxSize else Long.MAX_VALUE
        // 未传或为 0 时使用默认上限
        val maxSelectImageDataSize = if (opt.maxSelectImageDataSize == 0L) {
            1024 * 20L
        } else {
            opt.maxSelectImageDataSize
        }
        // The video default is 512000. It is later read through normalizeSizeLimitBytes, where
        // 512000 is below 1048576 and so is multiplied by 1024, giving 524288000 bytes. The image
        // default above is 20480 and is passed to the library unchanged by reflection.
        val maxSelectVideoDataSize = if (opt.maxSelectVideoDataSize == 0L) {
            1024 * 500L
        } else {
            opt.maxSelectVideoDataSize
        }
        // The default is 600 seconds. The filter compares it against media duration in
        // milliseconds, so this becomes 600000.
        val maxSelectVideoDuration = if (opt.maxSelectVideoDuration == 0) {
            600
        } else {
            opt.maxSelectVideoDuration
        }
        val defaultThemeColor = Color.parseColor("#00D9C6")
        val defaultTitleColor = Color.parseColor("#BC000000")
        val defaultWhiteColor = Color.parseColor("#FFFFFF")

        // Plugin color resources win over the hard-coded defaults above. The defaults apply only
        // when a resource cannot be resolved.
        val themeColor = colorFromResourceName(activity, "plugin_ps_fixed_accent", defaultThemeColor)
        val whiteColor = colorFromResourceName(activity, "plugin_modo_white", defaultWhiteColor)

        // Diagnostic logging only. It runs before the launch and does not change how the selection
        // behaves.
        logCustomLayoutDiagnostics(activity)
        logCameraEnvironment(activity, chooseMode, isSelectCamera, isFrontCamera)

        // The direct camera path needs the debug option, SDK at or below S (API 31), and "camera"
        // in sourceType. It returns early, so none of the listeners, filters or styles below
        // apply, and its result arrives with REQUEST_CAMERA.
        if (shouldUseDirectCameraFallback(opt, isSelectCamera)) {
            Log.w(
                TAG,
                "[ps-camera] direct fallback enabled on sdk=${Build.VERSION.SDK_INT}, bypass gallery camera tile"
            )
            openDirectCameraFallback(activity, chooseMode, quality, maxDuration, isFrontCamera)
            return
        }

        // The video count is capped at 1 unless mixed image and video selection was asked for; in
        // that case it shares the overall count. Paging loads 20 items at a time.
        val selectorModel = PictureSelector.create(activity)
            .openGallery(chooseMode)
            .setImageEngine(PhotoSelectorPicassoEngine.create())
            .setMaxSelectNum(maxSelectNum)
            .setMinSelectNum(0)
            .setMaxVideoSelectNum(if (!opt.isWithSelectVideoImage) 1 else maxSelectNum)
            .setMinVideoSelectNum(0)
            .setImageSpanCount(4)
            .setSelectionMode(selectionMode)
            .isPreviewImage(true)
            .isPreviewVideo(true)
            .isPreviewAudio(true)
            .isDisplayCamera(isSelectCamera)
            .setCameraImageFormat(if (SdkVersionUtils.isQ()) "image/png" else ".png")
            .isSelectZoomAnim(true)
            .setFilterMinFileSize(filterMinFileSize)
            .setFilterMaxFileSize(filterMaxFileSize)
            .isDirectReturnSingle(true)
            .setVideoQuality(quality)
            .isGif(enableGif)
            .isOpenClickSound(false)
            .isPageStrategy(true, 20)
            .setRecordVideoMaxSecond(maxDuration)
        // Maps each layout slot the library asks about to a plugin layout, resolving it on every
        // call. Unlisted slots and missing layouts yield 0.
        selectorModel.setInjectLayoutResourceListener { context, resourceSource ->
            val layoutId = when (resourceSource) {
                InjectResourceSource.MAIN_SELECTOR_LAYOUT_RESOURCE -> layoutResourceName(activity, "plugin_ps_fragment_selector")
                InjectResourceSource.PREVIEW_LAYOUT_RESOURCE -> layoutResourceName(activity, "plugin_ps_fragment_preview")
                InjectResourceSource.MAIN_ITEM_IMAGE_LAYOUT_RESOURCE -> layoutResourceName(activity, "plugin_ps_item_grid_image")
                InjectResourceSource.MAIN_ITEM_VIDEO_LAYOUT_RESOURCE -> layoutResourceName(activity, "plugin_ps_item_grid_video")
                InjectResourceSource.MAIN_ITEM_AUDIO_LAYOUT_RESOURCE -> layoutResourceName(activity, "plugin_ps_item_grid_audio")
                InjectResourceSource.PREVIEW_GALLERY_ITEM_LAYOUT_RESOURCE -> layoutResourceName(activity, "plugin_ps_preview_gallery_item")
                else -> 0
            }
            android.util.Log.w(TAG, "[ps-inject] $resourceSource -> layoutId=$layoutId")
            layoutId
        }
        Log.w(TAG, "[ps-inject] inject listener registered; opening gallery will emit more [ps-inject] lines (scroll up if you only see [ps-diag])")
        // The current selection is copied into a new list before the selector page is closed. The
        // closing result code is -2, which handleActivityResult treats as "result stored
        // elsewhere." If no Activity can be reached from the host, the callback does nothing: no
        // result code is set and immediateResult stays empty.
        selectorModel.setCropEngine { fragment, srcUri, destinationUri, _, _ ->
            val dataSource = ArrayList(SelectorProviders.getInstance().selectorConfig.selectedResult)
            val secureActivity = activityFromCropEngineHost(fragment)
            if (secureActivity != null) {
                // 关闭选择器页面，结果通过 immediateResult 交给 handleActivityResult
                secureActivity.setResult(-2)
                secureActivity.finish()

                // The crop opens only for exactly one image whose cropType is "fixedRatio" or
                // "free". Multiple items, videos or an empty cropType take the else branch, which
                // returns the selection directly.
                if (dataSource.size == 1 && (opt.cropType == "fixedRatio" || opt.cropType == "free") && dataSource[0].mimeType?.startsWith("image/") == true) {
                    try {
                        // A single-entry list holding the source path, passed to the list overload
                        // of UCrop.of when the library provides one.
                        val sampleList = arrayListOf(
                            LocalMedia().apply {
                                setRealPath(dataSource[0].availablePath)
                            }
                        )

                        var cropOutputDestination = destinationUri
                        if (dataSource[0].mimeType == "image/png") {
                            // PNG sources keep PNG output, so the first ".jpg" in the destination path
                            // is swapped for ".png" (UTS replace). If that leaves an empty path, the original
                            // destination is kept.
                            val outputPath = cropOutputDestination.path?.replace(".jpg", ".png")
                            if (!outputPath.isNullOrEmpty()) {
                                cropOutputDestination = Uri.fromFile(File(outputPath))
                            }
                        }

                        // Stored in a static field on OverlayView before the crop is created, so
                        // it is set for the crop that follows.
                        OverlayView.cropType = opt.cropType
                        // Both URIs are asserted non-null. A null throws into the catch below,
                        // which stores an error result.
                        val uCrop = createUCrop(srcUri!!, cropOutputDestination!!, sampleList)
                        val options = UCrop.Options()
                        options.setHideBottomControls(true)
                        options.setFreeStyleCropEnabled(true)
                        options.isCropDragSmoothToCenter(false)

                        // With "fixedRatio", any positive width or height gives a width:height
                        // ratio; for example, 1 and 1 gives a square. If only one is set, the
                        // other side is 0. With neither set, a fixed 343:606 ratio is used. "free"
                        // sets no ratio.
                        if (opt.cropType == "fixedRatio") {
                            if (opt.width > 0 || opt.height > 0) {
                                options.withAspectRatio(opt.width.toFloat(), opt.height.toFloat())
                            } else {
                                options.withAspectRatio(343f, 606f)
                            }
                        }

                        // The ratio is scaled to a percentage and truncated; for example, 0.5
                        // becomes 50 and the default 1.0 becomes 100.
                        options.setCompressionQuality((opt.compressRatio * 100).toInt())
                        options.setStatusBarColor(colorFromResourceName(activity, "plugin_black_tran_bc", Color.parseColor("#BC000000")))
                        options.setMaxScaleMultiplier(100f)

                        // PNG sources are written as PNG, which matches the ".png" destination
                        // chosen above.
                        if (dataSource[0].mimeType == "image/png") {
                            options.setCompressionFormat(Bitmap.CompressFormat.PNG)
                        }

                        // Sampling stays disabled only when the source fits under
                        // maxDisableSampleSize, in KB. Example: 3145728 bytes is 3072 KB, which
                        // exceeds a limit of 2048, so disableSample turns back to false.
                        var disableSample = opt.disableSample
                        if (disableSample && opt.maxDisableSampleSize > 0) {
                            val fileSize = (dataSource[0].size / 1024.0).toLong()
                            if (fileSize > opt.maxDisableSampleSize) {
                                disableSample = false
                            }
                        }
                        // Called by reflection so that a UCrop.Options without setDisableSample
                        // only logs a warning instead of failing the crop.
                        invokeCompat(options, "setDisableSample", Boolean::class.javaPrimitiveType!!, disableSample)

                        uCrop.withOptions(options)
                        // Started from the caller's activity, so the crop result comes back to
                        // handleActivityResult as UCrop.REQUEST_CROP.
                        uCrop.start(activity)
                    } catch (e: Throwable) {
                        // The stored error is returned when the -2 result from the closed selector
                        // page reaches handleActivityResult.
                        Log.e(TAG, "启动裁剪失败", e)
                        synchronized(this) {
                            immediateResult = buildErrorResult("media_on_fail", "pickMedia:fail crop open failed")
                        }
                    }
                } else {
                    if (opt.selectLast) {
                        lastSelectedInfo.clear()
                        lastSelectedInfo.addAll(dataSource)
                    }
                    synchronized(this) {
                        // The result is built here because the selector page was closed with -2
                        // and no intent, so handleActivityResult has no selection data to parse.
                        immediateResult = try {
                            buildSuccessResult(activity, dataSource)
                        } catch (e: Throwable) {
                            Log.e(TAG, "构建选择结果失败", e)
                            buildErrorResult("media_on_fail", "pickMedia:fail media parse failed")
                        }
                    }
                }
            }
        }

        // These limits are set by reflection. On a library build without a given setter, that
        // limit is not applied and only a warning is logged.
        invokeIntMethodCompat(selectorModel, "setSelectMaxDurationSecond", maxSelectVideoDuration)
        invokeLongMethodCompat(selectorModel, "setSelectMaxFileSize", maxSelectImageDataSize)
        invokeLongMethodCompat(selectorModel, "setSelectMaxVideoSize", maxSelectVideoDataSize)

        invokeBooleanMethodCompat(selectorModel, "isPreviewFullScreenMode", false)

        if (opt.isWithSelectVideoImage) {
            selectorModel.isWithSelectVideoImage(true)
        }

        // Selection badges, counters and labels all use the resolved white color. Drawable
        // backgrounds are replaced only when the plugin resources exist.
        val selectMainStyle = SelectMainStyle().apply {
            isSelectNumberStyle = true
            // 预览页不使用选中计数样式
            isPreviewSelectNumberStyle = false
            isPreviewDisplaySelectGallery = true
            isCompleteSelectRelativeTop = false
            isPreviewSelectRelativeBottom = false
            setPreviewSelectText("")
            mainListBackgroundColor = whiteColor
            adapterItemSpacingSize = DensityUtil.dip2px(activity, 1f)
            setAdapterItemIncludeEdge(false)
            // 选中相关文字统一使用白色
            selectNormalTextColor = whiteColor
            selectTextColor = whiteColor
            previewSelectTextColor = whiteColor
            adapterSelectTextColor = whiteColor
            val badgeSelectorRes =
                drawableResourceName(activity, "plugin_ps_fixed_badge_selector")
            if (badgeSelectorRes != 0) {
                selectBackground = badgeSelectorRes
                previewSelectBackground = badgeSelectorRes
            }
            val previewFrameRes =
                drawableResourceName(activity, "plugin_ps_fixed_preview_frame")
            if (previewFrameRes != 0) {
                adapterPreviewGalleryFrameResource = previewFrameRes
            }
            // 完成按钮文案：JS 传了就用 JS 的；否则使用预置的 string 资源
            if(opt.confirmBtnStr.isNotEmpty() && opt.confirmBtnStr != "null") {
                setSelectText(opt.confirmBtnStr)
                setSelectNormalText(opt.confirmBtnStr)
            }   else   {
                // Looked up with logging suppressed. If the string resource is missing, neither
                // setter is called and the style keeps its own text.
                val completedLabelRes = appResourceId(activity, "plugin_ps_completed_label", "string", logMiss = false)
                if (completedLabelRes != 0) {
                    setSelectText(completedLabelRes)
                    setSelectNormalText(completedLabelRes)
                }
            }
            val previewGalleryBgColorRes = appResourceId(activity, "plugin_ps_color_70000000", "color")
            if (previewGalleryBgColorRes != 0) {
                adapterPreviewGalleryBackgroundResource = previewGalleryBgColorRes
            }
            navigationBarColor = whiteColor
        }

        // This is the library's shared config object, so the styles written here apply to the
        // selector being launched in this call.
        val selectorConfig = SelectorProviders.getInstance().selectorConfig
        selectorConfig.selectorStyle.setSelectMainStyle(selectMainStyle)
        // 关闭达到最大可选数量时的遮罩
        setBooleanFieldCompat(selectorConfig, "isMaxSelectEnabledMask", false)
        // The front-camera choice is written into a config field by reflection, because the
        // builder has no setter for it here.
        setBooleanFieldCompat(selectorConfig, "isCameraAroundState", isFrontCamera)
        setBooleanFieldCompat(selectorConfig, "isCameraForegroundService", false)

        // White title bar with a divider. The back icons are replaced only if the plugin drawables
        // resolve; the preview title bar is transparent.
        val titleBarStyle = TitleBarStyle()
        titleBarStyle.setTitleBackgroundColor(whiteColor)
        titleBarStyle.setTitleBarHeight(DensityUtil.dip2px(activity, 54f))
        // 显示标题栏分割线
        titleBarStyle.setDisplayTitleBarLine(true)
        val selectorBackRes =
            drawableResourceName(activity, "plugin_ps_back_selector_22")
        if (selectorBackRes != 0) {
            titleBarStyle.setTitleLeftBackResource(selectorBackRes)
        }
        val previewBackRes =
            drawableResourceName(activity, "plugin_ps_back_preview_22")
        if (previewBackRes != 0) {
            titleBarStyle.setPreviewTitleLeftBackResource(previewBackRes)
        }
        titleBarStyle.setPreviewTitleBackgroundColor(Color.TRANSPARENT)
        selectorConfig.selectorStyle.setTitleBarStyle(titleBarStyle)

        //  设置底部按钮主题色
        val bottomBarStyle = BottomNavBarStyle()
        bottomBarStyle.setBottomPreviewNormalTextColor(themeColor)
        bottomBarStyle.setBottomPreviewSelectTextColor(themeColor)
        bottomBarStyle.setBottomPreviewNarBarBackgroundColor(whiteColor)
        bottomBarStyle.setBottomNarBarBackgroundColor(whiteColor)
        bottomBarStyle.setCompleteCountTips(true)
        selectorConfig.selectorStyle.setBottomBarStyle(bottomBarStyle)

        // Only feeds the log line below. It repeats the test used when the button text was chosen.
        val explicitSelectText = opt.confirmBtnStr.length > 0 && opt.confirmBtnStr != "null"
        Log.w(
            TAG,
            "[ps-style] completeBtn selectTextResId=${selectMainStyle.selectTextResId}" +
            " selectTextStr=${selectMainStyle.selectText}" +
            " selectNormalTextResId=${selectMainStyle.selectNormalTextResId}" +
            " completeCountTips=${bottomBarStyle.isCompleteCountTips}" +
            " confirmBtnStrFromJs=$explicitSelectText" +
            " selectorBackDrawable=0x${Integer.toHexString(selectorBackRes)}"
        )
        // Written by reflection so that a config class without this field only logs a warning.
        setBooleanFieldCompat(selectorConfig, "isOpenPermisDialog", opt.isOpenCameraPermisDialog)

        // Returning true excludes the item, and the reason is recorded in toastType for the tips
        // listener. Checks run in order (small image, video size, video duration), and the first
        // match wins.
        selectorModel.setSelectFilterListener { localMedia ->

            if (opt.needFilterSmallPic && localMedia.mimeType?.startsWith("image/") == true) {
                // 图片过滤图片尺寸小于 300 * 300
                if (localMedia.width < 300 || localMedia.height < 300) {
                    localMedia.toastType = TOAST_TYPE_SMALL_PIC
                    return@setSelectFilterListener true
                }
            }

            // The size is compared in bytes against the normalized limit. A negative option skips
            // this check, because only 0 is replaced by the default.
            if (localMedia.mimeType?.startsWith("video/") == true
                && maxSelectVideoDataSize > 0
                && localMedia.size > normalizeSizeLimitBytes(maxSelectVideoDataSize)
            ) {
                localMedia.toastType = TOAST_TYPE_MAX_VIDEO_SIZE
                return@setSelectFilterListener true
            }

            // The limit in seconds is scaled to milliseconds. Example: with 600, a video lasting
            // 601000 ms is filtered out.
            if (localMedia.mimeType?.startsWith("video/") == true
                && maxSelectVideoDuration > 0
                && localMedia.duration > maxSelectVideoDuration * 1000L
            ) {
                localMedia.toastType = TOAST_TYPE_MAX_VIDEO_DURATION
                return@setSelectFilterListener true
            }

            false
        }

        // 13: 被筛选条件过滤时的提示类型
        selectorModel.setSelectLimitTipsListener { context, localMedia, config, limitTipsType ->
            if (limitTipsType == SelectLimitType.SELECT_NOT_SUPPORT_SELECT_LIMIT
                && localMedia != null && localMedia.toastType == TOAST_TYPE_MAX_VIDEO_SIZE
            ) {
                ToastUtils.showToast(
                    context,
                    "请上传小于${PictureFileUtils.formatFileSize(normalizeSizeLimitBytes(maxSelectVideoDataSize))}的视频"
                )
                localMedia.toastType = 0
                return@setSelectLimitTipsListener true
            }
            if (limitTipsType == SelectLimitType.SELECT_NOT_SUPPORT_SELECT_LIMIT
                && localMedia != null && localMedia.toastType == TOAST_TYPE_MAX_VIDEO_DURATION
            ) {
                ToastUtils.showToast(
                    context,
                    "请上传小于${formatDurationLimit(maxSelectVideoDuration)}的视频"
                )
                localMedia.toastType = 0
                return@setSelectLimitTipsListener true
            }
            false
        }

        // Restores the list saved by an earlier pick that had selectLast set.
        if (opt.selectLast) {
            selectorModel.setSelectedData(lastSelectedInfo)
        }

        Log.w(TAG, "[ps-camera] invoking forResult request=188 displayCamera=$isSelectCamera chooseMode=$chooseMode cameraBefore=$isFrontCamera")
        // Results come back through handleActivityResult with CHOOSE_REQUEST, or with -2 if the
        // crop engine closes the page.
        selectorModel.forResult(PictureConfig.CHOOSE_REQUEST)
        Log.w(TAG, "[ps-camera] forResult finished without immediate exception")
    }

    /**
     * Calls a public getActivity method by reflection on the host object. Returns null for a null
     * host, a missing method, any thrown error, or a value that is not an Activity.
     */
    private fun activityFromCropEngineHost(cropEngineHost: Any?): Activity? {
        if (cropEngineHost == null) {
            return null
        }
        return try {
            cropEngineHost.javaClass.getMethod("getActivity").invoke(cropEngineHost) as? Activity
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * Prefers the three-argument UCrop.of that takes the selection list, and falls back to the
     * two-URI form only when that overload does not exist. Other reflection failures propagate to
     * the crop engine's catch.
     */
    private fun createUCrop(sourceUri: Uri, destinationUri: Uri, selectionData: ArrayList<LocalMedia>): UCrop {
        return try {
            val ofWithList = UCrop::class.java.getMethod(
                "of",
                Uri::class.java,
                Uri::class.java,
                java.util.ArrayList::class.java
            )
            ofWithList.invoke(null, sourceUri, destinationUri, selectionData) as UCrop
        } catch (_: NoSuchMethodException) {
            val ofDefault = UCrop::class.java.getMethod("of", Uri::class.java, Uri::class.java)
            ofDefault.invoke(null, sourceUri, destinationUri) as UCrop
        }
    }

    /**
     * Builds a one-file image result from the UCrop intent; the dimensions default to 0 when the
     * extras are absent. If there is no output URI, a file entry holding only width and height is
     * still returned with success status.
     */
    private fun buildCropResult(data: Intent): PhotoSelectorBridgeResult {
        val fileArray = UTSArray<PhotoSelectorBridgeFile>()
        val file = PhotoSelectorBridgeFile().apply {
            width = data.getIntExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, 0)
            height = data.getIntExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, 0)
        }

        val resultUri = UCrop.getOutput(data)
        if (resultUri != null) {
            val resultPath = resultUri.toString().replace(URI_FILE_PREFIX, "")
            file.mediaType = "image"
            // The size is in KB, truncated; for example, 1536 bytes gives 1.5, which becomes 1.
            file.size = (File(resultPath).length() / 1024f).toLong()
            if (optResType == "base64") {
                file.base64 = getBase64StringFromFile(resultPath)
                file.tempFilePath = null
            } else {
                file.tempFilePath = resultUri.toString()
                file.base64 = null
            }
            file.duration = null
            file.thumbTempFilePath = null
        }
        fileArray.push(file)

        return PhotoSelectorBridgeResult().apply {
            status = "success"
            files = fileArray
        }
    }

    @Throws(IOException::class)
    private fun buildSuccessResult(activity: Activity, selectList: List<LocalMedia>?): PhotoSelectorBridgeResult {
        val fileArray = UTSArray<PhotoSelectorBridgeFile>()
        val enableBase64 = optResType == "base64"

        selectList?.forEach { media ->
            if (media.mimeType?.startsWith("image/") == true) {
                fileArray.push(getImageResult(activity, media, enableBase64))
            } else {
                fileArray.push(getVideoResult(activity, media))
            }
        }

        return PhotoSelectorBridgeResult().apply {
            status = "success"
            files = fileArray
        }
    }

    /**
     * Video entries always carry a file URI, never base64. Width and height come from the media
     * record when both are non-zero, or otherwise from the file's metadata, with 0 if that fails.
     * The duration is converted from milliseconds to seconds and truncated; for example, 15500
     * becomes 15.
     */
    private fun getVideoResult(activity: Activity, media: LocalMedia): PhotoSelectorBridgeFile {
        val file = PhotoSelectorBridgeFile()
        val mediaPath = getAvailablePath(media)

        file.tempFilePath = toFileUri(mediaPath)
        file.size = (File(mediaPath).length() / 1024f).toLong()

        if (media.width != 0 && media.height != 0) {
            file.width = media.width
            file.height = media.height
        } else {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(mediaPath)
                val width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                val height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                file.width = width?.toIntOrNull() ?: 0
                file.height = height?.toIntOrNull() ?: 0
            } catch (_: Exception) {
                file.width = 0
                file.height = 0
            } finally {
                retriever.release()
            }
        }

        val thumbPath = getVideoCover(activity, mediaPath)
        file.thumbTempFilePath = if (!thumbPath.isNullOrEmpty()) toFileUri(thumbPath) else null
        file.duration = (media.duration / 1000f).toLong()
        file.mediaType = "video"
        file.base64 = null
        return file
    }

    private fun getImageResult(activity: Activity, media: LocalMedia, enableBase64: Boolean): PhotoSelectorBridgeFile {
        val mediaPath = getAvailablePath(media)
        // Decodes only the image header, so the bounds are known without loading the pixels.
        val bitmapOptions = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(mediaPath, bitmapOptions)

        val file = PhotoSelectorBridgeFile().apply {
            width = bitmapOptions.outWidth
            height = bitmapOptions.outHeight
            mediaType = "image"
            size = (File(mediaPath).length() / 1024f).toLong()
        }

        if (enableBase64) {
            file.base64 = getBase64StringFromFile(mediaPath)
            file.tempFilePath = null
        } else {
            file.tempFilePath = toFileUri(mediaPath)
            file.base64 = null
        }

        file.duration = null
        file.thumbTempFilePath = null
        return file
    }

    /**
     * Reads the whole file into memory in 8 KB chunks and returns it as a data URI. The file
     * extension is checked without regard to case, so "/a/B.PNG" is labelled PNG, and every other
     * extension is labelled JPEG. A read failure returns null.
     */
    private fun getBase64StringFromFile(absoluteFilePath: String): String? {
        return try {
            val bytes = FileInputStream(File(absoluteFilePath)).use { input ->
                val buffer = ByteArray(8 * 1024)
                ByteArrayOutputStream().use { output ->
                    var lengthRead: Int
                    while (input.read(buffer).also { lengthRead = it } != -1) {
                        output.write(buffer, 0, lengthRead)
                    }
                    output.toByteArray()
                }
            }

            if (absoluteFilePath.lowercase().endsWith("png")) {
                "data:image/png;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP)
            } else {
                "data:image/jpeg;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP)
            }
        } catch (_: IOException) {
            null
        }
    }

    /**
     * Saves the frame at time 0 as a JPEG at quality 30, under the external cache dir in "cover/",
     * with a random UUID name so calls never share a file. Returns null when there is no frame, no
     * external cache dir, or any exception. The retriever is released in every case.
     */
    private fun getVideoCover(activity: Activity, videoPath: String): String? {
        val metadataRetriever = MediaMetadataRetriever()
        try {
            metadataRetriever.setDataSource(videoPath)
            val frameBitmap = metadataRetriever.getFrameAtTime(0) ?: return null

            val coverFileName = "thumb-${UUID.randomUUID()}"
            val coverRoot = activity.externalCacheDir?.absolutePath ?: return null
            val coverPath = "$coverRoot/cover/$coverFileName.jpg"

            val coverFile = File(coverPath)
            coverFile.parentFile?.let { parent ->
                if (!parent.exists()) {
                    parent.mkdirs()
                }
            }

            FileOutputStream(coverFile).use { stream ->
                frameBitmap.compress(Bitmap.CompressFormat.JPEG, 30, stream)
            }
            return coverPath
        } catch (e: Exception) {
            Log.w(TAG, "生成视频封面失败", e)
            return null
        } finally {
            metadataRetriever.release()
        }
    }

    /**
     * Unknown mediaType strings are ignored. An array with neither "image" nor "video" falls back
     * to image mode.
     */
    private fun getChooseMode(opt: ChooseOptions): Int {
        val hasImage = opt.mediaType.contains("image")
        val hasVideo = opt.mediaType.contains("video")
        return when {
            hasImage && hasVideo -> SelectMimeType.ofAll()
            hasImage -> SelectMimeType.ofImage()
            hasVideo -> SelectMimeType.ofVideo()
            else -> SelectMimeType.ofImage()
        }
    }

    @Throws(JSONException::class)
    private fun parseOptions(optionJson: String): ChooseOptions {
        val obj = JSONObject(optionJson)
        val count = obj.optInt("count", 1)
        val single = obj.optBoolean("single", false)
        val mediaType = obj.optJSONArray("mediaType").toStringArray(arrayOf("image"))
        val sourceType = obj.optJSONArray("sourceType").toStringArray(arrayOf("album"))
        val compressRatio = obj.optDouble("compressRatio", 1.0)
        val camera = obj.optString("camera", "back")
        val filterMinSize = obj.optLong("filterMinSize", 1)
        val filterMaxSize = obj.optLong("filterMaxSize", 0)
        val height = obj.optInt("height", 0)
        val width = obj.optInt("width", 0)
        val resType = obj.optString("resType", "filePath")
        val excludeFormat = obj.optJSONArray("excludeFormat").toStringArray(emptyArray())
        val videoQuality = obj.optString("videoQuality", "low")
        val confirmBtnStr = obj.optString("confirmBtnStr", "")
        val maxDuration = obj.optInt("maxDuration", 0)
        val themeColor = obj.optString("themeColor", "")
        val cropType = obj.optString("cropType", "")
        val isWithSelectVideoImage = obj.optBoolean("isWithSelectVideoImage", false)
        val maxSelectImageDataSize = obj.optLong("maxSelectImageDataSize", 0)
        val maxSelectVideoDataSize = obj.optLong("maxSelectVideoDataSize", 0)
        val maxSelectVideoDuration = obj.optInt("maxSelectVideoDuration", 0)
        val selectLast = obj.optBoolean("selectLast", false)
        val disableSample = obj.optBoolean("disableSample", false)
        val maxDisableSampleSize = obj.optLong("maxDisableSampleSize", 0)
        val needFilterSmallPic = obj.optBoolean("needFilterSmallPic", false)
        val isOpenCameraPermisDialog = obj.optBoolean("isOpenCameraPermisDialog", false)

        return ChooseOptions(
            count = count,
            single = single,
            mediaType = mediaType,
            sourceType = sourceType,
            compressRatio = compressRatio,
            camera = camera,
            filterMinSize = filterMinSize,
            filterMaxSize = filterMaxSize,
            height = height,
            width = width,
            resType = resType,
            excludeFormat = excludeFormat,
            videoQuality = videoQuality,
            confirmBtnStr = confirmBtnStr,
            maxDuration = maxDuration,
            themeColor = themeColor,
            cropType = cropType,
            isWithSelectVideoImage = isWithSelectVideoImage,
            maxSelectImageDataSize = maxSelectImageDataSize,
            maxSelectVideoDataSize = maxSelectVideoDataSize,
            maxSelectVideoDuration = maxSelectVideoDuration,
            selectLast = selectLast,
            disableSample = disableSample,
            maxDisableSampleSize = maxDisableSampleSize,
            needFilterSmallPic = needFilterSmallPic,
            isOpenCameraPermisDialog = isOpenCameraPermisDialog,
            debugUseDirectCameraOnAndroid12 = obj.optBoolean("debugUseDirectCameraOnAndroid12", false)
        )
    }

    /**
     * A null or empty array gives defaultValue; for example, "sourceType": [] becomes ["album"].
     * Elements that are not strings are converted with optString.
     */
    private fun JSONArray?.toStringArray(defaultValue: Array<String>): Array<String> {
        if (this == null || this.length() == 0) {
            return defaultValue
        }

        val result = ArrayList<String>(this.length())
        for (index in 0 until this.length()) {
            result.add(this.optString(index))
        }
        return result.toTypedArray()
    }

    /**
     * On Android Q and later, realPath is tried first, then availablePath, then path; before Q,
     * path then availablePath. Returns "" when all are empty, and File("").length() then reports a
     * size of 0.
     */
    private fun getAvailablePath(media: LocalMedia): String {
        val candidateList = if (SdkVersionUtils.isQ()) {
            listOf(media.realPath, media.availablePath, media.path)
        } else {
            listOf(media.path, media.availablePath)
        }

        candidateList.forEach { candidate ->
            if (!candidate.isNullOrEmpty()) {
                return candidate
            }
        }
        return ""
    }

    /**
     * The cancel result still carries an error code and message, so callers can handle it like a
     * failure if they choose.
     */
    private fun buildCancelResult(): PhotoSelectorBridgeResult {
        return PhotoSelectorBridgeResult().apply {
            status = "cancel"
            errorCode = "media_on_cancel"
            errorMessage = "pickMedia:fail user cancelled"
        }
    }

    private fun buildErrorResult(code: String, message: String): PhotoSelectorBridgeResult {
        return PhotoSelectorBridgeResult().apply {
            status = "error"
            errorCode = code
            errorMessage = message
        }
    }

    private fun toFileUri(path: String): String {
        return "$URI_FILE_PREFIX$path"
    }

    /**
     * Resets everything one pick uses, under the same lock open takes, so a new open can start.
     */
    private fun clearPendingState() {
        synchronized(this) {
            isChoosing = false
            optResType = null
            immediateResult = null
        }
    }

    /**
     * The primitive class is passed so that getMethod matches a setter declared with an int, long
     * or boolean parameter rather than a boxed type.
     */
    private fun invokeIntMethodCompat(target: Any, methodName: String, value: Int) {
        invokeCompat(target, methodName, Int::class.javaPrimitiveType!!, value)
    }

    private fun invokeLongMethodCompat(target: Any, methodName: String, value: Long) {
        invokeCompat(target, methodName, Long::class.javaPrimitiveType!!, value)
    }

    private fun invokeBooleanMethodCompat(target: Any, methodName: String, value: Boolean) {
        invokeCompat(target, methodName, Boolean::class.javaPrimitiveType!!, value)
    }

    /**
     * Examples: 45 gives "45秒", 600 gives "10分钟", and 90 gives "1分30秒". Zero or negative values
     * give "0秒".
     */
    private fun formatDurationLimit(seconds: Int): String {
        if (seconds <= 0) {
            return "0秒"
        }

        val minutes = seconds / 60
        val remainSeconds = seconds % 60
        return when {
            minutes <= 0 -> "${seconds}秒"
            remainSeconds == 0 -> "${minutes}分钟"
            else -> "${minutes}分${remainSeconds}秒"
        }
    }

    /**
     * True only when all three hold: the debug option is on, SDK is at most S (API 31), and
     * "camera" is in sourceType.
     */
    private fun shouldUseDirectCameraFallback(opt: ChooseOptions, isSelectCamera: Boolean): Boolean {
        return opt.debugUseDirectCameraOnAndroid12 &&
            Build.VERSION.SDK_INT <= Build.VERSION_CODES.S &&
            isSelectCamera
    }

    /**
     * Applies only image format, video quality, maximum recording length and the camera config
     * flags. The gallery's filters, crop engine and styles are not set on this path. The result
     * arrives with REQUEST_CAMERA.
     */
    private fun openDirectCameraFallback(
        activity: Activity,
        chooseMode: Int,
        quality: Int,
        recordVideoSecond: Int,
        isFrontCamera: Boolean
    ) {
        val cameraModel = PictureSelectionCameraModel(PictureSelector.create(activity), chooseMode)
        cameraModel.setCameraImageFormat(if (SdkVersionUtils.isQ()) "image/png" else ".png")
        cameraModel.setVideoQuality(quality)
        cameraModel.setRecordVideoMaxSecond(recordVideoSecond)

        val selectorConfig = SelectorProviders.getInstance().selectorConfig
        setBooleanFieldCompat(selectorConfig, "isCameraAroundState", isFrontCamera)
        setBooleanFieldCompat(selectorConfig, "isCameraForegroundService", false)

        Log.w(
            TAG,
            "[ps-camera] invoking direct camera request=909 chooseMode=$chooseMode quality=$quality recordVideoSecond=$recordVideoSecond"
        )
        cameraModel.forResultActivity(PictureConfig.REQUEST_CAMERA)
    }

    /**
     * Logging only: when camera is requested, it logs the camera permission, the camera feature,
     * capture-app resolution, and whether the provider authorities and selector activities are
     * registered.
     */
    private fun logCameraEnvironment(
        activity: Activity,
        chooseMode: Int,
        isSelectCamera: Boolean,
        isFrontCamera: Boolean
    ) {
        if (!isSelectCamera) {
            Log.w(TAG, "[ps-camera] sourceType excludes camera, camera tile will not be shown")
            return
        }

        val packageManager = activity.packageManager
        val cameraPermissionGranted = ContextCompat.checkSelfPermission(
            activity,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
        val hasCameraFeature = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
        val imageCaptureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // -1 means the query itself threw, which is distinct from 0 matching apps.
        val imageCaptureApps = runCatching {
            packageManager.queryIntentActivities(imageCaptureIntent, PackageManager.MATCH_DEFAULT_ONLY).size
        }.getOrDefault(-1)
        val imageCaptureResolvable = imageCaptureIntent.resolveActivity(packageManager) != null
        val luckProviderAuthority = "${activity.packageName}.luckProvider"
        val hyProviderAuthority = "${activity.packageName}.HyFileprovider"
        val luckProviderInfo = resolveProviderInfoCompat(packageManager, luckProviderAuthority)
        val hyProviderInfo = resolveProviderInfoCompat(packageManager, hyProviderAuthority)
        val supporterActivityDeclared = isActivityDeclared(
            activity,
            "com.luck.picture.lib.basic.PictureSelectorSupporterActivity"
        )
        val transparentActivityDeclared = isActivityDeclared(
            activity,
            "com.luck.picture.lib.basic.PictureSelectorTransparentActivity"
        )

        Log.w(
            TAG,
            "[ps-camera] env sdk=${Build.VERSION.SDK_INT} chooseMode=$chooseMode cameraBefore=$isFrontCamera cameraPermissionGranted=$cameraPermissionGranted hasCameraFeature=$hasCameraFeature cameraAppCount=$imageCaptureApps intentResolvable=$imageCaptureResolvable"
        )
        Log.w(
            TAG,
            "[ps-camera] components luckProvider=${luckProviderInfo != null} hyProvider=${hyProviderInfo != null} supporterActivity=$supporterActivityDeclared transparentActivity=$transparentActivityDeclared"
        )
    }

    /**
     * Returns null both when no provider has this authority and when the lookup throws.
     */
    private fun resolveProviderInfoCompat(packageManager: PackageManager, authority: String): ProviderInfo? {
        return runCatching {
            @Suppress("DEPRECATION")
            packageManager.resolveContentProvider(authority, 0)
        }.getOrNull()
    }

    /**
     * getActivityInfo throws for an undeclared component, so success means the activity is in the
     * manifest.
     */
    private fun isActivityDeclared(activity: Activity, className: String): Boolean {
        return runCatching {
            packageManagerGetActivityInfoCompat(activity.packageManager, ComponentName(activity, className))
        }.isSuccess
    }

    /**
     * Uses the ComponentInfoFlags overload from TIRAMISU onward, and the older int-flag form below
     * that.
     */
    private fun packageManagerGetActivityInfoCompat(packageManager: PackageManager, componentName: ComponentName): ActivityInfo =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packageManager.getActivityInfo(componentName, PackageManager.ComponentInfoFlags.of(0L))
        } else {
            @Suppress("DEPRECATION")
            packageManager.getActivityInfo(componentName, 0)
        }

    /**
     * getMethod finds only public methods, including inherited ones. A missing method and any
     * other reflection or invocation failure are both logged and never rethrown.
     */
    private fun invokeCompat(target: Any, methodName: String, parameterType: Class<*>, value: Any) {
        try {
            val method = target.javaClass.getMethod(methodName, parameterType)
            method.invoke(target, value)
        } catch (e: NoSuchMethodException) {
            Log.w(TAG, "当前 PictureSelector 版本不支持方法：$methodName")
        } catch (e: Exception) {
            Log.w(TAG, "调用 PictureSelector 方法失败：$methodName", e)
        }
    }

    /**
     * getField finds only public fields. A missing field or a failed write is logged and otherwise
     * ignored.
     */
    private fun setBooleanFieldCompat(target: Any, fieldName: String, value: Boolean) {
        try {
            val field = target.javaClass.getField(fieldName)
            field.setBoolean(target, value)
        } catch (_: NoSuchFieldException) {
            Log.w(TAG, "当前 SelectorConfig 版本不支持字段：$fieldName")
        } catch (e: Exception) {
            Log.w(TAG, "设置 SelectorConfig 字段失败：$fieldName", e)
        }
    }

    /**
     * Values below 1048576 are treated as KB and multiplied by 1024; larger values are treated as
     * bytes already. Example: 500 becomes 512000, and 2097152 stays 2097152. Zero or negative
     * gives 0.
     */
    private fun normalizeSizeLimitBytes(limit: Long): Long {
        if (limit <= 0) {
            return 0
        }
        return if (limit >= 1024 * 1024) limit else limit * 1024
    }
}
