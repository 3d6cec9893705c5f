/*
 * Boots the native libraries and the React Native host, and rebuilds that host after a new
 * JavaScript bundle is installed. The host is created lazily in getReactNativeHost and cached in
 * mReactNativeHost. A Core ON_UPDATE_BUNDLE event clears this cache, so the next request builds a
 * fresh host that asks RnUpdateUtil for the bundle file again. onCreate also publishes the
 * instance, registers a device-id callback with PluginMgr, registers Trtc depending on the
 * package id, and asks PackInitHttp for the package config, which becomes the React app's
 * initParams (ModoReactBaseActivity.queryCfg, kept for the next start).
 */
package com.evrivel;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.evrivel.activity.ModoReactBaseActivity;
import com.evrivel.bean.QueryPackageConfigRespBean;
import com.evrivel.http.PackInitHttp;
import com.evrivel.rn.NativeRNPackage;
import com.evrivel.trtc.Trtc;
import com.evrivel.update.RnUpdateUtil;
import com.evrivel.util.SPUtil;
import com.facebook.hermes.reactexecutor.HermesExecutor;
import com.facebook.hermes.reactexecutor.HermesExecutorFactory;
import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptExecutorFactory;
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint;
import com.facebook.react.defaults.DefaultReactNativeHost;
import com.facebook.soloader.SoLoader;
import com.lorriria.core.Core;
import com.lorriria.core.Emitter;
import com.lorriria.nt.ability.PluginMgr;
import com.lorriria.rn.CorePackage;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainApplication extends Application implements ReactApplication {
    /**
     * Changed only by MainActivity's onCreate and onDestroy, which run on the main thread.
     */
    public static int mActivityCount;
    /**
     * Set in onCreate, so getInstance and getJSBundleFile see null if called before that.
     */
    private static MainApplication mMainApplication;
    public ReactNativeHost mReactNativeHost;

    public static MainApplication getInstance() {
        return mMainApplication;
    }

    /**
     * Clears the old host's instance manager and drops the host; the next getReactNativeHost call
     * builds a new host.
     */
    public void resetReactNativeHost() {
        if (mReactNativeHost != null) {
            mReactNativeHost.clear();
        }
        mReactNativeHost = null;
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        if (mReactNativeHost == null) {
            mReactNativeHost =
                    new DefaultReactNativeHost(this) {
                        @Override
                        protected List<ReactPackage> getPackages() {
                            @SuppressWarnings("UnnecessaryLocalVariable")
                            List<ReactPackage> packages = new PackageList(this).getPackages();
                            // Packages that cannot be autolinked are added manually here
                            packages.add(new NativeRNPackage());
                            packages.add(new CorePackage());
                            return packages;
                        }

                        @Override
                        protected String getJSMainModuleName() {
                            return "index";
                        }

                        @Override
                        protected Boolean isHermesEnabled() {
                            return BuildConfig.IS_HERMES_ENABLED;
                        }

                        @Override
                        protected String getJSBundleFile() {
                            // Resolved each time a host is built, which is why clearing
                            // mReactNativeHost is enough to pick up an updated bundle.
                            return RnUpdateUtil.getBundleFile(mMainApplication);
                        }

                        @Override
                        protected JavaScriptExecutorFactory getJavaScriptExecutorFactory() {
                            // Any Throwable, including a missing native library, makes this fall
                            // back to the superclass factory instead of failing host creation.
                            try {
                                HermesExecutor.loadLibrary();
                                return new HermesExecutorFactory();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            return super.getJavaScriptExecutorFactory();
                        }

                        @Override
                        public boolean getUseDeveloperSupport() {
                            // Always false, so the bundle comes from getJSBundleFile and never
                            // from a development server.
                            return false;
                        }

                        @Override
                        protected boolean isNewArchEnabled() {
                            return BuildConfig.IS_NEW_ARCHITECTURE_ENABLED;
                        }
                    };
        }
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mMainApplication = this;
        // SoLoader must be initialized before the new-architecture entry point loads its native
        // libraries.
        SoLoader.init(this, /* native exopackage */ false);
        DefaultNewArchitectureEntryPoint.load();
        //关联deviceId
        PluginMgr.getInstance().init(this, new PluginMgr.OnDeviceCallback() {
            @Override
            public String result() {
                Log.d("TAG", "result: 获取DeviceId");
                // Uses the static getDeviceId with the application instance, so it does not depend
                // on an activity existing.
                return ModoReactBaseActivity.getDeviceId(mMainApplication);
            }
        });


        // With the APPLICATION_ID in BuildConfig, neither comparison matches, so Trtc.register
        // runs.
        if(!TextUtils.equals(BuildConfig.APPLICATION_ID,"com.modocommunity.android")&&!TextUtils.equals(BuildConfig.APPLICATION_ID,"com.modocommunity.android.test")){
            //国内和国内测试服 使用TRTC
            Trtc.register( this);
        }

        PackInitHttp.getInstance(this).queryPackageConfig(this, new Callback<QueryPackageConfigRespBean>() {
            @Override
            public void onResponse(Call<QueryPackageConfigRespBean> call, Response<QueryPackageConfigRespBean> response) {
                if (response.isSuccessful() && response.body() != null) {
                    ModoReactBaseActivity.queryCfg = JSON.toJSONString(response.body());
                    SPUtil.getInstance(mMainApplication).putString("queryCfg", ModoReactBaseActivity.queryCfg);
                }
            }

            @Override
            public void onFailure(Call<QueryPackageConfigRespBean> call, Throwable t) {
                Log.e("MainApplication", "queryPackageConfig failed", t);
            }
        });

        Core.emitter.on(Core.ON_UPDATE_BUNDLE, new Emitter.Listener() {
            @Override
            public void onEvent(String event, Object args, Emitter self) {
                resetReactNativeHost();
            }
        });

    }
}
