/*
 * The values the one-click login bridge passes around: an event for the UTS side (its name and
 * JSON payload), a protocol link shown on the auth page, and a third-party login entry.
 */
package com.lorriria.uni.oneclick

data class OneClickBridgeEvent(val eventType: String, val payloadJson: String)

data class OneClickProtocol(val text: String, val url: String)

data class OneClickThirdEntry(val type: String, val iconPath: String?, val isLastLogin: Boolean)
