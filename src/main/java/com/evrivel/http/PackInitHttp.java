/*
 * Sends the app shell's startup and package-config requests to a backend through Retrofit. A
 * lazily created singleton fixes the base URL once, taking a stored sdkApiDomain setting or else
 * the built-in default. It then lazily builds one Retrofit instance and one PackService proxy that
 * both request methods reuse. Each method fills a PackInitBean with package, version, platform,
 * device details and language. It then enqueues the call, so the caller's callback receives the
 * response asynchronously.
 */
package com.evrivel.http;

import android.content.Context;
import android.text.TextUtils;

import com.evrivel.BuildConfig;
import com.evrivel.activity.ModoReactBaseActivity;
import com.evrivel.bean.InitBean;
import com.evrivel.bean.ModoEquipmentInfoBean;
import com.evrivel.bean.PackInitBean;
import com.evrivel.bean.QueryPackageConfigRespBean;
import com.evrivel.util.CommonUtil;
import com.evrivel.util.DeviceUtil;
import com.evrivel.util.SPUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PackInitHttp {

    private static final String PACK_INIT_URL_COM = "https://api.pack-global.example/";
    private static final String PACK_INIT_URL_CN = "https://api.pack-cn.example/";
    private static final String InnerAddress = "http://192.168.0.231:51014/";
    private static final String OutAddress = "https://api.pack-cn.example/";
    private PackService mPackService;
    private Retrofit mRetrofit;
    private static PackInitHttp mInstance;
    /**
     * Default base URL (the system property pack.api.url when set), replaced in the constructor
     * when a non-empty sdkApiDomain is stored.
     */
    private String mPackUrl = System.getProperty("pack.api.url", OutAddress);

    /**
     * Runs once per process, and the domain is read only here, so changing the stored sdkApiDomain
     * later does not change this instance's base URL.
     */
    private PackInitHttp(Context context) {
        String sdkApiDomain = SPUtil.getInstance(context).getString("sdkApiDomain");
        if (!TextUtils.isEmpty(sdkApiDomain)) {
            // Retrofit requires a base URL that ends in a slash so the relative paths in
            // PackService resolve under it; a stored domain without one gets it appended.
            if (!sdkApiDomain.endsWith("/")) {
                sdkApiDomain += "/";
            }
            mPackUrl = sdkApiDomain;
        }
    }

    /**
     * Only the context passed on the first call is used to read settings; later callers get the
     * same instance whatever context they pass.
     */
    public static PackInitHttp getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PackInitHttp(context);
        }
        return mInstance;
    }

    /**
     * Built on first use and then cached, so mPackUrl is fixed by then; the context argument is
     * not read here, and the OkHttp client is supplied by BaseHttp.
     */
    private Retrofit getRetrofit(Context context) {
        if (mRetrofit == null) {
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(mPackUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(BaseHttp.getOkHttpClient())
                    .build();
        }
        return mRetrofit;
    }

    /**
     * Cached proxy shared by both request methods, so they always hit the same base URL.
     */
    private PackService getService(Context context) {
        if (mPackService == null) {
            mPackService = getRetrofit(context).create(PackService.class);
        }
        return mPackService;
    }

    /**
     * 壳初始化
     *
     * @param context
     */
    public void packInit(Context context, Callback<InitBean> callback) {
        PackInitBean bean = new PackInitBean();
        bean.packageName = BuildConfig.CHANNEL_PACKAGE_NAME;
        // The version sent is the padded numeric form, e.g. "2002003" for 2.2.3.
        bean.version = InitHttp.getVersionNum();
        bean.platform = "android";
        ModoEquipmentInfoBean modoEquipmentInfoBean = new ModoEquipmentInfoBean();
        modoEquipmentInfoBean.setEquipmentModel(DeviceUtil.getPhoneModel());
        modoEquipmentInfoBean.setEquipmentBrand(DeviceUtil.getPhoneBrandModel());
        modoEquipmentInfoBean.setOs("android");
        modoEquipmentInfoBean.setOsVersion(DeviceUtil.getBuildVersion());
        modoEquipmentInfoBean.setCpuType(DeviceUtil.getDeviceCpu());
        modoEquipmentInfoBean.setRam(DeviceUtil.getDeviceRam(context));
        modoEquipmentInfoBean.setScreenHeight(String.valueOf(DeviceUtil.deviceHeight(context)));
        modoEquipmentInfoBean.setScreenWidth(String.valueOf(DeviceUtil.deviceWidth(context)));
        modoEquipmentInfoBean.setNetWorkType(DeviceUtil.getDeviceNetworkType(context));
        modoEquipmentInfoBean.setHardware(DeviceUtil.getHardWare());
        bean.equipmentInfo = modoEquipmentInfoBean;
        // A language saved under sysLang takes precedence; an empty or missing value falls back to
        // the system language from CommonUtil.
        String sysLang = SPUtil.getInstance(context).getString("sysLang");
        if (TextUtils.isEmpty(sysLang)) {
            bean.sysLanguage = CommonUtil.getSysLanguage(context);
        } else {
            bean.sysLanguage = sysLang;
        }
        bean.deviceId = ModoReactBaseActivity.getDeviceId(context);
        Call<InitBean> initBeanCall = getService(context).packInit(bean);
        // enqueue returns at once; the callback later receives either the parsed InitBean or a
        // failure, and on Android Retrofit delivers it on the main thread by default.
        initBeanCall.enqueue(callback);//填充当前调用实例中的callback方法
    }

    /**
     * Sends the same device and language description as packInit, plus a chosen device id, a
     * session value and several fields sent as empty strings, and expects a
     * QueryPackageConfigRespBean.
     */
    public void queryPackageConfig(Context context, Callback<QueryPackageConfigRespBean> callback){
        PackInitBean bean = new PackInitBean();
        bean.packageName = BuildConfig.CHANNEL_PACKAGE_NAME;
        bean.version = InitHttp.getVersionNum();
        bean.platform = "android";
        ModoEquipmentInfoBean modoEquipmentInfoBean = new ModoEquipmentInfoBean();
        modoEquipmentInfoBean.setEquipmentModel(DeviceUtil.getPhoneModel());
        modoEquipmentInfoBean.setEquipmentBrand(DeviceUtil.getPhoneBrandModel());
        modoEquipmentInfoBean.setOs("android");
        modoEquipmentInfoBean.setOsVersion(DeviceUtil.getBuildVersion());
        modoEquipmentInfoBean.setCpuType(DeviceUtil.getDeviceCpu());
        modoEquipmentInfoBean.setRam(DeviceUtil.getDeviceRam(context));
        modoEquipmentInfoBean.setScreenHeight(String.valueOf(DeviceUtil.deviceHeight(context)));
        modoEquipmentInfoBean.setScreenWidth(String.valueOf(DeviceUtil.deviceWidth(context)));
        modoEquipmentInfoBean.setNetWorkType(DeviceUtil.getDeviceNetworkType(context));
        modoEquipmentInfoBean.setHardware(DeviceUtil.getHardWare());
        bean.equipmentInfo = modoEquipmentInfoBean;
        String sysLang = SPUtil.getInstance(context).getString("sysLang");
        if (TextUtils.isEmpty(sysLang)) {
            bean.sysLanguage = CommonUtil.getSysLanguage(context);
        } else {
            bean.sysLanguage = sysLang;
        }

        // The stored is_second_enter flag picks the id sent: getDeviceId when it is true,
        // getDeviceIID otherwise.
        boolean isSecondEnter = SPUtil.getInstance(context).getBoolean("is_second_enter");
        if (isSecondEnter) {
            bean.deviceId = ModoReactBaseActivity.getDeviceId(context);
        } else {
            bean.deviceId = ModoReactBaseActivity.getDeviceIID(context);
        }

        bean.userParams = true;
        bean.session0 = ModoReactBaseActivity.getSession0();
        bean.simCountryCode = "";
        bean.networkCountryCode = "";
        bean.egretNativeSupportVersion = "";
        bean.timeZone = "";

        Call<QueryPackageConfigRespBean> queryPackageConfigRespBeanCall = getService(context).queryPackageConfig(bean);
        queryPackageConfigRespBeanCall.enqueue(callback);
    }
}
