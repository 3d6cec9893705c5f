/*
 * Guesses whether the app runs in an emulator, from the build properties emulators are known to
 * report.
 */
package com.evrivel.util;

import android.content.Context;
import android.os.Build;

public class SimulatorUtil {

    public static boolean isSimulator(Context context) {
        // Returns true when any single check matches, so one emulator-like value is enough; the
        // context parameter is never read. The brand check needs both brand and device to start
        // with "generic", and matching is case-sensitive, so "emulator" in lower case does not
        // match the model check.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || Build.PRODUCT.startsWith("sdk")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu");
    }
}
