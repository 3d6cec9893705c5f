/*
 * Stand-in for React Native (react-android): the answer a module method gives to the JavaScript
 * side.
 */
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);
}
