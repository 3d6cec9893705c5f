/*
 * Native side of the jpushPush uni module. It starts, stops and resumes JPush, sets and deletes
 * the alias, and asks for the notification permission. Each result and each pushed notification
 * or message reaches the module's listener as one JSON string:
 * {"type", "ok", "data", "errCode", "errMsg"}. Calls that cannot run answer the reason as text,
 * and an empty text means success.
 */
package com.lorriria.uni.jpush

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver

import org.json.JSONObject

object JPushBridge {
    /**
     * Request code passed with the notification permission request; the answer arrives in the
     * activity's onRequestPermissionsResult.
     */
    private const val REQUEST_POST_NOTIFICATIONS = 9050
    /**
     * Receives every JSON result string; with none set, emit drops the result.
     */
    private var listener: ((String) -> Unit)? = null
    /**
     * Context the message receiver was last registered on, so register skips registering twice on
     * it.
     */
    private var registeredOn: Context? = null
    /**
     * Alias call counter: the first call sends 1 and the next 2, and the alias event's sequence
     * tells which call it answers.
     */
    private var sequence = 0

    fun setListener(listener: (String) -> Unit) {
        this.listener = listener
    }

    /** JPush reads its app key from the manifest (JPUSH_APPKEY); appKey is only reported back. */
    fun init(activity: Activity, appKey: String, channel: String, debug: Boolean): String {
        return try {
            JPushInterface.setDebugMode(debug)
            JPushInterface.setChannel(activity, channel)
            JPushInterface.init(activity)
            // Registers on the application context, which is the same object on every init, so
            // repeat inits add no second receiver.
            register(activity.applicationContext)
            emit("init", true, JSONObject().put("registrationId", JPushInterface.getRegistrationID(activity))
                .put("appKey", appKey).put("channel", channel))
            ""
        } catch (e: Exception) {
            // Any exception becomes the answer text, its toString when the message is null, so a
            // non-empty answer tells the caller init failed.
            e.message ?: e.toString()
        }
    }

    fun requestPostNotifications(activity: Activity) {
        // Asks only on Android 13 and later and only when not yet granted; the call itself returns
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(activity,
                Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.POST_NOTIFICATIONS), REQUEST_POST_NOTIFICATIONS)
        }
    }

    fun stopPush(activity: Activity?): String {
        // Without an activity nothing is stopped or emitted, and the reason text comes back.
        activity ?: return "context is null"
        JPushInterface.stopPush(activity)
        emit("stop", true, JSONObject())
        return ""
    }

    fun resumePush(activity: Activity?): String {
        activity ?: return "context is null"
        JPushInterface.resumePush(activity)
        emit("resume", true, JSONObject())
        return ""
    }

    fun getRegistrationId(activity: Activity?): String {
        return if (activity == null) "" else JPushInterface.getRegistrationID(activity)
    }

    /** Answers the sequence number that the alias event carries, or -1 without a context. */
    fun setAlias(activity: Activity?, alias: String): Number {
        activity ?: return -1
        // Pre-increment: the counter and the returned value are the same number, so a caller can
        // match the later alias event by its sequence field.
        JPushInterface.setAlias(activity, ++sequence, alias)
        return sequence
    }

    fun deleteAlias(activity: Activity?): Number {
        activity ?: return -1
        JPushInterface.deleteAlias(activity, ++sequence)
        return sequence
    }

    private fun register(context: Context) {
        // Compared by identity, so only the very same context object is skipped.
        if (registeredOn === context) return
        val receiver = object : JPushMessageReceiver() {
            override fun onNotifyMessageArrived(context: Context, message: NotificationMessage) {
                emit("notification", true, notice(message))
            }

            override fun onNotifyMessageOpened(context: Context, message: NotificationMessage) {
                emit("notificationOpened", true, notice(message))
            }

            override fun onMessage(context: Context, message: CustomMessage) {
                emit("message", true, JSONObject().put("msgId", message.messageId).put("message", message.message)
                    .put("extras", message.extra))
            }

            override fun onAliasOperatorResult(context: Context, message: JPushMessage) {
                // Error code 0 means success; otherwise the code goes into errCode.
                emit("alias", message.errorCode == 0, JSONObject().put("alias", message.alias)
                    .put("sequence", message.sequence), message.errorCode.toString())
            }
        }
        val filter = IntentFilter("cn.jpush.android.intent.RECEIVER_MESSAGE")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13 and later the receiver is registered as not exported, so it gets
            // broadcasts only from this app or the system.
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(receiver, filter)
        }
        registeredOn = context
    }

    private fun notice(message: NotificationMessage): JSONObject = JSONObject().put("msgId", message.msgId)
        .put("title", message.notificationTitle).put("content", message.notificationContent)
        .put("extras", message.notificationExtras)

    private fun emit(type: String, ok: Boolean, data: JSONObject, errCode: String = "") {
        // For example, a failed alias call with code 5 gives errCode "5" and errMsg "alias:fail
        // 5"; successful results carry no error fields.
        val json = JSONObject().put("type", type).put("ok", ok).put("data", data)
        if (!ok) {
            json.put("errCode", errCode).put("errMsg", "$type:fail $errCode")
        }
        listener?.invoke(json.toString())
    }
}
