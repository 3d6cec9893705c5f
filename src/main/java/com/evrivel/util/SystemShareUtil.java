/*
 * Shares text through the system share sheet.
 */
package com.evrivel.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class SystemShareUtil {

    /**
     * Opens the share sheet with the title as subject and the title and link as text.
     */
    public void shareText(Context context, String title, String url) {
        String text = TextUtils.isEmpty(title) ? url : TextUtils.isEmpty(url) ? title : title + "\n" + url;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, title);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
