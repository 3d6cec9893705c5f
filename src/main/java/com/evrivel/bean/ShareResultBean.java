/*
 * Payload of share: the result code handed back to the activity that asked for the share, and
 * the error text sent with code 2.
 */
package com.evrivel.bean;

public class ShareResultBean {
    public int status;
    public String errMsg;
}
