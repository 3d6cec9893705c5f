/*
 * Feeds push messages into the app's messaging services and broadcast receiver, then checks what
 * the app does with them. The checks cover notifications posted to the shadow NotificationManager,
 * the badge count kept by FCMPushManager, the activities and services started, and the answers
 * that reach JavaScript through send and awaitAnswer. FCM messages built by message carry a title,
 * a fixed body and the message-center page type. JPush messages go out through jpush as a
 * broadcast to this package, with a fixed title and content. The application is fetched before
 * each test, and its shadows supply the started intents and notifications.
 */
package com.evrivel.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import com.evrivel.AppTestBase;
import com.evrivel.MainActivity;
import com.evrivel.push.firebase.FCMBadgeMIUIService;
import com.evrivel.push.firebase.FCMMessagingService;
import com.evrivel.push.firebase.FCMPushManager;
import com.evrivel.push.jg.MyHWPushService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import cn.jpush.android.service.JPushMessageReceiver;

/** Push messages from FCM and JPush as the running app shows them and hands them to JavaScript. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestBase {
    private Application app;

    @Before
    public void app() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The shadow of the application's NotificationManager; tests read the posted notifications
     * through it and set the importance that the app sees.
     */
    private ShadowNotificationManager notices() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private RemoteMessage message(String title) {
        return new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("title", title)
                .addData("body", "Hello").addData(FCMMessagingService.TO_PAGE_TYPE, FCMMessagingService.TYPE_MSG_CENTER).build();
    }

    @Test
    public void fcmMessageIsCountedShownAndItsTapOpensItsPage() throws Exception {
        // The badge count lives in the shared FCMPushManager instance, so it is reset to 0 before
        // the two messages that must raise it to 2.
        FCMPushManager.getIntance().setBadgeCount(0);
        FCMMessagingService service = Robolectric.buildService(FCMMessagingService.class).create().get();
        service.onMessageReceived(message("News"));
        service.onMessageReceived(message("Sale"));
        assertEquals(2, FCMPushManager.getIntance().getBadgeCount());
        Notification shown = notices().getAllNotifications().get(0);
        Notification second = notices().getAllNotifications().get(1);
        assertEquals("News", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Sale", shadowOf(second.contentIntent).getSavedIntent().getStringExtra("title"));

        // The first notification's tap intent starts a new MainActivity in place of the current
        // one. After rnLoadSuccess, its payload must reach JavaScript as pushNotification, with
        // the page type given as userMsgCenter.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class, tap).setup();
        String answer = send("{\"event\":\"rnLoadSuccess\"}");
        assertTrue(answer, answer.contains("\"event\":\"pushNotification\"") && answer.contains("\"toPageType\":\"userMsgCenter\""));

        // Sending both delete intents and running the main looper must bring the count from 2 back
        // to 0.
        shown.deleteIntent.send();
        second.deleteIntent.send();
        ShadowLooper.idleMainLooper();
        assertEquals(0, FCMPushManager.getIntance().getBadgeCount());
    }

    @Test
    public void onXiaomiTheBadgeServiceShowsTheMessage() {
        // With this manufacturer value, the messaging service posts no notification itself and
        // starts FCMBadgeMIUIService instead; handling that started intent is what posts the
        // notification with the message title.
        ShadowBuild.setManufacturer("Xiaomi");
        Robolectric.buildService(FCMMessagingService.class).create().get().onMessageReceived(message("Badge"));
        assertTrue(notices().getAllNotifications().isEmpty());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FCMBadgeMIUIService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(FCMBadgeMIUIService.class, started).handleIntent();
        assertEquals("Badge", notices().getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void newTokenIsUploadedToJavaScript() throws Exception {
        // A new FCM token must reach JavaScript as the pushId of an uploadPushId answer.
        Robolectric.buildService(FCMMessagingService.class).create().get().onNewToken("token-1");
        String answer = awaitAnswer("uploadPushId");
        assertTrue(answer, answer.contains("\"pushId\":\"token-1\""));
    }

    /**
     * setPackage limits the broadcast to this app. The action extra chooses arrival or opening,
     * and idling the main looper delivers the broadcast before the test looks for answers.
     */
    private void jpush(String kind, String extras) {
        app.sendBroadcast(new Intent("cn.jpush.android.intent.RECEIVER_MESSAGE").setPackage(app.getPackageName())
                .putExtra("action", kind).putExtra("title", "Sale").putExtra("content", "Today").putExtra("extras", extras));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void jpushArrivalAndOpenReachJavaScriptAndOpenTheApp() throws Exception {
        jpush(JPushMessageReceiver.ACTION_ARRIVED, null);
        String arrived = awaitAnswer("pushNotification");
        assertTrue(arrived, arrived.contains("\"title\":\"Sale\"") && arrived.contains("\"body\":\"Today\""));

        // The extras hold a number, a string and an array. The deeplink answer gives id as the
        // string 5, and the started MainActivity's DEEP_LINK_DATA holds tags as a JSON-escaped
        // string, so these values are turned into strings.
        jpush(JPushMessageReceiver.ACTION_OPENED, "{\"id\":5,\"url\":\"shop\",\"tags\":[\"a\"]}");
        String opened = awaitAnswer("deeplink");
        assertTrue(opened, opened.contains("\"id\":\"5\"") && opened.contains("\"url\":\"shop\""));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("DEEP_LINK_DATA"), started.getStringExtra("DEEP_LINK_DATA").contains("\"tags\":\"[\\\"a\\\"]\""));
        // Extras that are not JSON still open MainActivity, with DEEP_LINK_DATA as an empty JSON
        // object.
        jpush(JPushMessageReceiver.ACTION_OPENED, "not json");
        assertEquals("{}", shadowOf(app).getNextStartedActivity().getStringExtra("DEEP_LINK_DATA"));
    }

    @Test
    public void aHuaweiChannelMessageReachesJavaScriptAsAJPushNotification() throws Exception {
        // After fcmInit, the channel message's JSON reaches JavaScript as a pushNotification, with
        // content carried as body.
        send("{\"event\":\"fcmInit\"}");
        Robolectric.buildService(MyHWPushService.class).create().get()
                .onMessageReceived(new com.huawei.hms.push.RemoteMessage("{\"title\":\"Hi\",\"content\":\"There\"}"));
        String arrived = awaitAnswer("pushNotification");
        assertTrue(arrived, arrived.contains("\"title\":\"Hi\"") && arrived.contains("\"body\":\"There\""));
    }

    @Test
    public void pushAuthIsReportedAndItsSettingsOpened() throws Exception {
        // The importance set on the shadow NotificationManager decides pushState: default
        // importance gives 1 and none gives 0.
        notices().setImportance(NotificationManager.IMPORTANCE_DEFAULT);
        String auth = send("{\"event\":\"requestPushAuth\"}");
        assertTrue(auth, auth.contains("\"pushState\":\"1\""));
        notices().setImportance(NotificationManager.IMPORTANCE_NONE);
        assertTrue(send("{\"event\":\"requestPushAuth\"}").contains("\"pushState\":\"0\""));

        // toPushAuth must start exactly one activity, the app notification settings; the null
        // check shows that no second start was queued.
        assertTrue(send("{\"event\":\"toPushAuth\"}").contains("\"status\":\"success\""));
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
