/*
 * Device and app description returned to JavaScript by getAppInfo as JSON; the field names are
 * those of the launch options that carry the same values.
 */
package com.evrivel.bean;

/**
 * Each of the thirteen fields is public and a String. The only constructor takes all of them, so
 * every value is supplied at creation.
 */
public class AppInfoBean {
    public String deviceId;
    public String deviceName;
    public String memoryState;
    public String networkType;
    public String version;
    public String sysLanguage;
    public String phoneSystemVersion;
    public String platform;
    public String packageId;
    public String equipmentArea;
    public String equipmentModel;
    public String equipmentBrand;
    public String cpuType;

    /**
     * Arguments map to fields by position, in declaration order. Because all of them are Strings,
     * swapping two, say equipmentModel and equipmentBrand, still compiles and shows up only in the
     * output.
     */
    public AppInfoBean(String deviceId, String deviceName, String memoryState, String networkType,
                       String version, String sysLanguage, String phoneSystemVersion, String platform,
                       String packageId, String equipmentArea, String equipmentModel,
                       String equipmentBrand, String cpuType) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.memoryState = memoryState;
        this.networkType = networkType;
        this.version = version;
        this.sysLanguage = sysLanguage;
        this.phoneSystemVersion = phoneSystemVersion;
        this.platform = platform;
        this.packageId = packageId;
        this.equipmentArea = equipmentArea;
        this.equipmentModel = equipmentModel;
        this.equipmentBrand = equipmentBrand;
        this.cpuType = cpuType;
    }
}
