/*
 * Stand-in for the carrier one-click auth SDK (not served): a sign-in service. getLoginToken checks
 * the secret and the SIM, then opens LoginAuthActivity, the auth page drawn from the app's
 * AuthUIConfig and registered views; its login button answers a token made from the secret, the
 * number and the carrier. Failures answer {"code","msg"} to onTokenFailed: 600017 empty secret,
 * 600007 no ready SIM, 700000 page closed by the user.
 */
package com.mobile.auth.gatewayauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One shared instance holds the listeners, the UI config and the registered views, and the page
 * reads these fields directly, so getInstance must run before getLoginToken opens the page. Both
 * timeout arguments are ignored and nothing goes over the network. Readiness means only a
 * non-empty secret and a ready SIM. The token is a local SHA-256 hash of the secret, the masked
 * number, the carrier and a random UUID, so it differs on every call, unlike the SDK, whose token
 * comes from the carrier.
 */
public class PhoneNumberAuthHelper {
    private static PhoneNumberAuthHelper instance;

    final Context context;
    TokenResultListener listener;
    AuthUIControlClickListener uiClickListener;
    AuthUIConfig uiConfig = new AuthUIConfig.Builder().create();
    final List<AuthRegisterXmlConfig> xmlConfigs = new ArrayList<>();
    final Map<String, AuthRegisterViewConfig> viewConfigs = new LinkedHashMap<>();
    LoginAuthActivity page;
    private String secret = "";

    private PhoneNumberAuthHelper(Context context) {
        this.context = context;
    }

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper(context.getApplicationContext());
        }
        if (listener != null) {
            instance.listener = listener;
        }
        return instance;
    }

    static PhoneNumberAuthHelper current() {
        return instance;
    }

    public void setAuthSDKInfo(String secret) {
        this.secret = secret == null ? "" : secret.trim();
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
        this.uiClickListener = listener;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        this.uiConfig = config;
        if (page != null) {
            page.render();
        }
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        xmlConfigs.add(config);
    }

    public void addAuthRegistViewConfig(String viewId, AuthRegisterViewConfig config) {
        viewConfigs.put(viewId, config);
    }

    public void removeAuthRegisterXmlConfig() {
        xmlConfigs.clear();
    }

    public void removeAuthRegisterViewConfig() {
        viewConfigs.clear();
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** CMCC, CUCC or CTCC from the SIM's MCC+MNC; "" for any other network. */
    public String getCurrentCarrierName() {
        String op = telephony() == null ? null : telephony().getSimOperator();
        if (op == null) return "";
        switch (op) {
            case "46000": case "46002": case "46004": case "46007": case "46008": return "CMCC";
            case "46001": case "46006": case "46009": return "CUCC";
            case "46003": case "46005": case "46011": return "CTCC";
            default: return "";
        }
    }

    /** The failure JSON when a token cannot be had, else null. */
    private String checkFailure() {
        if (secret.isEmpty()) return result("600017", "AppID、Appkey解析失败", null);
        if (telephony() == null || telephony().getSimState() != TelephonyManager.SIM_STATE_READY) {
            return result("600007", "未检测到sim卡", null);
        }
        return null;
    }

    /**
     * No carrier data is fetched ahead of time: this only reports the outcome of checkFailure,
     * posted to the main thread.
     */
    public void accelerateLoginPage(int timeout, PreLoginResultListener listener) {
        String failure = checkFailure();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (failure == null) listener.onTokenSuccess(getCurrentCarrierName());
            else listener.onTokenFailed(getCurrentCarrierName(), failure);
        });
    }

    public void getLoginToken(Context context, int timeout) {
        String failure = checkFailure();
        if (failure != null) {
            // The failure is posted rather than delivered at once, so onTokenFailed always runs on
            // the main thread after getLoginToken returns.
            new Handler(Looper.getMainLooper()).post(() -> listener.onTokenFailed(failure));
            return;
        }
        Intent intent = new Intent(context, LoginAuthActivity.class);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public Boolean queryCheckBoxIsChecked() {
        return page == null ? null : page.checked;
    }

    public void hideLoginLoading() {
        if (page != null) page.showLoading(false);
    }

    public void quitLoginPage() {
        if (page != null) page.finish();
        page = null;
    }

    /** The user's number as the carrier would mask it (138****5678), "" when the SIM gives none. */
    String maskedNumber() {
        String n;
        try {
            n = telephony().getLine1Number();
        } catch (SecurityException e) {
            n = null;
        }
        if (n == null) return "";
        n = n.replaceAll("\\D", "");
        if (n.length() > 11) n = n.substring(n.length() - 11);
        return n.length() < 7 ? n : n.substring(0, 3) + "****" + n.substring(n.length() - 4);
    }

    /** Called by the page's login button with the privacy box checked. */
    void answerToken() {
        String failure = checkFailure();
        if (failure != null) {
            listener.onTokenFailed(failure);
            return;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            String seed = secret + ":" + maskedNumber() + ":" + getCurrentCarrierName() + ":" + UUID.randomUUID();
            byte[] hash = digest.digest(seed.getBytes(StandardCharsets.UTF_8));
            String token = Base64.encodeToString(hash, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            listener.onTokenSuccess(result("600000", "获取token成功", token));
        } catch (Exception e) {
            listener.onTokenFailed(result("600011", e.toString(), null));
        }
    }

    void answerCancel() {
        listener.onTokenFailed(result("700000", "用户取消登录", null));
    }

    void uiClick(String code, String json) {
        if (uiClickListener != null) uiClickListener.onClick(code, page != null ? page : context, json);
    }

    private String result(String code, String msg, String token) {
        try {
            JSONObject o = new JSONObject().put("code", code).put("msg", msg);
            if (token != null) o.put("token", token).put("vendorName", getCurrentCarrierName())
                .put("requestId", UUID.randomUUID().toString());
            return o.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
