/*
 * Builds one tagged trace line for a platform and phase, leaves out empty code, message or extra
 * parts, and sends it both to logcat and to AppShareBridge.traceToUts.
 */
package com.lorriria.uni.appshare

import android.util.Log

object AppShareLog {
    fun sdk(
        platform: String,
        phase: String,
        code: String? = "",
        message: String? = "",
        extra: String = "",
        result: String = "",
        reason: String = "",
        detail: String = "",
    ) {
        val parts = mutableListOf("[app-share][sdk][$platform][$phase]")
        (code.orEmpty() + result).let { if (it.isNotEmpty()) parts.add("code=$it") }
        (message.orEmpty() + reason).let { if (it.isNotEmpty()) parts.add("msg=$it") }
        (extra + detail).let { if (it.isNotEmpty()) parts.add(it) }
        // For platform qq, phase share.enter and only a message x, the line is
        // "[app-share][sdk][qq][share.enter] msg=x".
        val line = parts.joinToString(" ")
        Log.i("app-share", line)
        AppShareBridge.traceToUts(line)
    }
}
