/*
 * Implements the pickMedia API. It checks for an activity and a single in-flight request,
 * serialises the options to JSON, resolves and requests permissions, then opens the picker on the
 * UI thread. The pending request lives in the top-level pendingOptions, which also acts as the
 * busy lock, and every failure path after it is set clears it before calling fail and complete.
 * One app-wide activity-result listener, registered on the first call, passes results to the
 * bridge and turns its status and error code into callbacks for the pending request. pickMediaByJs
 * adapts the JSON-object option form to the typed options.
 */
package uts.sdk.modules.photoSelector

import android.app.Activity

import com.photoselector.bridge.PhotoSelectorBridge
import com.photoselector.bridge.PhotoSelectorBridgeFile
import com.photoselector.bridge.PhotoSelectorBridgeResult

import io.dcloud.uts.JSON
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uA
import io.dcloud.uts.console
import io.dcloud.uts.numberEquals

val UniErrorSubject = "photo-selector"

val PhotoSelectorErrors: Map<Number, String> = Map<Number, String>(_uA(
	_uA(9020001, "chooseMedia:fail activity is null"),
	_uA(9020002, "chooseMedia:fail permission denied"),
	_uA(9020003, "chooseMedia:fail request is busy"),
	_uA(9020004, "chooseMedia:fail open picker failed"),
	_uA(9020005, "chooseMedia:fail user cancelled"),
	_uA(9020006, "chooseMedia:fail media parse failed")
))

/** 当前请求持有的 UTS 回调，同一时刻只允许一个 pickMedia 会话存在。 */
var pendingOptions: PhotoSelectorOptions? = null

/** 全局注册 onActivityResult 监听，收敛到当前 pendingOptions 唯一持有者。 */
var hasActivityResultListener = false

fun ensureActivityResultListener() {
	// Later calls return here, so all pickMedia calls share the one listener.
	if (hasActivityResultListener) {
		return
	}
	hasActivityResultListener = true
	UTSAndroid.onAppActivityResult({ requestCode, resultCode, intent ->
		val options = pendingOptions ?: return@onAppActivityResult
		val activity = UTSAndroid.getUniActivity()
		if (activity == null) {
			pendingOptions = null
			dispatchFail(options, 9020001, "pickMedia:fail activity is null")
			return@onAppActivityResult
		}
		val nativeResult = PhotoSelectorBridge.handleActivityResult(activity, requestCode, resultCode, intent)
		// On a null result the request stays pending, so a later activity result can still
		// complete it.
		if (nativeResult == null) {
			return@onAppActivityResult
		}
		// Cleared before dispatch, so a callback may start a new pickMedia without hitting the
		// busy check.
		pendingOptions = null
		dispatchNativeResult(options, nativeResult)
	})
}

fun dispatchNativeResult(options: PhotoSelectorOptions, result: PhotoSelectorBridgeResult) {
	// "success" calls success and then complete with the converted files, "cancel" reports
	// 9020005, and any other status maps its error code through mapErrorCode; a missing message
	// falls back to a fixed text.
	when (result.status) {
		"success" -> {
			val success = PhotoSelectorSuccess(
				"pickMedia:ok",
				1,
				convertTempFiles(result.files)
			)
			options.success?.invoke(success)
			options.complete?.invoke(success)
		}
		"cancel" -> {
			dispatchFail(options, 9020005, result.errorMessage ?: "pickMedia:fail user cancelled")
		}
		else -> {
			dispatchFail(options, mapErrorCode(result.errorCode), result.errorMessage ?: "pickMedia:fail media parse failed")
		}
	}
}

fun convertTempFiles(files: UTSArray<PhotoSelectorBridgeFile>?): UTSArray<PhotoSelectorFile> {
	val result = UTSArray<PhotoSelectorFile>()
	// A null file list gives an empty array rather than a failure.
	if (files == null) {
		return result
	}
	for (file in files) {
		result.push(
			PhotoSelectorFile(
				file.width,
				file.height,
				file.mediaType,
				file.tempFilePath,
				file.size,
				file.base64,
				file.duration,
				file.thumbTempFilePath
			)
		)
	}
	return result
}

/**
 * Null or unknown codes fall back to 9020006; e.g. "media_on_busy" gives 9020003.
 */
fun mapErrorCode(code: String?): Number {
	return when (code) {
		"permission_deny" -> 9020002
		"activity_null" -> 9020001
		"media_on_cancel" -> 9020005
		"media_on_busy" -> 9020003
		"media_on_fail" -> 9020004
		else -> 9020006
	}
}

/**
 * fail runs before complete, both with the same object; either callback may be absent.
 */
fun dispatchFail(options: PhotoSelectorOptions, errCode: Number, errMsg: String) {
	val fail = PhotoSelectorFailImpl(errCode, errMsg)
	options.fail?.invoke(fail)
	options.complete?.invoke(fail)
}

