/* Stand-in for the carrier one-click auth SDK (not served): clicks on the auth page (700002 login button, 700003 checkbox, 700004 protocol). */
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface AuthUIControlClickListener {
    void onClick(String code, Context context, String jsonString);
}
