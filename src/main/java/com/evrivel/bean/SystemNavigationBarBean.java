/*
 * Payload of systemNavigationBar: whether to show the navigation bar, and whether the status and
 * navigation bar flags in force before hiding are kept.
 */
package com.evrivel.bean;

public class SystemNavigationBarBean {
    public boolean isShow;
    public boolean isKeepStatusColor;
}
