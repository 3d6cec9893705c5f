package com.lorriria.nt.ability;

import android.app.Activity;

import com.lorriria.nt.ability.communication.ChannelMgr;

/**
 * The native end that JavaScript sides talk to: the activity they run in and their channels.
 */
public class JsWrapper {
    private static final JsWrapper sInstance = new JsWrapper();
    public final ChannelMgr channelMgr = new ChannelMgr();
    public Activity activity;

    public static JsWrapper getInstance() {
        return sInstance;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }
}
