/*
 * Stand-in for React Native's autolinking list, which its Gradle plugin generates from the
 * JavaScript dependencies. None of those native libraries is served, so the list starts empty
 * and the app adds its own packages to it.
 */
package com.facebook.react;

import java.util.ArrayList;

public class PackageList {
    public PackageList(ReactNativeHost reactNativeHost) {
    }

    public ArrayList<ReactPackage> getPackages() {
        return new ArrayList<>();
    }
}
