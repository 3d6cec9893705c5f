/*
 * Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served): what handleIntent calls
 * with the request or answer it read from an Intent, or with the Intent it could not read.
 */
package com.bytedance.sdk.open.aweme.common.handler;

import android.content.Intent;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public interface IApiEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);

    void onErrorIntent(Intent intent);
}
