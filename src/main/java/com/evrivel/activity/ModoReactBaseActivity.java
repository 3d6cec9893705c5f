/*
 * Bridges a React Native screen to native Android services. It builds the initial props handed to
 * the JS bundle and receives commands through an EventBus Message subscriber whose id and payload
 * subclasses route. It answers each command by sending a WritableMap through
 * NativeToRNModule.sendMsg, with an "event" key naming the request. The handlers cover
 * permissions, push tokens and notifications, Facebook, LINE, Twitter, VK and WeChat logins,
 * navigation-bar and keyboard modes, language change with restart, agreement and APK downloads,
 * Tencent music preloading and video thumbnails. Login flows share the mEvent field, so
 * asynchronous callbacks reply under the event name that started them. Activity and permission
 * results go to the Core emitter before this class routes them by request code, and several
 * branches run only for certain BuildConfig application ids or channel names.
 */
package com.evrivel.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.evrivel.BuildConfig;
import com.evrivel.MainApplication;
import com.evrivel.R;
import com.evrivel.bean.AgreementStateBean;
import com.evrivel.bean.ModoEquipmentInfoBean;
import com.evrivel.bean.ModoUserinfoBean;
import com.evrivel.bean.NavigationBarBean;
import com.evrivel.bean.PushNotificationBean;
import com.evrivel.bean.RNBean;
import com.evrivel.bean.ShareResultBean;
import com.evrivel.bean.SystemNavigationBarBean;
import com.evrivel.bean.SystemShareBean;
import com.evrivel.bean.TsMediaBean;
import com.evrivel.bean.VideoCoverBean;
import com.evrivel.login.line.LineManager;
import com.evrivel.login.line.OnLineLoginSuccess;
import com.evrivel.login.vk.VKUser;
import com.evrivel.login.vk.VKUserRequest;
import com.evrivel.push.firebase.FCMNoticeUtil;
import com.evrivel.push.firebase.FCMPushManager;
import com.evrivel.push.jg.JGSdk;
import com.evrivel.rn.NativeToRNModule;
import com.evrivel.trtc.Trtc;
import com.evrivel.update.ApkDownloadUtil;
import com.evrivel.util.AppUtil;
import com.evrivel.util.CommonUtil;
import com.evrivel.util.DeviceUtil;
import com.evrivel.util.NavUtils;
import com.evrivel.util.NavigationUtils;
import com.evrivel.util.PhoneUtils;
import com.evrivel.util.PickerGlideEngine;
import com.evrivel.util.RandomUtil;
import com.evrivel.util.SPUtil;
import com.evrivel.util.SaveLoginUtil;
import com.evrivel.util.SimulatorUtil;
import com.evrivel.util.SystemShareUtil;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.jos.AppParams;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;
import com.lorriria.core.Core;
import com.lorriria.event.activity.ActivityEvent;
import com.lorriria.nt.ability.JsWrapper;
import com.lorriria.nt.ability.PluginMgr;
import com.lorriria.nt.ability.communication.Channel_rn;
import com.lorriria.share.ReceiveShare;
import com.lorriria.share.ShareBean;
import com.tencent.txcopyrightedmedia.ITXMusicPreloadCallback;
import com.tencent.txcopyrightedmedia.TXCopyrightedMedia;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.core.models.User;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.VKApiCallback;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKApiExecutionException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base for the app's React activities. A subclass supplies onEvenMainThread(int, Object)
 * and from it calls the protected handlers below. Each handler replies to JS with a map whose
 * "event" is one of the constants declared here, usually with a nested "data" map and sometimes a
 * top-level "status", so the JS side can match a reply to its request by name.
 */
public abstract class ModoReactBaseActivity extends ReactActivity {
    //页面事件参数名
    private static final String APPLICATION_ID = "applicationId";
    //请求交互
    public static final String AFTER_PERMISSION = "afterPermission";//请求权限成功
    /**
     * Each string value here is an event name shared with the JS side. Replies carry the same
     * value under "event", so changing a value breaks matching on the JS side unless it changes
     * there too.
     */
    public static final String GET_VIDEO_COVER = "getVideoCover";//获取视频封面
    public static final String REQUEST_TWITTER_BIND = "twitterBind";//请求twitter绑定
    public static final String REQUEST_TWITTER_DATA = "requestTwitterData";//请求twitter数据
    public static final String REQUEST_LINE_BIND = "lineBind";//请求line绑定
    public static final String REQUEST_LINE_DATA = "requestLineData";//请求line数据
    public static final String LINE_LOGIN = "lineLogin";//请求line登录
    public static final String REQUEST_GOOGLE_DATA = "requestGoogleData";//请求google数据
    public static final String GOOGLE_LOGIN = "googleLogin";//请求google登录
    public static final String TWITTER_LOGIN = "twitterLogin";//请求twitter登录
    public static final String LOGOUT = "logout";//退出登录
    public static final String REQUEST_FB_BIND = "fbBind";//请求facebook绑定
    public static final String FB_LOGIN = "fbLogin";//请求facebook登录
    public static final String REQUEST_FB_DATA = "requestFbData";//请求facebook数据
    public static final String MODO_LOGIN = "modoLogin";//请求modo登录
    public static final String SHARE = "share";//分享
    public static final String PUSH_NOTIFICATION = "pushNotification";//通知推送
    public static final String PUSH_DEEPLINK = "deeplink";//推送deeplink
    public static final String GET_PUSH_ID = "getPushId";//获取pushId
    public static final String UPLOAD_PUSH_ID = "uploadPushId";//上传pushId
    public static final String GET_ACCOUNT_HISTORY = "getAccountHistory";//获取历史账号
    public static final String SHOW_CUSTOMER_SERVICE = "showCustomerService";//客服跳转
    public static final String REQUEST_WECHAT_BIND = "wechatBind";//请求微信授权绑定
    public static final String REQUEST_WECHAT_DATA = "requestWechatData";//请求微信授权数据
    public static final String REQUEST_VK_BIND = "VKBind";//请求VK授权绑定
    public static final String REQUEST_VK_DATA = "requestVKData";//请求VK授权数据
    public static final String VK_LOGIN = "VKLogin";//请求VK登录
    public static final String WECHAT_LOGIN = "wechatLogin";//微信登录
    public static final String PICK_NATIVE_IMAGE = "pickNativeImage";//获取本地图片
    public static final String GET_DEVICE_ID = "getDeviceId";//全局获取 DeviceID
    public static final String CLOSE_START_PAGE = "closeStartPage";//启动页覆盖关闭
    public static final String OPEN_START_PAGE = "openStartPage";//启动页覆盖打开
    public static final String SYNC_AGREEMENT_STATE = "syncAgreementState";//同步隐私协议状态
    public static final String CLEAR_CACHE_DATA = "clearCache";//系统缓存信息清除
    public static final String REQUEST_PUSH_AUTH = "requestPushAuth";//获取查询权限开关状态
    public static final String TO_PUSH_AUTH = "toPushAuth";//跳转到通知授权
    public static final String TO_SETTING = "toSetting";//跳转到应用设置
    public static final String REQUEST_ALBUM_REJECT = "requestAlbumReject";//获取相册权限状态
    public static final String PROTOCOL_REJECT = "protocolReject";//拒绝协议
    public static final String PROTOCOL_AGREE = "protocolAgree";//同意协议
    public static final String VERIFY_TOKEN_SUCCESS = "verifyTokenSuccess";//登录未过期
    public static final String PERSON_RATE = "evaluationGo";//个人中心引导评价
    public static final String PERSON_EVALUATION_CLOSE = "evaluationClose";//评价弹窗关闭
    public static final String PERSON_CENTER_CLOSE = "personalCenterClose";//关闭首页直达个人中心
    public static final String LOGIN_SHOW_UMP = "showUMP";//显示UMP
    public static final String SYS_LANG = "sysLang";//系统语言
    public static final String NO_SUCH_FUNCTION = "noSuchFunction";//APP事件未找到
    public static final String DO_JS_READY = "doJsReady";//js加载完成
    public static final String MICROPHONE_REQUEST = "requestAudioReject";//获取麦克风权限状态
    public static final String HIDE_NAVIGATIONBAR = "hideNavigationBar";//隐藏下虚拟导航
    public static final String RESTART_APP = "restartApp";//重启
    public static final String SOFT_INPUT_RESIZE = "softInputResize";//键盘弹出方式
    public static final String RN_LOAD_SUCCESS = "rnLoadSuccess";//RN加载完成
    public static final String CHOOSELANG = "chooseLang";//修改语言
    public static final String SYSTEM_SHARE = "systemShare";//系统原生分享
    public static final String NO_MORE_UPDATE = "noMoreUpdate";//不再提示更新
    public static final String UPDATE_TASK_DATA = "updateTaskData";//更新任务数据
    public static final String POPUP_RELOAD = "reload";//弹窗刷新
    public static final String POPUP_CLOSE = "popupClose";//弹窗关闭
    public static final String UPDATE_CLOSE = "updateClose";//更新关闭
    public static final String FCM_INIT = "fcmInit";//fcm初始化
    public static final String DEVICE_LOGIN = "deviceLogin";//设备登录
    public static final String REQUEST_ORDER_DATA = "failOrder";//处理支付的漏单
    public static final String CONSUME_ORDER_DATA = "orderRedelivery";//重发支付的漏单

    /**
     * APK download and install event names; the matching handlers further down run only for one
     * application id.
     */
    public static final String DOWNLOAD_APK = "downloadApk";//下载安装包
    public static final String EVENT_DOWNLOAD_APK_CALLBACK = "eventDownloadApkCallback";//下载安装包回调
    public static final String INSTALL_APK = "installApk";//请求安装包
    public static final String EVENT_INSTALL_APK_CALLBACK = "eventInstallApkCallback";//安装包回调
    public static final String CHECK_NAVIGATIONBAR_STATUS = "check_navigationbar_status";//获取系统导航栏状态
    public static final String SYSTEM_NAVIGATIONBAR = "systemNavigationBar";//从RN端控制Native端系统虚拟导航条
    public static final String GET_NAVIGATIONBAR_HEIGHT = "get_navigationbar_height";//从RN端获取系统虚拟导航条高度
    public static final String STRONG_UP_GO = "strongUpGo";//强更按钮
    public static final String UPDATE_BUNDLE_CLOSE = "updateBundleClose";//更新bundle关闭
    public static final String OPEN_ALBUM_REJECT = "openAlbumReject";//相册权限被拒后打开应用设置
    public static final String POLICY_REJECT = "agreementReject";//拒绝协议
    public static final String POLICY_AGREE = "agreementAgree";//同意协议
    public static final String POLICY_DOWNLOAD = "agreementDownload";//下载协议
    public static final String POLICY_CLOSE = "agreementClose";//协议关闭
    public static final String TS_MEDIA = "txMedia";//使用腾讯媒体库
    public static final String MICROPHONE_REQUEST_PERMISSION = "requestAudioPermission";//请求麦克风权限
    public static final String MICROPHONE_CHECK = "checkAudioPermission";//检查麦克风权限
    /**
     * Lazily filled by getSession0 and static, so one 32-character session string is shared by
     * every instance for the life of the process.
     */
    private static String mSession0;
    /**
     * Static cache of the init config passed to JS as "initParams". getLanchBundle fills it from
     * SPUtil only while it is empty, so a value assigned here before launch wins over the stored
     * one.
     */
    public static String queryCfg = "";
    /**
     * Created only in initFBLogin, which onCreate calls for two channel names; in other builds it
     * stays null.
     */
    private CallbackManager mCallbackManager;
    /**
     * Event name of the most recent login request. Every login callback reads it when it replies,
     * not when the login started, so a second login begun before the first answers also relabels
     * the first reply.
     */
    private String mEvent;
    /**
     * The same string is used as the SPUtil key that getModoPushData reads.
     */
    public static final String MODO_PUSH_RED_DOT = "modoPushRedDot";//MODO推送

