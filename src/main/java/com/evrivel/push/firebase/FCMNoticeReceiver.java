/*
 * Receives the delete intent that FCMNoticeUtil attaches to each notification, so dismissing one
 * lowers FCMPushManager's badge count, but only while that count is above 1.
 */
package com.evrivel.push.firebase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FCMNoticeReceiver extends BroadcastReceiver {

    private static final String TAG = "FCMNoticeReceiver";

    public FCMNoticeReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        FCMPushManager.getIntance().decrementBadgeCount();
    }
}
