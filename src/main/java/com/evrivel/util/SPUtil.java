/*
 * Process-wide wrapper around the app's SharedPreferences file. Missing strings read as "" and
 * missing booleans as false, so callers can compare the result without a null check.
 */
package com.evrivel.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {
    private static final String SP_NAME = "evrivel_sp";
    private static SPUtil mInstance;
    private final SharedPreferences mPreferences;

    private SPUtil(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SPUtil getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SPUtil(context);
        }
        return mInstance;
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        String value = mPreferences.getString(key, "");
        return value == null ? "" : value;
    }

    public boolean getBoolean(String key) {
        return mPreferences.getBoolean(key, false);
    }
}
