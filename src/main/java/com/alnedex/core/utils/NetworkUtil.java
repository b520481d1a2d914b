/*
 * Reports the device's connectivity from the active NetworkInfo, maps a mobile connection's
 * subtype to a generation code, and scans local network interfaces for IPv4 addresses.
 * getNetworkType folds every case into one int from -1 to 7: it checks for disconnection first,
 * then Wi-Fi, then types other than mobile, and only then the mobile subtype. The address lookups
 * read only the local interfaces and return the first matching address, or "".
 */
package com.alnedex.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 网络状态工具。
 * getNetworkType 的返回值: -1 无法获取, 0 无网络, 1 WiFi, 2 2G, 3 3G, 4 4G, 5 5G, 6 未知制式的移动网络, 7 其它(以太网等)
 */
public class NetworkUtil {

    private static final int NETWORK_UNKNOWN = -1;
    private static final int NETWORK_NONE = 0;
    private static final int NETWORK_WIFI = 1;
    private static final int NETWORK_2G = 2;
    private static final int NETWORK_3G = 3;
    private static final int NETWORK_4G = 4;
    private static final int NETWORK_5G = 5;
    private static final int NETWORK_MOBILE = 6;
    private static final int NETWORK_OTHER = 7;

    private NetworkUtil() {
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null both when no ConnectivityManager comes back and when no network is active; callers
        // treat both as not connected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        // Only this method checks context; getNetworkType turns the exception from a null context
        // into -1 through its catch.
        if (context == null) {
            return false;
        }
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 是否插有可用的SIM卡
     */
    public static boolean isSimAvailable(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_READY counts, so absent, locked or PIN-required SIM states all give
        // false.
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static int getNetworkType(Context context) {
        NetworkInfo info;
        try {
            info = getActiveNetworkInfo(context);
        } catch (Exception e) {
            return NETWORK_UNKNOWN;
        }
        // A network that is known but not connected gives 0, the same as having no network at all.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        // Any connected type other than Wi-Fi or mobile, such as Ethernet, ends here as 7.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_OTHER;
        }
        // The subtype names the radio technology: for example NETWORK_TYPE_HSPA is in the 3G group
        // and gives 3, while a subtype listed in no group, including an unknown one, gives 6.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN is grouped with LTE, so it reports 4.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return NETWORK_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NETWORK_5G;
            default:
                return NETWORK_MOBILE;
        }
    }

    /**
     * 本机网卡上的公网IPv4地址(非回环、非内网、非链路本地), 没有时返回 ""。不访问外部服务。
     */
    public static String getPublicIpv4() {
        return findIpv4(false);
    }

    /**
     * 本机网卡上的内网IPv4地址, 没有时返回 ""
     */
    public static String getLocalIpv4() {
        return findIpv4(true);
    }

    private static String findIpv4(boolean siteLocal) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Interfaces that are down or loopback are skipped before any of their addresses
                // are read.
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // IPv6, loopback and link-local (169.254.x.x) addresses are never returned.
                    if (!(address instanceof Inet4Address) || address.isLoopbackAddress() || address.isLinkLocalAddress()) {
                        continue;
                    }
                    // One flag serves both lookups: true accepts private ranges such as
                    // 192.168.x.x for the local address, false accepts every other remaining
                    // address for the public one; the first match in interface order wins.
                    if (address.isSiteLocalAddress() == siteLocal) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // 无权限或无网卡时视为没有地址
        }
        // Reached when nothing matches, or when enumeration throws, for example because
        // getNetworkInterfaces gave null and Collections.list failed on it.
        return "";
    }

    /**
     * NetworkUtil 自己不注册广播, 网络变化的监听由 NetBroadReceiverUtil 管理; 页面销毁时调用, 无需释放
     */
    public static void unregisterNetBroadReceiver(Context context) {
    }
}