/** 将选项参数序列化为 JSON 交给桥接层，未设置的字段用默认值兜底。 */
fun buildNativeOptionsJSON(options: PhotoSelectorOptions): String {
	// Example: options with only count = 3 set give count 3, single false, mediaType ["image"],
	// sourceType ["album"], and the other defaults below.
	val payload = UTSJSONObject()
	payload["count"] = options.count ?: 1
	payload["single"] = options.single ?: false
	payload["mediaType"] = options.mediaType ?: _uA("image")
	payload["sourceType"] = options.sourceType ?: _uA("album")
	payload["compressRatio"] = options.compressRatio ?: 1.0
	payload["camera"] = options.camera ?: "back"
	payload["filterMinSize"] = options.filterMinSize ?: 1
	payload["filterMaxSize"] = options.filterMaxSize ?: 0
	payload["height"] = options.height ?: 0
	payload["width"] = options.width ?: 0
	payload["resType"] = options.resType ?: "filePath"
	payload["excludeFormat"] = options.excludeFormat ?: UTSArray<String>()
	payload["videoQuality"] = options.videoQuality ?: "low"
	payload["confirmBtnStr"] = options.confirmBtnStr ?: ""
	payload["maxDuration"] = options.maxDuration ?: 0
	payload["themeColor"] = options.themeColor ?: ""
	payload["cropType"] = options.cropType ?: ""
	payload["isWithSelectVideoImage"] = options.isWithSelectVideoImage ?: false
	payload["maxSelectImageDataSize"] = options.maxSelectImageDataSize ?: 0
	payload["maxSelectVideoDataSize"] = options.maxSelectVideoDataSize ?: 0
	payload["maxSelectVideoDuration"] = options.maxSelectVideoDuration ?: 0
	payload["selectLast"] = options.selectLast ?: false
	payload["disableSample"] = options.disableSample ?: false
	payload["maxDisableSampleSize"] = options.maxDisableSampleSize ?: 0
	payload["needFilterSmallPic"] = options.needFilterSmallPic ?: false
	payload["isOpenCameraPermisDialog"] = options.isOpenCameraPermisDialog ?: false
	return JSON.stringify(payload)
}

/** 权限查询 + 系统授权请求，授权通过后在 UI 线程打开选择器。 */
fun requestPermissionsAndOpen(
	activity: Activity,
	optionJson: String,
	options: PhotoSelectorOptions
) {
	var permissions: UTSArray<String> = UTSArray()
	try {
		// If this throws, the request is released and reported as 9020004 with the exception text.
		permissions = PhotoSelectorBridge.getRequestPermissions(activity, optionJson)
	} catch (e: Throwable) {
		pendingOptions = null
		console.error("pickMedia:resolve permissions exception", e)
		dispatchFail(options, 9020004, "pickMedia:fail resolve permissions failed: $e")
		return
	}
	// An empty list means there is nothing to request, so the picker opens directly.
	if (numberEquals(permissions.length, 0)) {
		activity.runOnUiThread(OpenPickerRunnable(activity, optionJson, options))
		return
	}
	// Both the not-all-granted branch and the second callback release the request and report
	// 9020002.
	UTSAndroid.requestSystemPermission(activity, permissions, { allRight, grantResultArray ->
		if (!allRight) {
			pendingOptions = null
			dispatchFail(options, 9020002, "pickMedia:fail permission denied")
			return@requestSystemPermission
		}
		// pendingOptions stays set after opening; only the activity-result listener or a failure
		// path releases it.
		activity.runOnUiThread(OpenPickerRunnable(activity, optionJson, options))
	}, { _, _ ->
		pendingOptions = null
		dispatchFail(options, 9020002, "pickMedia:fail permission denied")
	}, true)
}

/** 选图入口：同一时刻只允许一个请求，异常时回调 fail。 */
val pickMedia: (options: PhotoSelectorOptions) -> Unit = fun(options: PhotoSelectorOptions) {
	try {
		// Registered before the checks, so the listener exists before any picker can return a
		// result.
		ensureActivityResultListener()
		val activity = UTSAndroid.getUniActivity()
		if (activity == null) {
			dispatchFail(options, 9020001, "pickMedia:fail activity is null")
			return
		}
		if (pendingOptions != null) {
			// A second call while one is pending fails with 9020003 and leaves the first request's
			// pendingOptions as it is.
			dispatchFail(options, 9020003, "pickMedia:fail request is busy")
			return
		}
		pendingOptions = options
		val optionJson = buildNativeOptionsJSON(options)
		requestPermissionsAndOpen(activity, optionJson, options)
	} catch (e: Throwable) {
		// Any exception releases the pending request and reports 9020004 with the exception text.
		pendingOptions = null
		dispatchFail(options, 9020004, "pickMedia:fail plugin exception: $e")
	}
}

fun pickMediaByJs(options: PhotoSelectorOptionsJSONObject) {
	// Each callback is wrapped in a lambda that calls the original only if it is set, so missing
	// callbacks become no-ops.
	pickMedia(PhotoSelectorOptions(
		options.count,
		options.single,
		options.mediaType,
		options.sourceType,
		options.compressRatio,
		options.camera,
		options.filterMinSize,
		options.filterMaxSize,
		options.height,
		options.width,
		options.resType,
		options.excludeFormat,
		options.videoQuality,
		options.confirmBtnStr,
		options.maxDuration,
		options.themeColor,
		options.cropType,
		options.isWithSelectVideoImage,
		options.maxSelectImageDataSize,
		options.maxSelectVideoDataSize,
		options.maxSelectVideoDuration,
		options.selectLast,
		options.disableSample,
		options.maxDisableSampleSize,
		options.needFilterSmallPic,
		options.isOpenCameraPermisDialog,
		{ success ->
			options.success?.invoke(success)
		},
		{ fail ->
			options.fail?.invoke(fail)
		},
		{ res ->
			options.complete?.invoke(res)
		}
	))
}
