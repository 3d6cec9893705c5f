/*
 * Stand-in for React Native's Hermes engine (hermes-android), which is a native library that
 * cannot load on the JVM: loading it fails the way a missing library does.
 */
package com.facebook.hermes.reactexecutor;

public class HermesExecutor {
    public static void loadLibrary() {
        throw new UnsatisfiedLinkError("hermes: no native library on the JVM");
    }
}
