/*
 * Forwards every Huawei HMS push callback (token updates, received and sent messages, send errors
 * and deletions) to a JPush PluginHuaweiPlatformsService without changing the arguments.
 */
package com.evrivel.push.jg;

import cn.jpush.android.service.PluginHuaweiPlatformsService;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

public class MyHWPushService extends HmsMessageService {
    PluginHuaweiPlatformsService service;
    /**
     * The delegate is built on first use and kept in the field, so every forwarded callback
     * reaches the same instance.
     */
    public PluginHuaweiPlatformsService getInstance(){
        if (service == null){
            service = new PluginHuaweiPlatformsService();
        }
        return service;
    }

    @Override
    public void onNewToken(String s) {
        getInstance().onNewToken(s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        getInstance().onMessageReceived(remoteMessage);
    }

    @Override
    public void onMessageSent(String s) {
        getInstance().onMessageSent(s);
    }

    @Override
    public void onSendError(String s, Exception e) {
        getInstance().onSendError(s, e);
    }

    @Override
    public void onDeletedMessages() {
        getInstance().onDeletedMessages();
    }
}
