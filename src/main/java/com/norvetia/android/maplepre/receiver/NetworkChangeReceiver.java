/*
 * Logs the connectivity status text from NetworkUtil under the tag NetworkChangeReceiver each time
 * a broadcast arrives; it keeps no state and starts nothing.
 */
package com.norvetia.android.maplepre.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norvetia.android.maplepre.Util.NetworkUtil;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("NetworkChangeReceiver", NetworkUtil.getConnectivityStatusString(context));
    }
}
