/*
 * A UTSObject with a message string, a numeric status and an array of PhotoSelectorFile entries;
 * each field is annotated JsonNotNull.
 */
package uts.sdk.modules.photoSelector

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class PhotoSelectorSuccess (
	@JsonNotNull
	var errMsg: String,
	@JsonNotNull
	var status: Number,
	@JsonNotNull
	var tempFiles: UTSArray<PhotoSelectorFile>,
) : UTSObject()
