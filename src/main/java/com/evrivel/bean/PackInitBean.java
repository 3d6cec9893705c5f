/*
 * Request body of the pack/init and pack/queryPackageConfig calls, sent as JSON by Retrofit's
 * Gson converter.
 */
package com.evrivel.bean;

public class PackInitBean {
    public String packageName;
    public String version;
    public String platform;
    public ModoEquipmentInfoBean equipmentInfo;
    public String sysLanguage;
    public String deviceId;
    public boolean userParams;
    public String session0;
    public String simCountryCode;
    public String networkCountryCode;
    public String egretNativeSupportVersion;
    public String timeZone;
}
