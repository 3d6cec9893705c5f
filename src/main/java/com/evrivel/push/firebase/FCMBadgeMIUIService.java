/*
 * Background service that turns an intent carrying a badge count, title, body and light flag into
 * a message-center notification. It applies the count to the launcher badge, sets the float flag
 * and posts the notification. A zero badge count still posts the notification so the badge library
 * sees it, then cancels it at once. If notification building fails it yields null, and nothing is
 * shown.
 */
package com.evrivel.push.firebase;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

/****
 * IntentService for MIUI Badge
 */


public class FCMBadgeMIUIService extends IntentService {

    private static final String TAG = "FCMBadgeMIUIService";

    public FCMBadgeMIUIService() {
        super("FCMBadgeMIUIService");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            int badgeCount = intent.getIntExtra("badgeCount", 0);
            String title = intent.getStringExtra("title");
            String body = intent.getStringExtra("body");
            boolean enableLight = intent.getBooleanExtra("showNotice", false);
            Map<String, String> noticeData = new HashMap<>();
            // Every notification from this service sends taps to the message center page through
            // the toPageType extra.
            noticeData.put(FCMMessagingService.TO_PAGE_TYPE, FCMMessagingService.TYPE_MSG_CENTER);

            Notification notification = FCMNoticeUtil.getNotification(this, enableLight, title, body, noticeData, null, 0, null, badgeCount);

            if (notification != null) {
                // The badge is applied from the notification before it is posted.
                ShortcutBadger.applyNotification(this, notification, badgeCount);

                // The single showNotice extra drives both the float flag here and, inside
                // getNotification, whether the notification is silent.
                showNoFloatNotification(notification, enableLight);

                int noticeId = FCMNoticeUtil.showNotice(this, notification);

                // noticeId is -1 only when no NotificationManager was available, in which case
                // nothing was posted to cancel.
                if (badgeCount == 0 && noticeId != -1) {
                    FCMNoticeUtil.clearNoticeById(this, noticeId);
                }
            }
        }
    }

    // Sets MIUI's hidden extraNotification.enableFloat flag through reflection
    public static void showNoFloatNotification(Notification notification, boolean enableFloat) {
        // Any missing field or access error lands in the catch, so where these fields don't exist
        // the notification is left unchanged.
        try {
            Object extraNotification = notification.getClass().getDeclaredField("extraNotification").get(notification);
            Field enableFloatField = extraNotification.getClass().getDeclaredField("enableFloat");
            enableFloatField.setAccessible(true);
            enableFloatField.set(extraNotification, enableFloat);
            enableFloatField.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
