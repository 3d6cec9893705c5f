/*
 * Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served): a share to Douyin (post
 * editor or publish page) and its answer.
 */
package com.bytedance.sdk.open.aweme.share;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.base.ImageObject;
import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.ShareParam;
import com.bytedance.sdk.open.aweme.base.TitleObject;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public class Share {
    public static final int TYPE_REQUEST = 3;
    public static final int TYPE_RESPONSE = 4;
    public static final String KEY_SHARE_TO_TYPE = "_aweme_open_sdk_params_share_to_type";
    public static final String KEY_NEW_SHARE = "_aweme_open_sdk_params_new_share";
    public static final String KEY_SHARE_TO_PUBLISH = "_aweme_open_sdk_params_share_to_publish";
    public static final String KEY_TITLE = "_aweme_open_sdk_params_title";
    public static final String KEY_SHORT_TITLE = "_aweme_open_sdk_params_short_title";
    public static final String KEY_SUB_ERROR_CODE = "_aweme_open_sdk_params_sub_error_code";

    public static class Request extends BaseReq {
        public MediaContent mMediaContent;
        public ShareParam shareParam;
        public int shareToType;
        public boolean newShare;
        public boolean shareToPublish;

        public Request() {
        }

        public Request(Bundle bundle) {
            fromBundle(bundle);
        }

        @Override
        public int getType() {
            return TYPE_REQUEST;
        }

        @Override
        public boolean checkArgs() {
            return super.checkArgs() && mMediaContent != null && mMediaContent.mMediaObject != null
                    && mMediaContent.mMediaObject.checkArgs();
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            if (mMediaContent != null && mMediaContent.mMediaObject != null) {
                mMediaContent.mMediaObject.serialize(bundle);
            }
            bundle.putInt(KEY_SHARE_TO_TYPE, shareToType);
            bundle.putBoolean(KEY_NEW_SHARE, newShare);
            bundle.putBoolean(KEY_SHARE_TO_PUBLISH, shareToPublish);
            TitleObject title = shareParam == null ? null : shareParam.titleObject;
            if (title != null) {
                bundle.putString(KEY_TITLE, title.title);
                bundle.putString(KEY_SHORT_TITLE, title.shortTitle);
            }
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            // Only image paths are read back into media here; the Douyin SDK's share request also
            // carries video media, which this stub does not rebuild.
            if (bundle.containsKey(ImageObject.KEY_IMAGE_PATHS)) {
                ImageObject image = new ImageObject();
                image.mImagePaths = bundle.getStringArrayList(ImageObject.KEY_IMAGE_PATHS);
                mMediaContent = new MediaContent();
                mMediaContent.mMediaObject = image;
            }
            shareToType = bundle.getInt(KEY_SHARE_TO_TYPE);
            newShare = bundle.getBoolean(KEY_NEW_SHARE);
            shareToPublish = bundle.getBoolean(KEY_SHARE_TO_PUBLISH);
            if (bundle.containsKey(KEY_TITLE)) {
                shareParam = new ShareParam();
                shareParam.titleObject = new TitleObject();
                shareParam.titleObject.title = bundle.getString(KEY_TITLE);
                shareParam.titleObject.shortTitle = bundle.getString(KEY_SHORT_TITLE);
            }
        }
    }

    public static class Response extends BaseResp {
        public String state;
        public int subErrorCode;

        public Response() {
        }

        public Response(Bundle bundle) {
            fromBundle(bundle);
        }

        @Override
        public int getType() {
            return TYPE_RESPONSE;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString(BaseReq.KEY_STATE, state);
            bundle.putInt(KEY_SUB_ERROR_CODE, subErrorCode);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            state = bundle.getString(BaseReq.KEY_STATE);
            subErrorCode = bundle.getInt(KEY_SUB_ERROR_CODE);
        }
    }
}
