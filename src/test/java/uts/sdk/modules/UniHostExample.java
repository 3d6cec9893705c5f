package uts.sdk.modules;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mobile.auth.gatewayauth.LoginAuthActivity;

import io.dcloud.uts.UTSJSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;

import uts.sdk.modules.jpushPush.JPushInitOptionsJSONObject;
import uts.sdk.modules.oneclickLogin.OneClickLoginRequest;
import uts.sdk.modules.oneclickLogin.OneClickLoginRequestJSONObject;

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

        System.out.println("== oneclickLogin (a SIM of China Unicom is ready)");
        ShadowTelephonyManager sim = shadowOf(host.page.getApplication().getSystemService(TelephonyManager.class));
        sim.setSimState(0, TelephonyManager.SIM_STATE_READY);
        sim.setSimState(TelephonyManager.SIM_STATE_READY);
        sim.setSimOperator("46001");
        UniHost.print("getCurrentCarrierNameByJs()", uts.sdk.modules.oneclickLogin.IndexKt.getCurrentCarrierNameByJs());
        Number oneClick = (Number) UniHost.print("onOneClickLoginRawByJs(listener)",
                uts.sdk.modules.oneclickLogin.IndexKt.onOneClickLoginRawByJs(new UniHost.Callback("listener")));
        UTSJSONObject data = new UTSJSONObject();
        data.set("privacyState", true);
        uts.sdk.modules.oneclickLogin.IndexKt.startOneClickLoginUnifiedByJs(request("demo-secret", "full", data), new UniHost.Callback("unified"));
        ShadowLooper.idleMainLooper();
        Activity auth = Robolectric.buildActivity(LoginAuthActivity.class, shadowOf(host.page).getNextStartedActivity()).setup().get();
        System.out.println("the auth page shows; its login button is tapped:");
        tap(auth.getWindow().getDecorView(), "一键登录");
        ShadowLooper.idleMainLooper();
        uts.sdk.modules.oneclickLogin.IndexKt.startOneClickLoginByJs(new OneClickLoginRequest("demo-secret", "dialog", null));
        ShadowLooper.idleMainLooper();
        Robolectric.buildActivity(LoginAuthActivity.class, shadowOf(host.page).getNextStartedActivity()).setup();
        System.out.println("the dialog auth page shows; the page closes it:");
        uts.sdk.modules.oneclickLogin.IndexKt.closeAuthLoginPageByJs();
        uts.sdk.modules.oneclickLogin.IndexKt.quitOneClickLoginByJs();
        System.out.println("startOneClickLoginByJs with an empty secret:");
        uts.sdk.modules.oneclickLogin.IndexKt.startOneClickLoginByJs(new OneClickLoginRequest("", "full", null));
        uts.sdk.modules.oneclickLogin.IndexKt.removeOneClickLoginListenerByJs(oneClick);
    }

    private static OneClickLoginRequestJSONObject request(String secret, String presentation, UTSJSONObject data) {
        OneClickLoginRequestJSONObject req = new OneClickLoginRequestJSONObject();
        req.setAuthSDKInfo(secret);
        req.setPresentation(presentation);
        req.setDataDict(data);
        return req;
    }

    private static boolean tap(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
