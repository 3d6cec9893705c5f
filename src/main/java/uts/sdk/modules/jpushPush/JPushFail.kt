/*
 * Declares the plugin's error type, a uni error with a numeric errCode.
 */
package uts.sdk.modules.jpushPush

import io.dcloud.uniapp.IUniError

interface JPushFail : IUniError {	
	override var errCode : Number
}
