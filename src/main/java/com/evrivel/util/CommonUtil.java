/*
 * Common helpers: the store page of the app, the Android id, random UUIDs, and the language and
 * country of the system locale (not the app locale that initLang may have changed).
 */
package com.evrivel.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.Settings;

import java.util.Locale;
import java.util.UUID;

public class CommonUtil {

    /**
     * Opens the app's page in the Google Play app, or in the browser when Play is missing.
     */
    public static void gotoGooglePlay(Context context) {
        String packageName = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.setPackage("com.android.vending");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent web = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(web);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    /**
     * The Android id of the device, or "" when it cannot be read.
     */
    public static String getDeviceId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMyUUID() {
        return UUID.randomUUID().toString();
    }

    public static String getSysLanguage(Context context) {
        return sysLocale().getLanguage();
    }

    public static String getSysCountry(Context context) {
        return sysLocale().getCountry();
    }

    private static Locale sysLocale() {
        Locale locale = Resources.getSystem().getConfiguration().locale;
        return locale == null ? Locale.getDefault() : locale;
    }
}
