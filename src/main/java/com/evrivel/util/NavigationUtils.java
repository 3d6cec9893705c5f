/*
 * Tells whether the device has a software navigation bar, from the framework resources and the
 * qemu.hw.mainkeys system property that overrides them.
 */
package com.evrivel.util;

import android.content.Context;
import android.content.res.Resources;

public class NavigationUtils {
    public static final NavigationUtils INSTANCE = new NavigationUtils();

    private NavigationUtils() {
    }

    public boolean hasNavigationBar(Context context) {
        if (NavUtils.getNavigationBarHeight(context) <= 0) {
            return false;
        }
        Resources res = context.getResources();
        int showId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean has = showId != 0 && res.getBoolean(showId);
        try {
            // "1" means hardware keys, so no bar; "0" forces the bar on.
            Class<?> props = Class.forName("android.os.SystemProperties");
            String mainKeys = (String) props.getMethod("get", String.class).invoke(null, "qemu.hw.mainkeys");
            if ("1".equals(mainKeys)) {
                has = false;
            } else if ("0".equals(mainKeys)) {
                has = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return has;
    }
}
