/*
 * Builds uni-style errors under the plugin's error subject.
 */
package uts.sdk.modules.jpushPush

import io.dcloud.uniapp.UniError

// Base Fail
open class JPushFailImpl : UniError, JPushFail
{
    override lateinit var errCode: Number;
	constructor(errCode: Number, errMsg: String) : super() {
		this.errSubject = UniErrorSubject;
		this.errCode = errCode;
        // An empty errMsg falls back to JPushErrors by code, and otherwise to an empty string.
        this.errMsg = if (errMsg.length > 0) errMsg else JPushErrors.get(errCode) ?: "";
	}
}
