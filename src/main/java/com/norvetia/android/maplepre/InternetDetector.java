/*
 * Reports whether the device has an active network by asking ConnectivityManager for the active
 * network info; it returns false when the service or an active network is absent.
 */
package com.norvetia.android.maplepre;

import android.content.Context;
import android.net.ConnectivityManager;

public class InternetDetector {

    private Context context;

    public InternetDetector(Context context){
        this.context = context;
    }

    public boolean isConnectingToInternet(){
        ConnectivityManager connectivity = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivity != null && connectivity.getActiveNetworkInfo() != null;
    }
}
