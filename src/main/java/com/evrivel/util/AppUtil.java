/*
 * App-level helpers: whether another app is installed, and the device id and system language
 * reported to JavaScript.
 */
package com.evrivel.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.evrivel.activity.ModoReactBaseActivity;

public class AppUtil {

    /**
     * True when the package is installed on the device.
     */
    public static boolean checkApkExist(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The stored device id, created and stored on first use.
     */
    public static String getDeviceId(Context context) {
        return ModoReactBaseActivity.getDeviceId(context);
    }

    public static String getSysLanguage(Context context) {
        return CommonUtil.getSysLanguage(context);
    }
}
