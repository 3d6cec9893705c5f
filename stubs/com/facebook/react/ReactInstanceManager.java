/*
 * Stand-in for React Native (react-android), whose JavaScript engine cannot run on the JVM. On
 * the first root view it makes the host's context and registers the modules of each package; the
 * bundle is not run, but its file is checked and named in getJSBundleFile (the packaged asset
 * when the host names no file).
 */
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.JavaScriptExecutorFactory;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.io.File;
import java.util.List;

public class ReactInstanceManager {
    private final Application mApplication;
    private final List<ReactPackage> mPackages;
    private final String mJSBundleFile;
    private final String mJSMainModuleName;
    private final JavaScriptExecutorFactory mExecutorFactory;
    private ReactApplicationContext mCurrentReactContext;

    ReactInstanceManager(Application application, List<ReactPackage> packages, String jsBundleFile,
                         String jsMainModuleName, JavaScriptExecutorFactory executorFactory) {
        mApplication = application;
        mPackages = packages;
        mJSBundleFile = jsBundleFile == null ? "assets://index.android.bundle" : jsBundleFile;
        mJSMainModuleName = jsMainModuleName;
        mExecutorFactory = executorFactory;
    }

    void attachRootView(ReactRootView rootView) {
        if (mCurrentReactContext == null) {
            if (!mJSBundleFile.startsWith("assets://") && !new File(mJSBundleFile).isFile()) {
                throw new IllegalStateException("JS bundle not found: " + mJSBundleFile);
            }
            ReactApplicationContext context = new ReactApplicationContext(mApplication);
            for (ReactPackage reactPackage : mPackages) {
                for (NativeModule module : reactPackage.createNativeModules(context)) {
                    context.registerNativeModule(module);
                }
            }
            mCurrentReactContext = context;
        }
    }

    /** Drops the host's context. */
    public void destroy() {
        mCurrentReactContext = null;
    }

    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public String getJSBundleFile() {
        return mJSBundleFile;
    }

    public String getJSMainModuleName() {
        return mJSMainModuleName;
    }

    public JavaScriptExecutorFactory getJavaScriptExecutorFactory() {
        return mExecutorFactory;
    }
}
