/* Stand-in for XXPermissions (not served): only the members this app calls. */
package com.hjq.permissions;

public final class Permission {
    public static final String RECORD_AUDIO = android.Manifest.permission.RECORD_AUDIO;
}
