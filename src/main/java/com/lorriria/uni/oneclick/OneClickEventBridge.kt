/*
 * Receives named events, with a payload map that defaults to empty.
 */
package com.lorriria.uni.oneclick

internal interface OneClickEventBridge {
    fun onEvent(eventType: String, payload: Map<String, Any?> = emptyMap())
}
