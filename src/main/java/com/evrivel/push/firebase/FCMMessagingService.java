/*
 * Firebase messaging service that defines the extra keys and page types shared by the notification
 * code, and that reacts to token refreshes. A new token is stored in FCMPushManager and broadcast
 * on EventBus as a Message. A received message raises the badge count and is shown as a
 * notification: on Xiaomi through FCMBadgeMIUIService, elsewhere here, with its remote image and
 * icon loaded through Glide or a mipmap resolved by name, and the count applied to the launcher.
 */
package com.evrivel.push.firebase;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.graphics.drawable.IconCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.EventBus;

public class FCMMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCMMessagingService";

    public static final String TO_PAGE_TYPE = "toPageType";
    public static final String URL = "url";
    public static final String TYPE_DEFAULT = "default";
    public static final String TYPE_MSG_CENTER = "userMsgCenter";
    public static final String TYPE_USER_CENTER = "userAccountCenter";
    public static final String TYPE_STORE = "store";
    public static final String TYPE_OTHER = "other";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d("FCMMessagingService", "onMessageReceived: ____________________________收到消息");
        Map<String, String> data = message.getData();
        RemoteMessage.Notification notice = message.getNotification();
        String title = notice != null ? notice.getTitle() : data.get("title");
        String body = notice != null ? notice.getBody() : data.get("body");
        int badgeCount = FCMPushManager.getIntance().incrementBadgeCount();
        if (FCMBadgeUtil.isXiaomi()) {
            Intent intent = new Intent(this, FCMBadgeMIUIService.class);
            intent.putExtra("badgeCount", badgeCount);
            intent.putExtra("title", title);
            intent.putExtra("body", body);
            intent.putExtra("showNotice", true);
            startService(intent);
            return;
        }
        try {
            String iconName = notice != null ? notice.getIcon() : data.get("icon");
            IconCompat icon = downloadIcon(iconName);
            Bitmap image = downloadImage(notice != null ? notice.getImageUrl() : null);
            Notification notification = FCMNoticeUtil.getNotification(this, true, title, body, data, icon,
                    getLocalIcon(iconName), image, badgeCount);
            if (notification != null) {
                FCMNoticeUtil.showNotice(this, notification);
                ShortcutBadger.applyCount(this, badgeCount);
            }
        } catch (Exception e) {
            Log.e(TAG, "onMessageReceived", e);
        }
    }

    private Bitmap downloadImage(Uri imageUri) throws Exception {
        if (imageUri != null) {
            // submit().get() blocks the calling thread until Glide has decoded the bitmap and
            // rethrows load failures; a null uri returns null.
            return Glide.with(getApplicationContext()).asBitmap().load(imageUri).submit().get();
        }
        return null;
    }

    @Override
    public void onNewToken(String s) {
        FCMPushManager.getIntance().setDeviceToken(s);
        Message msg = Message.obtain();
        // The what value and payload match the post in FCMPushManager.initInternal, so one
        // subscriber handles both the first fetch and later refreshes.
        msg.what = 8;
        msg.obj = s;
        EventBus.getDefault().post(msg);
    }

    private IconCompat downloadIcon(String iconUrl) throws Exception {
        if (!TextUtils.isEmpty(iconUrl)) {
            // Only URLs containing "https" are loaded. Other URLs, empty strings and devices below
            // API 23, where Icon.createWithBitmap is unavailable, all give null.
            if (iconUrl.contains("https")) {
                FutureTarget<Bitmap> bitmapTarget = Glide.with(getApplicationContext()).asBitmap().load(iconUrl).submit();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Icon icon = Icon.createWithBitmap(bitmapTarget.get());
                    return IconCompat.createFromIcon(icon);
                }
            }
        }
        return null;
    }

    private int getLocalIcon(String name) {
        try {
            // getIdentifier returns 0 for an unknown name, the same value as the catch, and
            // getNotification treats 0 as "use the launcher icon".
            return getResources().getIdentifier(name, "mipmap", getApplicationContext().getPackageName());
        } catch (Exception e) {
            return 0;
        }
    }

}
