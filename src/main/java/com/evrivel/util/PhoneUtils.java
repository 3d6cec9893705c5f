/*
 * Country codes known to the phone: that of the SIM card and that of the mobile network in use,
 * upper case, or "" when there is none.
 */
package com.evrivel.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class PhoneUtils {

    public static String getSimCountryIso(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : upper(tm.getSimCountryIso());
    }

    public static String getNetworkCountryIso(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : upper(tm.getNetworkCountryIso());
    }

    private static String upper(String code) {
        return code == null ? "" : code.toUpperCase(Locale.US);
    }
}
