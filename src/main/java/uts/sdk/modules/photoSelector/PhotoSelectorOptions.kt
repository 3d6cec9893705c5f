/*
 * Holds the typed options for one picker call. Every setting is nullable, so an omitted key stays
 * null, and the success, fail and complete callbacks are Kotlin lambdas that receive the typed
 * results.
 */
package uts.sdk.modules.photoSelector

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

/**
 * OpenPickerRunnable keeps these options so it can dispatch a fail when the bridge returns an
 * error code or throws. complete accepts Any, so a result of any type can be passed to it.
 */
open class PhotoSelectorOptions(
        open var count: Number? = null,
        open var single: Boolean? = null,
        open var mediaType: UTSArray<String>? = null,
        open var sourceType: UTSArray<String>? = null,
        open var compressRatio: Number? = null,
        open var camera: String? = null,
        open var filterMinSize: Number? = null,
        open var filterMaxSize: Number? = null,
        open var height: Number? = null,
        open var width: Number? = null,
        open var resType: String? = null,
        open var excludeFormat: UTSArray<String>? = null,
        open var videoQuality: String? = null,
        open var confirmBtnStr: String? = null,
        open var maxDuration: Number? = null,
        open var themeColor: String? = null,
        open var cropType: String? = null,
        open var isWithSelectVideoImage: Boolean? = null,
        open var maxSelectImageDataSize: Number? = null,
        open var maxSelectVideoDataSize: Number? = null,
        open var maxSelectVideoDuration: Number? = null,
        open var selectLast: Boolean? = null,
        open var disableSample: Boolean? = null,
        open var maxDisableSampleSize: Number? = null,
        open var needFilterSmallPic: Boolean? = null,
        open var isOpenCameraPermisDialog: Boolean? = null,
        open var success: ((res: PhotoSelectorSuccess) -> Unit)? = null,
        open var fail: ((res: PhotoSelectorFail) -> Unit)? = null,
        open var complete: ((res: Any) -> Unit)? = null
) : UTSObject()
