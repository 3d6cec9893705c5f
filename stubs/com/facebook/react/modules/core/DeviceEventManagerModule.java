/*
 * Stand-in for React Native (react-android): the JavaScript module that device events are
 * emitted on.
 */
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
