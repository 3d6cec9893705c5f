package com.evrivel;

import com.facebook.react.bridge.ReactContext;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** Starts the app on MainActivity and plays the JavaScript side that sends RNToNativeTool messages. */
public abstract class AppTestBase {
    protected ReactContext js;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    /** Where the calls of the last send begin; awaitAnswer looks from there. */
    private int mark;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
        js = MainApplication.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    /** Sends one message and answers what native code emitted to JavaScript meanwhile. */
    protected String send(String json) throws Exception {
        int before = js.getJSCalls().size();
        mark = before;
        js.callNativeMethod("RNToNativeTool", "sendMessage", json, (com.facebook.react.bridge.Promise) v -> { });
        ShadowLooper.idleMainLooper();
        List<String> calls = js.getJSCalls();
        return String.join("\n", calls.subList(before, calls.size()));
    }

    /** Waits for an answer to the last message that contains needle. */
    protected String awaitAnswer(String needle) throws Exception {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            List<String> calls = js.getJSCalls();
            for (String call : calls.subList(mark, calls.size())) {
                if (call.contains(needle)) {
                    return call;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no answer with " + needle + " in " + js.getJSCalls());
    }
}
