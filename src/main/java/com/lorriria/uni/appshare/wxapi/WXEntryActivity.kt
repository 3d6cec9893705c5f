/*
 * Receives WeChat callbacks in a transient activity. Each incoming intent is parsed by the WeChat
 * SDK, which calls back onResp on this activity, and the activity then finishes. Share results go
 * to AppShareBridge, other responses are forwarded as OAuth results through WeixinOAuthForwarder,
 * and requests started by WeChat are ignored.
 */
package com.lorriria.uni.appshare.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.lorriria.uni.appshare.AppShareBridge
import com.lorriria.uni.appshare.AppShareResources
import com.lorriria.uni.appshare.WeixinOAuthForwarder
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信事件处理 Activity。
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dispatchWeixinIntent(intent)
        finish()
    }

    override fun onNewIntent(newIntent: Intent?) {
        super.onNewIntent(newIntent)
        setIntent(newIntent)
        dispatchWeixinIntent(newIntent)
        finish()
    }

    private fun dispatchWeixinIntent(incoming: Intent?) {
        if (incoming == null) {
            return
        }
        val appId = AppShareResources.wechatAppId(this)
        // With no configured app id, the SDK is skipped and the raw intent is handed straight to
        // the bridge.
        if (appId.isEmpty()) {
            AppShareBridge.dispatchWxResp(incoming)
            return
        }
        WXAPIFactory.createWXAPI(applicationContext, appId, false).handleIntent(incoming, this)
    }

    public override fun onResp(baseResp: BaseResp?) {
        if (baseResp == null) {
            return
        }
        // Share results are matched by type, and any other response, such as a login result, falls
        // through to the OAuth forwarder.
        if (baseResp is SendMessageToWX.Resp) {
            AppShareBridge.deliverWxShareResp(baseResp)
            return
        }
        WeixinOAuthForwarder.forwardOAuthResp(this, baseResp)
    }

    public override fun onReq(baseReq: BaseReq?) {
        // 不处理微信主动发起的 Req，仅消费分享/登录结果。
    }
}
