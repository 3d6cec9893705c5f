/*
 * Runs the app's update paths against a local HTTP server on a fixed port: the package-config
 * request made at start-up, the APK download and its install once unknown sources are allowed, and
 * the bundle swap on restart. The server starts once for the class, in @BeforeClass, which runs
 * before any activity exists. It keeps the body of every /pack/ request in configRequest and
 * serves either the config JSON, the APK bytes or a 404. The bundle test writes zips into
 * files/rn_update and reads back the file that the current ReactInstanceManager loads.
 */
package com.evrivel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.evrivel.activity.ModoReactBaseActivity;
import com.evrivel.util.SPUtil;
import com.facebook.react.ReactInstanceManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The package-config request at start, the app update download and install, and the bundle update. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends AppTestBase {
    /**
     * A fixed 20000-byte body served as the APK; the download test compares the saved file against
     * it byte for byte.
     */
    private static final byte[] APK = new byte[20000];
    private static HttpServer server;
    /**
     * Written on the server's handler thread and read on the test thread, hence volatile.
     */
    private static volatile String configRequest;

    /** Serves on the pack.api.url port that the build sets, before the app starts and asks for its config. */
    @BeforeClass
    public static void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18931), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.equals("/pack/queryPackageConfig") ? "{\"theme\":\"dark\"}".getBytes(StandardCharsets.UTF_8)
                    : path.equals("/files/app.apk") ? APK : null;
            if (path.startsWith("/pack/")) {
                configRequest = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            }
            // For a 404, a length of -1 tells HttpServer that there is no body; for a 200, the
            // exact body length is sent.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
    }

    @AfterClass
    public static void close() {
        server.stop(0);
    }

    @Test
    public void packageConfigAnswerBecomesTheInitParams() throws Exception {
        // Polls up to 200 times with 50 ms sleeps, about 10 seconds, running queued main-looper
        // tasks each round, until the static queryCfg holds the served JSON; the assertion then
        // reads the copy stored in SPUtil.
        for (int i = 0; i < 200 && !"{\"theme\":\"dark\"}".equals(ModoReactBaseActivity.queryCfg); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals("{\"theme\":\"dark\"}", SPUtil.getInstance(activity).getString("queryCfg"));
        // The config request body must carry packageName with the .huawei suffix.
        assertTrue(configRequest, configRequest.contains("\"packageName\":\"cn.modocommunity.android.huawei\""));
    }

    @Test
    public void apkIsDownloadedThenInstalledOnceAllowed() throws Exception {
        send("{\"event\":\"downloadApk\",\"data\":{\"url\":\"http://127.0.0.1:18931/files/app.apk\"}}");
        // A progress answer with status 100 must come first and a success answer after it; only
        // then is the file under files/apk compared.
        assertTrue(awaitAnswer("\"status\":\"100\"").contains("\"event\":\"downloadApk\""));
        awaitAnswer("\"status\":\"success\"");
        File apk = new File(activity.getFilesDir(), "apk/app.apk");
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));

        // While installs from unknown sources are not allowed, installApk opens the
        // manage-unknown-sources settings. The test then allows them and delivers RESULT_OK for
        // that intent. Idling the looper lets the app act on it, so the next start is the install
        // intent with the package-archive type.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        send("{\"event\":\"installApk\",\"data\":{\"url\":\"" + apk + "\"}}");
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask.getAction());
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertEquals("application/vnd.android.package-archive", shadowOf(activity).getNextStartedActivity().getType());
        // The install's success is checked in the text of js.getJSCalls, where status appears both
        // at the top level and inside data.
        assertTrue(js.getJSCalls().toString(), js.getJSCalls().toString().contains("\"event\":\"installApk\",\"status\":\"success\",\"data\":{\"status\":\"success\"}"));
    }

    @Test
    public void missingApkFailsItsDownloadAndInstall() throws Exception {
        send("{\"event\":\"downloadApk\",\"data\":{\"url\":\"http://127.0.0.1:18931/files/gone.apk\"}}");
        // A 404 download must answer fail and leave no file; installing a path that does not exist
        // answers fail straight away in send's own answer.
        awaitAnswer("\"status\":\"fail\"");
        assertFalse(new File(activity.getFilesDir(), "apk/gone.apk").exists());
        String answer = send("{\"event\":\"installApk\",\"data\":{\"url\":\"gone.apk\"}}");
        assertTrue(answer, answer.contains("\"event\":\"installApk\"") && answer.contains("\"status\":\"fail\""));
    }

    /** The newest zip wins and every zip goes; a zip without a bundle keeps the working one. */
    @Test
    public void newestBundleZipIsInstalledForTheHostBuiltAfterRestart() throws Exception {
        // The older zip's modification time is set a minute back. After restart, 2.2.1 must be
        // loaded, the rn_update directory must be empty, and the ReactInstanceManager that was
        // running must have no context left.
        File older = bundleZip("gn-2.2.0.zip", "index.android.bundle", "var app = 1;");
        older.setLastModified(System.currentTimeMillis() - 60000);
        bundleZip("gn-2.2.1.zip", "index.android.bundle", "var app = 2;");
        ReactInstanceManager running = MainApplication.getInstance().getReactNativeHost().getReactInstanceManager();
        send("{\"event\":\"restartApp\"}");
        assertNull(running.getCurrentReactContext());
        assertEquals("var app = 2;", loadedBundle());
        assertEquals(0, older.getParentFile().list().length);
        // A second restart with no zips left keeps the bundle installed before.
        send("{\"event\":\"restartApp\"}");
        assertEquals("var app = 2;", loadedBundle());

        // A zip whose only entry is readme.txt has no index.android.bundle, and the restart must
        // keep the bundle in use.
        bundleZip("gn-2.2.2.zip", "readme.txt", "broken");
        send("{\"event\":\"restartApp\"}");
        assertEquals("var app = 2;", loadedBundle());
    }

    private File bundleZip(String name, String entry, String text) throws Exception {
        // The zip is placed under files/rn_update; mkdirs creates the directory if it does not
        // exist yet.
        File zip = new File(activity.getFilesDir(), "rn_update/" + name);
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return zip;
    }

    private String loadedBundle() throws Exception {
        // Reads the host's current ReactInstanceManager each time, so after restartApp it follows
        // the rebuilt host rather than one captured earlier.
        String bundle = MainApplication.getInstance().getReactNativeHost().getReactInstanceManager().getJSBundleFile();
        return new String(Files.readAllBytes(new File(bundle).toPath()), StandardCharsets.UTF_8);
    }
}
