/* Stand-in for Huawei HMS (not served; a device service): only the members this app calls. */
package com.huawei.hms.jos;

import com.huawei.hms.support.account.request.AccountAuthParams;

public class AppParams {
    public AppParams(AccountAuthParams params) {
    }
}
