/* Stand-in for the uCrop library (not served): only the members this app calls. */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

/** Builds the crop request: UCrop.of(source, destination).withOptions(options).start(activity). */
public class UCrop {
    /**
     * uCrop itself uses 69 as its crop request code and 96 for RESULT_ERROR, but this stub uses
     * 6901 and 2.
     */
    public static final int REQUEST_CROP = 6901;
    public static final int RESULT_ERROR = 2;

    public static final String EXTRA_INPUT_URI = "ucrop.input";
    public static final String EXTRA_OUTPUT_URI = "ucrop.output";
    public static final String EXTRA_OUTPUT_IMAGE_WIDTH = "ucrop.output.width";
    public static final String EXTRA_OUTPUT_IMAGE_HEIGHT = "ucrop.output.height";
    public static final String EXTRA_ERROR = "ucrop.error";

    private final Intent intent = new Intent();

    private UCrop(Uri source, Uri destination) {
        intent.putExtra(EXTRA_INPUT_URI, source).putExtra(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withOptions(Options options) {
        intent.putExtras(options.bundle);
        return this;
    }

    /** Opens the crop screen; its result comes back to the activity under REQUEST_CROP. */
    public void start(Activity activity) {
        activity.startActivityForResult(intent.setClass(activity, UCropActivity.class), REQUEST_CROP);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public static class Options {
        static final String ASPECT_X = "ucrop.aspect.x";
        static final String ASPECT_Y = "ucrop.aspect.y";
        static final String QUALITY = "ucrop.quality";
        static final String FORMAT = "ucrop.format";
        static final String FREE_STYLE = "ucrop.free";

        final android.os.Bundle bundle = new android.os.Bundle();

        public void withAspectRatio(float x, float y) {
            bundle.putFloat(ASPECT_X, x);
            bundle.putFloat(ASPECT_Y, y);
        }

        public void setCompressionQuality(int quality) {
            bundle.putInt(QUALITY, quality);
        }

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            bundle.putString(FORMAT, format.name());
        }

        public void setFreeStyleCropEnabled(boolean enabled) {
            bundle.putBoolean(FREE_STYLE, enabled);
        }

        /** Screen look and gestures: no effect on the cropped image. */
        public void setHideBottomControls(boolean hide) {
        }

        public void isCropDragSmoothToCenter(boolean smooth) {
        }

        /**
         * This setter and the next one ignore their argument, while uCrop's Options store the
         * status bar colour and the maximum zoom in their bundle for the crop screen.
         */
        public void setStatusBarColor(int color) {
        }

        public void setMaxScaleMultiplier(float multiplier) {
        }
    }
}
