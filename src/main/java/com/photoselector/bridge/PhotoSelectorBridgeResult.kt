package com.photoselector.bridge

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

/**
 * The outcome of one selection: status "success" with files, or "cancel" / "error" with the
 * bridge's errorCode (e.g. "media_on_cancel") and errorMessage.
 */
open class PhotoSelectorBridgeResult : UTSObject() {
    var status: String = ""
    var files: UTSArray<PhotoSelectorBridgeFile>? = null
    var errorCode: String? = null
    var errorMessage: String? = null
}
