/*
 * Stand-in for React Native (react-android): the default host, with Hermes on and the new
 * architecture off unless a subclass says otherwise.
 */
package com.facebook.react.defaults;

import android.app.Application;

import com.facebook.react.ReactNativeHost;

public abstract class DefaultReactNativeHost extends ReactNativeHost {
    protected DefaultReactNativeHost(Application application) {
        super(application);
    }

    protected Boolean isHermesEnabled() {
        return true;
    }

    protected boolean isNewArchEnabled() {
        return false;
    }
}
