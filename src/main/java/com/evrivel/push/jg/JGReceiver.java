/*
 * Receives JPush events and passes notifications on to the rest of the app. When a notification
 * arrives, its title and content go onto the EventBus as an android.os.Message with what 7. When
 * the user opens one, the JSON extras are flattened to a string map, posted with what 9, and also
 * handed to MainActivity in a new intent. Custom messages and tag, alias and mobile number results
 * are only logged after the base class runs.
 */
package com.evrivel.push.jg;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.evrivel.MainActivity;
import com.evrivel.bean.PushNotificationBean;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class JGReceiver extends JPushMessageReceiver {

    private static final String TAG = "JGReceiver";

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        super.onMessage(context, customMessage);
        Log.d(TAG, "onMessage: "+customMessage);
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        super.onNotifyMessageArrived(context, notificationMessage);
        Log.d(TAG, "onNotifyMessageArrived: "+notificationMessage.toString());

        final String msgId = notificationMessage.msgId;
        final String title = notificationMessage.notificationTitle;
        final String content = notificationMessage.notificationContent;
        Log.d(TAG, "msgId: "+msgId);
        Log.d(TAG, "title: "+title);
        Log.d(TAG, "content: "+content);

        // Message.obtain takes a pooled Message that serves only as an EventBus payload, so
        // subscribers tell arrival from opening by its what value.
        Message msg = Message.obtain();
        msg.what = 7;
        // An arriving notification carries no extras here, so the bean gets null for them.
        PushNotificationBean bean = new PushNotificationBean(notificationMessage.notificationTitle,notificationMessage.notificationContent,null);
        msg.obj = bean;
        EventBus.getDefault().post(msg);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        super.onNotifyMessageOpened(context, notificationMessage);
        Log.d(TAG, "onNotifyMessageOpened: ");

        Message msg = Message.obtain();
        msg.what = 9;
        JsonParser parser = new JsonParser();
        // Extras that are not valid JSON, or not an object, open the app with no extras.
        JsonElement parsed = null;
        try {
            parsed = parser.parse(notificationMessage.notificationExtras);
        } catch (JsonParseException e) {
            Log.d(TAG, "extras: " + e);
        }
        JsonObject jsonObject = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        //如果当前的notificationMessage.notificationExtras中extras字段是json字符串，那么先解析出来，这种类型自己通过extras字段，传给了应用去跳转的就是这种类型
        Map<String, String> extras = new HashMap<String, String>();
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            // Primitive values become their text, so {"id":5,"type":"news"} becomes
            // {"id":"5","type":"news"}; a nested object or array value keeps its JSON text.
            extras.put(entry.getKey(), entry.getValue().isJsonPrimitive() ? entry.getValue().getAsString() : entry.getValue().toString());
        }
        PushNotificationBean bean = new PushNotificationBean(notificationMessage.notificationTitle,notificationMessage.notificationContent,extras);
        msg.obj = bean;
        EventBus.getDefault().post(msg);
        // The same map is serialised again with org.json, so MainActivity receives the extras as
        // one JSON string under DEEP_LINK_DATA.
        JSONObject dataObj = new JSONObject(extras);
        Intent newIntent = new Intent(context, MainActivity.class);
        newIntent.putExtra("DEEP_LINK_TITLE",notificationMessage.notificationTitle);
        newIntent.putExtra("DEEP_LINK_BODY",notificationMessage.notificationContent);
        newIntent.putExtra("DEEP_LINK_DATA",dataObj.toString());
        // The receiver's context is not an Activity, and starting an activity from such a context
        // needs FLAG_ACTIVITY_NEW_TASK.
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(newIntent);
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onTagOperatorResult(context, jPushMessage);
        Log.d(TAG, "onTagOperatorResult: "  );
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onCheckTagOperatorResult(context, jPushMessage);
        Log.d(TAG, "onCheckTagOperatorResult: "  );
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
        Log.d(TAG, "onAliasOperatorResult: "  );
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onMobileNumberOperatorResult(context, jPushMessage);
        Log.d(TAG, "onMobileNumberOperatorResult: "  );
    }
}
