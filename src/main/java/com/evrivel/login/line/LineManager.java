/*
 * Wraps the LINE SDK to log a user in, report the result and log out. login opens the LINE login
 * screen for a result. The host activity must then pass its onActivityResult to the same
 * LineManager instance, because the listener lives in an instance field set during login. Logout
 * uses one process-wide LineApiClient created lazily when first needed.
 */
package com.evrivel.login.line;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.evrivel.R;
import com.evrivel.util.AppUtil;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.util.Arrays;

public class LineManager {

    /**
     * Request code for the login screen; onActivityResult ignores results carrying any other code.
     */
    public static final int REQUEST_CODE = 20000;
    private static final String LINE_APP_ID = "YOUR_LINE_CHANNEL_ID";
    /**
     * Shared across instances and built once by getLineApiClient; only logOut uses it.
     */
    private static LineApiClient lineApiClient;
    private OnLineLoginSuccess onLineLoginSuccess;

    /**
     * Creation is locked on the application context, and the inner check stops a thread that
     * waited on the lock from building a second client.
     */
    private static LineApiClient getLineApiClient(Context context) {
        if (lineApiClient == null) {
            synchronized (context.getApplicationContext()) {
                if (lineApiClient == null) {
                    LineApiClientBuilder apiClientBuilder = new LineApiClientBuilder(context, LINE_APP_ID);
                    lineApiClient = apiClientBuilder.build();
                }
            }
        }
        return lineApiClient;
    }

    /**
     * Line 登录
     */
    public void login(Activity activity, OnLineLoginSuccess listener) {
        // Runs on AsyncTask's shared thread pool, so the listener is stored asynchronously and the
        // activity is started from that background thread; any exception is only printed and no
        // listener method is called.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            onLineLoginSuccess = listener;
            try {
                LineAuthenticationParams lineAuthenticationParams = new LineAuthenticationParams.Builder()
                        .scopes(Arrays.asList(Scope.PROFILE)).build();
                // When the LINE app is installed, login goes through it; otherwise the SDK's flow
                // without the app is used, and both request only the profile scope.
                if (AppUtil.checkApkExist(activity, "jp.naver.line.android")) {
                    Intent lineLoginIntent = LineLoginApi.getLoginIntent(activity, LINE_APP_ID, lineAuthenticationParams);
                    activity.startActivityForResult(lineLoginIntent, REQUEST_CODE);
                } else {
                    Intent lineLoginIntent = LineLoginApi.getLoginIntentWithoutLineAppAuth(activity, LINE_APP_ID, lineAuthenticationParams);
                    activity.startActivityForResult(lineLoginIntent, REQUEST_CODE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
    }

    /**
     * Line登录回调
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, Context context) {
        // Only REQUEST_CODE results are read and others fall through untouched, so this can be
        // called for every result the host activity gets.
        switch (requestCode) {
            case REQUEST_CODE:
                LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
                switch (result.getResponseCode()) {
                    case SUCCESS:
                        try {
                            // The user id is reported as openId and the display name as unionId,
                            // and headimgurl stays null without a profile picture; any exception
                            // is printed and no listener method is called.
                            String accessToken = result.getLineCredential().getAccessToken().getTokenString();
                            String openId = result.getLineProfile().getUserId();
                            String unionId = result.getLineProfile().getDisplayName();
                            String headimgurl = null;
                            if (result.getLineProfile().getPictureUrl() != null) {
                                headimgurl = result.getLineProfile().getPictureUrl().toString();
                            }
                            if (onLineLoginSuccess != null) {
                                onLineLoginSuccess.loginSuccess(openId, unionId, accessToken, headimgurl);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                    // Cancellation reports the localized wx_cancel string rather than an SDK
                    // message.
                    case CANCEL:
                        if (onLineLoginSuccess != null) {
                            onLineLoginSuccess.loginFailure(context.getResources().getString(R.string.wx_cancel));
                        }
                        break;
                    // Any other response code reports the SDK's error message.
                    default:
                        if (onLineLoginSuccess != null) {
                            onLineLoginSuccess.loginFailure(result.getErrorData().getMessage());
                        }
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * line注销
     *
     */
    public void logOut(final Context context) {
        // Runs off the calling thread; failures are printed and never reported to a listener.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                getLineApiClient(context).logout();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
    }

}
