/*
 * Hosts the React Native screen and serves as the native end of an event bridge. JavaScript events
 * arrive in onEvenMainThread and are picked out by their event name. Events that carry data are
 * decoded with Gson into typed payloads, and each is handed to a helper inherited from
 * ModoReactBaseActivity. A splash overlay is shown before the React surface is created and stays
 * up until JavaScript sends closeStartPage or rnLoadSuccess. Creation and destruction keep
 * MainApplication.mActivityCount in step.
 */
package com.evrivel;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.evrivel.activity.ModoReactBaseActivity;
import com.evrivel.bean.AgreementBean;
import com.evrivel.bean.AgreementStateBean;
import com.evrivel.bean.ApkBean;
import com.evrivel.bean.EventBean;
import com.evrivel.bean.LangBean;
import com.evrivel.bean.NavigationBarBean;
import com.evrivel.bean.PushNotificationBean;
import com.evrivel.bean.RNBean;
import com.evrivel.bean.ResizeBean;
import com.evrivel.bean.ShareResultBean;
import com.evrivel.bean.SystemNavigationBarBean;
import com.evrivel.bean.SystemShareBean;
import com.evrivel.bean.TsMediaBean;
import com.evrivel.bean.VideoCoverBean;
import com.evrivel.push.firebase.FCMPushManager;
import com.evrivel.push.jg.JGSdk;
import com.evrivel.util.CommonUtil;
import com.evrivel.util.SPUtil;
import com.evrivel.util.SplashScreenUtil;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint;
import com.facebook.react.defaults.DefaultReactActivityDelegate;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import java.lang.reflect.Type;

