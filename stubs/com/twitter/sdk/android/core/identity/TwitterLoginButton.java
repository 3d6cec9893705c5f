/* Stand-in for the Twitter kit (not served): only the members this app calls. */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLoginButton extends Button {
    private final TwitterAuthClient authClient = new TwitterAuthClient();
    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Activity activity) {
        super(activity);
        // The kit checks on click that setCallback was called; this stub passes on whatever is
        // set, null included.
        setOnClickListener(v -> authClient.authorize(activity, callback));
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        authClient.onActivityResult(requestCode, resultCode, data);
    }
}
