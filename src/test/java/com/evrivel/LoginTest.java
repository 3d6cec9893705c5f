/*
 * Sends login messages through AppTestBase.send and checks what the app sends back to JavaScript.
 * When the service's app is missing, the answer is a "... is not installed" status. When offline,
 * no sign-in starts. When the apps are installed, each sign-in is started for a result with its
 * own request code. A WeChat result posted on EventBus is either turned into user data, fetched
 * from a local HTTP server that the wechat.api.url property points to, or passed on as error text.
 */
package com.evrivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Message;

import com.evrivel.login.vk.VKUserRequest;
import com.facebook.react.bridge.ReactContext;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;

/** Third-party logins started by their RN messages, and the answers the app sends back to JS. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {
    @After
    public void clearHost() {
        // Cleared so that the property set in the WeChat test does not carry over into later
        // tests.
        System.clearProperty("wechat.api.url");
    }

    private String sendEvent(String event) throws Exception {
        return send("{\"event\":\"" + event + "\"}");
    }

    /**
     * Registers the package with Robolectric's package manager so that the app's installed check
     * finds it; only the package names are filled in.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void loginWithoutTheAppAnswersItsNotInstalledText() throws Exception {
        // With nothing installed, each login answers at once with a status naming its service;
        // LINE and VK answer on callRnLogin.
        assertTrue(sendEvent("requestLineData").contains("callRnLogin, {\"event\":\"requestLineData\",\"status\":\"LINE is not installed\""));
        assertTrue(sendEvent("requestTwitterData").contains("\"status\":\"Twitter is not installed\""));
        assertTrue(sendEvent("requestVKData").contains("callRnLogin, {\"event\":\"requestVKData\",\"status\":\"VK is not installed\""));
        assertTrue(sendEvent("requestFbData").contains("\"status\":\"Facebook is not installed\""));
    }

    @Test
    public void loginOfflineIsAnsweredWithoutStartingTheSignIn() throws Exception {
        install("jp.naver.line.android");
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // With no active network, the answer is the bare event with no status.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("emit [callRnLogin, {\"event\":\"requestLineData\"}]", sendEvent("requestLineData"));
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void loginWithTheAppInstalledStartsItsSignIn() throws Exception {
        install("jp.naver.line.android");
        install("com.twitter.android");
        install("com.vkontakte.android");
        // getNextStartedActivityForResult removes the entry it returns, so each sign-in is checked
        // right after its own message.
        sendEvent("requestTwitterData");
        ShadowActivity.IntentForResult twitter = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(140, twitter.requestCode);
        assertEquals("com.twitter.android", twitter.intent.getComponent().getPackageName());
        sendEvent("requestVKData");
        ShadowActivity.IntentForResult vk = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(282, vk.requestCode);
        // VKUserRequest joins the user ids with commas into its user_ids parameter.
        assertEquals("1,2", new VKUserRequest(new ArrayList<>(Arrays.asList(1, 2))).params.get("user_ids"));
        sendEvent("requestLineData");
        ShadowActivity.IntentForResult line = null;
        // The LINE sign-in is polled for up to 100 rounds of 50 ms, because it is not yet started
        // when send returns.
        for (int i = 0; i < 100 && line == null; i++) {
            Thread.sleep(50);
            line = shadowOf(activity).getNextStartedActivityForResult();
        }
        assertEquals(20000, line.requestCode);
        assertEquals("YOUR_LINE_CHANNEL_ID", line.intent.getStringExtra("channel_id"));
    }

    @Test
    public void wechatResultIsTurnedIntoUserDataOrTheError() throws Exception {
        String[] asked = new String[1];
        // Port 0 lets the system choose a free port, which is read back for the property.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            asked[0] = exchange.getRequestURI().toString();
            byte[] body = "{\"nickname\":\"Wei\",\"headimgurl\":\"http://img/w.png\"}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("wechat.api.url", "http://127.0.0.1:" + server.getAddress().getPort());
        // The Message carries the token JSON as its obj; the app should then request user info
        // from the local server.
        EventBus.getDefault().post(Message.obtain(null, 100009, "{\"openid\":\"o1\",\"access_token\":\"t1\",\"unionid\":\"u1\"}"));
        String answer = awaitAnswer("\"nickname\":\"Wei\"");
        assertTrue(answer, answer.contains("\"openId\":\"o1\"") && answer.contains("\"status\":\"success\""));
        // The access token and openid from the posted JSON reach the server as query parameters of
        // /sns/userinfo.
        assertEquals("/sns/userinfo?access_token=t1&openid=o1", asked[0]);
        server.stop(0);

        // A Message with the other what value carries error text, which comes back as the status
        // of a callRn event.
        EventBus.getDefault().post(Message.obtain(null, 100010, "WeChat login cancelled"));
        ShadowLooper.idleMainLooper();
        assertTrue(awaitAnswer("\"status\":\"WeChat login cancelled\"").startsWith("emit [callRn,"));
    }
}
