/*
 * Description of the device sent to the backend in PackInitBean.equipmentInfo and to JavaScript
 * in doJsReady.
 */
package com.evrivel.bean;

/**
 * A plain holder with the default no-argument constructor. Each of the eleven private fields is
 * reached only through its getter and setter, which neither check nor convert values.
 */
public class ModoEquipmentInfoBean {
    private String equipmentModel;
    private String equipmentBrand;
    private String deviceId;
    private String os;
    private String osVersion;
    private String cpuType;
    /**
     * ram and the screen sizes are kept as text, so callers format the numbers before setting
     * them.
     */
    private String ram;
    private String screenHeight;
    private String screenWidth;
    /**
     * The field and its accessors spell netWorkType with a capital W, unlike networkType in
     * AppInfoBean.
     */
    private String netWorkType;
    private String hardware;

    /**
     * Getters return the stored value, which is null until the matching setter has been called.
     */
    public String getEquipmentModel() {
        return equipmentModel;
    }

    public void setEquipmentModel(String equipmentModel) {
        this.equipmentModel = equipmentModel;
    }

    public String getEquipmentBrand() {
        return equipmentBrand;
    }

    public void setEquipmentBrand(String equipmentBrand) {
        this.equipmentBrand = equipmentBrand;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getCpuType() {
        return cpuType;
    }

    public void setCpuType(String cpuType) {
        this.cpuType = cpuType;
    }

    public String getRam() {
        return ram;
    }

    public void setRam(String ram) {
        this.ram = ram;
    }

    public String getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(String screenHeight) {
        this.screenHeight = screenHeight;
    }

    public String getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(String screenWidth) {
        this.screenWidth = screenWidth;
    }

    public String getNetWorkType() {
        return netWorkType;
    }

    public void setNetWorkType(String netWorkType) {
        this.netWorkType = netWorkType;
    }

    public String getHardware() {
        return hardware;
    }

    /**
     * Like the other setters, accepts null and overwrites any earlier value.
     */
    public void setHardware(String hardware) {
        this.hardware = hardware;
    }
}
