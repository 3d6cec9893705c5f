/*
 * Shorthand emitters that fix the status passed to emitShareEvent as success, fail or cancel.
 * Success sends an empty message and defaults code to empty.
 */
package com.lorriria.uni.appshare

fun AppShareEventSink.emitShareSuccess(platform: String, code: String = "") {
	emitShareEvent("success", code, "", platform)
}

fun AppShareEventSink.emitShareFail(platform: String, code: String, message: String) {
	emitShareEvent("fail", code, message, platform)
}

fun AppShareEventSink.emitShareCancel(platform: String, code: String, message: String) {
	emitShareEvent("cancel", code, message, platform)
}
