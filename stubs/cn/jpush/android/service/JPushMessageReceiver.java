/* Stand-in for the JPush client SDK (not served): only the members this app calls. */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

/**
 * Turns the SDK's broadcasts (action cn.jpush.android.intent.RECEIVER_MESSAGE; extras: the kind
 * under "action", msg_id, title, content, extras) into the callbacks.
 */
public abstract class JPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_ARRIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_MESSAGE = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_ALIAS = "cn.jpush.android.intent.ALIAS_RESULT";

    @Override
    public void onReceive(Context context, Intent intent) {
        String kind = intent.getStringExtra("action");
        if (JPushInterface.isPushStopped(context) && !ACTION_ALIAS.equals(kind)) {
            return;
        }
        NotificationMessage n = new NotificationMessage();
        n.msgId = intent.getStringExtra("msg_id");
        n.notificationTitle = intent.getStringExtra("title");
        n.notificationContent = intent.getStringExtra("content");
        n.notificationExtras = intent.getStringExtra("extras");
        if (ACTION_ARRIVED.equals(kind)) {
            onNotifyMessageArrived(context, n);
        } else if (ACTION_OPENED.equals(kind)) {
            onNotifyMessageOpened(context, n);
        } else if (ACTION_MESSAGE.equals(kind)) {
            CustomMessage m = new CustomMessage();
            m.messageId = n.msgId;
            m.message = n.notificationContent;
            m.extra = n.notificationExtras;
            onMessage(context, m);
        } else if (ACTION_ALIAS.equals(kind)) {
            // errorCode is never set, so every alias result arrives as 0 (success); the JPush SDK
            // reports failed alias operations with nonzero codes.
            JPushMessage m = new JPushMessage();
            m.alias = intent.getStringExtra("alias");
            m.sequence = intent.getIntExtra("sequence", 0);
            onAliasOperatorResult(context, m);
        }
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    /**
     * This stub's onReceive never calls the tag, tag-check or mobile-number callbacks, which the
     * JPush SDK calls with those operations' results.
     */
    public void onTagOperatorResult(Context context, JPushMessage message) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage message) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage message) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage message) {
    }
}
