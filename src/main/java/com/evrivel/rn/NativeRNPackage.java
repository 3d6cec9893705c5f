/*
 * Registers the app's own React Native module, RNToNativeModule, with the host.
 */
package com.evrivel.rn;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

public class NativeRNPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds a fresh one-element list, so every React context the host creates gets
        // its own RNToNativeModule bound to that context.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new RNToNativeModule(reactContext));
        return modules;
    }
}
