/*
 * Stand-in for the uni-app runtime (io.dcloud, not served): the page instance a module runs in. It
 * gives the module the page's context (the page activity) and carries global events to the page:
 * fireGlobalEventCallback reaches every function the page registered for that event name, as
 * globalEvent.addEventListener does in a page (addGlobalEventListener here).
 */
package io.dcloud.feature.uniapp;

import android.content.Context;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AbsSDKInstance {
    private final Context context;
    private final Map<String, List<UniJSCallback>> globalEventListeners = new HashMap<>();

    public AbsSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** What a page's globalEvent.addEventListener(eventName, callback) does. */
    public synchronized void addGlobalEventListener(String eventName, UniJSCallback callback) {
        globalEventListeners.computeIfAbsent(eventName, k -> new ArrayList<>()).add(callback);
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        List<UniJSCallback> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(globalEventListeners.getOrDefault(eventName, new ArrayList<>()));
        }
        for (UniJSCallback listener : listeners) {
            listener.invokeAndKeepAlive(params);
        }
    }
}
