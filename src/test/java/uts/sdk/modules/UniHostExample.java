package uts.sdk.modules;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.lorriria.uni.appshare.ModoAppShareModule;
import com.lorriria.uni.appshare.ShareApps;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.util.Map;

import uts.sdk.modules.jpushPush.JPushInitOptionsJSONObject;

/**
 * The uni-app host's part (the command in the README's "uni-app host example"): loads each
 * plug-in module in a page activity, calls its exported methods as a page would, and prints what
 * comes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UniHostExample {

    @Test
    public void run() throws Exception {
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

        appshare(host);
    }

    /**
     * The native module ModoAppShareModule: the page listens to ModoAppShareEvent (traces left
     * out), probes, shares an image to each app (WeChat, QQ, Douyin and Alipay are installed and
     * played by ShareApps, each answering the way the app does), shares with no image and to a
     * missing app, and hands the module links and an activity result.
     */
    private void appshare(UniHost host) throws Exception {
        System.out.println("== appshare");
        ModoAppShareModule share = host.load(ModoAppShareModule.class);
        UniHost.JsCallback events = new UniHost.JsCallback("ModoAppShareEvent", v -> !"trace".equals(((Map<?, ?>) v).get("status")));
        host.instance.addGlobalEventListener("ModoAppShareEvent", events);
        host.call(share, "probeEnvironment", new UniHost.JsCallback("probeEnvironment"));
        for (String app : new String[] {ShareApps.WECHAT, ShareApps.QQ, ShareApps.DOUYIN, ShareApps.ALIPAY}) {
            ShareApps.install(host.page, app);
        }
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
        UniHost.await(() -> (started[0] = ShareApps.nextStarted(host.page)) != null);
        SendMessageToWX.Req sent = new SendMessageToWX.Req();
        sent.fromBundle(started[0].getExtras());
        SendMessageToWX.Resp answer = new SendMessageToWX.Resp();
        answer.transaction = sent.transaction;
        ShareApps.answerWeChat(host.page, answer);

        System.out.println("shareImage to QQ; QQ answers complete:");
        shareImage(host, share, "{\"platform\":\"qq\",\"tencentAppId\":\"1101\",\"contentType\":\"2\",\"imageUrl\":\"" + image + "\"}");
        ShadowActivity.IntentForResult[] qq = new ShadowActivity.IntentForResult[1];
        UniHost.await(() -> (qq[0] = ShareApps.nextStartedForResult(host.page)) != null);
        ShareApps.answerQQ(host.page, qq[0], "complete");

        System.out.println("shareImage to Douyin; Douyin answers success:");
        shareImage(host, share, "{\"platform\":\"douyin\",\"douyinClientKey\":\"awexample\",\"contentType\":\"2\",\"imageUrl\":\"" + image + "\"}");
        ShadowActivity.IntentForResult[] douyin = new ShadowActivity.IntentForResult[1];
        UniHost.await(() -> (douyin[0] = ShareApps.nextStartedForResult(host.page)) != null);
        ShareApps.answerDouyin(host.page, douyin[0].intent, 0, 0);

        System.out.println("shareImage to Alipay; Alipay answers cancel:");
        shareImage(host, share, "{\"platform\":\"alipay\",\"alipayAppId\":\"2021000\",\"contentType\":\"2\",\"imageUrl\":\"" + image + "\"}");
        UniHost.await(() -> (started[0] = ShareApps.nextStarted(host.page)) != null);
        ShareApps.answerAlipay(host.page, started[0], -2);

        System.out.println("shareImage to WeChat with no image:");
        shareImage(host, share, "{\"platform\":\"wx\",\"contentType\":\"2\",\"imageUrl\":\"\"}");
        System.out.println("shareImage to WeChat, a file path, which is no URL the image loader reads:");
        shareImage(host, share, "{\"platform\":\"wx\",\"contentType\":\"2\",\"imageUrl\":\"/sdcard/poster.png\"}");
        System.out.println("shareImage to Douyin, not installed:");
        shadowOf(host.page.getPackageManager()).removePackage(ShareApps.DOUYIN);
        shareImage(host, share, "{\"platform\":\"douyin\",\"douyinClientKey\":\"awexample\",\"contentType\":\"2\",\"imageUrl\":\"" + image + "\"}");

        UniHost.print("handleOpenURL(\"https://example.com/s\")", host.call(share, "handleOpenURL", "https://example.com/s"));
        UniHost.print("handleOpenUniversalLink({url: \"\"})", host.call(share, "handleOpenUniversalLink", JSON.parseObject("{\"url\":\"\"}")));
        host.call(share, "handleActivityResult", JSON.parseObject("{\"requestCode\":10103,\"resultCode\":-1}"),
                new UniHost.JsCallback("handleActivityResult"));
        ShadowLooper.idleMainLooper();
        server.stop(0);
    }

    /** Calls shareImage as a page does and runs the main looper a while for what follows. */
    private static void shareImage(UniHost host, ModoAppShareModule share, String options) throws Exception {
        host.call(share, "shareImage", JSON.parseObject(options));
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
