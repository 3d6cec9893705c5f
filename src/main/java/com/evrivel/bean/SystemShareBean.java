/*
 * Payload of systemShare: the title and link passed to the system share sheet.
 */
package com.evrivel.bean;

public class SystemShareBean {
    public String shareTitle;
    public String shareURL;
}
