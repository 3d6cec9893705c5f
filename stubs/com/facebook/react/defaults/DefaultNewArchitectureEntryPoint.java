/*
 * Stand-in for React Native (react-android): the new architecture needs native libraries that
 * cannot load on the JVM, so loading it leaves Fabric off.
 */
package com.facebook.react.defaults;

public class DefaultNewArchitectureEntryPoint {
    private static boolean sFabricEnabled;

    public static void load() {
        sFabricEnabled = false;
    }

    public static boolean getFabricEnabled() {
        return sFabricEnabled;
    }
}
