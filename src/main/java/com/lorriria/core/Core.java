package com.lorriria.core;

import android.app.Activity;

import com.lorriria.nt.ability.JsWrapper;

/**
 * The event hub shared by the app and its plug-ins. Lifecycle changes of the host activity are
 * emitted here and passed on to the JavaScript channels.
 */
public class Core {
    public static final String ON_UPDATE_BUNDLE = "onUpdateBundle";
    public static final String ON_RESUME = "onResume";
    public static final String ON_PAUSE = "onPause";
    public static final Emitter emitter = new Emitter();

    public static void resume(Activity activity) {
        emitter.emit(ON_RESUME, activity);
        JsWrapper.getInstance().channelMgr.send(ON_RESUME, activity.getClass().getName());
    }

    public static void pause(Activity activity) {
        emitter.emit(ON_PAUSE, activity);
        JsWrapper.getInstance().channelMgr.send(ON_PAUSE, activity.getClass().getName());
    }
}
