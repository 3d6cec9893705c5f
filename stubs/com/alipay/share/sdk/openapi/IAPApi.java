/*
 * Stand-in for the Alipay share SDK (com.alipay.share.sdk.openapi, not served): what the app asks
 * of Alipay. See APAPIFactory for how the stand-in does it.
 */
package com.alipay.share.sdk.openapi;

import android.content.Intent;

public interface IAPApi {
    boolean isZFBAppInstalled();

    boolean isZFBSupportAPI();

    int getZFBVersionCode();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IAPAPIEventHandler handler);
}
