/*
 * Turns a share-request JSON object into immutable Alipay share parameters. It returns null when
 * the normalized platform field is anything other than alipay. contentType and opentype are read
 * with a fallback of "1".
 */
package com.lorriria.uni.appshare

import org.json.JSONObject

data class AppShareAlipayParams(
	val contentType: String,
	val alipayAppId: String,
	val shareTitle: String,
	val shareDes: String,
	val targetUrl: String,
	val imageUrl: String,
	val opentype: String
) {
	val isImageShare: Boolean get() = AppShareJSON.isImageContentType(contentType)
	val isWebPageShare: Boolean get() = AppShareJSON.isWebpageContentType(contentType)

	companion object {
		const val PLATFORM = "alipay"

		fun parse(root: JSONObject): AppShareAlipayParams? {
			val platform = AppShareJSON.normalizePlatform(AppShareJSON.str(root, "platform"))
			// This guard makes other platforms yield null rather than partial Alipay params.
			if (platform != PLATFORM) return null
			return AppShareAlipayParams(
				contentType = AppShareJSON.str(root, "contentType", "1"),
				alipayAppId = AppShareJSON.str(root, "alipayAppId"),
				shareTitle = AppShareJSON.str(root, "shareTitle"),
				shareDes = AppShareJSON.str(root, "shareDes"),
				targetUrl = AppShareJSON.str(root, "targetUrl"),
				imageUrl = AppShareJSON.str(root, "imageUrl"),
				opentype = AppShareJSON.str(root, "opentype", "1")
			)
		}
	}
}
