/*
 * Acts as a short-lived entry screen for Douyin share callbacks. The launching intent, or a newly
 * delivered one, is passed to AppShareBridge with this activity as the event handler, and the
 * activity finishes right after. Request, response and error-intent callbacks are each relayed to
 * a matching bridge method.
 */
package com.lorriria.uni.appshare.douyinapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler
import com.bytedance.sdk.open.aweme.common.model.BaseReq
import com.bytedance.sdk.open.aweme.common.model.BaseResp
import com.lorriria.uni.appshare.AppShareBridge

class DouYinEntryActivity : Activity(), IApiEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppShareBridge.handleDouyinShareEntry(this, this, intent)
        finish()
    }

    override fun onNewIntent(newIntent: Intent?) {
        super.onNewIntent(newIntent)
        setIntent(newIntent)
        AppShareBridge.handleDouyinShareEntry(this, this, newIntent)
        finish()
    }

    override fun onReq(req: BaseReq?) {
        AppShareBridge.deliverDouyinReq(req)
    }

    override fun onResp(resp: BaseResp?) {
        AppShareBridge.deliverDouyinResp(resp)
    }

    /**
     * This is the only callback of the three with a dedicated error path, and it passes the
     * unparsed intent on.
     */
    override fun onErrorIntent(intent: Intent?) {
        AppShareBridge.deliverDouyinErrorIntent(intent)
    }
}
