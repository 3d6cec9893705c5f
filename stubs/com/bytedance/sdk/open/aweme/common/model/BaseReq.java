/*
 * Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served): a request to Douyin and
 * the Intent extras it travels in. The KEY_ names are the extras of every request and answer.
 */
package com.bytedance.sdk.open.aweme.common.model;

import android.os.Bundle;

public abstract class BaseReq {
    public static final String KEY_TYPE = "_aweme_open_sdk_params_type";
    public static final String KEY_CLIENT_KEY = "_aweme_open_sdk_params_client_key";
    public static final String KEY_CALLER_PACKAGE = "_aweme_open_sdk_params_caller_package";
    public static final String KEY_CALLER_LOCAL_ENTRY = "_aweme_open_sdk_params_caller_local_entry";
    public static final String KEY_STATE = "_aweme_open_sdk_params_state";

    public String mClientKey;
    public String callerLocalEntry;
    public String mState;
    public String callerPackage;

    public abstract int getType();

    public boolean checkArgs() {
        return mClientKey != null && !mClientKey.isEmpty();
    }

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_TYPE, getType());
        bundle.putString(KEY_CLIENT_KEY, mClientKey);
        bundle.putString(KEY_CALLER_LOCAL_ENTRY, callerLocalEntry);
        bundle.putString(KEY_CALLER_PACKAGE, callerPackage);
        bundle.putString(KEY_STATE, mState);
    }

    public void fromBundle(Bundle bundle) {
        mClientKey = bundle.getString(KEY_CLIENT_KEY);
        callerLocalEntry = bundle.getString(KEY_CALLER_LOCAL_ENTRY);
        callerPackage = bundle.getString(KEY_CALLER_PACKAGE);
        mState = bundle.getString(KEY_STATE);
    }
}
