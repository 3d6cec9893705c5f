/*
 * Sends native results to the React Native JavaScript side as device events. sendMsg attaches a
 * one-time uk value that RNToNativeModule stored for the same event. It then picks the JS event
 * name from the event string and emits the map.
 */
package com.evrivel.rn;

import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.HashMap;

public class  NativeToRNModule {
    public static String EVENT_NAME = "callRn";
    public static String EVENT_BIND_NAME = "callRnBind";
    public static String EVENT_LOGIN_NAME = "callRnLogin";
    public static String EVENT_IN_HOME = "callRnInHome";
    /**
     * Shared with RNToNativeModule.sendMessage, which puts event to uk. Each entry is used up by
     * the first sendMsg for that exact event name.
     */
    public static HashMap<String, String> UKMap =  new HashMap<>();

    public static void sendMsg(ReactContext reactContext, WritableMap writableMap) {

        if (writableMap != null) {
            if (writableMap.hasKey("event")) {
                String event = writableMap.getString("event");
                String uk = UKMap.get(event);
                if (!TextUtils.isEmpty(uk)) {
                    writableMap.putString("uk", uk);
                    // Because the entry is removed, a second reply for the same event goes out
                    // without uk.
                    UKMap.remove(event);
                }
            }
        }

        String eventName = EVENT_NAME;
        if (writableMap != null) {
            if (writableMap.hasKey("event")) {
                String event = writableMap.getString("event");
                if (!TextUtils.isEmpty(event)) {
                    // Matching uses contains and is checked in order: login requests, then binds,
                    // then home events. So "requestFbData" emits callRnLogin and "wechatBind"
                    // emits callRnBind, while any other event, or a null map, emits callRn.
                    if (event.contains("requestFbData") ||
                            event.contains("requestLineData") ||
                            event.contains("requestTwitterData") ||
                            event.contains("requestWechatData") ||
                            event.contains("requestVKData")) {
                        eventName = EVENT_LOGIN_NAME;
                    } else if (event.contains("fbBind") ||
                            event.contains("lineBind") ||
                            event.contains("twitterBind") ||
                            event.contains("wechatBind") ||
                            event.contains("VKBind")) {
                        eventName = EVENT_BIND_NAME;
                    } else if (event.contains("agreementDownload") || event.contains("getAccountHistory") || event.contains("agreementAgree")) {
                        eventName = EVENT_IN_HOME;
                        Log.d("TAG", "sendMsg: " + eventName);
                    }
                }

            }
        }
        sendEventToUi(reactContext, eventName, writableMap);

    }

    private static void sendEventToUi(ReactContext reactContext, String eventName, WritableMap writableMap) {
        try {
            // Any exception while getting the emitter or emitting is printed and the event is
            // dropped.
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, writableMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
