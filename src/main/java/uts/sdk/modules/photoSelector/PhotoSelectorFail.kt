/*
 * Types the fail result, requiring a numeric errCode on the error.
 */
package uts.sdk.modules.photoSelector

import io.dcloud.uniapp.IUniError

interface PhotoSelectorFail : IUniError {
    override var errCode: Number
}
