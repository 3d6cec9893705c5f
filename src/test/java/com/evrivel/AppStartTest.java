/*
 * Starts MainActivity and checks that the application is MainApplication, that the bundle comes
 * from the installed rn_bundle folder, and that the first call sent to JavaScript is a callRnCore
 * onResume event naming MainActivity.
 */
package com.evrivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.ReactInstanceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startLoadsTheInstalledBundleAndTellsJavaScriptItResumed() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        assertTrue(activity.getApplication() instanceof MainApplication);
        ReactInstanceManager manager = MainApplication.getInstance().getReactNativeHost().getReactInstanceManager();
        // Only the end of the path is matched, so the folder holding rn_bundle can vary.
        assertTrue(manager.getJSBundleFile().endsWith("rn_bundle/gn-2.1.306-android(zh)/index.android.bundle"));
        assertEquals("emit [callRnCore, {\"event\":\"onResume\",\"data\":\"com.evrivel.MainActivity\"}]",
                manager.getCurrentReactContext().getJSCalls().get(0));
    }
}
