/*
 * Builds, posts and cancels the app's notifications, and checks or opens the notification
 * permission screen. getNotification assembles a notification whose tap reopens the launch
 * activity with the page type and extra data as extras, and whose dismissal notifies
 * FCMNoticeReceiver. On API 26 and above it also registers the shared channel. showNotice posts
 * the notification under the next id from a static counter, and clearNoticeById or clearAllNotices
 * cancel posted ones. handleNotificationOpen reads back the page type that getNotification stored.
 */
package com.evrivel.push.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.evrivel.R;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class FCMNoticeUtil {
    private static final String TAG = "FCMNoticeUtil";
    private static final int BIG_IMAGE_WIDTH = 500;
    private static final int BIG_IMAGE_HEIGHT = 200;
    public static final String CHANNEL_ID = "modo";
    public static final String CHANNEL_MESSAGE = "Message";
    private static final AtomicInteger REQUEST_CODES = new AtomicInteger();
    /**
     * This static counter is shared by every showNotice call; getNextNoticeId increments before
     * returning, so the first id handed out is 2.
     */
    public static int noticeId = 1;

    public FCMNoticeUtil() {
    }


    public static void handleNotificationOpen(Context context, Intent intent) {
        if (intent != null) {
            String toPageType = intent.getStringExtra(FCMMessagingService.TO_PAGE_TYPE);
            // TextUtils.isEmpty also covers a missing extra, so the switch never sees null, which
            // would throw.
            if (!TextUtils.isEmpty(toPageType)) {
                switch (toPageType) {
                    case FCMMessagingService.TYPE_DEFAULT:
                        break;
                    case FCMMessagingService.TYPE_MSG_CENTER:
                        break;
                    case FCMMessagingService.TYPE_USER_CENTER:
                        break;
                    case FCMMessagingService.TYPE_STORE:
                        break;
                    case FCMMessagingService.TYPE_OTHER:
                        // The url extra is read only for the TYPE_OTHER page type.
                        String url = intent.getStringExtra(FCMMessagingService.URL);
                        break;
                }
            }
        }
    }

    public static boolean isPermissionOpen(Context context) {
        boolean result = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On API 26 and above, any app-wide importance other than IMPORTANCE_NONE counts
                // as enabled; any exception leaves the result false.
                int importance = NotificationManagerCompat.from(context).getImportance();
                result = importance != NotificationManager.IMPORTANCE_NONE;
            } else {
                result = NotificationManagerCompat.from(context).areNotificationsEnabled();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public static boolean openPermissionSetting(Context context) {
        boolean result = false;
        try {
            Intent intent = new Intent();
            // NEW_TASK lets a non-activity context start the settings screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //android  8.0引导
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                // Both branches open the same settings action and differ only in the extra keys
                // that carry the package name and uid.
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            } else {
                //below android  8.0
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", context.getPackageName());
                intent.putExtra("app_uid", context.getApplicationInfo().uid);
            }
            context.startActivity(intent);
            // true only means startActivity did not throw, not that the user changed anything.
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static Notification getNotification(Context context, boolean showNotice, String title, String content,
                                               Map<String, String> noticeData, IconCompat icon, int localIcon,
                                               Bitmap image, int badgeCount) {
        try {

            // The page type falls back to TYPE_DEFAULT when noticeData is null or lacks the key.
            String toPageType = noticeData != null && noticeData.containsKey(FCMMessagingService.TO_PAGE_TYPE) ? noticeData.get(FCMMessagingService.TO_PAGE_TYPE) : FCMMessagingService.TYPE_DEFAULT;

            // If the package has no launch intent this is null; the next line then throws, and the
            // catch makes the whole method return null.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(FCMMessagingService.TO_PAGE_TYPE, toPageType);


            if (noticeData != null) {
                for (Map.Entry<String, String> entry : noticeData.entrySet()) {
                    // Every noticeData entry becomes a string extra; a toPageType entry rewrites
                    // the same value put just above.
                    intent.putExtra(entry.getKey(), entry.getValue());
                }
            }

            // Dismissing the notification broadcasts to FCMNoticeReceiver, which lowers the badge
            // count.
            Intent deleteIntent = new Intent(context.getApplicationContext(), FCMNoticeReceiver.class);

            // Each notification gets its own request codes, so its one-shot intents keep their own
            // extras and fire once each.
            PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), REQUEST_CODES.incrementAndGet(), deleteIntent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            PendingIntent pendingIntent = PendingIntent.getActivity(context, REQUEST_CODES.incrementAndGet(), intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 the notification is tied to CHANNEL_ID, which is created below,
                // before showNotice can post it.
                builder = new NotificationCompat.Builder(context, CHANNEL_ID);
            } else {
                builder = new NotificationCompat.Builder(context);
            }
            builder.setContentTitle(title)
                    .setAutoCancel(true)
                    .setContentText(content)
                    .setSound(uri)
                    .setContentIntent(pendingIntent)
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                    .setDeleteIntent(deletePendingIntent);

            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

            // The small icon is chosen in order: the remote icon on API 23 and above, else a
            // non-zero local mipmap id, else the launcher icon. A remote icon on older devices
            // also falls back to the launcher icon.
            if (icon != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    builder.setSmallIcon(icon);
                } else {
                    builder.setSmallIcon(R.mipmap.ic_launch);
                }
            } else {
                if (localIcon != 0) {
                    builder.setSmallIcon(localIcon);
                } else {
                    builder.setSmallIcon(R.mipmap.ic_launch);
                }
            }

            if (image != null) {
                builder.setLargeIcon(image);
                // Big-picture style needs both sides above the limits: a 600x300 bitmap qualifies,
                // while 600x150 only sets the large icon.
                if (image.getWidth() > BIG_IMAGE_WIDTH && image.getHeight() > BIG_IMAGE_HEIGHT) {
                    builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image));
                }
            }

            if (!showNotice) {
                // With showNotice false the notification posts without sound or vibration, and the
                // channel below is also registered without lights or vibration.
                builder.setSilent(true);
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = builder.build();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel is re-registered on every call. Once a channel id exists, creating
                // it again keeps the importance, lights and vibration it was first registered
                // with, so later showNotice values do not change them.
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_MESSAGE, NotificationManager.IMPORTANCE_HIGH);
                channel.enableLights(showNotice);
                channel.enableVibration(showNotice);
                channel.setLightColor(Color.RED);
                channel.setShowBadge(true);
                channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(channel);
            }
            return notification;

        } catch (Exception ex) {
            ex.printStackTrace();
            // Returning null on any failure lets callers skip posting, as FCMBadgeMIUIService
            // does.
            return null;
        }
    }

    private static int getNextNoticeId() {
        // The counter wraps back to 1 after Integer.MAX_VALUE instead of overflowing to a negative
        // id.
        if (noticeId >= Integer.MAX_VALUE) {
            noticeId = 1;
        } else {
            noticeId++;
        }
        return noticeId;
    }

    public static int showNotice(Context context, Notification notification) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            int id = getNextNoticeId();
            notificationManager.notify(id, notification);
            return id;
        }
        // -1 signals that no NotificationManager was available and nothing was posted.
        return -1;
    }

    public static void clearNoticeById(Context context, int noticeId) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(noticeId);
        }
    }

    public static void clearAllNotices(Context context) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }
}
