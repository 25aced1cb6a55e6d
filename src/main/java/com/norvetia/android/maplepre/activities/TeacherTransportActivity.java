/*
 * Runs two independent steps when it opens. When online, it loads the teacher's vehicle numbers
 * into a plain list behind a progress dialog. Whatever the connection, it asks for fine location
 * and starts LocationService once the permission is held, and the tracking label shows whether
 * sharing is on. The vehicle queue is kept so onDestroy can stop it, and onPause closes the
 * dialog.
 */
package com.norvetia.android.maplepre.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.norvetia.android.maplepre.InternetDetector;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.Util.AppPreferenceHandler;
import com.norvetia.android.maplepre.Util.DialogsUtils;
import com.norvetia.android.maplepre.service.LocationService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The teacher's transport: the vehicles the teacher rides (TransportAttendance/EmployeeVehicle),
 * and the start of LocationService, which posts this device's position for the vehicle's tracking
 * and then reschedules itself.
 */
public class TeacherTransportActivity extends BaseClassActivity {

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int LOCATION_REQUEST_CODE = 2;

    String accessToken, contextId, userIdString, roleId, partUrl;
    /**
     * Filled once by the vehicle response and shown through an ArrayAdapter.
     */
    ArrayList<String> vehicleNames = new ArrayList<>();
    ListView vehicleList;
    TextView trackingStatus;
    DialogsUtils dialogsUtils;
    RequestQueue vehicleQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_transport);

        accessToken = AppPreferenceHandler.getAccessToken(this);
        contextId = AppPreferenceHandler.getContextId(this);
        userIdString = AppPreferenceHandler.getUserId(this);
        roleId = AppPreferenceHandler.getRoleId(this);
        partUrl = new Url().volleyApi();
        dialogsUtils = new DialogsUtils();

        tvToolBar.setText(R.string.transport);
        vehicleList = (ListView) findViewById(R.id.vehicle_list);
        trackingStatus = (TextView) findViewById(R.id.tracking_status);

        // Without a connection only the vehicle list is skipped; tracking still starts below.
        if (new InternetDetector(getApplicationContext()).isConnectingToInternet()) {
            dialogsUtils.progressDialog(this, "Loading....");
            dialogsUtils.showDialog();
            vehicleQueue = getVehicles();
        } else {
            Toast.makeText(this, R.string.internet_error, Toast.LENGTH_SHORT).show();
        }
        // Runs whatever happens to the vehicle request, whose answer comes later.
        startTracking();
    }

    /** Starts LocationService once the location permission is granted. */
    private void startTracking() {
        // With the permission held the service starts right away. startService on a running
        // service only delivers a new start request, so coming back to this screen does not create
        // a second instance.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startService(new Intent(getApplicationContext(), LocationService.class));
            trackingStatus.setText(R.string.location_sharing_on);
        } else {
            trackingStatus.setText(R.string.location_sharing_off);
            // The result comes back through onRequestPermissionsResult, and until then the label
            // stays at off.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant for this request code retries startTracking, which now finds the permission
        // and starts the service. A denial, or an empty result from a cancelled prompt, leaves
        // sharing off with no further prompt.
        if (requestCode == LOCATION_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startTracking();
        }
    }

    private RequestQueue getVehicles() {
        // Vehicles are looked up by this user id; each call makes a new queue and returns it to
        // onCreate.
        String url = partUrl + "TransportAttendance/EmployeeVehicle?UserId=" + userIdString;
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest req = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialogsUtils.dismissProgressDialog();
                try {
                    // Expects a JSON array of objects with vehicleNumber, so
                    // [{"vehicleNumber":"X1"}] adds one row. An entry without that key throws
                    // before setAdapter, and then nothing is shown.
                    JSONArray vehicles = new JSONArray(response);
                    for (int i = 0; i < vehicles.length(); i++) {
                        vehicleNames.add(vehicles.getJSONObject(i).getString("vehicleNumber"));
                    }
                    // An empty array still sets the adapter, which shows an empty list beside the
                    // toast.
                    if (vehicleNames.isEmpty()) {
                        Toast.makeText(TeacherTransportActivity.this, R.string.no_vehicle_assigned, Toast.LENGTH_SHORT).show();
                    }
                    vehicleList.setAdapter(new ArrayAdapter<>(TeacherTransportActivity.this, android.R.layout.simple_list_item_1, vehicleNames));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                dialogsUtils.dismissProgressDialog();
                // Any Volley error, including a timeout left after the retry policy, ends the same
                // way as having no connection.
                Toast.makeText(TeacherTransportActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-UserId", userIdString);
                headers.put("X-ContextId", contextId);
                headers.put("X-RX", roleId);
                // The headers carry the session token, user, school context and role id read in
                // onCreate.
                headers.put("Content-type", "application/json");
                return headers;
            }
        };
        req.setRetryPolicy(new DefaultRetryPolicy(Url.VOLLEY_TIMEOUT, Url.VOLLEY_MAX_RETRIES, Url.VOLLEY_BACKUP_MULTI));
        queue.add(req);
        return queue;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog belongs to this window, so it is closed when the screen leaves the
        // foreground, and it is not shown again on resume.
        dialogsUtils.dismissProgressDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The queue is null when onCreate found no connection. Stopping it halts its dispatchers,
        // so queued requests are not processed after the screen is gone.
        if (vehicleQueue != null) {
            vehicleQueue.stop();
        }
    }
}
