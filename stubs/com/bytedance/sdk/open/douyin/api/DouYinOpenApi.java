/*
 * Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served): what the app asks of
 * Douyin. See DouYinOpenApiFactory for how the stand-in does it.
 */
package com.bytedance.sdk.open.douyin.api;

import android.content.Intent;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.ShareToContact;

public interface DouYinOpenApi {
    boolean isAppInstalled();

    boolean isAppSupportShare();

    boolean isShareSupportFileProvider();

    boolean isAppSupportShareToContacts();

    boolean isAppSupportShareToPublish();

    boolean isAppSupportMixShare();

    boolean share(Share.Request request);

    boolean shareToContacts(ShareToContact.Request request);

    boolean handleIntent(Intent intent, IApiEventHandler handler);
}
