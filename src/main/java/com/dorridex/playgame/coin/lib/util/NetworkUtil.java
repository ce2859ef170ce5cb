/*
 * Answers connectivity questions from the active network of the connectivity service; a missing
 * service and no active network both read as not connected and give an empty type.
 */
package com.dorridex.playgame.coin.lib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具
 */
public class NetworkUtil {
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network can be active without being connected, so isConnected is checked as well.
        return info != null && info.isConnected();
    }

    /**
     * 当前网络类型，例如 WIFI、MOBILE；没有网络时为空串
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info == null ? "" : info.getTypeName();
    }
}
