package com.photoselector.bridge

import io.dcloud.uts.UTSObject

/**
 * One picked file as the bridge hands it to the module: width and height in pixels, size in KB,
 * duration in seconds (videos only), and either tempFilePath (a file:// URI) or base64.
 */
open class PhotoSelectorBridgeFile : UTSObject() {
    var width: Number = 0
    var height: Number = 0
    var mediaType: String = ""
    var tempFilePath: String? = null
    var size: Number = 0
    var base64: String? = null
    var duration: Number? = null
    var thumbTempFilePath: String? = null
}
