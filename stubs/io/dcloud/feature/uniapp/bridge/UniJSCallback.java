/*
 * Stand-in for the uni-app runtime (io.dcloud, not served): a page function handed to a module
 * method. invoke answers once; invokeAndKeepAlive answers and keeps the function for later calls.
 * The host implements it.
 */
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
