/* Stand-in for the JPush client SDK (not served): only the members this app calls. */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * init registers the device once; its registration id, channel, alias and stopped state are kept
 * in the app's preferences. Alias results come back to the receivers as a RECEIVER_MESSAGE
 * broadcast, as the SDK's do.
 */
public class JPushInterface {
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }

    public static void setDebugMode(boolean debug) {
    }

    /** The app that started JPush; its channels (such as Huawei's) deliver to its receivers. */
    public static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        if (!prefs(context).contains("rid")) {
            prefs(context).edit().putString("rid", UUID.randomUUID().toString().replace("-", "").substring(0, 19)).apply();
        }
    }

    public static String getRegistrationID(Context context) {
        return prefs(context).getString("rid", "");
    }

    public static void setChannel(Context context, String channel) {
        prefs(context).edit().putString("channel", channel).apply();
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean("stopped", true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean("stopped", false).apply();
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean("stopped", false);
    }

    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString("alias", alias).apply();
        aliasResult(context, sequence, alias);
    }

    public static void deleteAlias(Context context, int sequence) {
        prefs(context).edit().remove("alias").apply();
        aliasResult(context, sequence, null);
    }

    private static void aliasResult(Context context, int sequence, String alias) {
        context.sendBroadcast(new Intent("cn.jpush.android.intent.RECEIVER_MESSAGE").setPackage(context.getPackageName())
                .putExtra("action", "cn.jpush.android.intent.ALIAS_RESULT").putExtra("alias", alias)
                .putExtra("sequence", sequence));
    }
}
