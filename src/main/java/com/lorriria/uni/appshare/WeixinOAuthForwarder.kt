/*
 * Passes a WeChat SDK response to DCloud's FeatureMessageDispatcher. When ProcessMediator reports
 * multi-process mode, it also sends the response as a local broadcast. forwardOAuthResp logs each
 * outcome through AppShareLog. It returns true only when dispatch, and any broadcast, complete
 * without throwing.
 */
package com.lorriria.uni.appshare

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.tencent.mm.opensdk.modelbase.BaseResp

import io.dcloud.ProcessMediator
import io.dcloud.common.DHInterface.FeatureMessageDispatcher

/**
 * 将微信 SDK 的回调转发给 DCloud 的 FeatureMessageDispatcher。
 */
object WeixinOAuthForwarder {

    /**
     * 分发微信回调；多进程模式下额外通过本地广播发送结果。
     * @return 是否已转发
     */
    fun forwardOAuthResp(context: Context, resp: BaseResp): Boolean {
        // NoClassDefFoundError is an Error rather than an Exception, so it needs its own catch; it
        // is logged as "miss", while other exceptions are logged as "fail".
        return try {
            FeatureMessageDispatcher.dispatchMessage(resp)
            if (ProcessMediator.isMultiProcess) {
                broadcastMultiProcessResult(context, resp)
            }
            AppShareLog.sdk(
                TAG,
                "forwardOAuthResp",
                message = "FeatureMessageDispatcher ok, resp=${resp.javaClass.simpleName}",
            )
            true
        } catch (e: NoClassDefFoundError) {
            AppShareLog.sdk(
                TAG,
                "forwardOAuthResp.miss",
                message = "DCloud SDK not found: ${e.message}",
            )
            false
        } catch (e: Exception) {
            AppShareLog.sdk(
                TAG,
                "forwardOAuthResp.fail",
                message = e.message.orEmpty(),
            )
            false
        }
    }

    /**
     * Base broadcast action; a non-empty transaction is appended to it so a receiver can match a
     * single request.
     */
    private const val MEDIATOR_RESULT_ACTION = "mediator_process_result_action"

    private fun broadcastMultiProcessResult(context: Context, resp: BaseResp) {
        val intent = Intent()
        // Example: transaction "abc" gives action "mediator_process_result_actionabc", while a
        // null or empty transaction gives the bare action.
        intent.action = if (TextUtils.isEmpty(resp.transaction)) {
            MEDIATOR_RESULT_ACTION
        } else {
            MEDIATOR_RESULT_ACTION + resp.transaction
        }
        val bundle = Bundle()
        // The "style" tag is written into the same bundle that toBundle fills with the response
        // fields, and the whole bundle is sent as the "result" extra.
        bundle.putString("style", "BaseResp")
        resp.toBundle(bundle)
        intent.putExtra("result", bundle)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    private const val TAG = "WeixinOAuthForwarder"
}
