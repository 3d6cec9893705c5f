/*
 * Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served): the media of a share.
 */
package com.bytedance.sdk.open.aweme.base;

public class MediaContent {
    public IMediaObject mMediaObject;

    public final int getType() {
        return mMediaObject == null ? 0 : mMediaObject.type();
    }
}
