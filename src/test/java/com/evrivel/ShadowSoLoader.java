/*
 * Host part for Robolectric: the JVM has no APK native-library directory for SoLoader to scan
 * (a device gives ApplicationInfo.nativeLibraryDir), so its init does nothing here.
 */
package com.evrivel;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SoLoader.class)
public class ShadowSoLoader {
    @Implementation
    protected static void init(Context context, boolean nativeExopackage) {
    }
}
