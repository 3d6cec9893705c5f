/*
 * Stand-in for React Native (react-android). No JavaScript runs and nothing is rendered from it:
 * the view starts the host's context and shows a plain line naming the component and the bundle
 * it would run, with the launch options kept for a reader.
 */
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ReactRootView extends FrameLayout {
    private String mJSModuleName;
    private Bundle mAppProperties;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager manager, String moduleName, Bundle initialProperties) {
        mJSModuleName = moduleName;
        mAppProperties = initialProperties;
        manager.attachRootView(this);
        TextView text = new TextView(getContext());
        text.setText(moduleName + " <- " + manager.getJSBundleFile());
        addView(text);
    }

    public String getJSModuleName() {
        return mJSModuleName;
    }

    public Bundle getAppProperties() {
        return mAppProperties;
    }
}
