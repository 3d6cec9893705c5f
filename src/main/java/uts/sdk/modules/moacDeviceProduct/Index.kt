/*
 * Returns the device product name from DeviceProductBridge synchronously, and forwards a null
 * result unchanged.
 */
package uts.sdk.modules.moacDeviceProduct

import com.lorriria.uni.device.DeviceProductBridge

// 同步方法
fun getProductNameSync(): String? {
    return DeviceProductBridge.getProductName()
}

fun getProductNameSyncByJs(): String? {
    // Only forwards to getProductNameSync, so both calls give the same result.
    return getProductNameSync()
}
