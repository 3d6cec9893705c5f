package com.lorriria.nt.ability.communication;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * Hands native events to the React Native side of a host as the device event "callRnCore", once
 * the host has a running context.
 */
public class Channel_rn implements Channel {
    public static final String EVENT_NAME = "callRnCore";
    private final ReactNativeHost mHost;

    public Channel_rn(ReactNativeHost host) {
        mHost = host;
    }

    @Override
    public void send(String event, String data) {
        ReactContext context = mHost.getReactInstanceManager().getCurrentReactContext();
        if (context == null) {
            return;
        }
        WritableMap map = Arguments.createMap();
        map.putString("event", event);
        map.putString("data", data);
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(EVENT_NAME, map);
    }
}
