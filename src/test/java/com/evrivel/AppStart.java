/*
 * Starts MainActivity under Robolectric, which makes the application from the manifest, then idles
 * the main looper so work posted during start-up runs. It prints the application class and
 * package, the activity, the JavaScript bundle file, whether the latest dialog is showing, the
 * tree of visible views with their texts, and each call sent to JavaScript. It asserts nothing:
 * the printout is the result.
 */
package com.evrivel;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.ReactInstanceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app the way the device does (the start command in the README): Robolectric makes
 * MainApplication from the manifest and launches MainActivity; this prints what came up.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ReactInstanceManager manager = MainApplication.getInstance().getReactNativeHost().getReactInstanceManager();
        System.out.println("application: " + activity.getApplication().getClass().getName()
                + " (" + activity.getPackageName() + ")");
        System.out.println("activity:    " + activity.getClass().getName());
        System.out.println("bundle:      " + manager.getJSBundleFile());
        // The most recent dialog Robolectric saw is taken as the start page; if there is none, or
        // it was dismissed, "not shown" is printed.
        Dialog splash = ShadowDialog.getLatestDialog();
        System.out.println("start page:  " + (splash != null && splash.isShowing() ? "shown" : "not shown"));
        System.out.println("screen:");
        print(activity.getWindow().getDecorView(), "  ");
        System.out.println("sent to JavaScript:");
        // These are the calls recorded on the current React context, one printed line each.
        for (String call : manager.getCurrentReactContext().getJSCalls()) {
            System.out.println("  " + call);
        }
    }

    private static void print(View view, String indent) {
        // A hidden view is skipped along with everything inside it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level of nesting adds two spaces of indent.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
