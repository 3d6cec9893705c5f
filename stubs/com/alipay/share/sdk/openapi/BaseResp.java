/*
 * Stand-in for the Alipay share SDK (com.alipay.share.sdk.openapi, not served): Alipay's answer.
 * errCode 0 is success, -2 a cancel, -3 a failed send, -4 denied, -5 unsupported.
 */
package com.alipay.share.sdk.openapi;

import android.os.Bundle;

public abstract class BaseResp {
    public static final String KEY_ERR_CODE = "_alipay_sdk_errcode";
    public static final String KEY_ERR_STR = "_alipay_sdk_errstr";

    public int errCode;
    public String errStr;
    public String transaction;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(BaseReq.KEY_COMMAND_TYPE, getType());
        bundle.putInt(KEY_ERR_CODE, errCode);
        bundle.putString(KEY_ERR_STR, errStr);
        bundle.putString(BaseReq.KEY_TRANSACTION, transaction);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt(KEY_ERR_CODE);
        errStr = bundle.getString(KEY_ERR_STR);
        transaction = bundle.getString(BaseReq.KEY_TRANSACTION);
    }
}
