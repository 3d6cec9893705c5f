/* Stand-in for the JPush client SDK (not served): only the members this app calls. */
package cn.jpush.android.service;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.huawei.hms.push.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JPush's Huawei channel: a message that HMS delivers (JSON data: title, content, extras) reaches
 * the app's JPush receivers as an arrived notification, once JPush has been started.
 */
public class PluginHuaweiPlatformsService {
    public String token;
    public RemoteMessage lastMessage;

    public void onNewToken(String s) {
        token = s;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
        lastMessage = remoteMessage;
        Context context = JPushInterface.appContext;
        if (context == null) {
            return;
        }
        try {
            JSONObject message = new JSONObject(remoteMessage.getData());
            context.sendBroadcast(new Intent("cn.jpush.android.intent.RECEIVER_MESSAGE").setPackage(context.getPackageName())
                    .putExtra("action", JPushMessageReceiver.ACTION_ARRIVED).putExtra("title", message.optString("title"))
                    .putExtra("content", message.optString("content")).putExtra("extras", message.optString("extras", null)));
        } catch (JSONException e) {
            // Data that is no JSON object carries no notification.
        }
    }

    public void onMessageSent(String s) {
    }

    public void onSendError(String s, Exception e) {
    }

    public void onDeletedMessages() {
    }
}
