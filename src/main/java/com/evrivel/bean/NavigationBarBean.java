/*
 * Payload of hideNavigationBar: true shows the system bars again, false hides them.
 */
package com.evrivel.bean;

public class NavigationBarBean {
    public boolean isShow;
}
