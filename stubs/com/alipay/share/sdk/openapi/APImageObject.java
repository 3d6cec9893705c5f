/*
 * Stand-in for the Alipay share SDK (com.alipay.share.sdk.openapi, not served): an image (encoded
 * bytes) to share.
 */
package com.alipay.share.sdk.openapi;

import android.os.Bundle;

public class APImageObject implements APMediaMessage.IMediaObject {
    public static final int IMAGE_MAX_BYTES = 10 * 1024 * 1024;

    public byte[] imageData;

    public APImageObject() {
    }

    public APImageObject(byte[] imageData) {
        this.imageData = imageData;
    }

    @Override
    public int type() {
        return TYPE_IMAGE;
    }

    @Override
    public void serialize(Bundle bundle) {
        bundle.putByteArray("_alipay_image_imagedata", imageData);
    }

    @Override
    public boolean checkArgs() {
        // Only imageData passes here; Alipay's SDK also takes a path or URL.
        return imageData != null && imageData.length > 0 && imageData.length <= IMAGE_MAX_BYTES;
    }
}
