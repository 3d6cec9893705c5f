/*
 * Acts as a short-lived entry screen for Alipay share callbacks. Each launch or re-delivered
 * intent is handed to AppShareBridge with this activity as the event handler, and then the
 * activity finishes. Request and response callbacks are forwarded to the bridge.
 */
package com.lorriria.uni.appshare.alipayapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.alipay.share.sdk.openapi.BaseReq
import com.alipay.share.sdk.openapi.BaseResp
import com.alipay.share.sdk.openapi.IAPAPIEventHandler
import com.lorriria.uni.appshare.AppShareBridge

class AlipayShareEntryActivity : Activity(), IAPAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppShareBridge.handleAlipayShareEntry(this, this, intent)
        finish()
    }

    override fun onNewIntent(newIntent: Intent?) {
        super.onNewIntent(newIntent)
        // Replaces the stored intent so later getIntent calls see the newest delivery rather than
        // the launching one.
        setIntent(newIntent)
        AppShareBridge.handleAlipayShareEntry(this, this, newIntent)
        finish()
    }

    override fun onReq(req: BaseReq?) {
        AppShareBridge.deliverAlipayReq(req)
    }

    override fun onResp(resp: BaseResp?) {
        AppShareBridge.deliverAlipayResp(resp)
    }
}
