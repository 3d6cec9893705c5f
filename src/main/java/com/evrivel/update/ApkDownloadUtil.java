/*
 * Downloads the new app package with OkHttp and starts its installation. Progress and results go
 * to the activity as the eventDownloadApkCallback and eventInstallApkCallback events, the same way
 * JavaScript messages arrive (an EventBus message with action 4), so MainActivity passes their
 * status on to JavaScript. The package is kept as files/apk/<last part of the url>.
 */
package com.evrivel.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ApkDownloadUtil {
    /**
     * Request code of the unknown-sources settings screen; onActivityResult ignores results
     * carrying any other code.
     */
    public static final int REQUEST_INSTALL_PERMISSION = 10086;
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Path of the package waiting for the install permission. installApk sets it when the
     * permission is missing and onActivityResult clears it, so only the latest request is retried.
     * It is an instance field, so the same ApkDownloadUtil object has to receive both calls.
     */
    private String pendingFile;

    /**
     * The file name is fixed before the plain background thread starts, and every event is posted
     * from that thread.
     */
    public static void downloadApk(Activity activity, String url) {
        File file = apkFile(activity, url);
        new Thread(() -> {
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                // A non-2xx reply or a missing body becomes an exception, so the catch block
                // deletes any partial file and posts fail.
                if (!response.isSuccessful() || response.body() == null) {
                    throw new IllegalStateException("HTTP " + response.code());
                }
                long total = response.body().contentLength();
                long done = 0;
                int percent = -1;
                file.getParentFile().mkdirs();
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        done += n;
                        // Progress is posted only when the whole percent changes, and only when
                        // the length is known. Without a Content-Length (contentLength -1), only
                        // success or fail is sent. Example: 4,096,000 of 8,192,000 bytes gives 50,
                        // posted once however many reads land on 50. Because percent starts at -1,
                        // the first read posts 0.
                        if (total > 0 && done * 100 / total != percent) {
                            percent = (int) (done * 100 / total);
                            post("eventDownloadApkCallback", String.valueOf(percent));
                        }
                    }
                }
                // Success is posted only after both streams are closed, so the file is complete on
                // disk when JavaScript hears of it.
                post("eventDownloadApkCallback", "success");
            } catch (Exception e) {
                e.printStackTrace();
                file.delete();
                post("eventDownloadApkCallback", "fail");
            }
        }).start();
    }

    /**
     * filePath may be a real path or the download URL; for a URL, the same naming rule as
     * downloadApk locates the file.
     */
    public void installApk(Activity activity, String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            file = apkFile(activity, filePath);
        }
        if (!file.exists()) {
            post("eventInstallApkCallback", "fail");
            return;
        }
        // From Android 8, installing needs the per-app unknown-sources permission. Without it, the
        // user is sent to settings and the install resumes in onActivityResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.getPackageManager().canRequestPackageInstalls()) {
            pendingFile = file.getAbsolutePath();
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, REQUEST_INSTALL_PERMISSION);
            return;
        }
        // getUriForFile throws IllegalArgumentException when no FileProvider with this authority
        // covers the file.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".apk.provider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
        // Here success means the installer screen was started, not that the package was installed.
        post("eventInstallApkCallback", "success");
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_INSTALL_PERMISSION || pendingFile == null) {
            return;
        }
        String file = pendingFile;
        pendingFile = null;
        // The result code is not relied on: the permission is checked again, and a refusal posts
        // fail instead of reopening settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.getPackageManager().canRequestPackageInstalls()) {
            post("eventInstallApkCallback", "fail");
        } else {
            installApk(activity, file);
        }
    }

    private static File apkFile(Activity activity, String url) {
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null || name.isEmpty()) {
            name = "update.apk";
        }
        return new File(new File(activity.getFilesDir(), "apk"), name);
    }

    private static void post(String event, String status) {
        JsonObject data = new JsonObject();
        data.addProperty("status", status);
        JsonObject json = new JsonObject();
        json.addProperty("event", event);
        json.add("data", data);
        Message message = Message.obtain();
        // The payload sent is {"event":event,"data":{"status":status}} as a JSON string.
        message.what = 4;
        message.obj = json.toString();
        EventBus.getDefault().post(message);
    }
}
