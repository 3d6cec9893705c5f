/*
 * Describes one picked media item: width, height, mediaType and size are marked JsonNotNull, while
 * the paths, base64 and duration may be absent.
 */
package uts.sdk.modules.photoSelector

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class PhotoSelectorFile(
        @JsonNotNull
        open var width: Number,
        @JsonNotNull
        open var height: Number,
        @JsonNotNull
        open var mediaType: String,
        open var tempFilePath: String? = null,
        @JsonNotNull
        open var size: Number,
        open var base64: String? = null,
        open var duration: Number? = null,
        open var thumbTempFilePath: String? = null
) : UTSObject()
