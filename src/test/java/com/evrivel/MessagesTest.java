/*
 * Drives the running app from the JavaScript side and checks what comes back. Each test either
 * pushes a JSON event string through send or calls an RNToNativeTool method directly through
 * js.callNativeMethod, with a Promise lambda that keeps the resolved value. It then checks the
 * answer text, or the effect the event leaves on the activity, its window, its preferences, its
 * dialogs or its started intents. Events that finish after send returns, such as downloads, are
 * read back through awaitAnswer with a marker text. Robolectric shadows record started activities,
 * dialogs and permission requests, so the effects can be read after each event.
 */
package com.evrivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;

import com.evrivel.activity.ModoLoadingActivity;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

/** Messages the JavaScript side sends through RNToNativeTool, as the running app answers them. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends AppTestBase {
    @Test
    public void unknownEventIsAnsweredAsMissingFunction() throws Exception {
        // An event name with no handler still gets an answer, and the test only requires that the
        // answer names the unknown event back.
        String answer = send("{\"event\":\"noSuchThing\"}");
        assertTrue(answer, answer.contains("noSuchThing"));
    }

    @Test
    public void getDeviceIdAnswersTheDeviceId() throws Exception {
        // Only checks that the answer names the event; the device id value itself is not compared.
        String answer = send("{\"event\":\"getDeviceId\"}");
        assertTrue(answer, answer.contains("getDeviceId"));
    }

    @Test
    public void getPushIdAnswersTheJPushRegistrationId() throws Exception {
        // fcmInit runs first so that JGSdk has a registration id; that id must be non-empty and
        // must appear verbatim as pushId in the getPushId answer.
        send("{\"event\":\"fcmInit\"}");
        String answer = send("{\"event\":\"getPushId\"}");
        assertTrue(com.evrivel.push.jg.JGSdk.getRegistrationID(js).length() > 0);
        assertTrue(answer, answer.contains("\"pushId\":\"" + com.evrivel.push.jg.JGSdk.getRegistrationID(js) + "\""));
    }

    @Test
    public void rsaRoundTripsTheText() throws Exception {
        // A fresh RSA key pair on each run; each key goes to the native side as Base64 without
        // line breaks of its standard Java encoding, X.509 for the public key and PKCS#8 for the
        // private key.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        // A one-element array lets the Promise lambda store the resolved value, since a lambda
        // cannot assign a local variable; the same slot carries the ciphertext into the decrypt
        // call.
        String[] result = new String[1];
        WritableMap encrypt = Arguments.createMap();
        encrypt.putString("key", Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP));
        encrypt.putString("content", "hello from JS");
        // result[0] is read on the following lines, so the test expects the promise to be resolved
        // by the time callNativeMethod returns.
        js.callNativeMethod("RNToNativeTool", "rsaEncrypt", encrypt, (com.facebook.react.bridge.Promise) v -> result[0] = (String) v);
        WritableMap decrypt = Arguments.createMap();
        decrypt.putString("key", Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP));
        decrypt.putString("content", result[0]);
        js.callNativeMethod("RNToNativeTool", "rsaDecrypt", decrypt, (com.facebook.react.bridge.Promise) v -> result[0] = (String) v);
        assertEquals("hello from JS", result[0]);
    }

    @Test
    public void aesRoundTripsTheTextAndAnswersEmptyForAWrongKey() throws Exception {
        String[] result = new String[1];
        WritableMap encrypt = Arguments.createMap();
        // The same 16-character key is used to encrypt and to decrypt, so the round trip must give
        // back the plain text.
        encrypt.putString("key", "0123456789abcdef");
        encrypt.putString("content", "hello from JS");
        js.callNativeMethod("RNToNativeTool", "aesEncrypt", encrypt, (com.facebook.react.bridge.Promise) v -> result[0] = (String) v);
        WritableMap decrypt = Arguments.createMap();
        decrypt.putString("key", "0123456789abcdef");
        decrypt.putString("content", result[0]);
        js.callNativeMethod("RNToNativeTool", "aesDecrypt", decrypt, (com.facebook.react.bridge.Promise) v -> result[0] = (String) v);
        assertEquals("hello from JS", result[0]);
        // Reuses the encrypt map with a five-character key; the native side must resolve with an
        // empty string rather than reject, which overwrites the "hello from JS" left in result[0].
        encrypt.putString("key", "short");
        js.callNativeMethod("RNToNativeTool", "aesEncrypt", encrypt, (com.facebook.react.bridge.Promise) v -> result[0] = (String) v);
        assertEquals("", result[0]);
    }

    @Test
    public void startPageAndWindowFollowTheAppControlEvents() throws Exception {
        // getLatestDialog returns the most recently created dialog, so these checks treat the
        // start page as that dialog: closeStartPage and rnLoadSuccess hide it, and openStartPage
        // shows it again.
        send("{\"event\":\"closeStartPage\"}");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        send("{\"event\":\"openStartPage\"}");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        send("{\"event\":\"rnLoadSuccess\"}");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // resize 1 must select SOFT_INPUT_ADJUST_RESIZE; masking with SOFT_INPUT_MASK_ADJUST keeps
        // only the adjust bits, so the state bits in softInputMode do not affect the comparison.
        send("{\"event\":\"softInputResize\",\"data\":{\"resize\":1}}");
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE,
                activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
        // Two different event names drive the navigation bar: hideNavigationBar with isShow false
        // sets the HIDE_NAVIGATION flag, and systemNavigationBar with isShow true clears it again.
        send("{\"event\":\"hideNavigationBar\",\"data\":{\"isShow\":false}}");
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        send("{\"event\":\"systemNavigationBar\",\"data\":{\"isShow\":true}}");
        assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Test
    public void appControlEventsAnswerAndRestartInTheChosenLanguage() throws Exception {
        // These checks look only for a key in the answer text, not for its value; doJsReady is the
        // one exception, where a fixed appVersion is expected.
        assertTrue(send("{\"event\":\"get_navigationbar_height\"}").contains("height"));
        assertTrue(send("{\"event\":\"check_navigationbar_status\"}").contains("hasNavigationBar"));
        assertTrue(send("{\"event\":\"doJsReady\"}").contains("\"appVersion\":\"2002003\""));
        String answer = send("{\"event\":\"toSetting\"}");
        assertTrue(answer, answer.contains("toSetting"));
        // getNextStartedActivity takes the oldest recorded start off the queue, so the settings
        // intent has to be read here, before chooseLang queues the restart intent.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        // Choosing spa restarts through ModoLoadingActivity with restartApp set and finishes this
        // activity; a MainActivity built afterwards must come up with the es locale, so the choice
        // outlives the finished activity.
        send("{\"event\":\"chooseLang\",\"data\":{\"lang\":\"spa\"}}");
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(ModoLoadingActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("restartApp", false));
        assertTrue(activity.isFinishing());
        ActivityController<MainActivity> restarted = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("es", restarted.get().getResources().getConfiguration().locale.getLanguage());
        // Takes the second activity through pause, stop and destroy so that it is not left running
        // after the test.
        restarted.pause().stop().destroy();
    }

    @Test
    public void agreementIsDownloadedSyncedAndAgreedOrRejected() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress. Any path
        // ending in gone.html gets 404 and every other path gets 200. Both bodies are declared as
        // 12 bytes, which fits either text.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean gone = exchange.getRequestURI().getPath().endsWith("gone.html");
            exchange.sendResponseHeaders(gone ? 404 : 200, 12);
            exchange.getResponseBody().write((gone ? "no such page" : "terms of use").getBytes());
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/policy/terms.html";
        send("{\"event\":\"agreementDownload\",\"data\":{\"path\":\"" + url + "\"}}");
        // The download result is taken from awaitAnswer, with the event name as the marker, rather
        // than from send's return value.
        String answer = awaitAnswer("agreementDownload");
        assertTrue(answer, answer.startsWith("emit [callRnInHome"));
        // The file is saved in the activity's files directory under the last segment of the URL
        // path; the answer shows the path with its slash escaped as \/, the way JSON text may
        // write it.
        File file = new File(activity.getFilesDir(), "terms.html");
        assertTrue(answer, answer.contains("files\\/terms.html"));
        assertEquals("terms of use", new String(Files.readAllBytes(file.toPath())));
        // A 404 must report fail and must leave no gone.html behind, so an error page is not kept
        // as the document.
        send("{\"event\":\"agreementDownload\",\"data\":{\"path\":\"" + url.replace("terms", "gone") + "\"}}");
        assertTrue(awaitAnswer("agreementDownload").contains("\"status\":\"fail\""));
        assertFalse(new File(activity.getFilesDir(), "gone.html").exists());
        // Once the server has stopped, the connection itself fails, and the event must still
        // answer fail.
        server.stop(0);
        send("{\"event\":\"agreementDownload\",\"data\":{\"path\":\"" + url.replace("terms", "other") + "\"}}");
        assertTrue(awaitAnswer("agreementDownload").contains("\"status\":\"fail\""));

        // isAgree true is stored as the agreement boolean in the lorriria_plugin preferences,
        // opened here with mode 0, which is MODE_PRIVATE.
        send("{\"event\":\"syncAgreementState\",\"data\":{\"isAgree\":true}}");
        assertTrue(activity.getSharedPreferences("lorriria_plugin", 0).getBoolean("agreement", false));
        // protocolAgree must lead to a permission request that includes READ_MEDIA_IMAGES, and
        // protocolReject must finish the activity.
        send("{\"event\":\"protocolAgree\"}");
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_MEDIA_IMAGES));
        send("{\"event\":\"protocolReject\"}");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginSavesTheAccountThatGetAccountHistoryAnswers() throws Exception {
        // Two logins with the same username and login type but different passwords; the history
        // must show only the later password, so a repeated account replaces its earlier entry
        // instead of adding a second one.
        send("{\"event\":\"modoLogin\",\"data\":{\"username\":\"amy\",\"password\":\"pw1\",\"loginType\":\"1\"}}");
        send("{\"event\":\"VKLogin\",\"data\":{\"username\":\"amy\",\"password\":\"pw2\",\"loginType\":\"1\"}}");
        String answer = send("{\"event\":\"getAccountHistory\"}");
        assertTrue(answer, answer.startsWith("emit [callRnInHome"));
        assertTrue(answer, answer.contains("pw2") && !answer.contains("pw1"));
    }

    @Test
    public void shareAndMediaEventsReachTheirEffects() throws Exception {
        // The answer reports shareState 1, and the chooser wraps a send intent whose text is the
        // title and the URL joined by a newline.
        String answer = send("{\"event\":\"systemShare\",\"data\":{\"shareTitle\":\"Look\",\"shareURL\":\"https://example.org/a\"}}");
        assertTrue(answer, answer.contains("\"shareState\":\"1\""));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Look\nhttps://example.org/a",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        send("{\"event\":\"evaluationGo\"}");
        // evaluationGo must start an activity whose data ends with id= followed by this app's
        // package name.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("id=" + activity.getPackageName()));

        // Without the permission, audioState is 0. The rationale flag for RECORD_AUDIO is set to
        // true before requestAudioPermission runs, and the test then checks only that RECORD_AUDIO
        // was the first permission requested.
        assertTrue(send("{\"event\":\"checkAudioPermission\"}").contains("\"audioState\":\"0\""));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        send("{\"event\":\"requestAudioPermission\"}");
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // After RECORD_AUDIO is granted on the application, requestAudioReject answers 1, so its
        // answer follows the grant state.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(send("{\"event\":\"requestAudioReject\"}").contains("\"audioState\":\"1\""));
        // The album permission was never granted, so albumState is 0; openAlbumReject then opens a
        // page whose data is package: followed by the package name.
        assertTrue(send("{\"event\":\"requestAlbumReject\"}").contains("\"albumState\":\"0\""));
        send("{\"event\":\"openAlbumReject\"}");
        assertEquals("package:" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());

        // A music id that was never preloaded answers isPreloaded 0, and a video path that does
        // not exist answers fail.
        assertTrue(send("{\"event\":\"txMedia\",\"data\":{\"action\":\"isMusicPreloaded\",\"musicId\":\"m1\"}}").contains("\"isPreloaded\":\"0\""));
        assertTrue(send("{\"event\":\"getVideoCover\",\"data\":{\"videoPath\":\"/no/such.mp4\"}}").contains("\"status\":\"fail\""));
        // addFrame registers an 8 by 8 frame at time 1 for this path, so the retriever finds a
        // frame although no video file is written; the cover must then exist as a file.
        String clip = new File(activity.getCacheDir(), "clip.mp4").getPath();
        ShadowMediaMetadataRetriever.addFrame(clip, 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        List<Object> covers = new ArrayList<>();
        // Here the argument is the bare path string instead of an event JSON, and covers::add
        // records every resolve, so the test can require exactly one.
        js.callNativeMethod("RNToNativeTool", "getVideoCover", clip, (com.facebook.react.bridge.Promise) covers::add);
        assertEquals(1, covers.size());
        assertTrue(new File((String) covers.get(0)).isFile());

        // The share event sets the activity result from status and errMsg, here 2 and cancelled,
        // and finishes the activity.
        send("{\"event\":\"share\",\"data\":{\"status\":2,\"errMsg\":\"cancelled\"}}");
        assertEquals(2, shadowOf(activity).getResultCode());
        assertEquals("cancelled", shadowOf(activity).getResultIntent().getStringExtra("errMsg"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void getAppInfoAndFindEventAnswerFromTheAppState() throws Exception {
        String[] result = new String[1];
        // getAppInfo is passed its own name as the argument; the answer must contain the
        // application id and the version name as quoted JSON strings.
        js.callNativeMethod("RNToNativeTool", "getAppInfo", "getAppInfo", (com.facebook.react.bridge.Promise) v -> result[0] = (String) v);
        assertTrue(result[0], result[0].contains("\"cn.modocommunity.android\"") && result[0].contains("\"2.2.3\""));
        send("{\"event\":\"fcmInit\"}");
        // findEvent takes an event name and resolves with that event's bare value; for getPushId
        // this is the registration id alone, not the JSON answer that send returns.
        js.callNativeMethod("RNToNativeTool", "findEvent", "getPushId", (com.facebook.react.bridge.Promise) v -> result[0] = (String) v);
        assertEquals(com.evrivel.push.jg.JGSdk.getRegistrationID(js), result[0]);
    }
}
