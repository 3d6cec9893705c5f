/*
 * Holds the same request fields as OneClickLoginRequest, but as a UTSJSONObject subclass.
 */
package uts.sdk.modules.oneclickLogin

import io.dcloud.uts.UTSJSONObject

open class OneClickLoginRequestJSONObject : UTSJSONObject() {
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var authSDKInfo: String
    var presentation: String? = null
    var dataDict: UTSJSONObject? = null
}
