/*
 * Describes the device for the launch options, doJsReady and the backend: model and brand,
 * Android version, CPU, memory, screen size and the kind of network in use.
 */
package com.evrivel.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Locale;

public class DeviceUtil {

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getPhoneBrand() {
        return Build.BRAND;
    }

    /**
     * Example: brand X and model Y give "X Y".
     */
    public static String getPhoneBrandModel() {
        return Build.BRAND + " " + Build.MODEL;
    }

    public static String getBuildVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getHardWare() {
        return Build.HARDWARE;
    }

    /**
     * The first ABI the device supports, e.g. arm64-v8a.
     */
    public static String getCpuABI() {
        // SUPPORTED_ABIS is ordered by preference, so index 0 is the primary ABI; an empty array
        // gives "".
        String[] abis = Build.SUPPORTED_ABIS;
        return abis != null && abis.length > 0 ? abis[0] : "";
    }

    /**
     * The processor name from /proc/cpuinfo (its Hardware or model name line), or Build.HARDWARE
     * when the file has neither.
     */
    public static String getDeviceCpu() {
        // Each line is split at its first colon and the key trimmed, so "Hardware\t: abc" yields
        // "abc". The first matching line wins, whether it is a Hardware line or a model name line.
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String key = line.substring(0, colon).trim();
                if (key.equals("Hardware") || key.equals("model name")) {
                    return line.substring(colon + 1).trim();
                }
            }
        } catch (Exception e) {
            // A missing or unreadable file is logged and falls through to Build.HARDWARE, the same
            // as a file with no matching line.
            e.printStackTrace();
        }
        return Build.HARDWARE;
    }

    /**
     * Total memory of the device in GB, e.g. "7.75GB".
     */
    public static String getDeviceRam(Context context) {
        // If the service is null, MemoryInfo stays zeroed and "0.00GB" is returned.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        if (am != null) {
            am.getMemoryInfo(info);
        }
        // Bytes are divided by 1024³ and formatted with Locale.US, so the decimal mark is always a
        // dot. Example: 8,321,499,136 bytes gives 7.75GB.
        return String.format(Locale.US, "%.2fGB", info.totalMem / (1024f * 1024f * 1024f));
    }

    public static int deviceWidth(Context context) {
        // These are the resources' display metrics, so width and height swap when the orientation
        // changes.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int deviceHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * WIFI, ETHERNET, 2G, 3G, 4G, 5G or MOBILE for the active network, NONE without one.
     */
    public static String getDeviceNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated the same as having no active network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        // Wi-Fi and Ethernet are answered before the subtype is read, since the subtype only
        // describes mobile networks.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return "ETHERNET";
        }
        // Mobile subtypes map to generations. For example, LTE gives 4G and HSPAP gives 3G, while
        // any unlisted or unknown subtype, including 0, gives MOBILE.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN, mobile data carried over Wi-Fi, is counted as 4G here.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            // Only the NR subtype yields 5G.
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "MOBILE";
        }
    }
}
