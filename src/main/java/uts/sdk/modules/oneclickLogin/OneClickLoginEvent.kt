/*
 * Carries one one-click-login event as a UTSObject: event type, payload, error text and code, and
 * privacy state. privacyState is false and raw is null unless they are given.
 */
package uts.sdk.modules.oneclickLogin

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class OneClickLoginEvent(
    @JsonNotNull var type: String,
    @JsonNotNull var data: Any,
    @JsonNotNull var err: String,
    @JsonNotNull var errCode: String,
    @JsonNotNull var privacyState: Boolean = false,
    var raw: String? = null
) : UTSObject()
