/*
 * Envelope of a message sent from JavaScript through RNToNativeModule.sendMessage: the event name
 * and its payload, decoded by Gson into the type given by the caller's TypeToken.
 */
package com.evrivel.bean;

public class RNBean<T> {
    public String event;
    public T data;
}
