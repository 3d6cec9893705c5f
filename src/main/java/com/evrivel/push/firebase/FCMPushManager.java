/*
 * Process-wide singleton that holds the FCM registration token, the last fetch error, extra data
 * and the app badge count. init fetches the token asynchronously. On success it stores the token
 * and posts it on EventBus as a Message; the topic variant then subscribes to the topic and saves
 * its name through SPUtil. On failure only the error text is recorded. The badge methods are
 * called from FCMBadgeUtil and FCMNoticeReceiver.
 */
package com.evrivel.push.firebase;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.evrivel.util.SPUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class FCMPushManager {

    private static final String TAG = "FCMPushManager";
    private static final String PUSH_TOPIC = "push_topic";

    private static final FCMPushManager mFCMPushManager = new FCMPushManager();

    private String mDeviceToken;
    private Map<String, Object> mExtraData;
    /**
     * init saves the application context here, and subscribeToTopic's success callback needs it
     * for SPUtil, so init must run before a topic is subscribed.
     */
    private Context mContext;
    /**
     * Stays empty until a token fetch fails, and each init resets it.
     */
    private String mError = "";
    private int mBadgeCount;

    public static FCMPushManager getIntance(){
        return mFCMPushManager;
    }

    public String getError() {
        return mError;
    }

    public String getDeviceToken() {
        return mDeviceToken;
    }

    public void setDeviceToken(String s){
        mDeviceToken = s;
    }

    public void init(Context context) {
        initInternal(context, null);
    }

    public void init(Context context, String topic) {
        initInternal(context, task -> {
            if (task.isSuccessful()) {
                // Runs only after a successful token fetch, because initInternal returns before
                // calling the listener on failure.
                subscribeToTopic(topic);
            }
        });
    }

    private void initInternal(Context context, OnCompleteListener<String> onCompleteListener) {
        // Keeping the application context instead of the caller's avoids holding an activity
        // beyond its lifetime.
        mContext = context.getApplicationContext();
        mError = "";

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Log.e(TAG, "Fetching FCM registration token failed", task.getException());
                        mError = "Fetching FCM registration token failed" + task.getException();
                        return;
                    }
                    mDeviceToken = task.getResult();

                    Message msg = Message.obtain();
                    // Uses the same what value as FCMMessagingService.onNewToken, so subscribers
                    // receive the token in one shape from both sources.
                    msg.what = 8;
                    msg.obj = mDeviceToken;
                    EventBus.getDefault().post(msg);
                    Log.i(TAG, "mDeviceToken=" + mDeviceToken);
                    if (onCompleteListener != null) {
                        onCompleteListener.onComplete(task);
                    }
                });

    }

    public void makeGooglePlayServicesAvailable(Activity activity) {
    }

    public void subscribeToTopic(String topic) {
        // Null or empty topics are ignored, and the topic is persisted under PUSH_TOPIC only after
        // the subscription succeeds.
        if (!TextUtils.isEmpty(topic)) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic)
                    .addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            Log.e(TAG, "subscribe topic failed", task.getException());
                            return;
                        }
                        SPUtil.getInstance(mContext).putString(PUSH_TOPIC, topic);
                    });
        }
    }

    public Map<String, Object> getExtraData() {
        return mExtraData;
    }

    public void setExtraData(Map<String, Object> mExtraData) {
        this.mExtraData = mExtraData;
    }

    public int incrementBadgeCount(){
        return ++mBadgeCount;
    }

    public int decrementBadgeCount(){
        // Only counts above 0 are lowered: 3 becomes 2, 1 becomes 0, and 0 stays.
        if (mBadgeCount > 0) {
            --mBadgeCount;
        }

        return mBadgeCount;
    }

    public int getBadgeCount() {
        return mBadgeCount;
    }

    public void setBadgeCount(int badgeCount) {
        mBadgeCount = badgeCount;
    }

    public void deleteToken() {
        // Only the Firebase token is deleted; mDeviceToken keeps its last value until
        // setDeviceToken or init replaces it.
        FirebaseMessaging.getInstance().deleteToken();
    }
}