public class MainActivity extends ModoReactBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Incremented here and decremented only in onDestroy, so the static counter tracks
        // MainActivity instances that have been created but not yet destroyed; the two steps must
        // stay paired or the count drifts.
        MainApplication.mActivityCount++;
        // Zero resource ids turn off the enter and exit animations, so the window appears directly
        // behind the splash.
        overridePendingTransition(0, 0);
        // Shown before super.onCreate so the splash already covers the window while the React
        // surface is being set up; the variant comes from the launch intent through getLoading.
        SplashScreenUtil.show(this, getLoading());
        // Passing null instead of savedInstanceState means the superclass chain never receives
        // saved state, so a recreated activity is rebuilt from scratch rather than restored.
        super.onCreate(null);
        // queryCfg is inherited and is persisted only when non-empty, so an empty value never
        // overwrites one stored on an earlier launch.
        if (!TextUtils.isEmpty(queryCfg)) {
            SPUtil.getInstance(this).putString("queryCfg", queryCfg);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainApplication.mActivityCount--;
    }

    /**
     * Returns the name of the main component registered from JavaScript. This is used to schedule
     * rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
        return "EvriVel";
    }

    /**
     * Returns the instance of the {@link ReactActivityDelegate}. There the RootView and the
     * initialProps are configured. This is where you can set the launchOptions which will be passed
     * to {@link AppRegistry.runApplication} or override the rendered Activity. Override this method
     * if you wish to use a custom {@link ReactActivityDelegate}, your own {@link ReactRootView} or
     * your own way to pass {@code initialProps}. The DefaultReactActivityDelegate sets the
     * {@link ReactNativeHost} and {@code enableFabric} to the {@link ReactRootView}.
     */
    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        // Anonymous subclass of the default delegate, so the launch options and root view can be
        // replaced while Fabric stays tied to the new-architecture entry point flag.
        return new DefaultReactActivityDelegate(
                this,
                getMainComponentName(),
                // If you opted-in for the New Architecture, we enable the Fabric Renderer.
                DefaultNewArchitectureEntryPoint.getFabricEnabled()) {

            @Override
            protected Bundle getLaunchOptions() {
                Log.d("TAG", "getLaunchOptions: MainActivity...");
                // The bundle built by the inherited getLanchBundle is what the JavaScript root
                // receives as its launch options.
                return getLanchBundle();
            }

            @Override
            protected ReactRootView createRootView() {
                // The gesture-handler root view is required for gestures from RNGestureHandler to
                // be recognised inside this activity's React tree.
                return new RNGestureHandlerEnabledRootView(MainActivity.this);
            }
        };
    }

    /**
     * Reads the int extra named loading from the launching intent. If the extra is absent, or
     * reading it throws, the result stays View.INVISIBLE, so the splash calls always receive a value.
     */
    private int getLoading() {
        int loading = View.INVISIBLE;
        try {
            loading = getIntent().getIntExtra("loading", View.INVISIBLE);
        } catch (Exception e) {
        }
        return loading;
    }

    /**
     * Dispatches bridge messages by action code. Action 4 expects the string form of act to be a
     * JSON object with a string event field. For events with a payload, that same string is parsed
     * again by Gson into RNBean<T>, and only its data field is passed on. Actions 7 and 9 require
     * act to be a PushNotificationBean. Actions 100009 and 100010 pass the string form of act to
     * wechatLoginSuccess and wechatLoginFailure.
     */
    @Override
    protected void onEvenMainThread(int action, Object act) {
        // 4: event from RN
        if (action == 4) {
            // JsonParser is used here only to read the event name; the full string is parsed again
            // in each case that needs a typed payload.
            String type = new JsonParser().parse(act.toString()).getAsJsonObject().get("event").getAsString();
            switch (type) {
                case "restartApp":
                    restartApp(this);
                    break;
                case "agreementDownload":
                    // The anonymous TypeToken subclass keeps the generic argument at runtime, so
                    // Gson fills data with an AgreementBean instead of a generic map; every
                    // payload case below uses the same pattern.
                    Type agreementType = new TypeToken<RNBean<AgreementBean>>() {
                    }.getType();
                    RNBean<AgreementBean> agreementBeanRNBean = new Gson().fromJson(act.toString(), agreementType);
                    downloadAgreementFile(agreementBeanRNBean.data.path);
                    break;
                case "requestVKData":
                    vkLogin("requestVKData");
                    break;
                case "requestLineData":
                    lineLogin("requestLineData");
                    break;
                case "requestFbData":
                    fbLogin("requestFbData");
                    break;
                case "requestTwitterData":
                    twitterLogin("requestTwitterData");
                    break;
                case "closeStartPage":
                    Log.d("TAG", "onEvenMainThread: 发送事件广播，让splash page关闭");
                    // closeStartPage and rnLoadSuccess both hide the splash, but only
                    // rnLoadSuccess also handles the push payload from the launch intent.
                    SplashScreenUtil.hide(this);
                    break;
                case "getVideoCover":
                    Type videoCoverType = new TypeToken<RNBean<VideoCoverBean>>() {
                    }.getType();
                    RNBean<VideoCoverBean> videoCoverBeanRNBean = new Gson().fromJson(act.toString(), videoCoverType);
                    getVideoCover(videoCoverBeanRNBean.data);
                    break;
                case "wechatLogin":
                case "lineLogin":
                case "fbLogin":
                case "twitterLogin":
                case "modoLogin":
                case "deviceLogin":
                case "VKLogin":
                    // All login variants share one path: savePassword receives the whole undecoded
                    // act object rather than a parsed payload.
                    savePassword(act);
                    break;
                case "evaluationGo":
                    CommonUtil.gotoGooglePlay(this);
                    break;
                case "getPushId":
                    // Picks the push provider by package id: getPushId for the two listed ids,
                    // getJPushId for any other. With the APPLICATION_ID in BuildConfig,
                    // cn.modocommunity.android, neither comparison matches, so getJPushId runs;
                    // fcmInit below follows the same rule.
                    if(TextUtils.equals(BuildConfig.APPLICATION_ID,"com.modocommunity.android")||TextUtils.equals(BuildConfig.APPLICATION_ID,"com.modocommunity.android.test")){
                        //国际服和海外测试服 推送使用FCM
                        getPushId();
                    }else{
                        //国内和国内测试服 推送使用极光
                        getJPushId();
                    }
                    break;
                case "downloadApk":
                    Type apkType = new TypeToken<RNBean<ApkBean>>() {
                    }.getType();
                    RNBean<ApkBean> apkBeanRNBean = new Gson().fromJson(act.toString(), apkType);
                    // downloadApk and installApk decode the same ApkBean shape, and each passes on
                    // only its url field.
                    downloadApk(apkBeanRNBean.data.url);
                    break;
                case "installApk":
                    Type installApkType = new TypeToken<RNBean<ApkBean>>() {
                    }.getType();
                    RNBean<ApkBean> installApkBeanRNBean = new Gson().fromJson(act.toString(), installApkType);
                    installApk(installApkBeanRNBean.data.url);
                    break;
                case "get_navigationbar_height":
                    getNavigationbarHeight();
                    break;
                case "hideNavigationBar":
                    Type navigationBarType = new TypeToken<RNBean<NavigationBarBean>>() {
                    }.getType();
                    RNBean<NavigationBarBean> navigationBarBeanRNBean = new Gson().fromJson(act.toString(), navigationBarType);
                    // Navigation-bar cases forward the decoded bean as a whole, unlike the apk and
                    // language cases, which unwrap a single field.
                    onHideNavigationBar(navigationBarBeanRNBean.data);
                    break;
                case "systemNavigationBar":
                    Type systemNavigationBarType = new TypeToken<RNBean<SystemNavigationBarBean>>() {
                    }.getType();
                    RNBean<SystemNavigationBarBean> systemNavigationBarBeanRNBean = new Gson().fromJson(act.toString(), systemNavigationBarType);
                    onSystemNavigationBar(systemNavigationBarBeanRNBean.data);
                    break;
                case "check_navigationbar_status":
                    checkNavigationBarStatus();
                    break;
                case "syncAgreementState":
                    Type syncAgreementType = new TypeToken<RNBean<AgreementStateBean>>() {
                    }.getType();
                    RNBean<AgreementStateBean> agreementStateBeanRNBean = new Gson().fromJson(act.toString(), syncAgreementType);
                    syncAgreementState(agreementStateBeanRNBean.data);
                    break;
                case "doJsReady":
                    doJsReady();
                    break;
                case "protocolAgree":
                    requestPermission();
                    break;
                case "protocolReject":
                    // Rejecting the protocol closes the activity, while protocolAgree goes on to
                    // requestPermission.
                    finish();
                    break;
                case "chooseLang":
                    Type langType = new TypeToken<RNBean<LangBean>>() {
                    }.getType();
                    RNBean<LangBean> langBeanRNBean = new Gson().fromJson(act.toString(), langType);
                    chooseLang(langBeanRNBean.data.lang);
                    break;
                case "softInputResize":
                    Type resizeType = new TypeToken<RNBean<ResizeBean>>() {
                    }.getType();
                    RNBean<ResizeBean> resizeBeanRNBean = new Gson().fromJson(act.toString(), resizeType);
                    setSoftInputResize(resizeBeanRNBean.data.resize);
                    break;
                case "eventInstallApkCallback":
                    Type installApkCallbackType = new TypeToken<RNBean<EventBean>>() {
                    }.getType();
                    RNBean<EventBean> installApkCallbackRNBean = new Gson().fromJson(act.toString(), installApkCallbackType);
                    // Both apk callback events forward only the status field of an EventBean to
                    // the matching inherited callback.
                    installApkCallback(installApkCallbackRNBean.data.status);
                    break;
                case "eventDownloadApkCallback":
                    Type downloadApkCallbackType = new TypeToken<RNBean<EventBean>>() {
                    }.getType();
                    RNBean<EventBean> downloadApkCallbackRNBean = new Gson().fromJson(act.toString(), downloadApkCallbackType);
                    downloadApkCallback(downloadApkCallbackRNBean.data.status);
                    break;
                case "getDeviceId":
                    getDeviceId();
                    break;
                case "getAccountHistory":
                    getAccountHistory();
                    break;
                case "systemShare":
                    Type systemShareType = new TypeToken<RNBean<SystemShareBean>>() {
                    }.getType();
                    RNBean<SystemShareBean> systemShareBeanRNBean = new Gson().fromJson(act.toString(), systemShareType);
                    doSystemShare(systemShareBeanRNBean.data);
                    break;
                case "requestAudioPermission":
                    doMicrophoneRequestPermission();
                    break;
                case "checkAudioPermission":
                    doMicrophoneCheck();
                    break;
                case "requestAudioReject":
                    doMicrophoneRequest();
                    break;
                case "share":
                    Type shareType = new TypeToken<RNBean<ShareResultBean>>() {
                    }.getType();
                    RNBean<ShareResultBean> shareResultBeanRNBean = new Gson().fromJson(act.toString(), shareType);
                    shareResult(shareResultBeanRNBean.data);
                    break;
                case "txMedia":
                    Type tsMediaType = new TypeToken<RNBean<TsMediaBean>>() {
                    }.getType();
                    RNBean<TsMediaBean> tsMediaBeanRNBean = new Gson().fromJson(act.toString(), tsMediaType);
                    tsMediaHandle(tsMediaBeanRNBean.data);
                    break;
                case "rnLoadSuccess":
                    SplashScreenUtil.hide(this);
                    // Uses the activity's current intent, so a push payload delivered at launch is
                    // handled only after JavaScript reports that it has loaded.
                    pushNotification(getIntent());
                    break;
                case "openStartPage":
                    // Reopens the splash with the same loading value read from the launching
                    // intent.
                    SplashScreenUtil.show(this, getLoading());
                    break;
                case "fcmInit":
                    if(TextUtils.equals(BuildConfig.APPLICATION_ID,"com.modocommunity.android")||TextUtils.equals(BuildConfig.APPLICATION_ID,"com.modocommunity.android.test")){
                        // Firebase is initialized before FCMPushManager.init so that any Firebase
                        // service used afterwards has a default app; the other branch initializes
                        // JGSdk and logs its registration id.
                        FirebaseApp.initializeApp(getApplicationContext());
                        FCMPushManager.getIntance().init(this);
                    }else{
                        JGSdk.init(this);
                        Log.d("TAG", "极光 Register ID: "+JGSdk.getRegistrationID(MainActivity.this));
                    }
                    break;
                case "requestPushAuth":
                    requestPushAuth();
                    break;
                case "openAlbumReject":
                    openAlbumReject(this);
                    break;
                case "requestAlbumReject":
                    requestAlbumReject();
                    break;
                case "toPushAuth":
                    toPushAuth();
                    break;
                case "toSetting":
                    toSetting();
                    break;
                default:
                    // Unknown event names are logged and reported through noSuchFunction along
                    // with the name.
                    Log.i("TAG", "event=" + type + " not support");
                    noSuchFunction(type);
                    break;
            }
        } else if (action == WX_LOGIN_SUCCESS) {
            wechatLoginSuccess(act.toString());
        } else if (action == WX_LOGIN_FAILURE) {
            wechatLoginFailure(act.toString());
        } else if (action == 7) {
            // Action 7 handles a push notification payload and action 9 a deep link; both cast act
            // directly, so any other object type throws ClassCastException.
            pushNotification((PushNotificationBean) act);
        } else if (action == 9) {
            pushDeepLink((PushNotificationBean) act);
        } else if (action == 8) {
            // Action 8 carries no payload, and act is ignored.
            uploadPushId();
        }
    }
}