    public static final int WX_LOGIN_SUCCESS = 100009;
    public static final int WX_LOGIN_FAILURE = 100010;

    //google账号登录code
    private static int REQUEST_GOOGLE = 10000;
    /**
     * Request code that onActivityResult routes to resultVK for the VK login result.
     */
    private static int REQUEST_VK = 282;
    //剪裁图片的 requestCode
    private static int CROP_CODE = 30000;
    /**
     * Created on first Twitter login and never placed in a layout; twitterLogin clicks it in code,
     * and onActivityResult hands request code 140 back to it.
     */
    private TwitterLoginButton mTwitterLogin;
    /**
     * Created lazily by lineLogin and reused by onActivityResult, which needs the same instance
     * that started the login.
     */
    private LineManager mLineManager;
    /**
     * Static initializers run in text order, so REQUEST_GOOGLE (10000) must be declared above:
     * this gives 10001 for storage and 10002 for the microphone.
     */
    private static int REQUEST_STORAGE_PERMISSION = REQUEST_GOOGLE + 1;
    private static int REQUEST_MICROPHONE_REQUEST = REQUEST_STORAGE_PERMISSION + 1;
    /**
     * Shared Gson instance used to serialize share beans for JS and to parse saved login data in
     * savePassword.
     */
    protected Gson mGson = new Gson();
    private SystemShareUtil systemShareUtil = new SystemShareUtil();
    /**
     * Used for APK install results and installs only when the application id matches the one build
     * that downloads APKs itself.
     */
    private ApkDownloadUtil apkDownloadUtil = new ApkDownloadUtil();
    /**
     * Static guard for Tencent music preloading: a non-empty value means one preload is running,
     * and tsMediaHandle refuses a second until completion or cancel clears it.
     */
    private static String mGlobalMusicId = "";//记录正在预加载的musicId

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The EventBus registration is paired with unregister in onDestroy; without that pair, a
        // destroyed activity would keep receiving Message events.
        EventBus.getDefault().register(this);
        //设置当前语言环境
        initLang();
        //facebook sdk 初始化
        if (TextUtils.equals(BuildConfig.CHANNEL_PACKAGE_NAME, "com.modocommunity.android")
                || TextUtils.equals(BuildConfig.CHANNEL_PACKAGE_NAME, "com.modocommunity.android.test")) {
            // Facebook SDK setup runs only for these two channel names, which leaves
            // mCallbackManager null elsewhere.
            initFBLogin();
        }
        // Runs after initLang so the plugin layer starts under the stored locale.
        initModoSdk();
    }

    /**
     * Sets the Glide-backed image picker engine, initializes JsWrapper with this activity, and
     * registers a React Native channel built on the application's ReactNativeHost, so plugin calls
     * can reach JS.
     */
    private void initModoSdk() {
        PluginMgr.getInstance().pickerImageEngine = PickerGlideEngine.createGlideEngine();
        JsWrapper.getInstance().init(this);
        JsWrapper.getInstance().channelMgr.register(new Channel_rn(MainApplication.getInstance().mReactNativeHost));
    }

    //设置当前语言环境
    private void initLang() {
        // Maps the stored language code to a Locale: "cht" gives Locale.TAIWAN, "kor" gives KOREA,
        // "spa" gives "es", and any other code such as "en" is used as is. The direct equals call
        // relies on getString returning a non-null value for a missing key.
        String lang = SPUtil.getInstance(this).getString(SYS_LANG);
        if (!lang.equals("")) {
            Resources resources = getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();

            if (TextUtils.equals(lang, "cht")) {
                config.locale = Locale.TAIWAN;
            } else if (TextUtils.equals(lang, "kor")) {
                config.locale = Locale.KOREA;
            } else if (TextUtils.equals(lang, "spa")) {
                config.locale = new Locale("es");
            } else {
                config.locale = new Locale(lang);
            }
            // Updates this activity's Resources in place, so strings resolved later in onCreate
            // and by the JS bundle's native calls use the chosen locale.
            resources.updateConfiguration(config, dm);
        } else {
            Resources resources = getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();
            // With no stored choice, the configuration is reset to the device default so that a
            // locale left over in the shared Resources from earlier is undone.
            config.locale = Locale.getDefault();
            resources.updateConfiguration(config, dm);
        }
    }

    /**
     * Builds the initial props Bundle for the React root view. Almost every entry is a string,
     * apart from "area" (int 1); device, locale, SIM and network facts sit alongside stored
     * settings and any launch-intent extras.
     */
    protected Bundle getLanchBundle() {
        Bundle initialProps = new Bundle();
        // 基础参数
        initialProps.putString("deviceId", getDeviceId(this));
        initialProps.putString("packVersion", "v" + BuildConfig.VERSION_NAME);
        initialProps.putString("version", getVersionNum());
        initialProps.putString("platform", "Android");
        initialProps.putInt("area", 1);

        String language = SPUtil.getInstance(this).getString("sysLang");
        // "language" falls back to "zh" when nothing is stored, while "sysLanguage" below falls
        // back to the device language. The two can differ on first launch, for example "zh" and
        // "en".
        language = TextUtils.isEmpty(language) ? "zh" : language;
        initialProps.putString("language", language);
        //系统语言
        String sysLanguage = SPUtil.getInstance(this).getString("sysLang");
        sysLanguage = TextUtils.isEmpty(sysLanguage) ? CommonUtil.getSysLanguage(this) : sysLanguage;
        initialProps.putString("sysLanguage", sysLanguage);
        String country = CommonUtil.getSysCountry(this);
        initialProps.putString("country", country);
        String countryCode = getCountry();
        initialProps.putString("countryCode", countryCode);

        String packageName = getPackageName();
        initialProps.putString("packageName", packageName);
        // Booleans are sent as the strings "1" and "0" throughout this class, so the JS side
        // compares strings.
        String isSimulator = SimulatorUtil.isSimulator(this) ? "1" : "0";
        initialProps.putString("isSimulator", isSimulator);
        String deviceName = DeviceUtil.getPhoneBrandModel();
        initialProps.putString("deviceName", deviceName);
        String deviceRam = DeviceUtil.getDeviceRam(this);

        initialProps.putString("memoryState", deviceRam);
        String networkType = DeviceUtil.getDeviceNetworkType(this);
        initialProps.putString("networkType", networkType);
        String phoneSystemVersion = DeviceUtil.getBuildVersion();
        initialProps.putString("phoneSystemVersion", phoneSystemVersion);
        //包id
        initialProps.putString("packageId", BuildConfig.APPLICATION_ID);
        initialProps.putString("equipmentArea", "");
        String equipmentModel = DeviceUtil.getPhoneModel();
        initialProps.putString("equipmentModel", equipmentModel);
        String equipmentBrand = DeviceUtil.getPhoneBrand();
        initialProps.putString("equipmentBrand", equipmentBrand);
        String cpuType = DeviceUtil.getDeviceCpu();
        initialProps.putString("cpuType", cpuType);
        //设备cpu指令集 arm64-v8a、armeabi-v7a 、armeabi、mips、x86、x86_64
        String cpuAbi = DeviceUtil.getCpuABI();
        initialProps.putString("deviceCpuABI", cpuAbi);
        // The same session string is sent on every launch within one process, because getSession0
        // caches it statically.
        String sessionId = getSession0();
        initialProps.putString("session0", sessionId);
        //sim 卡所在国家
        String simCountryCode = PhoneUtils.getSimCountryIso(this);
        initialProps.putString("simCountryCode", simCountryCode);
        //网络国家码
        String networkCountryCode = PhoneUtils.getNetworkCountryIso(this);
        initialProps.putString("networkCountryCode", networkCountryCode);
        initialProps.putString("env", SPUtil.getInstance(this).getString("env"));
        //初始化配置参数，内存中没有时从缓存读取
        if (TextUtils.isEmpty(queryCfg)) {
            queryCfg = SPUtil.getInstance(this).getString("queryCfg");
        }
        initialProps.putString("initParams", queryCfg);

        // Account history is serialized with fastjson here and in getAccountHistory, while the
        // share bean below uses Gson.
        String accountHistory = JSON.toJSONString(SaveLoginUtil.getUserData(this));
        initialProps.putString("accountHistory", accountHistory);
        // ReceiveShare parses the launch intent; when it yields null, Gson writes the literal
        // string "null" into "share".
        ShareBean shareBean = ReceiveShare.share(getIntent());
        String share = mGson.toJson(shareBean);
        initialProps.putString("share", share);
        String  pushState=FCMNoticeUtil.isPermissionOpen(this)?"1":"0";
        initialProps.putString("pushState", pushState);
        initialProps.putString("packageChannelName", BuildConfig.CHANNEL_PACKAGE_NAME);
        initialProps.putString("clid", BuildConfig.CLID);
        // The optional extras are added only when non-empty, so JS sees the key as absent rather
        // than as an empty string.
        if(getIntent() != null){
            String pageType=getIntent().getStringExtra("toPageType");
            if(!TextUtils.isEmpty(pageType)){
                initialProps.putString("toPageType", pageType);
            }
            String url=getIntent().getStringExtra("url");
            if(!TextUtils.isEmpty(url)){
                initialProps.putString("url", url);
            }
        }
        return initialProps;
    }
    /**
     * 向RN返回相册权限状态
     */
    protected void requestAlbumReject() {

        // Reports album permission without asking for it. From API 33 it checks READ_MEDIA_IMAGES,
        // and below that WRITE_EXTERNAL_STORAGE, matching what requestPermission asks for on each
        // level.
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("event", REQUEST_ALBUM_REJECT);
        WritableMap dataMap = Arguments.createMap();
        boolean isAlbumState = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            isAlbumState = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
        } else {
            isAlbumState = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
        dataMap.putString("albumState", isAlbumState ? "1" : "0");
        writableMap.putMap("data", dataMap);
        NativeToRNModule.sendMsg(getReactInstanceManager().getCurrentReactContext(), writableMap);
    }
    /**
     * 打开应用详情设置页
     */
    protected boolean openAlbumReject(Context context) {
        // Opens this app's system settings page for the given context and always returns true;
        // unlike toSetting, it sends no reply to JS.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
        return true;
    }
    /**
     * 系统原生分享
     *
     * @param share
     */
    protected void doSystemShare(SystemShareBean share) {
        // shareState "1" is sent as soon as the chooser is started, not after the user picks a
        // target, so it only confirms the request was made.
        systemShareUtil.shareText(this, share.shareTitle, share.shareURL);
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("event", SYSTEM_SHARE);
        WritableMap dataMap = Arguments.createMap();
        dataMap.putString("shareState", "1");
        writableMap.putMap("data", dataMap);
        NativeToRNModule.sendMsg(getReactInstanceManager().getCurrentReactContext(), writableMap);
    }

    /**
     * Permission requests are asynchronous, so audioState below reflects the state before the user
     * answers. For example, a first-time user gets "0" here, and the dialog's outcome arrives
     * later through onRequestPermissionsResult as MICROPHONE_REQUEST_PERMISSION.
     */
    protected void doMicrophoneRequest() {
        // 检测是否有录制音频
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            // 没有权限，申请权限。
            // 请求权限; after one denial the system asks again, and after never ask again it
            // answers at once.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    REQUEST_MICROPHONE_REQUEST);
        }

        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("event", MICROPHONE_REQUEST);
        WritableMap dataMap = Arguments.createMap();
        dataMap.putString("audioState", isVoicePermission() ? "1" : "0");
        writableMap.putMap("data", dataMap);
        NativeToRNModule.sendMsg(getReactInstanceManager().getCurrentReactContext(), writableMap);
    }

    /**
     * Sends MICROPHONE_REQUEST_PERMISSION at once with no data. When a dialog was shown,
     * onRequestPermissionsResult later sends the same event again with type 1, so JS can get this
     * event twice for one call.
     */
    protected void doMicrophoneRequestPermission() {
        // 检测是否有录制音频
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            // 没有权限，申请权限。
            // 请求权限; after one denial the system asks again, and after never ask again it
            // answers at once.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    REQUEST_MICROPHONE_REQUEST);
        }

        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("event", MICROPHONE_REQUEST_PERMISSION);
        NativeToRNModule.sendMsg(getReactInstanceManager().getCurrentReactContext(), writableMap);
    }

    /**
     * Reports microphone state only and never opens a dialog.
     */
    protected void doMicrophoneCheck() {
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("event", MICROPHONE_CHECK);
        WritableMap dataMap = Arguments.createMap();
        dataMap.putString("audioState", isVoicePermission() ? "1" : "0");
        writableMap.putMap("data", dataMap);
        NativeToRNModule.sendMsg(getReactInstanceManager().getCurrentReactContext(), writableMap);
    }
    /**
     * 判断麦克风权限
     *
     * @return 是否已授予录音权限
     */
    protected boolean isVoicePermission() {
        // Uses XXPermissions, while the request methods use ContextCompat; both check the
        // RECORD_AUDIO permission.
        return XXPermissions.isGranted(this, Permission.RECORD_AUDIO);
    }
    /**
     * 权限请求
     */
    protected void requestPermission() {
        //判断当前系统的版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33, image, video and audio media permissions plus write storage are
            // requested together under REQUEST_STORAGE_PERMISSION. When images are already
            // granted, the reply below has no data map, while the pre-33 branch adds type 1.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_MEDIA_IMAGES)
                    != PackageManager.PERMISSION_GRANTED) {
                //当前没有读写权限，去进行申请
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_STORAGE_PERMISSION);
            } else { //当前已经有读写权限
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("event", AFTER_PERMISSION);
                NativeToRNModule.sendMsg(getReactInstanceManager().getCurrentReactContext(), writableMap);
            }
        } else {
            // Below API 33, write storage decides the case, and read plus write are requested
            // together.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                //当前没有读写权限，去进行申请
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_STORAGE_PERMISSION);
            } else { //当前已经有读写权限
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("event", AFTER_PERMISSION);
                WritableMap dataMap = Arguments.createMap();
                dataMap.putInt("type", 1);
                writableMap.putMap("data", dataMap);
                NativeToRNModule.sendMsg(getReactInstanceManager().getCurrentReactContext(), writableMap);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results go to the Core emitter before this class acts on them, so plugins see every
        // result, including request codes this class does not own.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Core.emitter.emit(ActivityEvent.Data_onRequestPermissionsResult.EVENT, new ActivityEvent.Data_onRequestPermissionsResult(this, requestCode, permissions, grantResults));
        // grantResults is not read: AFTER_PERMISSION with type 1 is sent whether the user granted
        // or denied, so JS has to query the state again, for example through requestAlbumReject.
        if (REQUEST_STORAGE_PERMISSION == requestCode) {
            WritableMap writableMap = Arguments.createMap();
            writableMap.putString("event", AFTER_PERMISSION);
            WritableMap dataMap = Arguments.createMap();
            dataMap.putInt("type", 1);
            writableMap.putMap("data", dataMap);
            NativeToRNModule.sendMsg(getReactInstanceManager().getCurrentReactContext(), writableMap);
        }
        // Same rule for the microphone: the reply is sent for any answer, including an instant
        // denial after "don't ask again".
        if (REQUEST_MICROPHONE_REQUEST == requestCode) {
            WritableMap writableMap = Arguments.createMap();
            writableMap.putString("event", MICROPHONE_REQUEST_PERMISSION);
            WritableMap dataMap = Arguments.createMap();
            dataMap.putInt("type", 1);
            writableMap.putMap("data", dataMap);
            NativeToRNModule.sendMsg(getReactInstanceManager().getCurrentReactContext(), writableMap);
        }

    }

    /**
     * 获取登录的历史账户
     */
    protected void getAccountHistory() {
        // Replies with the saved login accounts serialized to JSON; status is always "success".
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("event", GET_ACCOUNT_HISTORY);
        WritableMap dataMap = Arguments.createMap();
        dataMap.putString("status", "success");

        String accountHistory = JSON.toJSONString(SaveLoginUtil.getUserData(this));
        dataMap.putString("accountHistory", accountHistory);

        writableMap.putMap("data", dataMap);
        NativeToRNModule.sendMsg(getReactInstanceManager().getCurrentReactContext(), writableMap);

        //只有华为包才需要安装华为sdk
        if (TextUtils.equals(BuildConfig.CHANNEL_PACKAGE_NAME, "cn.modocommunity.android.huawei")) {
            // Huawei SDK init and its update check run only on this channel, and they run on every
            // call to this method, not once.
            initHWSDK(this);
        }
    }

    /**
     * 分享
     */
    protected void share(Intent intent) {
        // Forwards shared content to JS only when the intent yields a bean with non-empty content;
        // otherwise nothing is sent.
        ShareBean shareBean = ReceiveShare.share(intent);
        if (shareBean != null) {
            if (!TextUtils.isEmpty(shareBean.getContent())) {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("event", SHARE);
                WritableMap dataMap = Arguments.createMap();
                dataMap.putString("status", "success");
                String share = mGson.toJson(shareBean);
                dataMap.putString("share", share);
                writableMap.putMap("data", dataMap);
                NativeToRNModule.sendMsg(getReactInstanceManager().getCurrentReactContext(), writableMap);
            }
        }
    }

    /**
     * 推送通知
     */
    protected void pushNotification(Intent intent) {
        // Needs a non-empty toPageType on the passed intent. title, body and url are read from the
        // activity's launch intent (getIntent()), while toPageType and customData come from the
        // passed intent.
        String toPage = intent.getStringExtra("toPageType");
        if (!TextUtils.isEmpty(toPage)) {
            WritableMap writableMap = Arguments.createMap();
            writableMap.putString("event", PUSH_NOTIFICATION);
            WritableMap dataMap = Arguments.createMap();
            dataMap.putString("title", getIntent().getStringExtra("gcm.n.title"));
            dataMap.putString("body", getIntent().getStringExtra("gcm.n.body"));
            dataMap.putString("customData", intent.getStringExtra("customData"));
            dataMap.putString("toPageType", toPage);
            String url = getIntent().getStringExtra("url");
            if (!TextUtils.isEmpty(url)) {
                dataMap.putString("url", url);
            }
            writableMap.putMap("data", dataMap);
            NativeToRNModule.sendMsg(getReactInstanceManager().getCurrentReactContext(), writableMap);
        }
    }

    /**
     * 推送通知
     */
    protected void pushNotification(PushNotificationBean pushNotificationBean) {
        // Forwards title and body plus only the toPageType and url keys of the data map; other
        // data keys are dropped, unlike pushDeepLink.
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("event", PUSH_NOTIFICATION);
        WritableMap dataMap = Arguments.createMap();
        dataMap.putString("title", pushNotificationBean.getTitle());
        dataMap.putString("body", pushNotificationBean.getBody());
        if (pushNotificationBean.getData() != null) {
            Map<String, String> data = pushNotificationBean.getData();
            if (data.containsKey("toPageType")) {
                dataMap.putString("toPageType", data.get("toPageType"));
            }
            if (data.containsKey("url")) {
                dataMap.putString("url", data.get("url"));
            }
        }
        writableMap.putMap("data", dataMap);
        NativeToRNModule.sendMsg(getReactInstanceManager().getCurrentReactContext(), writableMap);
    }


    /**
     * Sends PUSH_DEEPLINK with title, body and every entry of the data map flattened into the same
     * data level.
     */
    protected void pushDeepLink(PushNotificationBean pushNotificationBean) {
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("event", PUSH_DEEPLINK);
        WritableMap dataMap = Arguments.createMap();
        dataMap.putString("title", pushNotificationBean.getTitle());
        dataMap.putString("body", pushNotificationBean.getBody());
        if (pushNotificationBean.getData() != null) {
            Map<String, String> data = pushNotificationBean.getData();
            // Entries are written after title and body, so a data key named "title" or "body"
            // overwrites the notification's own value.
            for (Map.Entry<String, String> entry : data.entrySet()) {
                dataMap.putString(entry.getKey(), entry.getValue());
            }
        }

        writableMap.putMap("data", dataMap);
        NativeToRNModule.sendMsg(getReactInstanceManager().getCurrentReactContext(), writableMap);
    }

    /**
     * 获取pushId
     */
    protected void getPushId() {
        // Reads the FCM token; when it is empty the reply has status "fail", an empty pushId and
        // the manager's stored error text.
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("event", GET_PUSH_ID);
        WritableMap dataMap = Arguments.createMap();
        if (!TextUtils.isEmpty(FCMPushManager.getIntance().getDeviceToken())) {
            dataMap.putString("status", "success");
            dataMap.putString("pushId", FCMPushManager.getIntance().getDeviceToken());
        } else {
            dataMap.putString("status", "fail");
            dataMap.putString("pushId", "");
            dataMap.putString("errMsg", FCMPushManager.getIntance().getError());
        }
        writableMap.putMap("data", dataMap);
        NativeToRNModule.sendMsg(getReactInstanceManager().getCurrentReactContext(), writableMap);
    }

    /**
     * 获取 DeviceID 并发送给RN
     *
     * @return 始终返回 0
     */
    @Override
    public int getDeviceId() {
        // Overrides the int-returning Context.getDeviceId(). Besides returning, each call sends
        // the string device id from getDeviceId(Context) to JS.
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("event", GET_DEVICE_ID);
        WritableMap dataMap = Arguments.createMap();
        dataMap.putString("status", "success");
        dataMap.putString("deviceId", getDeviceId(this));
        writableMap.putMap("data", dataMap);
        NativeToRNModule.sendMsg(getReactInstanceManager().getCurrentReactContext(), writableMap);

        // The returned value is 0 on every call; the int return type comes from the overridden
        // signature.
        return 0;

    }

    /**
     * 同步隐私协议状态
     */
    protected void syncAgreementState(AgreementStateBean agreementState) {
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("event", SYNC_AGREEMENT_STATE);
        // The agreement choice is passed to the plugin manager before the reply, so JS hears back
        // only after the plugins were told.
        PluginMgr.getInstance().confirmAgreement(this, agreementState.isAgree);

        WritableMap dataMap = Arguments.createMap();
        dataMap.putString("status", "success");
        dataMap.putString("deviceId", getDeviceId(this));
        writableMap.putMap("data", dataMap);
        NativeToRNModule.sendMsg(getReactInstanceManager().getCurrentReactContext(), writableMap);
    }

    /**
     * Replies under the same GET_PUSH_ID event as getPushId but with the JPush registration id,
     * always with status "success", even when that id is empty.
     */
    protected void getJPushId() {
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("event", GET_PUSH_ID);
        WritableMap dataMap = Arguments.createMap();
        dataMap.putString("status", "success");
        dataMap.putString("pushId", JGSdk.getRegistrationID(this));
        writableMap.putMap("data", dataMap);
        NativeToRNModule.sendMsg(getReactInstanceManager().getCurrentReactContext(), writableMap);
    }

    /**
     * 上传pushId
     */
    protected void uploadPushId() {
        // Sends nothing at all when no FCM token exists yet, so JS receives no failure reply.
        if (!TextUtils.isEmpty(FCMPushManager.getIntance().getDeviceToken())) {
            WritableMap writableMap = Arguments.createMap();
            writableMap.putString("event", UPLOAD_PUSH_ID);
            WritableMap dataMap = Arguments.createMap();
            dataMap.putString("status", "success");
            dataMap.putString("pushId", FCMPushManager.getIntance().getDeviceToken());
            writableMap.putMap("data", dataMap);
            NativeToRNModule.sendMsg(getReactInstanceManager().getCurrentReactContext(), writableMap);
        }
    }

    /**
     * RN返回分享结果信息
     *
     * @param shareResult 错误码
     */
    protected void shareResult(ShareResultBean shareResult) {
        // Status 2 is the only case that carries an error message in the result intent; any other
        // status goes back as the bare result code. The activity finishes either way.
        if (shareResult.status != 2) {
            setResult(shareResult.status);
        } else {
            Intent intent = new Intent();
            intent.putExtra("errMsg", shareResult.errMsg);
            setResult(2, intent);
        }
        finish();
    }

    /**
     * 跳转到应用详情设置页
     */
    protected void toSetting() {
        // The settings page is started first and "success" is always reported, since only the
        // launch is known here, not what the user changes.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("event", TO_SETTING);
        WritableMap dataMap = Arguments.createMap();
        dataMap.putString("status", "success");
        writableMap.putMap("data", dataMap);
        NativeToRNModule.sendMsg(getReactInstanceManager().getCurrentReactContext(), writableMap);
    }

    /**
     * 跳转到通知授权
     */
    protected void toPushAuth() {
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("event", TO_PUSH_AUTH);
        WritableMap dataMap = Arguments.createMap();
        // Status depends on whether FCMNoticeUtil could open the notification settings page.
        dataMap.putString("status", FCMNoticeUtil.openPermissionSetting(this) ? "success" : "fail");
        writableMap.putMap("data", dataMap);
        NativeToRNModule.sendMsg(getReactInstanceManager().getCurrentReactContext(), writableMap);
    }

    /**
     * 查询通知权限开关状态
     */
    protected void requestPushAuth() {
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("event", REQUEST_PUSH_AUTH);
        WritableMap dataMap = Arguments.createMap();
        // Same check as the "pushState" launch prop, so JS can refresh it after the user returns
        // from settings.
        dataMap.putString("pushState", FCMNoticeUtil.isPermissionOpen(this) ? "1" : "0");
        dataMap.putString("status", "success");
        writableMap.putMap("data", dataMap);
        NativeToRNModule.sendMsg(getReactInstanceManager().getCurrentReactContext(), writableMap);
    }

    /**
     * js加载完成，回传版本、语言、支持的功能和设备信息
     */
    protected void doJsReady() {
        // Answers the JS ready signal with the numeric version, language, the list of supported
        // native features and a device description.
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("event", DO_JS_READY);
        // Needs a VERSION_NAME with at least three dot-separated parts. For "1.2.13", versionStr
        // is "1" + "002" + "013" = "1002013".
        String[] numArr = BuildConfig.VERSION_NAME.split("\\.");
        String versionStr = numArr[0] + getVersionNum(numArr[1]) + getVersionNum(numArr[2]);
        // 1001001 is kept if parsing fails, for example when a part holds letters; it equals what
        // version "1.1.1" would yield.
        int versionNum = 1001001;
        try {
            versionNum = Integer.parseInt(versionStr);
        } catch (Exception e) {
        }
        String sysLanguage = SPUtil.getInstance(this).getString("sysLang");
        sysLanguage = TextUtils.isEmpty(sysLanguage) ? CommonUtil.getSysLanguage(this) : sysLanguage;
        // The feature names JS can rely on in this build; a new native capability is advertised by
        // adding its name here.
        WritableArray functionParameters = Arguments.fromList(Arrays.asList(new String[]{"login", "push", "systemShare", "record",
                "share", "requestAudioReject", "restartApp", "chooseLang", "downloadApk", "installApk", "evaluate",
                "txMedia"}));
        ModoEquipmentInfoBean equipmentInfoBean = new ModoEquipmentInfoBean();
        equipmentInfoBean.setEquipmentModel(DeviceUtil.getPhoneModel());
        equipmentInfoBean.setEquipmentBrand(DeviceUtil.getPhoneBrand());
        equipmentInfoBean.setDeviceId(getDeviceId(this));
        equipmentInfoBean.setOs("android");
        equipmentInfoBean.setOsVersion(DeviceUtil.getBuildVersion());
        equipmentInfoBean.setCpuType(DeviceUtil.getDeviceCpu());
        equipmentInfoBean.setRam(DeviceUtil.getDeviceRam(this));
        equipmentInfoBean.setScreenHeight(String.valueOf(DeviceUtil.deviceHeight(this)));
        equipmentInfoBean.setScreenWidth(String.valueOf(DeviceUtil.deviceWidth(this)));
        equipmentInfoBean.setNetWorkType(DeviceUtil.getDeviceNetworkType(this));
        //sim 卡所在国家
        String simCountryCode = PhoneUtils.getSimCountryIso(this);
        //网络国家码
        String networkCountryCode = PhoneUtils.getNetworkCountryIso(this);
        WritableMap equipmentInfo = Arguments.createMap();
        equipmentInfo.putString("equipmentModel", equipmentInfoBean.getEquipmentModel());
        equipmentInfo.putString("equipmentBrand", equipmentInfoBean.getEquipmentBrand());
        equipmentInfo.putString("deviceId", equipmentInfoBean.getDeviceId());
        equipmentInfo.putString("os", equipmentInfoBean.getOs());
        equipmentInfo.putString("osVersion()", equipmentInfoBean.getOsVersion());
        equipmentInfo.putString("cpuType", equipmentInfoBean.getCpuType());
        equipmentInfo.putString("ram", equipmentInfoBean.getRam());
        equipmentInfo.putString("screenHeight", equipmentInfoBean.getScreenHeight());
        equipmentInfo.putString("screenWidth", equipmentInfoBean.getScreenWidth());
        equipmentInfo.putString("netWorkType", equipmentInfoBean.getNetWorkType());
        // pushDeviceId is the JPush registration id unless the build constants match the listed
        // values, in which case it is the FCM token.
        equipmentInfo.putString("pushDeviceId",
                !TextUtils.equals(BuildConfig.APPLICATION_ID, "com.modocommunity.android")
                        && !TextUtils.equals(BuildConfig.CHANNEL_PACKAGE_NAME, "com.modocommunity.android.test")
                        ? JGSdk.getRegistrationID(this) : FCMPushManager.getIntance().getDeviceToken());
        WritableMap dataMap = Arguments.createMap();
        // appVersion and appVersionNum carry the same padded number; appVersionCode is
        // BuildConfig.VERSION_CODE.
        dataMap.putString("appVersion", String.valueOf(versionNum));
        dataMap.putString("appVersionCode", String.valueOf(BuildConfig.VERSION_CODE));
        dataMap.putString("appVersionNum", String.valueOf(versionNum));
        dataMap.putString("sysLanguage", sysLanguage);
        dataMap.putArray("functionParameters", functionParameters);
        dataMap.putMap("equipmentInfo", equipmentInfo);
        dataMap.putString("simCountryCode", simCountryCode);
        dataMap.putString("networkCountryCode", networkCountryCode);
        writableMap.putMap("data", dataMap);
        NativeToRNModule.sendMsg(getReactInstanceManager().getCurrentReactContext(), writableMap);
    }

    /**
     * Called on the main thread by the EventBus subscriber with Message.what and Message.obj;
     * subclasses map the id to a handler in this class.
     */
    protected abstract void onEvenMainThread(int id, Object data);

    /**
     * 版本号预处理 参照
     */
    public static String getVersionNum() {
        // Pads the second and third parts of VERSION_NAME to three digits and joins them: "2.10.3"
        // gives "2" + "010" + "003" = "2010003".
        String version = BuildConfig.VERSION_NAME;
        String[] numArr = version.split("\\.");
        return numArr[0] + getVersionCode(numArr[1]) + getVersionCode(numArr[2]);
    }

    /**
     * Left-pads a one- or two-digit part to three digits ("7" to "007", "12" to "012"); longer
     * parts such as "1234" come back unchanged, which makes the joined number longer.
     */
    private String getVersionNum(String data) {
        int len = data.length();
        switch (len) {
            case 1:
                data = "00" + data;
                break;
            case 2:
                data = "0" + data;
                break;
        }

        return data;
    }

    /**
     * Static twin of the padding above, used by the static getVersionNum(); its results are the
     * same.
     */
    private static String getVersionCode(String data) {
        int len = data.length();
        switch (len) {
            case 1:
                data = "00" + data;
                break;
            case 2:
                data = "0" + data;
                break;
        }

        return data;
    }

    // 获取设备的唯一标识
    public static String getDeviceId(Context context) {

        // Prefers the stored id, so the first value obtained stays fixed across launches until app
        // data is cleared.
        String deviceId = SPUtil.getInstance(context).getString("deviceId");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = CommonUtil.getDeviceId(context);
            // 若取得的设备id为空或全为0，说明手机没有imei
            if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(deviceId.replace("0", "").replace("-", ""))) {
                // An id made only of zeros and dashes, such as "0000-0000", is empty after the
                // replace calls and is treated as missing, so a generated UUID is used instead.
                deviceId = CommonUtil.getMyUUID();
            }
        }

        // Written back on every call, even when it was just read, so the first generated id
        // becomes permanent.
        SPUtil.getInstance(context).putString("deviceId", deviceId);
        return deviceId;
    }

    /**
     * Returns a channel prefix chosen from build constants followed by random characters; nothing
     * is stored, so each call gives a new value.
     */
    public static String getDeviceIID(Context context) {
        String channelName = "cnmd";
        if (TextUtils.equals(BuildConfig.APPLICATION_ID, "com.modocommunity.android")
                || TextUtils.equals(BuildConfig.CHANNEL_PACKAGE_NAME, "com.modocommunity.android.test")) {
            channelName = "cmmd";
        }
        String random = RandomUtil.getRandomChar();
        return channelName + random;
    }

    /**
     * Upper-cased country of the current resource locale, for example "TW" after initLang picks
     * Locale.TAIWAN; an empty string when reading it throws.
     */
    private String getCountry() {
        String language = "";
        try {
            language = getResources().getConfiguration().locale.getCountry().toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return language;
    }

    /**
     * Generates the session string once and returns the cached value afterwards.
     */
    public static String getSession0() {
        if (mSession0 != null) {
            return mSession0;
        } else {
            /*生成由数字和大写字母组成的32位随机串*/
            char[] chars = new char[]{'0', '1', '2', '3', '4',
                    '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D',
                    'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
                    'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V',
                    'W', 'X', 'Y', 'Z'};
            StringBuilder uuid = new StringBuilder();
            int len = chars.length;
            // Each of the 32 positions draws an index from 0 to 35, since Math.random() is below
            // 1.0 and the table has 36 symbols.
            for (int i = 0; i < 32; i++) {
                int index = (int) (Math.random() * len);
                uuid.append(chars[index]);
            }
            mSession0 = uuid.toString();
            return mSession0;
        }
    }

    /**
     * Returns the stored red-dot push data only when the "isSwitchAccount" flag is stored as "0";
     * in every other case it returns an empty string.
     */
    private String getModoPushData() {
        boolean isSwitchAccount = "0".equals(SPUtil.getInstance(this).getString("isSwitchAccount"));
        String modoPushData = "";
        if (isSwitchAccount) {
            modoPushData = SPUtil.getInstance(this).getString("modoPushRedDot");
        }
        return modoPushData;
    }

    /**
     * Recursively copies a Gson LinkedTreeMap into a Bundle, keeping String, Integer, Double and
     * nested map values. Other value types such as booleans, lists or null are dropped. When the
     * argument is not a LinkedTreeMap, the cast fails and an empty Bundle comes back; a failing
     * nested map becomes an empty child Bundle without stopping its parent.
     */
    private Bundle pushDataToJson(Object pushData) {
        try {
            LinkedTreeMap treeMap = (LinkedTreeMap) pushData;
            Bundle json = new Bundle();
            for (Object key : treeMap.keySet()) {
                Object value = treeMap.get(key);
                if (value instanceof String) {
                    json.putString((String) key, (String) value);
                } else if (value instanceof Integer) {
                    json.putInt((String) key, (Integer) value);
                } else if (value instanceof Double) {
                    json.putDouble((String) key, (Double) value);
                } else if (value instanceof LinkedTreeMap) {
                    json.putBundle((String) key, pushDataToJson(value));
                }
            }
            return json;
        } catch (Exception e) {
            e.printStackTrace();
            return new Bundle();
        }

    }

    /**
     * 下载隐私协议文件
     */
    protected void downloadAgreementFile(String url) {
        // Downloads the agreement file into internal storage and reports its path to JS; an empty
        // url does nothing and sends no reply.
        if (!TextUtils.isEmpty(url)) {
            // The file name is the url's last path segment, so a url ending in "/docs/terms.pdf"
            // is stored as "terms.pdf". A url with no slash uses the whole url as the name, since
            // lastIndexOf returns -1.
            File policyFile = new File(getFilesDir().getPath() + "/" + url.substring(url.lastIndexOf("/") + 1));

            String oldUrl = SPUtil.getInstance(this).getString("agreementUrl");
            // Reuses the file only when it exists and the stored url matches exactly; two urls
            // ending in the same name share one file, and the url check is what tells them apart.
            if (policyFile.exists() && oldUrl.equals(url)) {
                downloadAgreementComplete(policyFile.getPath());
                return;
            }
            Request request = new Request.Builder().url(url).build();
            OkHttpClient okHttpClient = new OkHttpClient();
            // enqueue runs the callbacks below on an OkHttp worker thread, not the main thread.
            okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    downloadAgreementComplete(null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    BufferedSink sink = null;
                    try {
                        // An error status is a failure: its body is neither saved nor cached.
                        if (!response.isSuccessful()) {
                            // The response is closed before throwing, so the connection is
                            // released even though the body is never read.
                            response.close();
                            throw new IOException("HTTP " + response.code());
                        }
                        // Recomputed here because the outer policyFile is not in scope as the name
                        // used inside this callback; the path is the same.
                        File policyFile = new File(getFilesDir().getPath(), url.substring(url.lastIndexOf("/") + 1));
                        sink = Okio.buffer(Okio.sink(policyFile));
                        sink.writeAll(response.body().source());
                        sink.close();
                        // The url is stored only after the body was fully written, so a failed or
                        // partial download never matches the cache check on the next call.
                        SPUtil.getInstance(ModoReactBaseActivity.this).putString("agreementUrl", url);
                        downloadAgreementComplete(policyFile.getPath());
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure, including an HTTP error or a write error, is reported as a
                        // null path, which downloadAgreementComplete turns into "fail".
                        downloadAgreementComplete(null);
                    } finally {
                        if (sink != null) {
                            sink.close();
                        }
                    }
                }
            });
        }
    }

    /**
     * 隐私协议文件下载完成; a null path answers a failed download.
     */
    private void downloadAgreementComplete(String path) {
        // Unlike most replies, status sits at the top level next to "event", and data.path is null
        // on failure.
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("event", POLICY_DOWNLOAD);
        writableMap.putString("status", path != null ? "success" : "fail");
        WritableMap dataMap = Arguments.createMap();
        dataMap.putString("path", path);

        writableMap.putMap("data", dataMap);
        NativeToRNModule.sendMsg(getReactInstanceManager().getCurrentReactContext(), writableMap);
    }

    /**
     * Registers one Facebook login callback for the activity's lifetime. Cancel and error both
     * send the facebook_error string as the status, so JS cannot tell them apart.
     */
    protected void initFBLogin() {
        FacebookSdk.sdkInitialize(this);
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // On success the token alone is not sent; a Graph request fetches the profile
                // first, and the reply is sent from there.
                getFaceBookUserInfo(loginResult);
            }

            @Override
            public void onCancel() {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("event", mEvent);
                writableMap.putString("status", getResources().getString(R.string.facebook_error));
                NativeToRNModule.sendMsg(getReactInstanceManager().getCurrentReactContext(), writableMap);
            }

            @Override
            public void onError(FacebookException error) {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("event", mEvent);
                writableMap.putString("status", getResources().getString(R.string.facebook_error));
                NativeToRNModule.sendMsg(getReactInstanceManager().getCurrentReactContext(), writableMap);
            }
        });
    }


    /**
     * Works only when the Facebook app is installed, since login behavior is NATIVE_ONLY;
     * otherwise it replies at once with the "not installed" text as status.
     */
    protected void fbLogin(String code) {
        mEvent = code;
        if (AppUtil.checkApkExist(this, "com.facebook.katana")) {
            if (AccessToken.getCurrentAccessToken() != null) {
                // Any existing token is logged out first, so each request runs a fresh login
                // instead of returning the old session.
                LoginManager.getInstance().logOut();
            }
            LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_ONLY);
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        } else {
            WritableMap writableMap = Arguments.createMap();
            writableMap.putString("event", mEvent);
            writableMap.putString("status", getString(R.string.fb_not_install));
            NativeToRNModule.sendMsg(getReactInstanceManager().getCurrentReactContext(), writableMap);
        }
    }

    /**
     * 请求line账号登录
     *
     * @param code
     */
    protected void lineLogin(String code) {
        // Reuses a single LineManager, because onActivityResult must hand the result to the
        // manager that started the login.
        mEvent = code;
        if (mLineManager == null) {
            mLineManager = new LineManager();
        }
        if (AppUtil.checkApkExist(this, "jp.naver.line.android")) {
            mLineManager.login(this, new OnLineLoginSuccess() {
                @Override
                public void loginSuccess(String lineId, String nickname, String accessToken, String headUrl) {
                    WritableMap dataMap = Arguments.createMap();
                    dataMap.putString("accessToken", accessToken);
                    dataMap.putString("userId", lineId);
                    // A fixed channelId string is sent with every successful LINE login; headUrl
                    // is added only when LINE returned one.
                    dataMap.putString("channelId", "LINE_CHANNEL_ID_PLACEHOLDER");
                    dataMap.putString("nickname", nickname);
                    if (!TextUtils.isEmpty(headUrl)) {
                        dataMap.putString("headUrl", headUrl);
                    }
                    WritableMap writableMap = Arguments.createMap();
                    writableMap.putString("event", mEvent);
                    writableMap.putString("status", "success");//或失败
                    writableMap.putMap("data", dataMap);
                    NativeToRNModule.sendMsg(getReactInstanceManager().getCurrentReactContext(), writableMap);
                }

                @Override
                public void loginFailure(String code) {
                    WritableMap writableMap = Arguments.createMap();
                    writableMap.putString("event", mEvent);
                    // The failure code from LINE is not forwarded; JS only gets the line_error
                    // text as status.
                    writableMap.putString("status", getResources().getString(R.string.line_error));
                    NativeToRNModule.sendMsg(getReactInstanceManager().getCurrentReactContext(), writableMap);
                }
            });
        } else {
            WritableMap writableMap = Arguments.createMap();
            writableMap.putString("event", mEvent);
            writableMap.putString("status", getString(R.string.line_not_install));
            NativeToRNModule.sendMsg(getReactInstanceManager().getCurrentReactContext(), writableMap);
        }


    }

    /**
     * 请求twitter账号登录
     *
     * @param code
     */
    protected void twitterLogin(String code) {
        // Requires the Twitter app to be installed; otherwise it replies with the "not installed"
        // text.
        mEvent = code;

        if (AppUtil.checkApkExist(this, "com.twitter.android")) {
            if (mTwitterLogin == null) {
                mTwitterLogin = new TwitterLoginButton(this);
                mTwitterLogin.setCallback(new com.twitter.sdk.android.core.Callback<TwitterSession>() {
                    @Override
                    public void success(Result<TwitterSession> result) {
                        getTwitterInfo(result);
                    }

                    @Override
                    public void failure(TwitterException exception) {
                        WritableMap writableMap = Arguments.createMap();
                        writableMap.putString("event", mEvent);
                        writableMap.putString("status", getResources().getString(R.string.twitter_error));
                        NativeToRNModule.sendMsg(getReactInstanceManager().getCurrentReactContext(), writableMap);
                    }
                });
            }
            // Clicking the hidden button starts the SDK's login; the result comes back through
            // onActivityResult with request code 140 and then reaches the callback set above.
            mTwitterLogin.performClick();
        } else {
            WritableMap writableMap = Arguments.createMap();
            writableMap.putString("event", mEvent);
            writableMap.putString("status", getString(R.string.tw_not_install));
            NativeToRNModule.sendMsg(getReactInstanceManager().getCurrentReactContext(), writableMap);
        }
    }

    /**
     * Expects a JSON string with "openid", "access_token" and "unionid"; a missing key throws
     * JSONException, which becomes a failure reply carrying the exception message.
     */
    protected void wechatLoginSuccess(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            getWeChatUserInfo(jsonObject.getString("openid"), jsonObject.getString("access_token"), jsonObject.getString("unionid"));
        } catch (JSONException e) {
            e.printStackTrace();
            wechatLoginFailure(e.getMessage());
        }
    }

    /**
     * The error text becomes the top-level status, under the event name saved in mEvent.
     */
    protected void wechatLoginFailure(String error) {
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("event", mEvent);
        writableMap.putString("status", error);
        NativeToRNModule.sendMsg(getReactInstanceManager().getCurrentReactContext(), writableMap);
    }

    /**
     * Asks only for the OFFLINE scope; the result returns through onActivityResult with
     * REQUEST_VK, which calls resultVK.
     */
    protected void vkLogin(String code) {
        mEvent = code;
        if (AppUtil.checkApkExist(this, "com.vkontakte.android")) {
            VK.login(this, Collections.singletonList(VKScope.OFFLINE));
        } else {
            WritableMap writableMap = Arguments.createMap();
            writableMap.putString("event", mEvent);
            writableMap.putString("status", getString(R.string.vk_not_install));
            NativeToRNModule.sendMsg(getReactInstanceManager().getCurrentReactContext(), writableMap);
        }
    }

    /**
     * A VK token alone is not sent; getVkUserInfo fetches the profile and sends the reply.
     */
    private void vkLoginSuccess(VKAccessToken vkAccessToken) {
        getVkUserInfo(vkAccessToken);
    }

    private void vkLoginFailure(String error) {
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("event", mEvent);
        writableMap.putString("status", error);
        NativeToRNModule.sendMsg(getReactInstanceManager().getCurrentReactContext(), writableMap);
    }

    /**
     * The caller's code is used as the event name, and the flag becomes "success" or "failed".
     */
    protected void clearCacheData(String code, boolean flag) {
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("event", code);
        writableMap.putString("status", flag ? "success" : "failed");
        NativeToRNModule.sendMsg(getReactInstanceManager().getCurrentReactContext(), writableMap);
    }

    /**
     * Tells JS which event name had no native handler, in data.missingEventName.
     */
    protected void noSuchFunction(String errMsg) {
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("event", NO_SUCH_FUNCTION);
        WritableMap dataMap = Arguments.createMap();
        dataMap.putString("missingEventName", errMsg);
        writableMap.putMap("data", dataMap);
        NativeToRNModule.sendMsg(getReactInstanceManager().getCurrentReactContext(), writableMap);
    }

    /**
     * Parses object.toString() as JSON into RNBean<ModoUserinfoBean>; the anonymous TypeToken
     * keeps the generic type that Gson needs. A payload without a data object makes rnBean.data
     * null and throws at the next line.
     */
    protected void savePassword(Object object) {
        final Type type = new TypeToken<RNBean<ModoUserinfoBean>>() {
        }.getType();
        RNBean<ModoUserinfoBean> rnBean = mGson.fromJson(object.toString(), type);
        SaveLoginUtil.savePwd(this, rnBean.data.username, rnBean.data.password, rnBean.data.loginType);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Core is resumed after the React activity's own resume.
        Core.resume(this);
    }

    @Override
    protected void onPause() {
        // Errors and exceptions from super.onPause are printed and swallowed, so Core.pause below
        // still runs.
        try {
            super.onPause();
        } catch (Error error) {
            error.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Core.pause(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Emitted before super and before any routing, so Core listeners see every result, even
        // when later code throws.
        Core.emitter.emit(ActivityEvent.Data_onActivityResult.EVENT, new ActivityEvent.Data_onActivityResult(this, requestCode, resultCode, data));

        try {
            super.onActivityResult(requestCode, resultCode, data);
            // APK install results are handled only for the application id that downloads APKs
            // itself.
            if (TextUtils.equals(BuildConfig.APPLICATION_ID, "cn.modocommunity.android")) {
                apkDownloadUtil.onActivityResult(this, requestCode, resultCode, data);
            }
            // Login result routing runs only for these application ids. Each branch uses the
            // object that the matching login method created, so the request code must come from
            // that login.
            if (TextUtils.equals(BuildConfig.APPLICATION_ID, "com.modocommunity.android")
                    || TextUtils.equals(BuildConfig.APPLICATION_ID, "com.modocommunity.android.test")) {
                // Facebook's login request code comes from the SDK's offset table, not from a
                // constant in this class.
                if (CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode() == requestCode) {
                    mCallbackManager.onActivityResult(requestCode, resultCode, data);
                } else if (LineManager.REQUEST_CODE == requestCode) {
                    mLineManager.onActivityResult(requestCode, resultCode, data, this);
                } else if (140 == requestCode) {
                    //twitter登录
                    mTwitterLogin.onActivityResult(requestCode, resultCode, data);
                } else if (REQUEST_VK == requestCode) {
                    // VK results go to resultVK, which turns them into a success or failure reply.
                    resultVK(requestCode, resultCode, data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception from the VK SDK is reported to JS as vk_error, the same text as a failed
     * login.
     */
    private void resultVK(int requestCode, int resultCode, Intent data) {
        try {
            VK.onActivityResult(requestCode, resultCode, data, new VKAuthCallback() {
                @Override
                public void onLogin(VKAccessToken vkAccessToken) {
                    vkLoginSuccess(vkAccessToken);
                }

                @Override
                public void onLoginFailed(int errorCode) {
                    vkLoginFailure(getResources().getString(R.string.vk_error));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            vkLoginFailure(getResources().getString(R.string.vk_error));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * @description 隐藏导航栏
     */
    private void hideNavigationBar() {
        // Hides both the status and navigation bars with immersive sticky flags.
        final View decorView = getWindow().getDecorView();
        final int flags = 0
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(flags);
        // When the system clears the fullscreen flag, for example after a swipe reveals the bars,
        // the listener reapplies the hidden flags. It replaces any listener set earlier by the
        // show or RN-driven methods.
        decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                decorView.setSystemUiVisibility(flags);
            }
        });
    }

    /**
     * @description 展示导航栏
     */
    private void showNavigationBar() {
        // Clears the hide flags but keeps a listener: since these flags lack FULLSCREEN, the check
        // is true on every change, and the same visible flags are simply set again.
        final View decorView = getWindow().getDecorView();
        final int flags = 0
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(flags);
        decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                decorView.setSystemUiVisibility(flags);
            }
        });
    }


    /**
     * isShow true shows the bars and false hides them, despite the method name.
     */
    protected void onHideNavigationBar(NavigationBarBean navigationBarBean) {
        // 隐藏导航栏
        if (navigationBarBean.isShow) {
            showNavigationBar();
        } else {
            hideNavigationBar();
        }
    }

    /**
     * System UI flags saved by onSystemNavigationBar when it hides the bar with isKeepStatusColor.
     * A later show with the same flag ORs them back in; it stays 0 if no such hide happened first.
     */
    private int originSystemUiVisibility = 0;

    /**
     * RN主动控制系统虚拟导航条
     *
     * @param systemNavigationBarBean
     */
    protected void onSystemNavigationBar(SystemNavigationBarBean systemNavigationBarBean) {
        // 展示虚拟导航栏
        if (systemNavigationBarBean.isShow) {
            // Showing the bar: with isKeepStatusColor the saved flags are kept, so status-bar
            // styling set before the hide returns. Without it, only the stable and sticky flags
            // remain.
            View decorView = getWindow().getDecorView();
            // 虚拟导航栏展示后，立即保持 statusBar、navigationBar 为原始状态
            if (systemNavigationBarBean.isKeepStatusColor) {
                final int flags = originSystemUiVisibility | 0
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                decorView.setSystemUiVisibility(flags);
                decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(flags);
                    }
                });
            } else {
                final int flags = 0
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                decorView.setSystemUiVisibility(flags);
                decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(flags);
                    }
                });
            }
        } else { // 隐藏虚拟导航栏
            // Hiding the bar: with isKeepStatusColor the current flags are saved first and the
            // hide flags are added on top, so existing status-bar flags survive. Without it, the
            // flags are replaced outright.
            View decorView = getWindow().getDecorView();
            // 虚拟导航栏隐藏后，立即保持 statusBar、navigationBar 为原始状态
            if (systemNavigationBarBean.isKeepStatusColor) {
                // 记录原始状态 BEGIN
                originSystemUiVisibility = decorView.getSystemUiVisibility();
                // 记录原始状态 END
                final int flags = originSystemUiVisibility
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                decorView.setSystemUiVisibility(flags);
                decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(flags);
                    }
                });
            } else {
                final int flags = 0
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                decorView.setSystemUiVisibility(flags);
                decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(flags);
                    }
                });
            }
        }
    }

    /**
     * Reports whether a navigation bar exists, whether it is shown (two separate checks), whether
     * gesture navigation is on, and the phone brand and model. The checks come from different
     * utilities, so JS can compare their results.
     */
    protected void checkNavigationBarStatus() {
        NavigationUtils navigationUtils = NavigationUtils.INSTANCE;
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("event", CHECK_NAVIGATIONBAR_STATUS);
        WritableMap data = Arguments.createMap();
        boolean hasNavigationBar = navigationUtils.hasNavigationBar(this);
        data.putBoolean("hasNavigationBar", hasNavigationBar);
        boolean isNavigationBarShow = NavUtils.isNavigationBarShown(this);
        data.putBoolean("isNavigationBarShow", isNavigationBarShow);
        data.putBoolean("navigationBarShow", NavUtils.checkNavigationBarShow(this));
        data.putBoolean("navigationGestureEnabled", NavUtils.navigationGestureEnabled(this));
        data.putString("phoneBrand", DeviceUtil.getPhoneBrand());
        data.putString("phoneModel", DeviceUtil.getPhoneModel());
        writableMap.putMap("data", data);
        NativeToRNModule.sendMsg(getReactInstanceManager().getCurrentReactContext(), writableMap);
    }

    protected void getNavigationbarHeight() {
        // Height as returned by NavUtils, sent under data.height.
        int navigationBarHeight = NavUtils.getNavigationBarHeight(this);
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("event", GET_NAVIGATIONBAR_HEIGHT);
        WritableMap data = Arguments.createMap();
        data.putInt("height", navigationBarHeight);
        writableMap.putMap("data", data);
        NativeToRNModule.sendMsg(getReactInstanceManager().getCurrentReactContext(), writableMap);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Calling getResources() resets the font scale before super handles the change, so the
        // override below applies to the new configuration as well.
        if (newConfig.fontScale != 1.0f) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
        // Relays the new configuration as a broadcast with the action "onConfigurationChanged" for
        // receivers elsewhere in the app.
        Intent intent = new Intent("onConfigurationChanged");
        intent.putExtra("newConfig", newConfig);
        sendBroadcast(intent);
    }

    @Override
    public Resources getResources() {
        // Forces font scale back to 1.0 whenever it differs, for example 1.3 from a large system
        // font setting, so layouts and JS text ignore the system font size. The whole
        // configuration is reset to defaults, not only the font scale.
        Resources resources = super.getResources();
        // 如果当前字体不是标准大小 1.0f
        if (resources.getConfiguration().fontScale != 1.0f) {
            Configuration config = new Configuration();
            // 将当前字体大小设置为标准大小
            config.setToDefaults();
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
        return resources;
    }


    /**
     * EventBus delivers on the main thread, so the abstract handler may touch views; registration
     * is tied to onCreate and onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvenMainThread(Message message) {
        onEvenMainThread(message.what, message.obj);
    }

    /**
     * Adds this package name as the applicationId extra before starting the target; the caller's
     * intent is changed in place.
     */
    public static void startActivity(Context context, Intent data) {
        data.putExtra(APPLICATION_ID, context.getPackageName());
        context.startActivity(data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops delivery to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }


    private void getTwitterInfo(Result<TwitterSession> result) {
        // Fetches the Twitter user profile after login. The reply joins the session's token,
        // secret, id and name with the app's Twitter key resources; headUrl is added only when a
        // profile image exists.
        TwitterCore.getInstance().getApiClient().getAccountService().verifyCredentials(false, true, false).enqueue(new com.twitter.sdk.android.core.Callback<User>() {
            @Override
            public void success(Result<User> userResult) {
                // With a null session or empty user data, nothing is sent, so JS gets no reply in
                // that case.
                if (result != null && userResult.data != null) {
                    User user = userResult.data;
                    WritableMap dataMap = Arguments.createMap();
                    dataMap.putString("authToken", result.data.getAuthToken().token);
                    dataMap.putString("authTokenSecret", result.data.getAuthToken().secret);
                    dataMap.putString("userId", result.data.getUserId() + "");
                    dataMap.putString("twitterId", getResources().getString(R.string.twitter_consumer_key));
                    dataMap.putString("twitterSecret", getResources().getString(R.string.twitter_consumer_secret));
                    dataMap.putString("nickname", result.data.getUserName());
                    if (user != null && user.profileImageUrl != null) {
                        dataMap.putString("headUrl", user.profileImageUrlHttps);
                    }
                    WritableMap writableMap = Arguments.createMap();
                    writableMap.putString("event", mEvent);
                    writableMap.putMap("data", dataMap);
                    writableMap.putString("status", "success");
                    NativeToRNModule.sendMsg(getReactInstanceManager().getCurrentReactContext(), writableMap);
                }
            }

            @Override
            public void failure(TwitterException error) {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("event", mEvent);
                writableMap.putString("status", getResources().getString(R.string.twitter_error));
                NativeToRNModule.sendMsg(getReactInstanceManager().getCurrentReactContext(), writableMap);
            }
        });
    }

    /**
     * Requests id, name, gender and picture for the logged-in user. The reply carries the token,
     * the user id, the name from the response, the picture url and the app id resource; a null
     * response object means no reply is sent.
     */
    private void getFaceBookUserInfo(final LoginResult loginResult) {
        Bundle bundle = new Bundle();
        bundle.putString("fields", "id,name,gender,picture");
        final GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                if (object != null) {
                    //获取用户信息
                    WritableMap dataMap = Arguments.createMap();
                    dataMap.putString("accessToken", loginResult.getAccessToken().getToken());
                    dataMap.putString("userId", loginResult.getAccessToken().getUserId());
                    // Both "nickName" (always empty) and "nickname" (the profile name) are sent,
                    // so either spelling exists in the reply.
                    dataMap.putString("nickName", "");
                    dataMap.putString("nickname", object.optString("name"));
                    dataMap.putString("headUrl", object.optJSONObject("picture").optJSONObject("data").optString("url"));
                    dataMap.putString("facebookId", getResources().getString(R.string.facebook_app_id));
                    WritableMap writableMap = Arguments.createMap();
                    writableMap.putString("event", mEvent);
                    writableMap.putString("status", "success");
                    writableMap.putMap("data", dataMap);
                    NativeToRNModule.sendMsg(getReactInstanceManager().getCurrentReactContext(), writableMap);
                }
            }
        });
        request.setParameters(bundle);
        request.executeAsync();
    }

    private void getWeChatUserInfo(final String openid, final String token, final String unionId) {
        // The base host can be replaced through the "wechat.api.url" system property; the token
        // and openid are appended to the query without URL encoding.
        String userInfoUrl = System.getProperty("wechat.api.url", "https://api.weixin.qq.com") + "/sns/userinfo?" + "access_token=" + token + "&openid=" + openid;
        Request request = new Request.Builder().url(userInfoUrl).build();
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                WritableMap dataMap = Arguments.createMap();
                dataMap.putString("accessToken", token);
                dataMap.putString("openId", openid);
                dataMap.putString("unionId", unionId);
                dataMap.putString("wechatId", getString(R.string.tencent_wx_app_id));
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("event", mEvent);
                writableMap.putString("status", "success");//或失败
                writableMap.putMap("data", dataMap);
                NativeToRNModule.sendMsg(getReactInstanceManager().getCurrentReactContext(), writableMap);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A response without "nickname" or "headimgurl" throws JSONException and
                    // becomes a failure reply carrying the exception message.
                    JSONObject jsonObject = new JSONObject(response.body().string());

                    WritableMap dataMap = Arguments.createMap();
                    dataMap.putString("accessToken", token);
                    dataMap.putString("openId", openid);
                    dataMap.putString("unionId", unionId);
                    dataMap.putString("wechatId", getString(R.string.tencent_wx_app_id));
                    dataMap.putString("nickname", jsonObject.getString("nickname"));
                    dataMap.putString("headUrl", jsonObject.getString("headimgurl"));

                    WritableMap writableMap = Arguments.createMap();
                    writableMap.putString("event", mEvent);
                    writableMap.putString("status", "success");//或失败
                    writableMap.putMap("data", dataMap);
                    NativeToRNModule.sendMsg(getReactInstanceManager().getCurrentReactContext(), writableMap);
                } catch (JSONException e) {
                    e.printStackTrace();
                    wechatLoginFailure(e.getMessage());
                }


            }
        });
    }

    /**
     * Queries VK for the logged-in user. Both outcomes reply with status "success" and the user
     * id, token and app id; only a successful query adds nickname and headUrl.
     */
    private void getVkUserInfo(final VKAccessToken vkAccessToken) {
        VKUserRequest vkUserRequest = new VKUserRequest(vkAccessToken.getUserId());
        VK.execute(vkUserRequest, new VKApiCallback<JSONObject>() {

            @Override
            public void success(JSONObject jsonObject) {
                WritableMap dataMap = Arguments.createMap();
                dataMap.putInt("userId", vkAccessToken.getUserId());
                dataMap.putString("accessToken", vkAccessToken.getAccessToken());
                dataMap.putInt("VKId", getResources().getInteger(R.integer.com_vk_sdk_AppId));
                VKUser vkUser = new VKUser();
                try {
                    JSONArray jsonArray = jsonObject.getJSONArray("response");
                    // Only the first element of the "response" array is read; a parse error leaves
                    // the empty VKUser, so the reply carries null name parts.
                    String vkUserStr = jsonArray.getJSONObject(0).toString();
                    vkUser = new Gson().fromJson(vkUserStr, VKUser.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (vkUser != null) {
                    // First and last names are joined with no separator: "X" and "Y" become "XY".
                    dataMap.putString("nickname", vkUser.firstName + vkUser.lastName);
                    dataMap.putString("headUrl", vkUser.photo);//或为null
                }
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("event", mEvent);
                writableMap.putString("status", "success");//或失败
                writableMap.putMap("data", dataMap);
                NativeToRNModule.sendMsg(getReactInstanceManager().getCurrentReactContext(), writableMap);
            }

            @Override
            public void fail(VKApiExecutionException e) {
                // An API failure still gives JS the token and ids under "success", without profile
                // fields.
                WritableMap dataMap = Arguments.createMap();
                dataMap.putInt("userId", vkAccessToken.getUserId());
                dataMap.putString("accessToken", vkAccessToken.getAccessToken());
                dataMap.putInt("VKId", getResources().getInteger(R.integer.com_vk_sdk_AppId));
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("event", mEvent);
                writableMap.putString("status", "success");//或失败
                writableMap.putMap("data", dataMap);
                NativeToRNModule.sendMsg(getReactInstanceManager().getCurrentReactContext(), writableMap);
            }
        });
    }


    /**
     * Receives the Huawei update check result. It holds the context weakly so a pending check does
     * not keep a finished activity alive, and only onUpdateInfo acts on the callback.
     */
    private class Callback implements CheckUpdateCallBack {
        private WeakReference<Context> mContextWeakReference;

        public Callback(Context context) {
            mContextWeakReference = new WeakReference<>(context);
        }

        @Override
        public void onUpdateInfo(Intent intent) {
            if (intent != null) {
                // -99 is the fallback the extras default to when a key is absent, and is only
                // logged.
                int status = intent.getIntExtra("status", -99);
                Log.i("TAG", "check update status is:" + status);
                int rtnCode = intent.getIntExtra("failcause", -99);
                String rtnMessage = intent.getStringExtra("failreason");
                boolean isExit = intent.getBooleanExtra("compulsoryUpdateCancel", false);
                Log.i("TAG", "rtnCode = " + rtnCode + "rtnMessage = " + rtnMessage);
                Serializable info = intent.getSerializableExtra("updatesdk_update_info");
                // An upgrade dialog is shown only when the info extra is an ApkUpgradeInfo and the
                // context is still reachable.
                if (info instanceof ApkUpgradeInfo) {
                    Context context = mContextWeakReference.get();
                    if (context != null) {
                        //更新弹窗
                        JosApps.getAppUpdateClient(context).showUpdateDialog(context, (ApkUpgradeInfo) info, false);
                    }

                    Log.i("TAG", "check update success and there is a new update");
                }

                Log.i("TAG", "check update isExit=" + isExit);
                // When the user cancelled a compulsory update, the whole process exits.
                if (isExit) {
                    System.exit(0);
                }
            }
        }

        @Override
        public void onMarketInstallInfo(Intent intent) {
        }

        @Override
        public void onMarketStoreError(int code) {
        }

        @Override
        public void onUpdateStoreError(int code) {
        }
    }

    /**
     * Code 1 resizes the window around the keyboard; any other value pans it. Both keep the
     * keyboard hidden when the window first opens.
     */
    protected void setSoftInputResize(int code) {
        // 1：键盘状态隐藏，弹出时调整布局大小；其他：键盘状态隐藏，弹出时平移布局
        if (code == 1) {
            // 调整大小
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            // 平移
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    /**
     * 重启自己
     */
    protected void restartApp(Context context) {
        // Signals Core that the bundle should update, then relaunches through the loading
        // activity. The RESTART_APP extra is set to true, CLEAR_TOP drops the activities above it,
        // this activity finishes, and both transitions are disabled.
        Core.emitter.emit(Core.ON_UPDATE_BUNDLE);
        Intent intent = new Intent(ModoReactBaseActivity.this, ModoLoadingActivity.class);
        // 与正常页面跳转一样可传递序列化数据,在Launch页面内获得
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(RESTART_APP, true);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * 修改系统语言
     */
    protected void chooseLang(String language) {
        // The language is saved before restarting, because initLang reads it in the new activity's
        // onCreate; that ordering is what makes the change take effect.
        SPUtil.getInstance(this).putString("sysLang", language);
        restartApp(this);
    }

    /**
     * 下载apk包
     *
     * @param url
     */
    protected void downloadApk(String url) {
        // APK self-download runs only for one application id; in other builds the call does
        // nothing and no reply is sent.
        if (TextUtils.equals(BuildConfig.APPLICATION_ID, "cn.modocommunity.android")) {
            ApkDownloadUtil.downloadApk(this, url);
        }
    }

    /**
     * 下载apk包，回调信息
     *
     * @param status
     */
    protected void downloadApkCallback(String status) {

        // Replies under DOWNLOAD_APK with a top-level "success" and the downloader's own status
        // inside data.
        WritableMap dataMap = Arguments.createMap();
        dataMap.putString("status", status);

        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("event", DOWNLOAD_APK);
        writableMap.putString("status", "success");
        writableMap.putMap("data", dataMap);
        NativeToRNModule.sendMsg(getReactInstanceManager().getCurrentReactContext(), writableMap);
    }

    /**
     * 安装apk包
     *
     * @param filePath
     */
    protected void installApk(String filePath) {
        // Install is likewise limited to that application id; the result can come back through
        // onActivityResult for the same build.
        if (TextUtils.equals(BuildConfig.APPLICATION_ID, "cn.modocommunity.android")) {
            apkDownloadUtil.installApk(this, filePath);
        }
    }

    /**
     * 安装apk包，回调信息
     *
     * @param status
     */
    protected void installApkCallback(String status) {


        // Replies under INSTALL_APK with a top-level "success"; the real outcome is data.status.
        WritableMap dataMap = Arguments.createMap();
        dataMap.putString("status", status);

        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("event", INSTALL_APK);
        writableMap.putString("status", "success");
        writableMap.putMap("data", dataMap);
        NativeToRNModule.sendMsg(getReactInstanceManager().getCurrentReactContext(), writableMap);
    }

    /**
     * 腾讯媒体库
     *
     * @param event
     */
    protected void tsMediaHandle(TsMediaBean event) {
        switch (event.action) {
            case "initialization":
                Trtc.initialization();
                tsMediaBaseCallback(event.action, null);
                break;
            case "destroy":
                Trtc.destroy();
                tsMediaBaseCallback(event.action, null);
                break;
            case "preloadMusic":
                // Only one preload may run at a time. A second request gets an immediate reply
                // with errorCode 0 and status "fail"; because errorCode is 0, that reply still
                // carries a musicUri for the rejected id.
                if (!TextUtils.isEmpty(mGlobalMusicId)){
                    tsMediaCallback(event.musicId, event.bitrateDefinition, 0, "", event.bgmType, "fail");
                    return;
                }
                // The guard is set before the SDK call and cleared in onPreloadComplete or on
                // cancel.
                mGlobalMusicId = event.musicId;
                Trtc.preloadMusic(event.musicId, event.bitrateDefinition, event.playToken, new ITXMusicPreloadCallback() {
                    @Override
                    public void onPreloadStart(String musicId, String bitrateDefinition) {

                    }

                    @Override
                    public void onPreloadProgress(String musicId, String bitrateDefinition, float progress) {

                    }

                    @Override
                    public void onPreloadComplete(String musicId, String bitrateDefinition, int errorCode, String errMsg) {
                        Log.d("TAG", "onPreloadComplete: tsMediaBean.musicId" + event.musicId);
                        // The reply uses the musicId and bitrate reported by the SDK, while
                        // bgmType comes from the original request.
                        tsMediaCallback(musicId, bitrateDefinition, errorCode, errMsg, event.bgmType, "success");
                        mGlobalMusicId = "";
                    }
                });
                break;
            case "isMusicPreloaded":
                // isPreloaded is sent as "1" or "0" inside a map that also carries the action,
                // which replaces the default data map.
                boolean isPreloaded = Trtc.isMusicPreloaded(event.musicId, event.bitrateDefinition);
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("action", event.action);
                writableMap.putString("isPreloaded", isPreloaded ? "1" : "0");
                tsMediaBaseCallback(event.action, writableMap);
                break;
            case "cancelPreload":
                Log.d("TAG", "tsMediaHandle: cancelPreload " + event.musicId);
                Trtc.cancelPreloadMusic(event.musicId, event.bitrateDefinition);
                tsMediaBaseCallback(event.action, null);
                // Cancelling clears the guard right away, so a new preload is accepted without
                // waiting for a completion callback.
                mGlobalMusicId = "";
                break;
            case "clearMusicCache":
                Trtc.clearMusicCache();
                tsMediaBaseCallback(event.action, null);
                break;
            case "setMusicMaxCount":
                Trtc.setMusicMaxCount(event.maxCount);
                tsMediaBaseCallback(event.action, null);
                break;

        }

    }

    /**
     * 腾讯媒体库预下载回调
     */
    protected void tsMediaCallback(String musicId, String bitrateDefinition, int errorCode, String errMsg, int bgmType, String status) {

        // Builds the preload reply. errorCode 0 adds musicInfo with a generated music URI and the
        // given status; any other code adds errorMsg and forces "fail". The action is always
        // "preloadMusic".
        WritableMap dataMap = Arguments.createMap();
        if (errorCode == 0) {
            WritableMap musicInfo = Arguments.createMap();
            Trtc.getInstance();
            musicInfo.putString("musicUri", TXCopyrightedMedia.genMusicURI(
                    musicId, bgmType, bitrateDefinition));
            musicInfo.putString("musicId", musicId);
            dataMap.putMap("musicInfo", musicInfo);
            dataMap.putString("status", status);
        } else {
            dataMap.putString("errorMsg", errMsg);
            dataMap.putString("status", "fail");
        }
        dataMap.putString("action", "preloadMusic");

        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("event", TS_MEDIA);
        writableMap.putString("status", "success");
        writableMap.putMap("data", dataMap);
        NativeToRNModule.sendMsg(getReactInstanceManager().getCurrentReactContext(), writableMap);
    }


    /**
     * 腾讯媒体库通用回调
     *
     * @param writableMap
     */
    protected void tsMediaBaseCallback(String action, WritableMap writableMap) {
        // Replies under TS_MEDIA with top-level "success". The data is either {action} or, when a
        // map is passed, that map alone, so a passed map must carry its own action key.
        WritableMap backEvent = Arguments.createMap();
        backEvent.putString("action", action);

        WritableMap dataMap = Arguments.createMap();
        dataMap.putString("event", TS_MEDIA);
        dataMap.putString("status", "success");
        if (writableMap == null) {
            dataMap.putMap("data", backEvent);
        } else {
            dataMap.putMap("data", writableMap);
        }
        NativeToRNModule.sendMsg(getReactInstanceManager().getCurrentReactContext(), dataMap);
    }

    /**
     * 华为初始化
     * @param context
     */
    private void initHWSDK(Activity context) {
        // Initializes Huawei game services with default account parameters and starts an update
        // check only after init succeeds; an init failure is ignored.
        AccountAuthParams params = AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM;
        JosApps.getJosAppsClient(context).init(new AppParams(params)).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                //检测更新
                checkUpdateApp(context);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    /**
     * 检测APP更新
     * @param context
     */
    private void checkUpdateApp(Activity context) {
        // The callback receives this activity, held weakly, to show the update dialog.
        JosApps.getAppUpdateClient(context).checkAppUpdate(context, new ModoReactBaseActivity.Callback(this));
    }

    /**
     * Saves a frame of the video at videoPath as a JPEG in the external cache and sends its path
     * to JS. The path is also returned; the failure path returns null after sending "fail" with an
     * empty thumbPath.
     */
    protected String getVideoCover(VideoCoverBean videoCoverBean) {
        String videoPath = videoCoverBean.videoPath;

        try {

            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            // 初始化数据源
            mediaMetadataRetriever.setDataSource(videoPath);
            // With no time argument, the retriever picks a representative frame; a null frame
            // throws at compress and falls into the failure reply.
            Bitmap frameBit = mediaMetadataRetriever.getFrameAtTime();
            String fileName = "thumb-" + UUID.randomUUID().toString();

            // A random UUID in the name means each call creates a new file, which is never deleted
            // here.
            String outPath = getExternalCacheDir().getAbsolutePath() + "/" + fileName + ".jpg";
            File file = new File(outPath);
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // Quality 30 of 100 keeps thumbnails small at the cost of visible compression.
            frameBit.compress(Bitmap.CompressFormat.JPEG, 30, fileOutputStream);
            fileOutputStream.close();
            // 释放
            mediaMetadataRetriever.release();
            //原路返回
            WritableMap writableMap = Arguments.createMap();
            writableMap.putString("event", GET_VIDEO_COVER);

            WritableMap dataMap = Arguments.createMap();
            dataMap.putString("status", "success");
            dataMap.putString("thumbPath", outPath);

            writableMap.putMap("data", dataMap);
            NativeToRNModule.sendMsg(getReactInstanceManager().getCurrentReactContext(), writableMap);
            return outPath;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached from every catch branch; any exception, including a missing external cache dir,
        // yields the same "fail" reply.
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("event", GET_VIDEO_COVER);

        WritableMap dataMap = Arguments.createMap();
        dataMap.putString("status", "fail");
        dataMap.putString("thumbPath", "");

        writableMap.putMap("data", dataMap);
        NativeToRNModule.sendMsg(getReactInstanceManager().getCurrentReactContext(), writableMap);
        return null;
    }
}
