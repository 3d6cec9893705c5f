/*
 * Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served): a share to a Douyin chat
 * (an image or a link card) and its answer.
 */
package com.bytedance.sdk.open.douyin;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.base.ImageObject;
import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.douyin.model.ContactHtmlObject;

public class ShareToContact {
    public static final int TYPE_REQUEST = 5;
    public static final int TYPE_RESPONSE = 6;

    public static class Request extends BaseReq {
        public MediaContent mMediaContent;
        public ContactHtmlObject htmlObject;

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
            boolean media = mMediaContent != null && mMediaContent.mMediaObject != null && mMediaContent.mMediaObject.checkArgs();
            boolean html = htmlObject != null && htmlObject.getHtml() != null && !htmlObject.getHtml().isEmpty();
            return super.checkArgs() && (media || html);
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            if (mMediaContent != null && mMediaContent.mMediaObject != null) {
                mMediaContent.mMediaObject.serialize(bundle);
            }
            if (htmlObject != null) {
                htmlObject.serialize(bundle);
            }
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            if (bundle.containsKey(ImageObject.KEY_IMAGE_PATHS)) {
                ImageObject image = new ImageObject();
                image.mImagePaths = bundle.getStringArrayList(ImageObject.KEY_IMAGE_PATHS);
                mMediaContent = new MediaContent();
                mMediaContent.mMediaObject = image;
            }
            htmlObject = ContactHtmlObject.unserialize(bundle);
        }
    }

    public static class Response extends BaseResp {
        public Response() {
        }

        public Response(Bundle bundle) {
            fromBundle(bundle);
        }

        @Override
        public int getType() {
            return TYPE_RESPONSE;
        }
    }
}
