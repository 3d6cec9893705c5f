/*
 * Stand-in for the QQ open SDK (com.tencent.tauth, not served). Like the SDK, a share starts QQ
 * (package com.tencent.mobileqq) for a result on the caller's activity, with request code 10103
 * (QQ) or 10104 (Qzone), and QQ's answer comes back through the activity's onActivityResult,
 * which the host passes to onActivityResultData: that calls the IUiListener.
 *
 * The request QQ gets: action VIEW on mqqapi://share/to_fri (to_qzone for Qzone) with
 * src_type=app, app id and req_type as query parameters, and the share bundle as extras; a local
 * image (imageLocalUrl) is handed over as a content Uri of the FileProvider authority given to
 * createInstance (extra image_uri), readable by QQ. Bad arguments and a missing QQ are reported
 * to the listener's onError, as the SDK does.
 *
 * QQ's answer (the result Intent, with extra key_action = "action_share"), as the SDK reads it:
 * extra result = "complete" (with response, JSON text, default {"ret":0}), "cancel" or "error";
 * a result code other than RESULT_OK is a cancel, and RESULT_OK with no Intent is error -6.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;
    public static final int ERROR_UNKNOWN = -6;
    public static final int ERROR_PARAM = -5;
    public static final int ERROR_QQ_NOT_INSTALLED = -15;

    private static boolean permissionGranted;
    /** The listener of each share started and not answered yet, by request code. */
    private static final Map<Integer, IUiListener> pending = new HashMap<>();

    private final String appId;
    private final Context context;
    private final String authority;

    private Tencent(String appId, Context context, String authority) {
        this.appId = appId;
        this.context = context;
        this.authority = authority;
    }

    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    public static Tencent createInstance(String appId, Context context, String authority) {
        if (appId == null || appId.isEmpty() || context == null) {
            return null;
        }
        return new Tencent(appId, context.getApplicationContext() != null ? context.getApplicationContext() : context, authority);
    }

    public String getAppId() {
        return appId;
    }

    public boolean isQQInstalled(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, "to_fri", REQUEST_QQ_SHARE);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, "to_qzone", REQUEST_QZONE_SHARE);
    }

    private void share(Activity activity, Bundle params, IUiListener listener, String target, int requestCode) {
        if (!permissionGranted) {
            listener.onError(new UiError(ERROR_PARAM, "privacy permission not granted", "call Tencent.setIsPermissionGranted(true) first"));
            return;
        }
        if (!isQQInstalled(activity)) {
            listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", null));
            return;
        }
        int reqType = params.getInt("req_type", 1);
        String localImage = params.getString("imageLocalUrl");
        if (reqType == 5 && (localImage == null || localImage.isEmpty())) {
            listener.onError(new UiError(ERROR_PARAM, "imageLocalUrl is empty", null));
            return;
        }
        if (reqType == 1 && isEmpty(params.getString("targetUrl"))) {
            listener.onError(new UiError(ERROR_PARAM, "targetUrl is empty", null));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqapi://share/" + target
                + "?src_type=app&version=1&app_id=" + Uri.encode(appId) + "&req_type=" + reqType));
        intent.setPackage(QQ_PACKAGE);
        intent.putExtras(params);
        if (localImage != null && !localImage.isEmpty()) {
            File file = new File(localImage);
            if (!file.isFile() || !file.canRead()) {
                listener.onError(new UiError(ERROR_PARAM, "image file not found: " + localImage, null));
                return;
            }
            Uri uri;
            try {
                uri = FileProvider.getUriForFile(activity, authority, file);
            } catch (IllegalArgumentException e) {
                listener.onError(new UiError(ERROR_PARAM, "FileProvider " + authority + " does not serve " + localImage, e.getMessage()));
                return;
            }
            activity.grantUriPermission(QQ_PACKAGE, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("image_uri", uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        synchronized (pending) {
            pending.put(requestCode, listener);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Hands an activity result to the listener of the share it answers (the one given, else the
     * one the share was started with). False when neither is known.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        IUiListener started;
        synchronized (pending) {
            started = pending.remove(requestCode);
        }
        IUiListener target = listener != null ? listener : started;
        if (target == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            target.onCancel();
            return true;
        }
        if (data == null) {
            target.onError(new UiError(ERROR_UNKNOWN, "onActivityResult intent data is null.", "onActivityResult intent data is null."));
            return true;
        }
        String result = data.getStringExtra("result");
        String response = data.getStringExtra("response");
        if ("cancel".equals(result)) {
            target.onCancel();
        } else if ("error".equals(result)) {
            target.onError(new UiError(ERROR_UNKNOWN, "unknown error", response + ""));
        } else if ("complete".equals(result)) {
            try {
                target.onComplete(new JSONObject(response == null ? "{\"ret\": 0}" : response));
            } catch (JSONException e) {
                target.onError(new UiError(-4, "json error", response + ""));
            }
        } else {
            target.onError(new UiError(ERROR_UNKNOWN, "unknown result: " + result, response + ""));
        }
        return true;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
