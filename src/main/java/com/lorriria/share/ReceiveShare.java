/*
 * Turns an incoming share intent into a ShareBean with the intent's MIME type and either its text
 * or its stream address.
 */
package com.lorriria.share;

import android.content.Intent;
import android.net.Uri;

/**
 * Reads what another app shared through ACTION_SEND; any other intent gives null.
 */
public class ReceiveShare {

    public static ShareBean share(Intent intent) {
        if (intent == null || !Intent.ACTION_SEND.equals(intent.getAction())) {
            return null;
        }
        String type = intent.getType();
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        // Text wins when both are present; with neither, the content is null.
        if (text != null) {
            return new ShareBean(type, text);
        }
        Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        return new ShareBean(type, stream == null ? null : stream.toString());
    }
}
