/*
 * Start page laid over an activity while React Native loads: a full-screen dialog showing the app
 * icon, with a progress spinner whose visibility (a View visibility value such as View.VISIBLE or
 * View.INVISIBLE) the caller chooses. One start page per activity; showing it again only updates
 * the spinner.
 */
package com.evrivel.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evrivel.R;

import java.util.Map;
import java.util.WeakHashMap;

public class SplashScreenUtil {
    /**
     * Keyed by activity so show reuses that activity's dialog and hide finds it; entries leave the
     * map through hide.
     */
    private static final Map<Activity, Dialog> mDialogs = new WeakHashMap<>();
    /**
     * Tag that show uses to find the spinner built in createContent; both must use this same
     * object.
     */
    private static final Object PROGRESS_TAG = "splash_progress";

    public static void show(Activity activity, int loading) {
        // A finishing or destroyed activity can no longer host a window, so show does nothing
        // then.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Dialog dialog = mDialogs.get(activity);
        if (dialog == null) {
            // Built once per activity: setCancelable(false) keeps back presses from closing it, so
            // only hide dismisses it, and zero window animations make it appear and go without a
            // transition.
            dialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
            dialog.setCancelable(false);
            dialog.setContentView(createContent(activity));
            if (dialog.getWindow() != null) {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                dialog.getWindow().setWindowAnimations(0);
            }
            mDialogs.put(activity, dialog);
        }
        // Runs on every call, so calling show again with View.INVISIBLE on a page already shown
        // just hides the spinner.
        dialog.getWindow().getDecorView().findViewWithTag(PROGRESS_TAG).setVisibility(loading);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void hide(Activity activity) {
        // Removing the entry means the next show builds a fresh dialog; a dialog already dismissed
        // is only dropped from the map.
        Dialog dialog = mDialogs.remove(activity);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private static FrameLayout createContent(Activity activity) {
        float density = activity.getResources().getDisplayMetrics().density;
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.WHITE);
        ImageView icon = new ImageView(activity);
        icon.setImageResource(R.mipmap.ic_launch);
        root.addView(icon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        ProgressBar progress = new ProgressBar(activity);
        progress.setTag(PROGRESS_TAG);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        // The spinner sits 64 dp above the bottom: at density 3.0 this is 192 pixels.
        lp.bottomMargin = (int) (64 * density);
        root.addView(progress, lp);
        return root;
    }
}
