/*
 * Payload of eventDownloadApkCallback and eventInstallApkCallback: the status JavaScript reports
 * back, which is forwarded unchanged.
 */
package com.evrivel.bean;

public class EventBean {
    public String status;
}
