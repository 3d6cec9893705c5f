/*
 * Stand-in for the Alipay share SDK (com.alipay.share.sdk.openapi, not served). Alipay is the
 * package com.eg.android.AlipayGphone as PackageManager knows it; the stand-in takes its version
 * code as the share API version, which has to be at least 77.
 *
 * sendReq starts Alipay's share activity (com.alipay.mobile.quinox.splash.ShareDispenseActivity,
 * a new task) with the request's toBundle, the app id and the caller's package as extras; it
 * answers false when Alipay is missing or too old or the request is incomplete.
 *
 * Alipay answers by starting the caller's <package>.apshare.ShareEntryActivity with the answer's
 * toBundle and the app id of the request as extras. handleIntent reads such an Intent, for the
 * API of that same app id only, and calls onResp (or onReq).
 */
package com.alipay.share.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class APAPIFactory {
    public static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";
    public static final String SHARE_ACTIVITY = "com.alipay.mobile.quinox.splash.ShareDispenseActivity";
    public static final String KEY_APP_ID = "_alipay_sdk_appid";
    public static final String KEY_CALLER_PACKAGE = "_alipay_sdk_caller_package";
    public static final int MIN_SUPPORTED_VERSION = 77;

    public static IAPApi createZFBApi(Context context, String appId) {
        return createZFBApi(context, appId, false);
    }

    public static IAPApi createZFBApi(Context context, String appId, boolean checkSignature) {
        return new Api(context, appId);
    }

    private static final class Api implements IAPApi {
        private final Context context;
        private final String appId;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        private PackageInfo alipay() {
            try {
                return context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }

        @Override
        public boolean isZFBAppInstalled() {
            return alipay() != null;
        }

        @Override
        public boolean isZFBSupportAPI() {
            return getZFBVersionCode() >= MIN_SUPPORTED_VERSION;
        }

        @Override
        @SuppressWarnings("deprecation")
        public int getZFBVersionCode() {
            PackageInfo info = alipay();
            return info == null ? -1 : info.versionCode;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null || appId == null || appId.isEmpty() || !isZFBSupportAPI() || !req.checkArgs()) {
                return false;
            }
            Bundle bundle = new Bundle();
            req.toBundle(bundle);
            bundle.putString(KEY_APP_ID, appId);
            bundle.putString(KEY_CALLER_PACKAGE, context.getPackageName());
            Intent intent = new Intent().setComponent(new ComponentName(ALIPAY_PACKAGE, SHARE_ACTIVITY))
                    .putExtras(bundle).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (RuntimeException e) {
                return false;
            }
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IAPAPIEventHandler handler) {
            if (intent == null || handler == null || intent.getExtras() == null) {
                return false;
            }
            Bundle extras = intent.getExtras();
            if (appId == null || !appId.equals(extras.getString(KEY_APP_ID))) {
                return false;
            }
            if (extras.getInt(BaseReq.KEY_COMMAND_TYPE, -1) != SendMessageToZFB.TYPE) {
                return false;
            }
            if (extras.containsKey(BaseResp.KEY_ERR_CODE)) {
                handler.onResp(new SendMessageToZFB.Resp(extras));
            } else {
                SendMessageToZFB.Req req = new SendMessageToZFB.Req();
                req.fromBundle(extras);
                handler.onReq(req);
            }
            return true;
        }
    }
}
