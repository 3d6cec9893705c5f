/* Stand-in for the carrier one-click auth SDK (not served): auth page preload callback. */
package com.mobile.auth.gatewayauth;

public interface PreLoginResultListener {
    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String msg);
}
