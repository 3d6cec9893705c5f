/*
 * Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served): Douyin's answer, read
 * from and written to Intent extras. errorCode 0 is success and -2 a cancel.
 */
package com.bytedance.sdk.open.aweme.common.model;

import android.os.Bundle;

public abstract class BaseResp {
    public static final String KEY_ERROR_CODE = "_aweme_open_sdk_params_error_code";
    public static final String KEY_ERROR_MSG = "_aweme_open_sdk_params_error_msg";
    public static final int ERROR_CODE_OK = 0;
    public static final int ERROR_CODE_CANCEL = -2;

    public int errorCode;
    public String errorMsg;
    public Bundle extras;

    public abstract int getType();

    public boolean isSuccess() {
        return errorCode == ERROR_CODE_OK;
    }

    public boolean isCancel() {
        return errorCode == ERROR_CODE_CANCEL;
    }

    public void toBundle(Bundle bundle) {
        bundle.putInt(BaseReq.KEY_TYPE, getType());
        bundle.putInt(KEY_ERROR_CODE, errorCode);
        bundle.putString(KEY_ERROR_MSG, errorMsg);
    }

    public void fromBundle(Bundle bundle) {
        errorCode = bundle.getInt(KEY_ERROR_CODE);
        errorMsg = bundle.getString(KEY_ERROR_MSG);
        extras = bundle;
    }
}
