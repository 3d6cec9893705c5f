/*
 * Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served): shared media.
 */
package com.bytedance.sdk.open.aweme.base;

import android.os.Bundle;

public interface IMediaObject {
    int TYPE_IMAGE = 1;

    int type();

    void serialize(Bundle bundle);

    boolean checkArgs();
}
