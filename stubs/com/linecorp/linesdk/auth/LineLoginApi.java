/* Stand-in for the LINE SDK (not served): only the members this app calls. */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

/**
 * The login intent opens the LINE app (or its web flow); the result intent carries
 * access_token, user_id, display_name and picture_url, or is cancelled / carries error.
 */
public class LineLoginApi {
    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        return new Intent().setClassName("jp.naver.line.android", "jp.naver.line.android.activity.SdkLoginActivity")
                .putExtra("channel_id", channelId).putExtra("scopes", String.valueOf(params.scopes));
    }

    public static Intent getLoginIntentWithoutLineAppAuth(Context context, String channelId, LineAuthenticationParams params) {
        return new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://access.line.me/oauth2/v2.1/authorize?client_id=" + channelId));
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        return new LineLoginResult(data);
    }
}
