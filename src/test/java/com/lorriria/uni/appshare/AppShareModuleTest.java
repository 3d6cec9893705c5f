/*
 * Loads ModoAppShareModule into a UniHost page and calls it the way page script does, while
 * ShareApps installs the target apps, reports the intents the module starts and sends back the
 * answers those apps give. Each test opens a fresh host and adds a listener for the global
 * ModoAppShareEvent. outcomes filters the listener's values down to those whose status is not
 * trace. shareImage and outcomeAfter work together through the outcome count taken just before a
 * call, so each outcome is matched to the share that caused it even when earlier outcomes are
 * already listed. Images come from one local HTTP server shared by the whole class, each at its
 * own path, and the multi-process flag is reset after every test.
 */
package com.lorriria.uni.appshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alipay.share.sdk.openapi.APAPIFactory;
import com.bytedance.sdk.open.aweme.base.ImageObject;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;

import io.dcloud.ProcessMediator;
import io.dcloud.common.DHInterface.FeatureMessageDispatcher;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import uts.sdk.modules.UniHost;
import uts.sdk.modules.photoSelector.DeviceMedia;

/**
 * ModoAppShareModule loaded in a uni page and called as a page calls it; the other apps are played
 * by ShareApps. A share's outcome reaches the page as the global event ModoAppShareEvent. Images
 * are decoded and encoded for real (Robolectric's native graphics).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppShareModuleTest {
    private UniHost host;
    private ModoAppShareModule module;
    /** The page's ModoAppShareEvent listener; outcomes are the events that are not traces. */
    private UniHost.JsCallback events;
    /**
     * Started once for the class on a free port; serve adds a new context for each image, so a
     * path is never reused.
     */
    private static HttpServer server;
    /**
     * Numbers the served paths; it is static so paths stay distinct across all tests that share
     * the server.
     */
    private static int served;

    @Before
    public void openPage() throws Exception {
        host = new UniHost();
        module = host.load(ModoAppShareModule.class);
        // The listener's received values gather in events.values, which outcomes reads; the lambda
        // passed as the second argument answers false.
        events = new UniHost.JsCallback("ModoAppShareEvent", v -> false);
        host.instance.addGlobalEventListener("ModoAppShareEvent", events);
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @After
    public void singleProcess() {
        // Resets the static flag that aWeChatLoginAnswerGoesToTheUniRuntime sets to true, so the
        // following tests run single-process.
        ProcessMediator.isMultiProcess = false;
    }

    private List<Map<String, Object>> outcomes() {
        List<Map<String, Object>> out = new ArrayList<>();
        // The list is locked while it is copied, because the test thread reads it while events may
        // still be arriving during a share.
        synchronized (events.values) {
            for (Object value : events.values) {
                @SuppressWarnings("unchecked")
                Map<String, Object> event = (Map<String, Object>) value;
                // Trace events are skipped; anything with another status, such as success, fail or
                // cancel, counts as an outcome.
                if (!"trace".equals(event.get("status"))) {
                    out.add(event);
                }
            }
        }
        return out;
    }

    /** Shares as a page does, and answers how many outcomes there were before. */
    private int shareImage(String options) {
        // The count is taken before the call: an outcome that arrives before host.call returns
        // would otherwise be counted as earlier, and outcomeAfter would wait for a later one.
        int before = outcomes().size();
        host.call(module, "shareImage", JSON.parseObject(options));
        return before;
    }

    /** The first outcome after the given count, once it has come. */
    private String outcomeAfter(int before) {
        // The result is status, platform, code and message joined by spaces. A missing field
        // prints as null, while an empty message leaves a trailing space, as in success wx 0
        // followed by a space.
        UniHost.await(() -> outcomes().size() > before);
        Map<String, Object> event = outcomes().get(before);
        return event.get("status") + " " + event.get("platform") + " " + event.get("code") + " " + event.get("message");
    }

    private Intent awaitStarted() {
        Intent[] started = new Intent[1];
        // Polls until ShareApps reports a started intent for the page, keeping it in the
        // one-element array because the lambda cannot assign a local variable.
        UniHost.await(() -> (started[0] = ShareApps.nextStarted(host.page)) != null);
        return started[0];
    }

    private ShadowActivity.IntentForResult awaitStartedForResult() {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        UniHost.await(() -> (started[0] = ShareApps.nextStartedForResult(host.page)) != null);
        return started[0];
    }

    /** Serves the image at a new URL of the local server. */
    private String serve(byte[] body) {
        // The third call, for example, serves /share3.png. Connection close turns off keep-alive,
        // and an empty body is sent with length -1, which means no body at all.
        String path = "/share" + (++served) + ".png";
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().set("Connection", "close");
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void weChatGetsTheImageAndItsAnswerReachesThePage() throws Exception {
        ShareApps.install(host.page, ShareApps.WECHAT);
        // The platform is given as " WX ", padded and in upper case, yet the outcome reports wx,
        // so the module trims it and lowercases it.
        int before = shareImage("{\"platform\":\" WX \",\"contentType\":\"2\",\"imageUrl\":\"" + serve(ShareApps.png(300, 200)) + "\"}");

        Intent request = awaitStarted();
        // The request goes to the entry activity as a SendMessageToWX.Req bundle; the session
        // scene and non-empty image bytes show that the served PNG was downloaded and encoded.
        assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", request.getComponent().getClassName());
        SendMessageToWX.Req sent = new SendMessageToWX.Req();
        sent.fromBundle(request.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent.scene);
        assertTrue(((WXImageObject) sent.message.mediaObject).imageData.length > 0);

        SendMessageToWX.Resp answer = new SendMessageToWX.Resp();
        answer.errCode = 0;
        // The answer reuses the request's transaction; errCode 0 gives success with code 0 and an
        // empty message.
        answer.transaction = sent.transaction;
        ShareApps.answerWeChat(host.page, answer);
        assertEquals("success wx 0 ", outcomeAfter(before));
    }

    @Test
    public void withoutWeChatTheShareFailsAsNotInstalled() {
        // Without the app installed, the share fails as not installed, and no activity is started
        // at all.
        int before = shareImage("{\"platform\":\"wx\",\"contentType\":\"2\",\"imageUrl\":\"http://127.0.0.1:9/share.png\"}");
        assertEquals("fail wx wechat_not_install Wechat Not Install", outcomeAfter(before));
        assertEquals(null, ShareApps.nextStarted(host.page));
    }

    @Test
    public void anEmptyImageTakesTheErrorPath() throws Exception {
        ShareApps.install(host.page, ShareApps.WECHAT);
        // An empty imageUrl is rejected as missing, with code 9040001 and a mixed-language
        // message; a served empty body fails later, as an image load failure.
        int before = shareImage("{\"platform\":\"wx\",\"contentType\":\"2\",\"imageUrl\":\"\"}");
        assertEquals("fail wx 9040001 share:fail missing imageUrl｜contentType=2 须填写 imageUrl", outcomeAfter(before));

        before = shareImage("{\"platform\":\"wx\",\"contentType\":\"2\",\"imageUrl\":\"" + serve(new byte[0]) + "\"}");
        assertEquals("fail wx wechat_image_load_fail image load fail", outcomeAfter(before));
    }

    @Test
    public void qqGetsTheImageFromAUrlThroughItsFileProviderAndAnswersByActivityResult() throws Exception {
        ShareApps.install(host.page, ShareApps.QQ);
        String url = serve(ShareApps.png(120, 120));
        // contentType is a number here rather than a string, and the tencentAppId value loses its
        // tencent prefix to become app_id 1101.
        int before = shareImage("{\"platform\":\"qq\",\"tencentAppId\":\"tencent1101\",\"contentType\":2,\"imageUrl\":\"" + url + "\"}");

        // The share is started for result, and the image is passed as a content URI from the qq
        // file provider; reading it through the page's ContentResolver must give bytes.
        ShadowActivity.IntentForResult request = awaitStartedForResult();
        assertEquals(10103, request.requestCode);
        assertEquals(ShareApps.QQ, request.intent.getPackage());
        assertEquals("1101", request.intent.getData().getQueryParameter("app_id"));
        Uri imageUri = request.intent.getParcelableExtra("image_uri");
        assertEquals("cn.modocommunity.android.qq.fileprovider", imageUri.getAuthority());
        try (InputStream in = host.page.getContentResolver().openInputStream(imageUri)) {
            assertTrue(in.readAllBytes().length > 0);
        }

        // Answering complete for the recorded request gives success with code 0.
        ShareApps.answerQQ(host.page, request, "complete");
        assertEquals("success qq 0 ", outcomeAfter(before));
    }

    @Test
    public void douyinGetsTheImageAndAnswersThroughDouYinEntryActivity() throws Exception {
        ShareApps.install(host.page, ShareApps.DOUYIN);
        int before = shareImage("{\"platform\":\"douyin\",\"douyinClientKey\":\"awtest123\",\"contentType\":\"2\","
                + "\"shareTitle\":\"Look\",\"imageUrl\":\"" + serve(ShareApps.png(200, 300)) + "\"}");

        ShadowActivity.IntentForResult request = awaitStartedForResult();
        // The request names the app's own DouYinEntryActivity as the local entry for the answer,
        // and the first image path is a content URI rather than a file path.
        assertEquals(DouYinOpenApiFactory.REQUEST_SHARE, request.requestCode);
        assertEquals(DouYinOpenApiFactory.SHARE_ACTIVITY, request.intent.getComponent().getClassName());
        assertEquals("cn.modocommunity.android.douyinapi.DouYinEntryActivity",
                request.intent.getStringExtra("_aweme_open_sdk_params_caller_local_entry"));
        assertTrue(request.intent.getStringArrayListExtra(ImageObject.KEY_IMAGE_PATHS).get(0).startsWith("content://"));

        // Answering with zero codes gives success with code 0 and an empty message.
        ShareApps.answerDouyin(host.page, request.intent, 0, 0);
        assertEquals("success douyin 0 ", outcomeAfter(before));
    }

    @Test
    public void withoutMediaStoreDouyinGetsTheImageFromItsFileProvider() throws Exception {
        // A MediaStore with no room: it takes no images.
        DeviceMedia.install();
        // With the MediaStore taking no images, the image path comes from the app's fileProvider
        // authority, spelled differently from the qq one, and the image must still be readable
        // through it.
        ShareApps.install(host.page, ShareApps.DOUYIN);
        shareImage("{\"platform\":\"douyin\",\"douyinClientKey\":\"awtest123\",\"contentType\":\"2\",\"imageUrl\":\"" + serve(ShareApps.png(300, 200)) + "\"}");

        ShadowActivity.IntentForResult request = awaitStartedForResult();
        Uri imageUri = Uri.parse(request.intent.getStringArrayListExtra(ImageObject.KEY_IMAGE_PATHS).get(0));
        assertEquals("cn.modocommunity.android.fileProvider", imageUri.getAuthority());
        try (InputStream in = host.page.getContentResolver().openInputStream(imageUri)) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }

    @Test
    public void alipayGetsTheImageAndAnswersThroughShareEntryActivity() throws Exception {
        ShareApps.install(host.page, ShareApps.ALIPAY);
        // alipayAppId is passed on as the KEY_APP_ID extra, and the image is put into the intent
        // as bytes.
        int before = shareImage("{\"platform\":\"alipay\",\"alipayAppId\":\"2021000\",\"contentType\":\"2\",\"imageUrl\":\""
                + serve(ShareApps.png(300, 200)) + "\"}");

        Intent request = awaitStarted();
        assertEquals(APAPIFactory.SHARE_ACTIVITY, request.getComponent().getClassName());
        assertEquals("2021000", request.getStringExtra(APAPIFactory.KEY_APP_ID));
        assertTrue(request.getByteArrayExtra("_alipay_image_imagedata").length > 0);

        // An answer of -2 is reported as cancel, with the message user cancel.
        ShareApps.answerAlipay(host.page, request, -2);
        assertEquals("cancel alipay -2 user cancel", outcomeAfter(before));
    }

    @Test
    public void probeEnvironmentTellsTheConfigAndTheSdks() {
        UniHost.JsCallback callback = new UniHost.JsCallback("probe", v -> false);
        // probeEnvironment answers through the callback; the classes map is copied into a TreeMap
        // so that the comparison does not depend on the map's own key order.
        host.call(module, "probeEnvironment", callback);
        Map<String, Object> result = callback.last();
        assertEquals(true, result.get("ok"));
        assertEquals("cn.modocommunity.android", result.get("packageName"));
        assertEquals("wx0", ((Map<?, ?>) result.get("shareConfig")).get("wechatAppId"));
        assertEquals("{alipay=true, douyin=true, qq=true, wechat=true}", new java.util.TreeMap<>((Map<?, ?>) result.get("classes")).toString());
        assertEquals("cn.modocommunity.android.douyinapi.DouYinEntryActivity", ((Map<?, ?>) result.get("douyin")).get("callerLocalEntry"));
    }

    @Test
    public void openUrlsThatAreNoWeChatAnswerAreNotHandled() {
        // A blank string, an ordinary https URL and an empty universal link all answer false.
        assertEquals(false, host.call(module, "handleOpenURL", " "));
        assertEquals(false, host.call(module, "handleOpenURL", "https://example.com/share?x=1"));
        assertEquals(false, host.call(module, "handleOpenUniversalLink", JSON.parseObject("{\"url\":\"\"}")));
    }

    @Test
    public void handleActivityResultForwardsQQRequestCodesOnly() {
        UniHost.JsCallback callback = new UniHost.JsCallback("result", v -> false);
        // Request code 42 is not forwarded and is echoed back. 10103, the code the QQ share starts
        // with, is forwarded to and handled by the QQ SDK, and hasData is false because no result
        // data was given.
        host.call(module, "handleActivityResult", JSON.parseObject("{\"requestCode\":42,\"resultCode\":-1}"), callback);
        assertEquals(false, callback.last().get("forwarded"));
        assertEquals(42, callback.last().get("requestCode"));

        host.call(module, "handleActivityResult", JSON.parseObject("{\"requestCode\":10103,\"resultCode\":0}"), callback);
        assertEquals(true, callback.last().get("qqForwarded"));
        assertEquals(true, callback.last().get("qqSdkHandled"));
        assertEquals(false, callback.last().get("hasData"));
    }

    @Test
    public void aWeChatLoginAnswerGoesToTheUniRuntime() {
        List<Object> messages = new ArrayList<>();
        FeatureMessageDispatcher.MessageListener listener = messages::add;
        FeatureMessageDispatcher.registerListener(listener);
        // In multi-process mode, the login answer must go out as a local broadcast on an action
        // whose name ends in the transaction login1, and the dispatcher listener must receive it
        // as well; singleProcess clears the flag afterwards.
        ProcessMediator.isMultiProcess = true;
        List<Bundle> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(host.page).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getBundleExtra("result"));
            }
        }, new IntentFilter("mediator_process_result_actionlogin1"));

        SendAuth.Resp login = new SendAuth.Resp();
        login.errCode = 0;
        login.code = "c0de";
        login.transaction = "login1";
        Activity entry = ShareApps.answerWeChat(host.page, login);
        UniHost.await(() -> !broadcasts.isEmpty());
        // The listener is removed once the broadcast has arrived, before the assertions run.
        FeatureMessageDispatcher.unregisterListener(listener);

        // The entry activity must finish. The dispatcher gets the SendAuth.Resp itself, and the
        // broadcast gets a bundle with style BaseResp and the code as its token.
        assertTrue(entry.isFinishing());
        assertEquals("c0de", ((SendAuth.Resp) messages.get(0)).code);
        assertEquals("BaseResp", broadcasts.get(0).getString("style"));
        assertEquals("c0de", broadcasts.get(0).getString("_wxapi_sendauth_resp_token"));
    }
}
