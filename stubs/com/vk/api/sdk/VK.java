/* Stand-in for the VK SDK (not served): only the members this app calls. */
package com.vk.api.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKApiExecutionException;
import com.vk.api.sdk.requests.VKRequest;

import org.json.JSONObject;

import java.util.Collection;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sign-in asks the VK app for a token (request code 282; the result carries access_token and
 * user_id). Requests go to the API host given by the system property vk.api.url.
 */
public class VK {
    public static final int REQUEST_CODE = 282;
    /**
     * Held in memory only, so it is lost when the process ends; the VK SDK saves the token to
     * storage and keeps it across restarts.
     */
    private static VKAccessToken token;

    /**
     * The VK SDK falls back to a web sign-in page when the VK app is missing; this stub always
     * starts the app, so without it the start throws.
     */
    public static void login(Activity activity, Collection<VKScope> scopes) {
        activity.startActivityForResult(new Intent().setClassName("com.vkontakte.android",
                "com.vkontakte.android.sdk.SDKActivity").putExtra("scope", scopes.toString()), REQUEST_CODE);
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKAuthCallback callback) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("access_token") != null) {
            token = new VKAccessToken(data.getIntExtra("user_id", 0), data.getStringExtra("access_token"));
            callback.onLogin(token);
        } else {
            callback.onLoginFailed(1);
        }
        return true;
    }

    public static <T> void execute(VKRequest<T> request, VKApiCallback<T> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            HttpUrl.Builder url = HttpUrl.get(System.getProperty("vk.api.url", "https://api.vk.com/method/")).newBuilder()
                    .addPathSegment(request.method);
            for (Map.Entry<String, String> e : request.params.entrySet()) {
                url.addQueryParameter(e.getKey(), e.getValue());
            }
            if (token != null) {
                url.addQueryParameter("access_token", token.getAccessToken());
            }
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url.build()).build()).execute()) {
                JSONObject body = new JSONObject(response.body().string());
                if (body.has("error")) {
                    throw new VKApiExecutionException(body.getJSONObject("error").optString("error_msg"));
                }
                T result = request.parse(body);
                main.post(() -> callback.success(result));
            } catch (Exception e) {
                main.post(() -> callback.fail(e instanceof VKApiExecutionException ? (VKApiExecutionException) e
                        : new VKApiExecutionException(String.valueOf(e.getMessage()))));
            }
        }).start();
    }
}
