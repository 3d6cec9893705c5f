/*
 * Payload of softInputResize: 1 resizes the layout when the keyboard opens, any other value pans
 * it.
 */
package com.evrivel.bean;

public class ResizeBean {
    public int resize;
}
