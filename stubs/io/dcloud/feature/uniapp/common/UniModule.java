/*
 * Stand-in for the uni-app runtime (io.dcloud, not served): the base of a native module. The host
 * creates the module, sets mUniSDKInstance to the page instance it runs in (its getContext() is
 * the page activity) and passes it the page activity's results through onActivityResult.
 */
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

import io.dcloud.feature.uniapp.AbsSDKInstance;

public class UniModule {
    public AbsSDKInstance mUniSDKInstance;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
