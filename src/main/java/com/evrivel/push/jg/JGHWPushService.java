/*
 * Receives Huawei HMS push callbacks and forwards each one unchanged to a JPush
 * PluginHuaweiPlatformsService, so the JPush SDK gets the Huawei tokens and messages.
 */
package com.evrivel.push.jg;

import cn.jpush.android.service.PluginHuaweiPlatformsService;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

public class JGHWPushService extends HmsMessageService {
    PluginHuaweiPlatformsService service;
    /**
     * Creates the delegate on the first callback and reuses the same instance for every later one,
     * so all forwarded callbacks share its state.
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
