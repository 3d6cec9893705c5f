/*
 * Stand-in for the Alipay share SDK (com.alipay.share.sdk.openapi, not served): a request to Alipay.
 */
package com.alipay.share.sdk.openapi;

import android.os.Bundle;

public abstract class BaseReq {
    public static final String KEY_COMMAND_TYPE = "_alipay_sdk_command_type";
    public static final String KEY_TRANSACTION = "_alipay_sdk_transaction";

    public String transaction;

    public abstract int getType();

    public abstract boolean checkArgs();

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_COMMAND_TYPE, getType());
        bundle.putString(KEY_TRANSACTION, transaction);
    }

    public void fromBundle(Bundle bundle) {
        transaction = bundle.getString(KEY_TRANSACTION);
    }
}
