/*
 * Starts JPush for the Chinese builds and answers the device's registration id.
 */
package com.evrivel.push.jg;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

public class JGSdk {
    public static void init(Context context) {
        JPushInterface.init(context);
    }

    public static String getRegistrationID(Context context) {
        return JPushInterface.getRegistrationID(context);
    }
}
