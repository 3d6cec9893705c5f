/*
 * Callback contract for reporting share results with an optional platform.
 */
package com.lorriria.uni.appshare

/** 分享事件回调。 */
interface AppShareEventSink {
    fun emitShareEvent(status: String, code: String, message: String, platform: String?)
}
