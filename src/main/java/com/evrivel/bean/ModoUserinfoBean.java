/*
 * An account the user signed in with, decoded from the login events and kept by SaveLoginUtil as
 * the account history.
 */
package com.evrivel.bean;

public class ModoUserinfoBean {
    public String username;
    public String password;
    public String loginType;
}
