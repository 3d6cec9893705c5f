/*
 * Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served). Douyin is the first of
 * com.ss.android.ugc.aweme and com.ss.android.ugc.aweme.lite that PackageManager knows; the
 * stand-in takes any installed Douyin as supporting every kind of share.
 *
 * share and shareToContacts start Douyin's share activity
 * (com.ss.android.ugc.aweme.share.SystemShareActivity) for a result on the caller's activity,
 * request code 103 for a share and 101 for a chat share, with the request's toBundle as extras
 * and read access to the content Uris of its images; they answer false when Douyin is missing or
 * the request lacks its client key or media.
 *
 * Douyin answers by starting the caller's entry activity (its package plus callerLocalEntry) with
 * the answer's toBundle as extras (a result Intent and a stay.in.dy broadcast may carry the same
 * extras). handleIntent reads such an Intent: by its type extra it calls onReq or onResp, and
 * onErrorIntent for an Intent it cannot read.
 */
package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.base.ImageObject;
import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public class DouYinOpenApiFactory {
    public static final String[] DOUYIN_PACKAGES = {"com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.lite"};
    public static final String SHARE_ACTIVITY = "com.ss.android.ugc.aweme.share.SystemShareActivity";
    public static final int REQUEST_SHARE = 103;
    public static final int REQUEST_SHARE_TO_CONTACTS = 101;

    private static DouYinOpenConfig config;

    public static boolean init(DouYinOpenConfig openConfig) {
        if (openConfig == null || openConfig.clientKey == null || openConfig.clientKey.isEmpty()) {
            return false;
        }
        config = openConfig;
        return true;
    }

    public static DouYinOpenApi create(Activity activity) {
        return create(activity, config);
    }

    public static DouYinOpenApi create(Activity activity, DouYinOpenConfig openConfig) {
        if (activity == null || openConfig == null) {
            return null;
        }
        return new Api(activity, openConfig.clientKey);
    }

    private static final class Api implements DouYinOpenApi {
        private final Activity activity;
        private final String clientKey;

        Api(Activity activity, String clientKey) {
            this.activity = activity;
            this.clientKey = clientKey;
        }

        private String douyinPackage() {
            PackageManager pm = activity.getPackageManager();
            for (String pkg : DOUYIN_PACKAGES) {
                try {
                    pm.getPackageInfo(pkg, 0);
                    return pkg;
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            }
            return null;
        }

        @Override
        public boolean isAppInstalled() {
            return douyinPackage() != null;
        }

        @Override
        public boolean isAppSupportShare() {
            return isAppInstalled();
        }

        @Override
        public boolean isShareSupportFileProvider() {
            return isAppInstalled();
        }

        @Override
        public boolean isAppSupportShareToContacts() {
            return isAppInstalled();
        }

        @Override
        public boolean isAppSupportShareToPublish() {
            return isAppInstalled();
        }

        @Override
        public boolean isAppSupportMixShare() {
            return isAppInstalled();
        }

        @Override
        public boolean share(Share.Request request) {
            return send(request, request == null ? null : request.mMediaContent, REQUEST_SHARE);
        }

        @Override
        public boolean shareToContacts(ShareToContact.Request request) {
            return send(request, request == null ? null : request.mMediaContent, REQUEST_SHARE_TO_CONTACTS);
        }

        private boolean send(BaseReq request, MediaContent media, int requestCode) {
            String pkg = douyinPackage();
            if (pkg == null || request == null) {
                return false;
            }
            if (request.mClientKey == null || request.mClientKey.isEmpty()) {
                request.mClientKey = clientKey;
            }
            request.callerPackage = activity.getPackageName();
            if (!request.checkArgs()) {
                return false;
            }
            Bundle bundle = new Bundle();
            request.toBundle(bundle);
            Intent intent = new Intent().setComponent(new ComponentName(pkg, SHARE_ACTIVITY)).putExtras(bundle);
            if (media != null && media.mMediaObject instanceof ImageObject) {
                for (String path : ((ImageObject) media.mMediaObject).mImagePaths) {
                    if (path.startsWith("content://")) {
                        activity.grantUriPermission(pkg, Uri.parse(path), Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            try {
                activity.startActivityForResult(intent, requestCode);
            } catch (RuntimeException e) {
                return false;
            }
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IApiEventHandler handler) {
            if (intent == null || handler == null) {
                return false;
            }
            Bundle extras = intent.getExtras();
            if (extras == null) {
                handler.onErrorIntent(intent);
                return false;
            }
            int type = extras.getInt(BaseReq.KEY_TYPE, extras.getInt("_bytedance_params_type", -1));
            switch (type) {
                case Share.TYPE_REQUEST:
                    handler.onReq(new Share.Request(extras));
                    return true;
                case Share.TYPE_RESPONSE:
                    handler.onResp(new Share.Response(extras));
                    return true;
                case ShareToContact.TYPE_REQUEST:
                    handler.onReq(new ShareToContact.Request(extras));
                    return true;
                case ShareToContact.TYPE_RESPONSE:
                    handler.onResp(new ShareToContact.Response(extras));
                    return true;
                default:
                    handler.onErrorIntent(intent);
                    return false;
            }
        }
    }
}
