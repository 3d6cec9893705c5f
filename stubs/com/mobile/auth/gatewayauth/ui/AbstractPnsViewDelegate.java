/* Stand-in for the carrier one-click auth SDK (not served): binds a registered XML layout once the auth page inflated it. */
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

public abstract class AbstractPnsViewDelegate {
    public abstract void onViewCreated(View view);
}
