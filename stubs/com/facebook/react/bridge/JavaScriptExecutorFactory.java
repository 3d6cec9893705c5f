/*
 * Stand-in for React Native (react-android): what makes the JavaScript engine of a host.
 */
package com.facebook.react.bridge;

public interface JavaScriptExecutorFactory {
}
