package uts.sdk.modules.jpushPush

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 初始化参数
 */
open class JPushInitOptions (
	var appKey: String? = null,
	// 渠道，为空时使用 "developer-default"
	var channel: String? = null,
	var debug: Boolean? = null,
	// 是否已同意隐私政策，默认 false
	@JsonNotNull
	var privacyAgreed: Boolean = false,
) : UTSObject()
