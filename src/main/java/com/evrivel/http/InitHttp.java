/*
 * Turns the fixed app version string into a numeric code by zero-padding the minor and patch parts
 * to three digits each.
 */
package com.evrivel.http;

import com.evrivel.BuildConfig;

public class InitHttp {
    // 构建 versionId的规则 (版本num+"."+子版本num+"."+版本修正)
    public static String getVersionNum() {
        String appVersion = BuildConfig.VERSION_NAME;
        String[] parts = appVersion.split("\\.");//转义
        // For "2.2.3" this yields "2" + "002" + "003" = "2002003"; the major part is never padded.
        return parts[0] + getVersionCode(parts[1]) + getVersionCode(parts[2]);
    }

    private static String getVersionCode(String verNum) {
        int length = verNum.length();
        switch (length) {
            case 2:
                verNum = "0" + verNum;
                break;
            case 1:
                verNum = "00" + verNum;
                break;
        }
        return verNum;
    }

}
