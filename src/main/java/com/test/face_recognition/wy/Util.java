/*
 * Static Android UI helpers that act directly on the Activity or Context they are given. One shows
 * a two-button alert with colored buttons on the UI thread. Another shows a custom dialog inflated
 * from a layout and reports its two buttons through OnAgainClickListener. The rest pad the content
 * below the status bar while coloring it, and set the window brightness.
 */
package com.test.face_recognition.wy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.lorriria.face.R;

public class Util {

    private OnAgainClickListener onAgainClickListener;


    public static void showDialog(Activity activity,
                                  String title,
                                  String msg,
                                  String positive,
                                  String negative,
                                  String color,
                                  DialogInterface.OnClickListener positiveClickListener,
                                  DialogInterface.OnClickListener negativeClickListener) {

        // The check runs on the calling thread before posting, so nothing is shown once the
        // activity is finishing.
        if (activity.isFinishing()) {
            return;
        }

        // Building and showing the dialog is posted to the UI thread, so callers may invoke this
        // from any thread.
        activity.runOnUiThread(() -> {
            AlertDialog alertDialog = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(msg)
                    .setPositiveButton(positive, positiveClickListener)
                    .setNegativeButton(negative, negativeClickListener)
                    .show();
            // The buttons exist only after show(), so coloring must follow it. The color must be a
            // string Color.parseColor accepts, such as "#FF0000". Otherwise it throws inside the
            // posted runnable.
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor(color));
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor(color));
        });

    }

    /**
     * 显示刷脸超时弹框
     *
     * @param context
     * @param listener
     */
    public static void showDialog(Context context, OnAgainClickListener listener) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.plugin_face_dialog_timeout, null, false);
        AlertDialog dialog = new AlertDialog.Builder(context).setView(dialogView).create();

        //设置背景透明，去除白色默认背景
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());

        Button btnCancel = dialogView.findViewById(R.id.btn_cancel);
        Button btnAgain = dialogView.findViewById(R.id.btn_again);

        // Both buttons call the listener first and then dismiss. A null listener only dismisses.
        btnCancel.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancel();
            }
            dialog.dismiss();
        });

        btnAgain.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAgain();
            }
            dialog.dismiss();
        });

        dialog.show();
    }


    /**
     * 加statusbar颜色（可以是透明）：内容区顶部留出statusBar的高度，
     * Android 5.0 上直接设置状态栏颜色，其他版本在DecorView上加一个statusBar高度的色块
     */
    public static void addStatusBarViewWithColor(Activity activity, int color) {
        ViewGroup contentView = (ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT);
        // The padding is applied on every API level, so content starts below the status bar in
        // either branch. In the other branch, a repeated call adds another colored view.
        contentView.setPadding(0, getStatusBarHeight(activity), 0, 0);
        // Only exactly API 21 takes this branch. Every other level, older or newer, gets the
        // overlay view instead.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        } else {
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR); //深色状态栏图标
            View statusBarView = new View(activity);
            // The view is as tall as the status bar and is added to the decor view, so it fills
            // the top strip that the padding left empty.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
            statusBarView.setBackgroundColor(color);
            decorView.addView(statusBarView, layoutParams);
        }
    }


    /**
     * 获取状态栏高度
     */
    private static int getStatusBarHeight(Activity activity) {
        int statusBarHeight = 0;
        // getIdentifier returns 0 when the framework dimension is not found. The height then stays
        // 0 and no padding is added.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    public interface OnAgainClickListener {
        void onAgain();

        void onCancel();
    }

    /**
     * 设置窗口亮度
     *
     * @param brightness 0-1 之间的值
     */
    public static void setWindowBrightness(Activity activity, float brightness) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // A value from 0 to 1 sets a fixed brightness, while a negative value such as -1 returns
        // control to the system setting. setAttributes is needed to apply the change.
        lp.screenBrightness = brightness;
        window.setAttributes(lp);
    }


}
