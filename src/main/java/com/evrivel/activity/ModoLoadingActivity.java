/*
 * Relaunches MainActivity for restartApp. With the RESTART_APP extra it first waits until the
 * finishing MainActivity has been destroyed (MainApplication.mActivityCount back to 0, checked
 * every 100 ms for at most 3 s), so the new one starts on the React host rebuilt for the new
 * bundle or language. The new MainActivity shows its start page with the loading spinner visible.
 */
package com.evrivel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.evrivel.MainActivity;
import com.evrivel.MainApplication;

public class ModoLoadingActivity extends Activity {
    private static final long CHECK_INTERVAL = 100;
    private static final int MAX_CHECKS = 30;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mChecks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        if (getIntent().getBooleanExtra(ModoReactBaseActivity.RESTART_APP, false)) {
            waitAndStart();
        } else {
            startMain();
        }
    }

    private void waitAndStart() {
        if (MainApplication.mActivityCount <= 0 || mChecks++ >= MAX_CHECKS) {
            startMain();
        } else {
            mHandler.postDelayed(this::waitAndStart, CHECK_INTERVAL);
        }
    }

    private void startMain() {
        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("loading", View.VISIBLE);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
