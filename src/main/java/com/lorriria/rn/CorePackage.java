package com.lorriria.rn;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.lorriria.core.Core;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives the React Native side the module "Core", through which it emits events on Core.emitter
 * (for instance Core.ON_UPDATE_BUNDLE after a new bundle is in place).
 */
public class CorePackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new CoreModule(reactContext));
        return modules;
    }

    public static class CoreModule extends ReactContextBaseJavaModule {
        public CoreModule(ReactApplicationContext reactContext) {
            super(reactContext);
        }

        @Override
        public String getName() {
            return "Core";
        }

        @ReactMethod
        public void emit(String event, String data) {
            Core.emitter.emit(event, data);
        }
    }
}
