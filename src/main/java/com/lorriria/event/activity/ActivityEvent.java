/*
 * Two holders with final fields, one per activity callback, each naming its event in EVENT and
 * keeping the callback's arguments as given.
 */
package com.lorriria.event.activity;

import android.app.Activity;
import android.content.Intent;

/**
 * Activity callbacks that the host emits on Core.emitter for plug-ins that started a request.
 */
public class ActivityEvent {

    public static class Data_onActivityResult {
        public static final String EVENT = "onActivityResult";
        public final Activity activity;
        public final int requestCode;
        /**
         * Holds the value, such as Activity.RESULT_OK, that the started activity set.
         */
        public final int resultCode;
        /**
         * May be null when the started activity returned no result intent.
         */
        public final Intent data;

        public Data_onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            this.activity = activity;
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    public static class Data_onRequestPermissionsResult {
        public static final String EVENT = "onRequestPermissionsResult";
        public final Activity activity;
        public final int requestCode;
        /**
         * The arrays are kept as passed, not copied, so permissions[i] and grantResults[i] still
         * pair up index by index.
         */
        public final String[] permissions;
        public final int[] grantResults;

        public Data_onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
            this.activity = activity;
            this.requestCode = requestCode;
            this.permissions = permissions;
            this.grantResults = grantResults;
        }
    }
}
