/* Stand-in for the JPush client SDK (not served): only the members this app calls. */
package cn.jpush.android.service;

import com.huawei.hms.push.RemoteMessage;

public class PluginHuaweiPlatformsService {
    public String token;
    public RemoteMessage lastMessage;

    public void onNewToken(String s) {
        token = s;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
        lastMessage = remoteMessage;
    }

    public void onMessageSent(String s) {
    }

    public void onSendError(String s, Exception e) {
    }

    public void onDeletedMessages() {
    }
}
