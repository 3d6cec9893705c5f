/* Stand-in for XXPermissions (not served): only the members this app calls. */
package com.hjq.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

public final class XXPermissions {
    public static boolean isGranted(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
