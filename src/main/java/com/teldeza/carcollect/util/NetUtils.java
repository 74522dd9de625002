/*
 * Classifies the connected network as Wi-Fi, Ethernet or mobile through ConnectivityManager's
 * active network, and returns NETWORK_NONE when there is none.
 */
package com.teldeza.carcollect.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {
    public static final int NETWORK_NONE = -1;
    public static final int NETWORK_MOBILE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_ETHERNET = 2;

    /**
     * The kind of the connected network: NETWORK_NONE (-1) when there is none.
     */
    public static int getNetWorkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        } else if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return NETWORK_ETHERNET;
        }
        // Every other connected type lands here, so NETWORK_MOBILE means "connected, but neither
        // Wi-Fi nor Ethernet".
        return NETWORK_MOBILE;
    }
}
