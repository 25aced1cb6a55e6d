/*
 * Turns the active network into one of three display strings; a missing ConnectivityManager or no
 * connected network gives the not-connected text.
 */
package com.norvetia.android.maplepre.Util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public static String getConnectivityStatusString(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm == null ? null : cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return "Wifi enabled";
            }
            // Any connected type other than Wi-Fi, Ethernet for example, is reported as mobile
            // data.
            return "Mobile data enabled";
        }
        return "Not connected to Internet";
    }
}
