/* Stand-in for Huawei HMS (not served; a device service): only the members this app calls. */
package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

public class ApkUpgradeInfo implements Serializable {
}
