/*
 * Navigation bar state for check_navigationbar_status and get_navigationbar_height: its height,
 * whether it is shown in the activity's window or takes screen space, and whether the system uses
 * gesture navigation instead.
 */
package com.evrivel.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class NavUtils {

    /**
     * Height of the navigation bar in pixels from the framework resources, 0 when unknown.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * True when the window insets of the activity's decor view report a visible navigation bar.
     */
    public static boolean isNavigationBarShown(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(decor);
        if (insets == null) {
            return false;
        }
        Insets bar = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
        return insets.isVisible(WindowInsetsCompat.Type.navigationBars())
                && bar.bottom + bar.left + bar.right > 0;
    }

    /**
     * True when the full screen is larger than the area left to apps, i.e. a bar takes space.
     */
    public static boolean checkNavigationBarShow(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return false;
        }
        Display display = wm.getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        display.getRealMetrics(real);
        display.getMetrics(usable);
        return real.heightPixels - usable.heightPixels > 0 || real.widthPixels - usable.widthPixels > 0;
    }

    /**
     * True when the system navigates by gestures: navigation_mode 2 on stock Android, or the
     * full-screen gesture switches of MIUI and EMUI.
     */
    public static boolean navigationGestureEnabled(Context context) {
        ContentResolver resolver = context.getContentResolver();
        return Settings.Secure.getInt(resolver, "navigation_mode", 0) == 2
                || Settings.Global.getInt(resolver, "force_fsg_nav_bar", 0) != 0
                || Settings.Global.getInt(resolver, "navigationbar_is_min", 0) != 0;
    }
}
