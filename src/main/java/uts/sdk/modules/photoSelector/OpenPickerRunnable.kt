/*
 * Opens the photo picker through the bridge with the given activity and JSON options when run. A
 * non-empty returned code, or any thrown exception, becomes a fail dispatched to the stored
 * options, and the shared pendingOptions is cleared first.
 */
package uts.sdk.modules.photoSelector

import android.app.Activity

import com.photoselector.bridge.PhotoSelectorBridge

open class OpenPickerRunnable(activity: Activity, optionJson: String, options: PhotoSelectorOptions) : Runnable {
    lateinit var activity: Activity
    lateinit var optionJson: String
    lateinit var options: PhotoSelectorOptions

    init {
        this.activity = activity
        this.optionJson = optionJson
        this.options = options
    }

    override fun run() {
        try {
            val result = PhotoSelectorBridge.open(activity, optionJson)
            // A non-empty result is an error code from the bridge
            if (result != null && result.isNotEmpty()) {
                // Cleared before dispatching, so the failed request no longer counts as pending.
                pendingOptions = null
                dispatchFail(options, mapErrorCode(result), "pickMedia:fail open picker failed")
            }
        } catch (e: Throwable) {
            pendingOptions = null
            dispatchFail(options, 9020004, "pickMedia:fail open picker exception")
        }
    }
}
