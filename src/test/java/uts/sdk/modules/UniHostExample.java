package uts.sdk.modules;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import uts.sdk.modules.jpushPush.JPushInitOptionsJSONObject;

/**
 * The uni-app host's part (the command in the README's "uni-app host example"): loads each
 * plug-in module in a page activity, calls its exported methods as a page would, and prints what
 * comes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UniHostExample {

    @Test
    public void run() {
        UniHost host = new UniHost();

        System.out.println("== moacDeviceProduct");
        UniHost.print("getProductNameSyncByJs()", uts.sdk.modules.moacDeviceProduct.IndexKt.getProductNameSyncByJs());

        System.out.println("== jpushPush");
        UniHost.print("onJPushEventRawByJs(listener)", uts.sdk.modules.jpushPush.IndexKt.onJPushEventRawByJs(new UniHost.Callback("listener")));
        JPushInitOptionsJSONObject options = new JPushInitOptionsJSONObject();
        options.setChannel("example");
        options.setPrivacyAgreed(true);
        uts.sdk.modules.jpushPush.IndexKt.initJPushByJs(options, new UniHost.Callback("initJPush"));
        uts.sdk.modules.jpushPush.IndexKt.flushEarlyJPushEventsByJs();
        UniHost.print("getRegistrationIdByJs()", uts.sdk.modules.jpushPush.IndexKt.getRegistrationIdByJs());
        UniHost.print("setAliasByJs(\"vip\")", uts.sdk.modules.jpushPush.IndexKt.setAliasByJs("vip"));
        ShadowLooper.idleMainLooper();
        UniHost.print("setAliasByJs(\" \")", uts.sdk.modules.jpushPush.IndexKt.setAliasByJs(" "));
        UniHost.print("deleteAliasByJs()", uts.sdk.modules.jpushPush.IndexKt.deleteAliasByJs());
        ShadowLooper.idleMainLooper();
        System.out.println("a notification is pushed:");
        host.page.sendBroadcast(new Intent("cn.jpush.android.intent.RECEIVER_MESSAGE").setPackage(host.page.getPackageName())
                .putExtra("action", "cn.jpush.android.intent.NOTIFICATION_RECEIVED").putExtra("title", "Sale").putExtra("content", "Today"));
        ShadowLooper.idleMainLooper();
        uts.sdk.modules.jpushPush.IndexKt.stopJPushByJs();
        uts.sdk.modules.jpushPush.IndexKt.resumeJPushByJs();
    }
}
