package com.lorriria.nt.ability;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.luck.picture.lib.engine.ImageEngine;

/**
 * Holds what the plug-ins share with the host app: the app context, the way to get the device id,
 * the image engine of the picture picker and whether the user agreed to the app's terms (kept
 * across starts).
 */
public class PluginMgr {
    private static final String PREFS = "lorriria_plugin";
    private static final String KEY_AGREEMENT = "agreement";
    private static final PluginMgr sInstance = new PluginMgr();
    public ImageEngine pickerImageEngine;
    private Context mContext;
    private OnDeviceCallback mOnDeviceCallback;

    public interface OnDeviceCallback {
        String result();
    }

    public static PluginMgr getInstance() {
        return sInstance;
    }

    public void init(Context context, OnDeviceCallback callback) {
        mContext = context.getApplicationContext();
        mOnDeviceCallback = callback;
    }

    public String getDeviceId() {
        return mOnDeviceCallback == null ? null : mOnDeviceCallback.result();
    }

    public void confirmAgreement(Activity activity, boolean agree) {
        prefs(activity).edit().putBoolean(KEY_AGREEMENT, agree).apply();
    }

    public boolean isAgreementConfirmed() {
        return mContext != null && prefs(mContext).getBoolean(KEY_AGREEMENT, false);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
