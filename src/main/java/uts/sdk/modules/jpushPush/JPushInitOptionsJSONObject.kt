/*
 * The options a page passes to initJPushByJs, with the same names as JPushInitOptions.
 */
package uts.sdk.modules.jpushPush

import io.dcloud.uts.UTSJSONObject

open class JPushInitOptionsJSONObject : UTSJSONObject() {
	open var appKey: String? = null
	open var channel: String? = null
	open var debug: Boolean? = null
	open var privacyAgreed: Boolean = false
}
