/*
 * Badge helpers: a case-insensitive check of Build.MANUFACTURER against a fixed maker name, and a
 * setter that stores the count in FCMPushManager.
 */
package com.evrivel.push.firebase;

import android.content.Context;
import android.os.Build;

public class FCMBadgeUtil {

    public static final boolean BADGE_ENABLE = false;

    public static boolean isXiaomi(){
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static void applyBadgeCount(Context context, int badgeCount){
        FCMPushManager.getIntance().setBadgeCount(badgeCount);
    }
}
