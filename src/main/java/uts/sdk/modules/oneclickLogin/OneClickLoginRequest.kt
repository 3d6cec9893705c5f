package uts.sdk.modules.oneclickLogin

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

// 一键登录请求参数
open class OneClickLoginRequest(
	@JsonNotNull var authSDKInfo:String,
	var presentation:String ? = null,
	var dataDict:UTSJSONObject ? = null
) : UTSObject()
