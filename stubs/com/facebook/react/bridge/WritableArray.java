/*
 * Stand-in for React Native (react-android): an array native code hands to the JavaScript side.
 */
package com.facebook.react.bridge;

public interface WritableArray {
}
