/*
 * Stand-in for React Native (react-android): an application that owns a React Native host.
 */
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
