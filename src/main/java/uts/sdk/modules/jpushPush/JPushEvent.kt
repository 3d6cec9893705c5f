/*
 * Holds one parsed native push callback: its type, payload, error fields and raw JSON.
 */
package uts.sdk.modules.jpushPush

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class JPushEvent (
	@JsonNotNull
	var type: String,
	@JsonNotNull
	var data: Any,
	@JsonNotNull
	var err: String,
	@JsonNotNull
	var errCode: String,
	var raw: String? = null,
) : UTSObject()
