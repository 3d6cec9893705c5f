/*
 * Drives the host's plug-ins one after another in a single test, printing each answer as a page
 * would see it rather than asserting on it. One UniHost supplies the page activity that every
 * section shares. The JPush, one-click login and photo selector plug-ins are called through their
 * top-level IndexKt functions, while the app share module is loaded as a native UniModule and
 * driven through UniHost.call. Device state is set up before each section: a ready SIM and
 * operator, media through DeviceMedia, installed share apps and a local HTTP server for the image.
 * Steps depend on their order, since later ones reuse permissions, listeners and the page left by
 * earlier ones.
 */
package uts.sdk.modules;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mobile.auth.gatewayauth.LoginAuthActivity;

import io.dcloud.uts.UTSJSONObject;

import io.dcloud.uts.UTSAndroid;
import io.dcloud.uts.UTSArray;

import com.alibaba.fastjson.JSON;
import com.lorriria.uni.appshare.ModoAppShareModule;
import com.lorriria.uni.appshare.ShareApps;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Arrays;

import java.net.InetSocketAddress;
import java.util.Map;

import uts.sdk.modules.jpushPush.JPushInitOptionsJSONObject;
import uts.sdk.modules.oneclickLogin.OneClickLoginRequest;
import uts.sdk.modules.oneclickLogin.OneClickLoginRequestJSONObject;
import uts.sdk.modules.photoSelector.DeviceMedia;
import uts.sdk.modules.photoSelector.PhotoSelectorOptionsJSONObject;
import uts.sdk.modules.photoSelector.PickerScreen;

