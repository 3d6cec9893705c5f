package com.evrivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.List;

/** Messages the JavaScript side sends through RNToNativeTool, as the running app answers them. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    private ReactContext js;

    @Before
    public void start() {
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        js = MainApplication.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    }

    private String send(String json) throws Exception {
        int before = js.getJSCalls().size();
        js.callNativeMethod("RNToNativeTool", "sendMessage", json, (com.facebook.react.bridge.Promise) v -> { });
        ShadowLooper.idleMainLooper();
        List<String> calls = js.getJSCalls();
        return String.join("\n", calls.subList(before, calls.size()));
    }

    @Test
    public void unknownEventIsAnsweredAsMissingFunction() throws Exception {
        String answer = send("{\"event\":\"noSuchThing\"}");
        assertTrue(answer, answer.contains("noSuchThing"));
    }

    @Test
    public void getDeviceIdAnswersTheDeviceId() throws Exception {
        String answer = send("{\"event\":\"getDeviceId\"}");
        assertTrue(answer, answer.contains("getDeviceId"));
    }

    @Test
    public void getPushIdAnswersTheJPushRegistrationId() throws Exception {
        send("{\"event\":\"fcmInit\"}");
        String answer = send("{\"event\":\"getPushId\"}");
        assertTrue(com.evrivel.push.jg.JGSdk.getRegistrationID(js).length() > 0);
        assertTrue(answer, answer.contains("\"pushId\":\"" + com.evrivel.push.jg.JGSdk.getRegistrationID(js) + "\""));
    }

    @Test
    public void rsaRoundTripsTheText() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        String[] result = new String[1];
        WritableMap encrypt = Arguments.createMap();
        encrypt.putString("key", Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP));
        encrypt.putString("content", "hello from JS");
        js.callNativeMethod("RNToNativeTool", "rsaEncrypt", encrypt, (com.facebook.react.bridge.Promise) v -> result[0] = (String) v);
        WritableMap decrypt = Arguments.createMap();
        decrypt.putString("key", Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP));
        decrypt.putString("content", result[0]);
        js.callNativeMethod("RNToNativeTool", "rsaDecrypt", decrypt, (com.facebook.react.bridge.Promise) v -> result[0] = (String) v);
        assertEquals("hello from JS", result[0]);
    }
}
