/*
 * Mirrors PhotoSelectorOptions field for field as a UTSJSONObject. It keeps the same nullable
 * settings but holds success, fail and complete as untyped UTSCallback values rather than typed
 * lambdas.
 */
package uts.sdk.modules.photoSelector

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

/**
 * Every field defaults to null, so a key that is never assigned stays null.
 */
open class PhotoSelectorOptionsJSONObject : UTSJSONObject() {
        open var count: Number? = null
        open var single: Boolean? = null
        open var mediaType: UTSArray<String>? = null
        open var sourceType: UTSArray<String>? = null
        open var compressRatio: Number? = null
        open var camera: String? = null
        open var filterMinSize: Number? = null
        open var filterMaxSize: Number? = null
        open var height: Number? = null
        open var width: Number? = null
        open var resType: String? = null
        open var excludeFormat: UTSArray<String>? = null
        open var videoQuality: String? = null
        open var confirmBtnStr: String? = null
        open var maxDuration: Number? = null
        open var themeColor: String? = null
        open var cropType: String? = null
        open var isWithSelectVideoImage: Boolean? = null
        open var maxSelectImageDataSize: Number? = null
        open var maxSelectVideoDataSize: Number? = null
        open var maxSelectVideoDuration: Number? = null
        open var selectLast: Boolean? = null
        open var disableSample: Boolean? = null
        open var maxDisableSampleSize: Number? = null
        open var needFilterSmallPic: Boolean? = null
        open var isOpenCameraPermisDialog: Boolean? = null
        /**
         * Unlike the typed lambdas in PhotoSelectorOptions, a UTSCallback carries no parameter
         * type, so nothing here checks what result is passed to it.
         */
        open var success: UTSCallback? = null
        open var fail: UTSCallback? = null
        open var complete: UTSCallback? = null
}
