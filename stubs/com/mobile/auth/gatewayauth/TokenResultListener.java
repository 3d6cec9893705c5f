/* Stand-in for the carrier one-click auth SDK (not served): token result callback. */
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String json);

    void onTokenFailed(String json);
}
