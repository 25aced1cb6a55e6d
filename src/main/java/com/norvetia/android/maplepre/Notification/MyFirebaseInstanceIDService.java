/*
 * Handles Firebase token refreshes by fetching the current instance token and saving it under the
 * device id preference, the same key MyFirebaseMessagingService.onNewToken writes.
 */
package com.norvetia.android.maplepre.Notification;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.norvetia.android.maplepre.Util.AppPreferenceHandler;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "MyFirebaseInstanceIDService";

    @Override
    public void onTokenRefresh() {

        // getToken returns null while no token exists yet, and storing null through setDeviceId
        // removes the key, so getDeviceId then returns "".
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        AppPreferenceHandler.setDeviceId(MyFirebaseInstanceIDService.this,refreshedToken);

        Log.e(TAG, "sendRegistrationToServer: token refreshed");

    }

}
