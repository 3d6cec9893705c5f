/*
 * Stand-in for React Native (react-android): a map passed between JavaScript and native code.
 */
package com.facebook.react.bridge;

public interface ReadableMap {
    boolean hasKey(String name);

    String getString(String name);
}
