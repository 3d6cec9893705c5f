/* Stand-in for the LINE SDK (not served): only the members this app calls. */
package com.linecorp.linesdk.auth;

import android.content.Intent;
import android.net.Uri;

import com.linecorp.linesdk.LineApiResponseCode;

/**
 * Every value comes from the result intent's extras, and the credential and profile objects are
 * returned even after a failed login, where the LINE SDK gives null.
 */
public class LineLoginResult {
    private final Intent data;

    LineLoginResult(Intent data) {
        this.data = data;
    }

    public LineApiResponseCode getResponseCode() {
        if (data == null) {
            return LineApiResponseCode.CANCEL;
        }
        return data.getStringExtra("access_token") != null ? LineApiResponseCode.SUCCESS : LineApiResponseCode.AUTHENTICATION_AGENT_ERROR;
    }

    public Credential getLineCredential() {
        return new Credential();
    }

    public Profile getLineProfile() {
        return new Profile();
    }

    public Error getErrorData() {
        return new Error();
    }

    public class Credential {
        public Token getAccessToken() {
            return new Token();
        }
    }

    public class Token {
        public String getTokenString() {
            return data.getStringExtra("access_token");
        }
    }

    public class Profile {
        public String getUserId() {
            return data.getStringExtra("user_id");
        }

        public String getDisplayName() {
            return data.getStringExtra("display_name");
        }

        public Uri getPictureUrl() {
            String url = data.getStringExtra("picture_url");
            return url == null ? null : Uri.parse(url);
        }
    }

    public class Error {
        public String getMessage() {
            return String.valueOf(data.getStringExtra("error"));
        }
    }
}
