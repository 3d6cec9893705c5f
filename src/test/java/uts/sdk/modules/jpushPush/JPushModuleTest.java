package uts.sdk.modules.jpushPush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import uts.sdk.modules.UniHost;

/** The jpushPush module as a page calls it through the uni host. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JPushModuleTest {
    private UniHost host;

    @Before
    public void openPage() {
        host = new UniHost();
        // A new page: its JavaScript has not connected yet.
        IndexKt.set__jsReady(false);
    }

    private JPushInitOptionsJSONObject options(boolean privacyAgreed) {
        JPushInitOptionsJSONObject options = new JPushInitOptionsJSONObject();
        options.setPrivacyAgreed(privacyAgreed);
        return options;
    }

    private void push(String kind) {
        host.page.sendBroadcast(new Intent("cn.jpush.android.intent.RECEIVER_MESSAGE").setPackage(host.page.getPackageName())
                .putExtra("action", kind).putExtra("title", "Sale").putExtra("content", "Today"));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void initEventsWaitForTheFlushAndNeedThePrivacyAgreement() {
        UniHost.Callback refused = new UniHost.Callback("initJPush");
        IndexKt.initJPushByJs(options(false), refused);
        assertEquals("", refused.all());
        IndexKt.flushEarlyJPushEventsByJs();
        assertTrue(refused.all(), refused.all().contains("\"errCode\":\"9050002\""));

        UniHost.Callback started = new UniHost.Callback("initJPush");
        IndexKt.initJPushByJs(options(true), started);
        assertTrue(started.all(), started.all().contains("\"registrationId\":\"" + IndexKt.getRegistrationIdByJs() + "\""));
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(host.page).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("invalid_json", IndexKt.getParseJPushEvent().invoke("[1]").getErrCode());
    }

    @Test
    public void aliasIsSetAndDeletedAndABlankOneIsRefused() {
        IndexKt.flushEarlyJPushEventsByJs();
        IndexKt.initJPushByJs(options(true), null);
        UniHost.Callback listener = new UniHost.Callback("listener");
        Number id = IndexKt.onJPushEventRawByJs(listener);
        int sequence = IndexKt.setAliasByJs(" vip ").intValue();
        assertTrue(listener.all(), listener.all().contains("\\\"alias\\\":\\\"vip\\\",\\\"sequence\\\":" + sequence));
        assertEquals(-1, IndexKt.setAliasByJs("  ").intValue());
        assertTrue(listener.all(), listener.all().contains("setAlias:fail alias is empty"));
        assertEquals(sequence + 1, IndexKt.deleteAliasByJs().intValue());
        assertTrue(listener.all(), listener.all().contains("{\\\"sequence\\\":" + (sequence + 1) + "}"));

        IndexKt.removeJPushListenerByJs(id);
        int before = listener.calls.size();
        IndexKt.setAliasByJs("gold");
        assertEquals(before, listener.calls.size());
    }

    @Test
    public void pushedMessagesReachTheListenersUnlessPushIsStopped() {
        IndexKt.flushEarlyJPushEventsByJs();
        IndexKt.initJPushByJs(options(true), null);
        UniHost.Callback listener = new UniHost.Callback("listener");
        IndexKt.onJPushEventRawByJs(listener);
        IndexKt.stopJPushByJs();
        push("cn.jpush.android.intent.NOTIFICATION_RECEIVED");
        assertFalse(listener.all(), listener.all().contains("notification"));

        IndexKt.resumeJPushByJs();
        push("cn.jpush.android.intent.NOTIFICATION_RECEIVED");
        push("cn.jpush.android.intent.MESSAGE_RECEIVED");
        assertTrue(listener.all(), listener.all().contains("{\\\"type\\\":\\\"notification\\\",\\\"ok\\\":true,\\\"data\\\":{\\\"title\\\":\\\"Sale\\\""));
        assertTrue(listener.all(), listener.all().contains("{\\\"type\\\":\\\"message\\\",\\\"ok\\\":true,\\\"data\\\":{\\\"message\\\":\\\"Today\\\""));
    }
}
