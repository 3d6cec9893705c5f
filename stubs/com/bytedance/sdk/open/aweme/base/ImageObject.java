/*
 * Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served): images, by path or
 * content Uri.
 */
package com.bytedance.sdk.open.aweme.base;

import android.os.Bundle;

import java.util.ArrayList;

public class ImageObject implements IMediaObject {
    public static final String KEY_IMAGE_PATHS = "AWEME_EXTRA_IMAGE_MESSAGE_PATH";

    public ArrayList<String> mImagePaths;

    @Override
    public int type() {
        return TYPE_IMAGE;
    }

    @Override
    public void serialize(Bundle bundle) {
        bundle.putStringArrayList(KEY_IMAGE_PATHS, mImagePaths);
    }

    @Override
    public boolean checkArgs() {
        return mImagePaths != null && !mImagePaths.isEmpty();
    }
}
