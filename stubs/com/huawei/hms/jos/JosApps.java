/* Stand-in for Huawei HMS (not served; a device service): only the members this app calls. */
package com.huawei.hms.jos;

import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

/** Without HMS Core on the device, init fails and the update check reports no update. */
public class JosApps {
    private static boolean hmsCore(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.huawei.hwid", 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static JosAppsClient getJosAppsClient(Context context) {
        return params -> new Task<>(null, hmsCore(context) ? null : new IllegalStateException("HMS Core is not installed"));
    }

    public static AppUpdateClient getAppUpdateClient(Context context) {
        return new AppUpdateClient();
    }

    public interface JosAppsClient {
        Task<Void> init(AppParams params);
    }

    public static class AppUpdateClient {
        public void checkAppUpdate(Context context, CheckUpdateCallBack callBack) {
            callBack.onUpdateInfo(new Intent().putExtra("status", 3));
        }

        public void showUpdateDialog(Context context, ApkUpgradeInfo info, boolean forceUpdate) {
        }
    }
}
