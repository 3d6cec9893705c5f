package uts.sdk.modules.photoSelector

import io.dcloud.uniapp.UniError

/**
 * A non-null message, even an empty one, replaces the table text for errCode.
 */
open class PhotoSelectorFailImpl(
    override var errCode: Number,
    message: String?
) : UniError(), PhotoSelectorFail {
    init {
        // Every error from this module carries the same subject.
        errSubject = UniErrorSubject
        // Fall back to the known message for this code, or empty
        this.errMsg = message ?: (PhotoSelectorErrors.get(errCode) ?: "")
    }
}