/**
 * The uni-app host's part (the command in the README's "uni-app host example"): loads each
 * plug-in module in a page activity, calls its exported methods as a page would, and prints what
 * comes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UniHostExample {

    /**
     * Asserts nothing itself: it fails when a call throws or a wait times out, and the printed
     * lines are what it produces.
     */
    @Test
    public void run() throws Exception {
        // Building the host also makes its page UTSAndroid's page activity, which the plug-ins
        // below reach without being handed it.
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
        // Idling lets whatever the alias call posted to the main looper run, so its output prints
        // before the next call's.
        ShadowLooper.idleMainLooper();
        // A blank alias, to show the answer for input that is only whitespace.
        UniHost.print("setAliasByJs(\" \")", uts.sdk.modules.jpushPush.IndexKt.setAliasByJs(" "));
        UniHost.print("deleteAliasByJs()", uts.sdk.modules.jpushPush.IndexKt.deleteAliasByJs());
        ShadowLooper.idleMainLooper();
        System.out.println("a notification is pushed:");
        // The broadcast is limited to this app's package and carries a notification-received
        // action with a title and content as extras; the idle after it delivers it.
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
        // The number the listener registration answers is kept so the same listener can be removed
        // at the end of this section.
        Number oneClick = (Number) UniHost.print("onOneClickLoginRawByJs(listener)",
                uts.sdk.modules.oneclickLogin.IndexKt.onOneClickLoginRawByJs(new UniHost.Callback("listener")));
        UTSJSONObject data = new UTSJSONObject();
        data.set("privacyState", true);
        // The unified start with privacy accepted starts the auth activity from the page;
        // Robolectric only records that start, so the next line builds the activity from the
        // recorded Intent.
        uts.sdk.modules.oneclickLogin.IndexKt.startOneClickLoginUnifiedByJs(request("demo-secret", "full", data), new UniHost.Callback("unified"));
        ShadowLooper.idleMainLooper();
        Activity auth = Robolectric.buildActivity(LoginAuthActivity.class, shadowOf(host.page).getNextStartedActivity()).setup().get();
        System.out.println("the auth page shows; its login button is tapped:");
        // tap searches the auth page's view tree depth first for a TextView with exactly this
        // label.
        tap(auth.getWindow().getDecorView(), "一键登录");
        ShadowLooper.idleMainLooper();
        // This start uses the dialog presentation and no data dict; its recorded Intent is again
        // built into a fresh auth activity.
        uts.sdk.modules.oneclickLogin.IndexKt.startOneClickLoginByJs(new OneClickLoginRequest("demo-secret", "dialog", null));
        ShadowLooper.idleMainLooper();
        auth = Robolectric.buildActivity(LoginAuthActivity.class, shadowOf(host.page).getNextStartedActivity()).setup().get();
        System.out.println("the dialog auth page shows; its close button is tapped:");
        // The close button is found by the drawable it shows, since it is looked up by image
        // rather than by text.
        UniHost.image(auth.getWindow().getDecorView(), com.evrivel.R.drawable.login_close).performClick();
        ShadowLooper.idleMainLooper();
        // isFinishing tells whether tapping close finished the auth activity.
        System.out.println("the page is closed: " + auth.isFinishing());
        uts.sdk.modules.oneclickLogin.IndexKt.quitOneClickLoginByJs();
        System.out.println("startOneClickLoginByJs with an empty secret:");
        // An empty secret shows the error path; no auth activity is built for it.
        uts.sdk.modules.oneclickLogin.IndexKt.startOneClickLoginByJs(new OneClickLoginRequest("", "full", null));
        // Removes the listener by the number kept from its registration above.
        uts.sdk.modules.oneclickLogin.IndexKt.removeOneClickLoginListenerByJs(oneClick);

        System.out.println("== photoSelector");
        // The media the picker lists are put in place first: two images and one video.
        DeviceMedia.install();
        DeviceMedia.putImage(host.page, "beach.jpg", 640, 480);
        DeviceMedia.putImage(host.page, "dunes.jpg", 300, 400);
        DeviceMedia.putVideo(host.page, "clip.mp4", 320, 240, 2500);
        System.out.println("pickMediaByJs({mediaType: [image, video], sourceType: [album, camera]}), the user denies:");
        pickMedia(photoOptions("image", "video").withSourceType("album", "camera"));
        // The first pick asks for permissions; answering -1 (PackageManager.PERMISSION_DENIED) for
        // each of three results is the user denying them.
        ShadowActivity.PermissionsRequest asked = shadowOf(host.page).getLastRequestedPermission();
        UTSAndroid.INSTANCE.dispatchRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {-1, -1, -1});
        // The two media permissions are then granted for the picks that follow.
        shadowOf(host.page.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        System.out.println("pickMediaByJs({count: 2}), the user ticks both photos:");
        PhotoOptions two = photoOptions("image");
        two.setCount(2);
        pickMedia(two);
        // Each pick is answered by driving a PickerScreen on the page and returning to the page,
        // where the success or fail callback prints.
        new PickerScreen(host.page, 2).tick(0).tick(1).complete().returnToPage();
        System.out.println("pickMediaByJs({cropType: fixedRatio, width: 1, height: 1, compressRatio: 0.8}), the user ticks the beach:");
        PhotoOptions crop = photoOptions("image");
        crop.setCropType("fixedRatio");
        crop.setWidth(1);
        crop.setHeight(1);
        crop.setCompressRatio(0.8);
        pickMedia(crop);
        new PickerScreen(host.page, 2).tick(1).complete().returnToPage();
        // A further PickerScreen follows the crop pick and is returned from without ticking
        // anything.
        new PickerScreen(host.page, 0).returnToPage();
        System.out.println("pickMediaByJs({mediaType: [video]}), the user ticks the clip:");
        pickMedia(photoOptions("video"));
        new PickerScreen(host.page, 1).tick(0).complete().returnToPage();
        System.out.println("pickMediaByJs({}), the user goes back:");
        pickMedia(photoOptions("image"));
        // back leaves the picker without choosing, the case the heading names.
        new PickerScreen(host.page, 2).back().returnToPage();

        // App share runs last, on the same host and page as the sections above.
        appshare(host);
    }

    private static OneClickLoginRequestJSONObject request(String secret, String presentation, UTSJSONObject data) {
        OneClickLoginRequestJSONObject req = new OneClickLoginRequestJSONObject();
        req.setAuthSDKInfo(secret);
        req.setPresentation(presentation);
        req.setDataDict(data);
        return req;
    }

    /**
     * Clicks the first matching TextView in depth-first order; a match whose click answers false
     * lets the search go on to later views, and false overall means nothing took the click.
     */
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

    /** A page's pickMedia options with callbacks that print. */
    static class PhotoOptions extends PhotoSelectorOptionsJSONObject {
        /**
         * Replaces any sourceType with a new array holding the given values and answers itself so
         * it chains off photoOptions.
         */
        PhotoOptions withSourceType(String... sourceType) {
            setSourceType(new UTSArray<>());
            getSourceType().addAll(Arrays.asList(sourceType));
            return this;
        }
    }

    /**
     * Every option set gets fresh printing success and fail callbacks, so each pick's outcome
     * prints under those names.
     */
    private static PhotoOptions photoOptions(String... mediaType) {
        PhotoOptions options = new PhotoOptions();
        options.setMediaType(new UTSArray<>());
        options.getMediaType().addAll(Arrays.asList(mediaType));
        options.setSuccess(new UniHost.Callback("success"));
        options.setFail(new UniHost.Callback("fail"));
        return options;
    }

    private static void pickMedia(PhotoSelectorOptionsJSONObject options) {
        DeviceMedia.aWhileLater();
        uts.sdk.modules.photoSelector.IndexKt.pickMediaByJs(options);
    }

    /**
     * The native module ModoAppShareModule: the page listens to ModoAppShareEvent (traces left
     * out), probes, shares an image to each app (WeChat, QQ, Douyin and Alipay are installed and
     * played by ShareApps, each answering the way the app does), shares with no image and to a
     * missing app, and hands the module links and an activity result.
     */
    private void appshare(UniHost host) throws Exception {
        System.out.println("== appshare");
        // Loading sets the module's mUniSDKInstance to the host's page instance and adds it to the
        // modules the page passes activity results to.
        ModoAppShareModule share = host.load(ModoAppShareModule.class);
        // Every event is kept in values; only those whose status is not trace are printed.
        UniHost.JsCallback events = new UniHost.JsCallback("ModoAppShareEvent", v -> !"trace".equals(((Map<?, ?>) v).get("status")));
        host.instance.addGlobalEventListener("ModoAppShareEvent", events);
        // probeEnvironment runs before any share app is installed below.
        host.call(share, "probeEnvironment", new UniHost.JsCallback("probeEnvironment"));
        for (String app : new String[] {ShareApps.WECHAT, ShareApps.QQ, ShareApps.DOUYIN, ShareApps.ALIPAY}) {
            ShareApps.install(host.page, app);
        }
        // Port 0 lets the system choose a free port, read back below to build the image URL; the
        // handler answers each request for the path with the same 400×300 PNG.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] png = ShareApps.png(400, 300);
        server.createContext("/poster.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        String image = "http://127.0.0.1:" + server.getAddress().getPort() + "/poster.png";

        System.out.println("shareImage to WeChat, an image served here; WeChat answers success:");
        shareImage(host, share, "{\"platform\":\"wx\",\"contentType\":\"2\",\"imageUrl\":\"" + image + "\"}");
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda hand the found Intent out; await polls for up to
        // 10 s because the SDK's start may come after shareImage's idling ends. The array is
        // reused for Alipay below.
        UniHost.await(() -> (started[0] = ShareApps.nextStarted(host.page)) != null);
        SendMessageToWX.Req sent = new SendMessageToWX.Req();
        // The answer takes the transaction of the request the WeChat SDK started, decoded from
        // that Intent's extras.
        sent.fromBundle(started[0].getExtras());
        SendMessageToWX.Resp answer = new SendMessageToWX.Resp();
        answer.transaction = sent.transaction;
        ShareApps.answerWeChat(host.page, answer);

        System.out.println("shareImage to QQ; QQ answers complete:");
        shareImage(host, share, "{\"platform\":\"qq\",\"tencentAppId\":\"1101\",\"contentType\":\"2\",\"imageUrl\":\"" + image + "\"}");
        ShadowActivity.IntentForResult[] qq = new ShadowActivity.IntentForResult[1];
        // QQ is started for a result on the page, so it is taken from the page's for-result
        // starts, not from the application's started activities.
        UniHost.await(() -> (qq[0] = ShareApps.nextStartedForResult(host.page)) != null);
        ShareApps.answerQQ(host.page, qq[0], "complete");

        System.out.println("shareImage to Douyin; Douyin answers success:");
        shareImage(host, share, "{\"platform\":\"douyin\",\"douyinClientKey\":\"awexample\",\"contentType\":\"2\",\"imageUrl\":\"" + image + "\"}");
        ShadowActivity.IntentForResult[] douyin = new ShadowActivity.IntentForResult[1];
        UniHost.await(() -> (douyin[0] = ShareApps.nextStartedForResult(host.page)) != null);
        // Douyin's request is also a for-result start; the answer starts the caller entry that
        // request names, with error and sub-error codes of 0.
        ShareApps.answerDouyin(host.page, douyin[0].intent, 0, 0);

        System.out.println("shareImage to Alipay; Alipay answers cancel:");
        shareImage(host, share, "{\"platform\":\"alipay\",\"alipayAppId\":\"2021000\",\"contentType\":\"2\",\"imageUrl\":\"" + image + "\"}");
        UniHost.await(() -> (started[0] = ShareApps.nextStarted(host.page)) != null);
        // Alipay's request is a plain start again; -2 is the errCode of the cancel answer this
        // step prints.
        ShareApps.answerAlipay(host.page, started[0], -2);

        System.out.println("shareImage to WeChat with no image:");
        // These three shares are not answered by any app; only what the module reports is printed.
        shareImage(host, share, "{\"platform\":\"wx\",\"contentType\":\"2\",\"imageUrl\":\"\"}");
        System.out.println("shareImage to WeChat, a file path, which is no URL the image loader reads:");
        shareImage(host, share, "{\"platform\":\"wx\",\"contentType\":\"2\",\"imageUrl\":\"/sdcard/poster.png\"}");
        System.out.println("shareImage to Douyin, not installed:");
        // Removing Douyin from PackageManager makes the next share find it not installed.
        shadowOf(host.page.getPackageManager()).removePackage(ShareApps.DOUYIN);
        shareImage(host, share, "{\"platform\":\"douyin\",\"douyinClientKey\":\"awexample\",\"contentType\":\"2\",\"imageUrl\":\"" + image + "\"}");

        UniHost.print("handleOpenURL(\"https://example.com/s\")", host.call(share, "handleOpenURL", "https://example.com/s"));
        UniHost.print("handleOpenUniversalLink({url: \"\"})", host.call(share, "handleOpenUniversalLink", JSON.parseObject("{\"url\":\"\"}")));
        // The request and result codes are passed as a page would, with -1 being
        // Activity.RESULT_OK, and a callback takes the module's answer.
        host.call(share, "handleActivityResult", JSON.parseObject("{\"requestCode\":10103,\"resultCode\":-1}"),
                new UniHost.JsCallback("handleActivityResult"));
        ShadowLooper.idleMainLooper();
        // Stopping with no delay ends the server before the test returns.
        server.stop(0);
    }

    /** Calls shareImage as a page does and runs the main looper a while for what follows. */
    private static void shareImage(UniHost host, ModoAppShareModule share, String options) throws Exception {
        // Ten idles 20 ms apart give the module about 200 ms to post its work back to the main
        // thread before the caller goes on.
        host.call(share, "shareImage", JSON.parseObject(options));
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
