/*
 * Shows the latest server-reported bus position for the stored user id as plain text and fetches
 * it again every 30 seconds while the screen is resumed. onCreate reads the user id, token,
 * context id and role id from preferences once. onResume starts the self-repeating refresh
 * runnable and onPause removes it, so no polling happens while the screen is hidden. The Volley
 * queue is made on the first fetch and stopped in onDestroy. Each reply either writes the vehicle
 * name and coordinates into busLocation or says no location is available.
 */
package com.norvetia.android.maplepre.activities;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.Util.AppPreferenceHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Live bus location for the student, in its plainest form: the latest position that the server
 * reports for the vehicle of the user's route, as text, asked for again every 30 seconds while the
 * screen is in front. No map is drawn.
 */
public class TransportBusMapActivity extends BaseClassActivity {

    /**
     * 30 * 1000 = 30000 ms between the end of one scheduling and the next fetch.
     */
    private static final int REFRESH_MILLIS = 30 * 1000;
    TextView busLocation;
    /**
     * These values are read once in onCreate and then sent as request headers on every fetch; the
     * user id also goes in the query string.
     */
    String stringUserId, accessToken, contextId, roleId;
    /**
     * The handler is built during activity construction on the main thread, so refresh runs on
     * that thread and may touch the views.
     */
    Handler handler = new Handler();
    RequestQueue queue;
    /**
     * Each run fetches at once and then schedules itself again, so one post keeps a chain of
     * fetches going until it is removed.
     */
    Runnable refresh = new Runnable() {
        @Override
        public void run() {
            getBusLocation();
            handler.postDelayed(this, REFRESH_MILLIS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transport_bus_map);
        tvToolBar.setText("Bus Location");
        busLocation = (TextView) findViewById(R.id.bus_location);
        stringUserId = AppPreferenceHandler.getUserId(this);
        accessToken = AppPreferenceHandler.getAccessToken(this);
        contextId = AppPreferenceHandler.getContextId(this);
        roleId = AppPreferenceHandler.getRoleId(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting the runnable rather than waiting gives an immediate fetch each time the screen
        // comes back.
        handler.post(refresh);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This cancels only the pending repeat; a request already in the queue still delivers its
        // response.
        handler.removeCallbacks(refresh);
    }

    @Override
    protected void onDestroy() {
        // The queue exists only if at least one fetch ran.
        if (queue != null) {
            queue.stop();
            queue = null;
        }
        super.onDestroy();
    }

    // Api call to get the latest position of the bus of the user's route
    private void getBusLocation() {
        String url = new Url().volleyApi() + "TransportVehicleGeoLocation?userId=" + stringUserId;
        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A missing latitude key means no position yet, and that branch writes
                            // a message. If latitude is present but longitude is not, getDouble
                            // throws and the old text stays.
                            if (jsonObject.has("latitude")) {
                                // For example, {"vehicleName":"Bus
                                // 4","latitude":12.5,"longitude":77.25} shows "Bus 4 is at", then
                                // "Latitude: 12.5" and "Longitude: 77.25" on new lines. optString
                                // turns a missing name into an empty prefix.
                                busLocation.setText(jsonObject.optString("vehicleName") + " is at\nLatitude: "
                                        + jsonObject.getDouble("latitude") + "\nLongitude: " + jsonObject.getDouble("longitude"));
                            } else {
                                busLocation.setText("Bus location is not available yet");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                // Every failure, including an HTTP error status, shows the same internet-error
                // toast, and it shows again on each 30-second round while failures continue.
                Toast.makeText(TransportBusMapActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> map = new HashMap<>();
                map.put("Authorization", "Bearer " + accessToken);
                map.put("X-contextID", contextId);
                map.put("X-UserId", stringUserId);
                map.put("X-RX", roleId);
                return map;
            }
        };
        // Timeout, retry count and backoff multiplier are shared settings from Url.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(Url.VOLLEY_TIMEOUT, Url.VOLLEY_MAX_RETRIES, Url.VOLLEY_BACKUP_MULTI));
        queue.add(stringRequest);
    }
}
