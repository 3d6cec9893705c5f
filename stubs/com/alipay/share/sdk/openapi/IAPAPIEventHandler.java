/*
 * Stand-in for the Alipay share SDK (com.alipay.share.sdk.openapi, not served): what handleIntent
 * calls with the request or answer it read from an Intent.
 */
package com.alipay.share.sdk.openapi;

public interface IAPAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
