/*
 * Stand-in for React Native (react-android): the default activity delegate, which also says
 * whether the new renderer (Fabric) is on.
 */
package com.facebook.react.defaults;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

public class DefaultReactActivityDelegate extends ReactActivityDelegate {
    private final boolean mFabricEnabled;

    public DefaultReactActivityDelegate(ReactActivity activity, String mainComponentName, boolean fabricEnabled) {
        super(activity, mainComponentName);
        mFabricEnabled = fabricEnabled;
    }

    public boolean isFabricEnabled() {
        return mFabricEnabled;
    }
}
