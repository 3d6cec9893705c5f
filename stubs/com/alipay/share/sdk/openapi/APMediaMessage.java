/*
 * Stand-in for the Alipay share SDK (com.alipay.share.sdk.openapi, not served): a message shared to
 * Alipay: title, description, thumbnail (JPEG bytes, at most 32 KiB) and its media.
 */
package com.alipay.share.sdk.openapi;

import android.os.Bundle;

public class APMediaMessage {
    public interface IMediaObject {
        int TYPE_WEBPAGE = 1;
        int TYPE_IMAGE = 2;

        int type();

        void serialize(Bundle bundle);

        boolean checkArgs();
    }

    public static final int THUMB_MAX_BYTES = 32 * 1024;

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public APMediaMessage() {
    }

    public APMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public boolean checkArgs() {
        if (mediaObject == null || !mediaObject.checkArgs()) {
            return false;
        }
        return thumbData == null || thumbData.length <= THUMB_MAX_BYTES;
    }

    public void toBundle(Bundle bundle) {
        bundle.putString("_alipay_media_title", title);
        bundle.putString("_alipay_media_description", description);
        bundle.putByteArray("_alipay_media_thumbdata", thumbData);
        if (mediaObject != null) {
            bundle.putInt("_alipay_media_type", mediaObject.type());
            mediaObject.serialize(bundle);
        }
    }
}
