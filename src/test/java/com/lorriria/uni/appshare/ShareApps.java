package com.lorriria.uni.appshare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;

import com.alipay.share.sdk.openapi.APAPIFactory;
import com.alipay.share.sdk.openapi.BaseReq;
import com.alipay.share.sdk.openapi.SendMessageToZFB;
import com.bytedance.sdk.open.aweme.share.Share;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * Plays the apps that app share hands a share to (WeChat, QQ, Douyin, Alipay): installs them in
 * PackageManager, takes the request each SDK started, and answers the way each app does: WeChat,
 * Douyin and Alipay start the app's entry activity with their answer, QQ returns an activity
 * result to the page.
 */
public final class ShareApps {
    public static final String WECHAT = "com.tencent.mm";
    public static final String QQ = "com.tencent.mobileqq";
    public static final String DOUYIN = "com.ss.android.ugc.aweme";
    public static final String ALIPAY = "com.eg.android.AlipayGphone";

    private ShareApps() {
    }

    /**
     * Installs the app. WeChat gets WeChat's signing certificate, which the WeChat SDK checks;
     * Alipay gets version code 100 (its share API needs 77).
     */
    @SuppressWarnings("deprecation")
    public static void install(Context context, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = 100;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        if (WECHAT.equals(packageName)) {
            info.signatures = new Signature[] {new Signature(weChatSignature())};
        }
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** WeChat's certificate, as the WeChat SDK knows it. */
    private static String weChatSignature() {
        try {
            Field field = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
            field.setAccessible(true);
            return (String) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The request an SDK started with startActivity (WeChat, Alipay), or null. */
    public static Intent nextStarted(Context context) {
        return shadowOf((Application) context.getApplicationContext()).getNextStartedActivity();
    }

    /** The request an SDK started for a result on the page (QQ, Douyin), or null. */
    public static ShadowActivity.IntentForResult nextStartedForResult(Activity page) {
        return shadowOf(page).getNextStartedActivityForResult();
    }

    /**
     * Starts the activity an Intent names, as Android does when another app starts it: the
     * component must be exported, and an alias starts its target. Answers the activity.
     */
    public static Activity start(Context context, Intent intent) {
        try {
            ActivityInfo info = context.getPackageManager().getActivityInfo(intent.getComponent(), 0);
            if (!info.exported) {
                throw new SecurityException(intent.getComponent() + " is not exported");
            }
            String type = info.targetActivity != null ? info.targetActivity : info.name;
            @SuppressWarnings("unchecked")
            Class<? extends Activity> activity = (Class<? extends Activity>) Class.forName(type);
            return Robolectric.buildActivity(activity, intent).setup().get();
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(intent.getComponent() + " is not declared", e);
        }
    }

    /** WeChat's answer: it starts <package>.wxapi.WXEntryActivity with the answer and its checksum. */
    public static Activity answerWeChat(Context context, BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String pkg = context.getPackageName();
        String content = "weixin://sendresp";
        int sdkVersion = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        Intent intent = new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity").putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", WECHAT)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, sdkVersion, WECHAT));
        return start(context, intent);
    }

    /** QQ's answer: the share activity's result ("complete", "cancel" or "error") to the page. */
    public static void answerQQ(Activity page, ShadowActivity.IntentForResult request, String result) {
        Intent data = new Intent().putExtra("key_action", "action_share").putExtra("result", result);
        if ("complete".equals(result)) {
            data.putExtra("response", "{\"ret\":0}");
        }
        shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, data);
    }

    /** Douyin's answer: it starts the request's callerLocalEntry with the answer. */
    public static Activity answerDouyin(Context context, Intent request, int errorCode, int subErrorCode) {
        Share.Response resp = new Share.Response();
        resp.errorCode = errorCode;
        resp.subErrorCode = subErrorCode;
        resp.state = request.getStringExtra(com.bytedance.sdk.open.aweme.common.model.BaseReq.KEY_STATE);
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String caller = request.getStringExtra(com.bytedance.sdk.open.aweme.common.model.BaseReq.KEY_CALLER_PACKAGE);
        String entry = request.getStringExtra(com.bytedance.sdk.open.aweme.common.model.BaseReq.KEY_CALLER_LOCAL_ENTRY);
        return start(context, new Intent().setClassName(caller, entry).putExtras(bundle));
    }

    /** Alipay's answer: it starts <package>.apshare.ShareEntryActivity with the answer. */
    public static Activity answerAlipay(Context context, Intent request, int errCode) {
        SendMessageToZFB.Resp resp = new SendMessageToZFB.Resp();
        resp.errCode = errCode;
        resp.transaction = request.getStringExtra(BaseReq.KEY_TRANSACTION);
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String caller = request.getStringExtra(APAPIFactory.KEY_CALLER_PACKAGE);
        return start(context, new Intent().setClassName(caller, caller + ".apshare.ShareEntryActivity").putExtras(bundle)
                .putExtra(APAPIFactory.KEY_APP_ID, request.getStringExtra(APAPIFactory.KEY_APP_ID)));
    }

    /** A PNG image of the given size, as a page's image file would hold. */
    public static byte[] png(int width, int height) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, (x * 255 / width) << 16 | (y * 255 / height) << 8 | 0x80);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
