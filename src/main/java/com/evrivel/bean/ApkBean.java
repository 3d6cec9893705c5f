/*
 * Payload of downloadApk and installApk: the URL of the package to download, or the path of the
 * downloaded file to install.
 */
package com.evrivel.bean;

public class ApkBean {
    public String url;
}
