/*
 * Stand-in for React Native (react-android), whose JavaScript engine cannot run on the JVM. The
 * context holds the native modules of a host, lets the JavaScript side call their @ReactMethod
 * methods by module and method name (callNativeMethod), and keeps each call that native code
 * makes on a JavaScript module (such as an emitted device event) in getJSCalls, which is what the
 * JavaScript side would receive.
 */
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactContext extends ContextWrapper {
    private final Map<String, NativeModule> mNativeModules = new LinkedHashMap<>();
    private final List<String> mJSCalls = new ArrayList<>();

    public ReactContext(Context base) {
        super(base);
    }

    public void registerNativeModule(NativeModule module) {
        mNativeModules.put(module.getName(), module);
    }

    public <T> T getJSModule(Class<T> jsInterface) {
        Object module = Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                (proxy, method, args) -> {
                    String call = method.getName() + " " + (args == null ? "[]" : Arrays.toString(args));
                    synchronized (mJSCalls) {
                        mJSCalls.add(call);
                    }
                    return null;
                });
        return jsInterface.cast(module);
    }

    public List<String> getJSCalls() {
        synchronized (mJSCalls) {
            return new ArrayList<>(mJSCalls);
        }
    }

    /**
     * Calls a method of a native module the way the JavaScript side does: by the module's name and
     * the name of a method marked @ReactMethod.
     */
    public void callNativeMethod(String moduleName, String methodName, Object... args) throws Exception {
        NativeModule module = mNativeModules.get(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("No native module " + moduleName);
        }
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)
                    && method.getParameterCount() == args.length) {
                method.invoke(module, args);
                return;
            }
        }
        throw new IllegalArgumentException("No method " + moduleName + "." + methodName);
    }
}
