/*
 * Exposes native functions to JavaScript under the module name RNToNativeTool. sendMessage parses
 * a JSON command and keeps its uk for the later reply in NativeToRNModule.UKMap. It then either
 * answers at once when a third-party login or bind is tried offline, or posts the raw string on
 * the EventBus with what 4. The other methods resolve promises with the push ID, device and app
 * info as JSON, RSA and AES results, or a video thumbnail path.
 */
package com.evrivel.rn;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Message;
import android.text.TextUtils;

import com.evrivel.BuildConfig;
import com.evrivel.bean.AppInfoBean;
import com.evrivel.push.firebase.FCMPushManager;
import com.evrivel.push.jg.JGSdk;
import com.evrivel.util.AppUtil;
import com.evrivel.util.DeviceUtil;
import com.evrivel.util.NetCheckUtil;
import com.evrivel.util.RSAUtil;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * Rn向native发送消息
 */
public class RNToNativeModule extends ReactContextBaseJavaModule {

    private static final String EVENT_PAGE = "app_page";
    /**
     * Used for the network check, the base context passed to the device helpers, the cache
     * directory and emitting replies.
     */
    private ReactContext mReactContext;

    public RNToNativeModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
    }

    @Override
    public String getName() {
        return "RNToNativeTool";
    }

    @ReactMethod
    public void sendMessage(String msg, Promise promise) {
        try {
            JsonParser parser = new JsonParser();
            // Invalid JSON, a non-object, or a missing "event" key (json.get returns null, then
            // getAsString throws) all end in the catch below, which only prints.
            JsonObject json = parser.parse(msg).getAsJsonObject();
            if (json == null) {
                return;
            }
            String event = json.get("event").getAsString();
            // uk is stored only when it is present and event is non-empty;
            // NativeToRNModule.sendMsg later adds it to the reply for this event and removes it.
            if (json.get("uk") != null && !TextUtils.isEmpty(event)) {
                String uk = json.get("uk").getAsString();
                NativeToRNModule.UKMap.put(event, uk);
            }
            
            // When offline, a third-party login or bind is answered at once with a map holding
            // only the event, which sendMsg routes to callRnLogin or callRnBind, and nothing is
            // posted.
            if (isThirdLogin(event) && !NetCheckUtil.isNetworkConnected(mReactContext)){
                responseNoNet(event);
            }else{
                Message message = Message.obtain();
                message.what = 4;
                // Subscribers receive the original JSON string, not the parsed object.
                message.obj = msg;
                EventBus.getDefault().post(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void findEvent(String key, Promise promise) {
        // Only getPushId is handled here. The ID comes either from the FCM device token or from
        // the JPush registration ID, and an empty or null ID resolves to null.
        if (TextUtils.equals(key,"getPushId")){//获取pushId
            String pushId;
            if (TextUtils.equals(BuildConfig.APPLICATION_ID,"com.modocommunity.android")||TextUtils.equals(BuildConfig.APPLICATION_ID,"com.modocommunity.android.test")){
                pushId = FCMPushManager.getIntance().getDeviceToken();
            }else{
                pushId = JGSdk.getRegistrationID(getReactApplicationContext());
            }

            if (!TextUtils.isEmpty(pushId)){
                promise.resolve(pushId);
            }else{
                promise.resolve(null);
            }
        }
    }

    @ReactMethod
    public void getAppInfo(String event,Promise promise) {

        // Values are passed in the AppInfoBean constructor's order, with the version and package
        // from BuildConfig; Gson turns the bean's fields into the JSON string returned to JS.
        AppInfoBean bean = new AppInfoBean(AppUtil.getDeviceId(mReactContext.getBaseContext()),
                DeviceUtil.getPhoneBrandModel(),
                DeviceUtil.getDeviceRam(mReactContext.getBaseContext()),
                DeviceUtil.getDeviceNetworkType(mReactContext.getBaseContext()),
                BuildConfig.VERSION_NAME,
                AppUtil.getSysLanguage(mReactContext.getBaseContext()),
                DeviceUtil.getBuildVersion(),
                "Android",
                BuildConfig.APPLICATION_ID,
                "",
                DeviceUtil.getPhoneModel(),
                DeviceUtil.getPhoneBrand(),
                DeviceUtil.getDeviceCpu());

        promise.resolve(new Gson().toJson(bean));
    }

    @ReactMethod
    public void rsaEncrypt(ReadableMap data, Promise promise){
        // On any failure, including a missing key or content, the promise resolves with an empty
        // string rather than rejecting.
        String result="";
        try {
            String publicKey = data.getString("key");
            String message = data.getString("content");

            result = RSAUtil.encryptByPublicKey(publicKey,message);
        }catch (Exception e){
            e.printStackTrace();
        }

        promise.resolve(result);
    }

    @ReactMethod
    public void rsaDecrypt(ReadableMap data, Promise promise){
        // Works like rsaEncrypt: the key and content go to RSAUtil.decryptByPrivateKey, and any
        // failure resolves with an empty string.
        String result="";
        try {
            String privateKey = data.getString("key");
            String message = data.getString("content");

            result = RSAUtil.decryptByPrivateKey(privateKey,message);
        }catch (Exception e){
            e.printStackTrace();
        }

        promise.resolve(result);
    }

    @ReactMethod
    public void aesEncrypt(ReadableMap data, Promise promise){
        String result="";
        try {
            result = RSAUtil.encryptByAes(data.getString("key"),data.getString("content"));
        }catch (Exception e){
            e.printStackTrace();
        }

        promise.resolve(result);
    }

    @ReactMethod
    public void aesDecrypt(ReadableMap data, Promise promise){
        String result="";
        try {
            result = RSAUtil.decryptByAes(data.getString("key"),data.getString("content"));
        }catch (Exception e){
            e.printStackTrace();
        }

        promise.resolve(result);
    }

    /**
     * Builds a reply holding only the event field; sendMsg adds any stored uk and chooses the JS
     * event name.
     */
    private void responseNoNet(String event){
        WritableMap json = Arguments.createMap();
        json.putString("event",event);

        NativeToRNModule.sendMsg(mReactContext, json);
    }

    /**
     * Uses substring matches like NativeToRNModule's routing, but VK events are not listed, so
     * they are posted even when offline.
     */
    private boolean isThirdLogin(String event){
        return event.contains("requestFbData")||event.contains("requestLineData")||
                event.contains("requestTwitterData")||event.contains("requestWechatData")||
                event.contains("fbBind")||event.contains("lineBind")||
                event.contains("twitterBind")||event.contains("wechatBind");
    }

    @ReactMethod
    public void getVideoCover(String path,Promise promise){
        try {
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            media.setDataSource(path);
            Bitmap bitmap = media.getFrameAtTime();
            // A random UUID keeps thumbnail names unique, giving thumb-<uuid>.jpg in the external
            // cache directory.
            String fileName =
                    "thumb-" + UUID.randomUUID().toString();
            String outPath =
                    this.mReactContext.getExternalCacheDir().getAbsolutePath() + "/" + fileName + ".jpg";
            FileOutputStream fos = new FileOutputStream(new File(outPath));
            // JPEG quality 30 gives a small file at lower image quality.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 30, fos);
            fos.close();
            media.release();

            promise.resolve(outPath);
            return;
        }catch (FileNotFoundException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }

        promise.resolve(null);
    }
}
