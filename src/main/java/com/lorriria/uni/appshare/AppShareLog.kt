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
        code: String = "",
        message: String = "",
        extra: String = "",
    ) {
        val parts = mutableListOf("[app-share][sdk][$platform][$phase]")
        if (code.isNotEmpty()) parts.add("code=$code")
        if (message.isNotEmpty()) parts.add("msg=$message")
        if (extra.isNotEmpty()) parts.add(extra)
        // For platform qq, phase share.enter and only a message x, the line is
        // "[app-share][sdk][qq][share.enter] msg=x".
        val line = parts.joinToString(" ")
        Log.i("app-share", line)
        AppShareBridge.traceToUts(line)
    }
}
