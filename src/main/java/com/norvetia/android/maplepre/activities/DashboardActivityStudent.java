/*
 * Runs the student dashboard screen. On creation it reads the signed-in user's details from
 * AppPreferenceHandler and shows the saved school logo. When online, it then fetches the dashboard
 * menu and the user record from the server with Volley. The menu response fills
 * dashboardMenuItems, which backs the grid adapter. The user-record response syncs the push device
 * id and then checks for a migrated user id. A 401 on that request removes the stored account and
 * either opens LoginActivity or switches the preferences to the last saved account and restarts
 * this activity. Every request builds its auth headers from the fields loaded by
 * getAppPreferences, so that call must come before any request. Two connectivity receivers are
 * registered in onCreate, dropped in onPause and added again in onResume; MyReceiver shows a
 * status banner and repeats both loads whenever a connection appears.
 */
package com.norvetia.android.maplepre.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.norvetia.android.maplepre.InternetDetector;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.Util.AppPreferenceHandler;
import com.norvetia.android.maplepre.Util.DialogsUtils;
import com.norvetia.android.maplepre.Util.NetworkUtil;
import com.norvetia.android.maplepre.Util.Utils;
import com.norvetia.android.maplepre.adapter.DashboardGridViewAdapter;
import com.norvetia.android.maplepre.data.DatabaseHelper;
import com.norvetia.android.maplepre.model.DashboardMenuItemEntity;
import com.norvetia.android.maplepre.model.DataModel;
import com.norvetia.android.maplepre.model.UserDetails;
import com.norvetia.android.maplepre.receiver.NetworkChangeReceiver;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen whose grid is filled from the MobileAppDashboard response; it passes the school name and
 * the decoded logo up to BaseDashboardActivity through setSchoolName and setSchoolLogo.
 */
public class DashboardActivityStudent extends BaseDashboardActivity {

    GridView gridView;
    private DashboardGridViewAdapter dashboardGridViewAdapter;
    /**
     * Shared queue for the dashboard and user-record requests, created lazily by getRequestQueue
     * and stopped in onDestroy; postDeviceId and getMigrationStatus build their own queues
     * instead.
     */
    private RequestQueue requestQueue;
    InternetDetector cd;
    /**
     * Read once in onCreate; reconnections after that are handled by MyReceiver, not by this flag.
     */
    Boolean isInternetPresent = false;
    Url apiUrl;
    /**
     * Filled by getAppPreferences in onCreate and reused by every request's URL and headers; they
     * are not re-read afterwards, so preference changes made while this activity lives, such as
     * those in receiveMigrationStatus, do not reach them.
     */
    String partUrl, accessToken, contextId, stringUserId, roleId, schoolName,
            userFullName, profilePicUrl, address, fileName, isVisitor;
    Integer userId, batch;
    int logoId;
    TextView toolbarName, internetText;
    LinearLayout internetLayout, parentLayout;
    private BroadcastReceiver mNetworkReceiver;
    DialogsUtils dialogsUtils;
    private FirebaseAnalytics mFirebaseAnalytics;
    static ArrayList<DataModel> data;

    /**
     * Backing list for the grid adapter; receiveDashBoardDetails clears and refills it on each
     * dashboard response, and a new adapter is then built around it.
     */
    ArrayList<DashboardMenuItemEntity> dashboardMenuItems = new ArrayList<>();

    /**
     * Assigned only when a 401 switches the session to the last saved account.
     */
    UserDetails lastUser= null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Lets the content lay out behind the status and navigation bars.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dashboard_student);
        toolbarName = (TextView) findViewById(R.id.toolbar_name);
        toolbarName.setText("Dashboard");

        internetLayout = (LinearLayout) findViewById(R.id.internet_layout);
        internetText = (TextView) findViewById(R.id.internet_text);

        /**
         * get AppPreferences Elements
         */
        getAppPreferences();
        // Runs after getAppPreferences because schoolName is only filled there; setScoolImage
        // below likewise needs logoId from that call.
        super.setSchoolName(schoolName);

        /**
         * set School Logo
         */
        setScoolImage();

        gridView = (GridView) findViewById(R.id.grid_view);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();

        cd = new InternetDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();

        dialogsUtils = new DialogsUtils();

        // The update check and both loads start only if a connection exists at creation. When
        // offline, only the toast appears, and MyReceiver starts the loads once a connection is
        // reported. The progress dialog shown here is closed by whichever response path reaches a
        // dismiss first.
        if (isInternetPresent) {
            dialogsUtils.progressDialog(this, "Loading Details...");
            dialogsUtils.showDialog();

            forceUpdate();
            getDashBoardDetails();
            doWhenTokenExpires();

        } else {
            Toast.makeText(this, R.string.internet_error, Toast.LENGTH_SHORT).show();
        }

        // Register for network broadcast on 6.0+ at runtime
        mNetworkReceiver = new NetworkChangeReceiver();
        registerNetworkBroadcastForNougat();

        // Register for network broadcast at runtime
        MyReceiver = new MyReceiver();
        // Assigns the MyReceiver field, which is declared further down, and registers it for
        // connectivity changes on every API level, alongside the NetworkChangeReceiver registered
        // just above on 7.0 and later.
        registerReceiver(MyReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Check the installed app version for a required update
     */
    public void forceUpdate() {

        PackageManager packageManager = this.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String currentVersion = packageInfo.versionName;
        // Hands the installed versionName and contextId to ForceUpdate, passing this activity, and
        // starts it with execute().
        new ForceUpdate(contextId,currentVersion,DashboardActivityStudent.this).execute();
    }

    /**
     * Get DashBoard Details
     */
    private RequestQueue getDashBoardDetails() {

        // partUrl is the base from Url.volleyApi(); the endpoint name is appended directly, so the
        // base must already end with its own separator.
        String url = partUrl + "MobileAppDashboard";

        Log.d("checkSettingApiUrl", url);
        // Uses the shared queue so that onDestroy can stop this request.
        RequestQueue queue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Parses the whole body into dashboardMenuItems before the adapter is
                            // built, so the grid gets the fully refilled list.
                            receiveDashBoardDetails(response);

                            Log.d("response", response);
                            dashboardGridViewAdapter = new DashboardGridViewAdapter(DashboardActivityStudent.this,
                                    dashboardMenuItems, roleId, userFullName);
                            gridView.setAdapter(dashboardGridViewAdapter);
                            dialogsUtils.dismissProgressDialog();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            dialogsUtils.dismissProgressDialog();

                        } catch (ParseException e) {
                            e.printStackTrace();
                            dialogsUtils.dismissProgressDialog();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Log.d("response", response);
                        // This dismissal runs on every path through the listener, including the
                        // IOException branch, whose catch does not dismiss.
                        dialogsUtils.dismissProgressDialog();
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("error", error.toString());
                        // Any Volley failure, whether a timeout, no connection or an HTTP error
                        // status, ends here with the same toast.
                        Toast.makeText(getApplicationContext(), "Unable to connect to internet. Please try again later", Toast.LENGTH_SHORT).show();
                        dialogsUtils.dismissProgressDialog();
                    }
                }

        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                // Volley calls getHeaders when it sends the request, so the token and ids are read
                // from the fields at send time, not when the request object was built.
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-UserId", stringUserId);
                params.put("X-RX", roleId);
                params.put("X-ContextID", contextId);
                return params;
            }
        };

        // DefaultRetryPolicy with a 120000 ms initial timeout and up to 3 retries; each retry adds
        // the current timeout times 2.0. The four attempts therefore time out after 120 s, 360 s,
        // 1080 s and 3240 s.
        RetryPolicy policy = new DefaultRetryPolicy(120000, 3, 2.0f);
        stringRequest.setRetryPolicy(policy);

        queue.add(stringRequest);
        return queue;
    }

    /**
     * receive DashBoard Details
     */
    private void receiveDashBoardDetails(String response) throws JSONException, ParseException, IOException {
        // Cleared first so that a reload from MyReceiver replaces the items instead of appending
        // duplicates; on an empty array the list stays empty and the grid shows no items.
        dashboardMenuItems.clear();

        // The body must be a JSON array; anything else throws JSONException, which the response
        // listener catches.
        JSONArray jsonArray = new JSONArray(response);
        if (jsonArray.length() != 0) {
            ObjectMapper mapper = new ObjectMapper();
            // Extra fields in each item are ignored instead of failing the whole parse.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element is turned back into a string and bound to DashboardMenuItemEntity
                // by Jackson. A malformed element throws IOException, which stops the loop with
                // only the earlier items added and skips rebuilding the adapter.
                final DashboardMenuItemEntity dashboardMenuItem = mapper.readValue(jsonArray.getString(i),DashboardMenuItemEntity.class);
                // The icon name depends on both the item id and the stored role, which is read
                // fresh from preferences rather than from the roleId field.
                String drawableResourceName = Utils.getDashboardIconName(dashboardMenuItem.getId(),
                        AppPreferenceHandler.getRoleId(this));

                // The name is resolved to a drawable id at runtime, so a drawable with exactly
                // that name must be packaged with the app.
                int resourceId = this.getApplicationContext().getResources().getIdentifier(drawableResourceName, "drawable",
                        this.getApplicationContext().getPackageName());
                dashboardMenuItem.setIcon(this.getApplicationContext().getResources().getDrawable(resourceId));

                dashboardMenuItems.add(dashboardMenuItem);
                Log.d("dashboardMenuItem", String.valueOf(dashboardMenuItem));
            }
        }
    }

    /**
     * Load the user details; if the AccessToken is expired, the user is removed and
     * either sent to the Login Screen or switched to the last saved user
     */
    private RequestQueue doWhenTokenExpires() {
        // Fetches the user record for the stored user id; the same request serves as the token
        // check, because a 401 reply is what triggers the session handling below.
        String url = partUrl + "User/GetByUserId/" + stringUserId + "?y=0";
        RequestQueue queue = getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The server may answer with the literal text null; in that case only the
                        // progress dialog is closed.
                        if (!response.equals("null")) {
                            try {
                                // On success receive() continues the chain: device id sync first,
                                // then the migration check.
                                receive(response);
                                dialogsUtils.dismissProgressDialog();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            dialogsUtils.dismissProgressDialog();
                        }
                        Log.d("response", response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("error", error.toString());

                        NetworkResponse networkResponse = error.networkResponse;
                        // Only a 401 leads to the account removal below. Other failures, including
                        // those with no network response such as timeouts, are only logged.
                        if (networkResponse != null && networkResponse.statusCode == 401) {
                            // Token is expired. Remove the user and log out or switch to the last saved user
                            DatabaseHelper db = new DatabaseHelper(DashboardActivityStudent.this);
                            // Deletes the expired account's row, keyed by the stored user id,
                            // before deciding what to switch to.
                            db.deleteContact(new UserDetails(stringUserId));
                            // When getTableCount() returns false, every login preference is reset
                            // and LoginActivity opens; otherwise the preferences are copied from
                            // the last saved account.
                            if(!db.getTableCount()) {
                                Intent tokenExpired = new Intent(DashboardActivityStudent.this, LoginActivity.class);
                                Toast.makeText(DashboardActivityStudent.this,
                                        "Your session has expired please login again for " + userFullName, Toast.LENGTH_SHORT).show();

                                // Each login field is reset: strings to empty, numeric ids to 0,
                                // and the assignment module name to Assignment.
                                AppPreferenceHandler.setIsLoggedIn(DashboardActivityStudent.this, "false");
                                AppPreferenceHandler.setUserId(DashboardActivityStudent.this, "");
                                AppPreferenceHandler.setPassword(DashboardActivityStudent.this, "");
                                AppPreferenceHandler.setUserName(DashboardActivityStudent.this, "");
                                AppPreferenceHandler.setUserFullName(DashboardActivityStudent.this, "");
                                AppPreferenceHandler.setRoleId(DashboardActivityStudent.this, "");
                                AppPreferenceHandler.setContextId(DashboardActivityStudent.this, "");
                                AppPreferenceHandler.setAccessToken(DashboardActivityStudent.this, "");
                                AppPreferenceHandler.setBatchIdStr(DashboardActivityStudent.this, "");
                                AppPreferenceHandler.setBatchIdInt(DashboardActivityStudent.this, 0);
                                AppPreferenceHandler.setSchoolName(DashboardActivityStudent.this, "");
                                AppPreferenceHandler.setLogoId(DashboardActivityStudent.this, 0);
                                AppPreferenceHandler.setAssignmentModuleName(DashboardActivityStudent.this, "Assignment");
                                AppPreferenceHandler.setAdmissionNumber(DashboardActivityStudent.this, "");
                                startActivity(tokenExpired);
                            }
                            else {
                                DatabaseHelper db1 = new DatabaseHelper(DashboardActivityStudent.this);
                                // The account written into the preferences comes from
                                // getLastEntry(), which runs after the expired row has already
                                // been deleted.
                                lastUser = db1.getLastEntry();
                                AppPreferenceHandler.setIsLoggedIn(DashboardActivityStudent.this, "true");
                                AppPreferenceHandler.setUserId(DashboardActivityStudent.this, lastUser.getUserId());
                                AppPreferenceHandler.setPassword(DashboardActivityStudent.this, lastUser.getPassword());
                                AppPreferenceHandler.setUserName(DashboardActivityStudent.this, lastUser.getUserName());
                                AppPreferenceHandler.setUserFullName(DashboardActivityStudent.this, lastUser.getUserFullName());
                                AppPreferenceHandler.setRoleId(DashboardActivityStudent.this, lastUser.getRoleId());
                                AppPreferenceHandler.setContextId(DashboardActivityStudent.this, lastUser.getContextId());
                                AppPreferenceHandler.setAccessToken(DashboardActivityStudent.this, lastUser.getAccessToken());
                                AppPreferenceHandler.setBatchIdStr(DashboardActivityStudent.this, lastUser.getBatchId());
                                // The saved batch id must be a numeric string, since
                                // Integer.parseInt throws NumberFormatException otherwise.
                                AppPreferenceHandler.setBatchIdInt(DashboardActivityStudent.this, Integer.parseInt(lastUser.getBatchId()));
                                AppPreferenceHandler.setSchoolName(DashboardActivityStudent.this, lastUser.getSchoolname());
                                AppPreferenceHandler.setLogoId(DashboardActivityStudent.this, lastUser.getLogoId());
                                AppPreferenceHandler.setAssignmentModuleName(DashboardActivityStudent.this,lastUser.getAssignmentModuleName());
                                // Both checks use the new account's role. Both restart this same
                                // activity so it reloads with the switched account.
                                if (lastUser.getRoleId().equals("1")) {
                                    Intent dashboardIntent = new Intent(DashboardActivityStudent.this, DashboardActivityStudent.class);
                                    startActivity(dashboardIntent);
                                }
                                if (lastUser.getRoleId().equals("2")) {
                                    Intent dashboardIntent = new Intent(DashboardActivityStudent.this, DashboardActivityStudent.class);
                                    startActivity(dashboardIntent);
                                }
                                // The toast names the account switched to, not the expired one.
                                Toast.makeText(DashboardActivityStudent.this,
                                        "Your session has expired please login again for  " + lastUser.getUserFullName(), Toast.LENGTH_SHORT).show();
                            }
                            // Runs in both branches of the 401 case.
                            dialogsUtils.dismissProgressDialog();
                        }
                    }
                }

        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-UserId", stringUserId);
                params.put("X-contextID", contextId);
                params.put("X-RX", roleId);
                return params;
            }
        };

        RetryPolicy policy = new DefaultRetryPolicy(120000, 3, 2.0f);
        stringRequest.setRetryPolicy(policy);

        queue.add(stringRequest);
        return queue;
    }

    /**
     * receive JSONObject of doWhenTokenExpires() Api
     */
    private void receive(String response) throws JSONException {
        // Each field is optional: admissionNumber and deviceId are handled only when present, but
        // getMigrationStatus runs whenever the body parses.
        JSONObject jsonObject = new JSONObject(response);
        if (jsonObject.has("admissionNumber")) {
            AppPreferenceHandler.setAdmissionNumber(this,jsonObject.getString("admissionNumber"));
        }

        if (jsonObject.has("deviceId")) {
            String deviceId = AppPreferenceHandler.getDeviceId(this);
            String postedDeviceId = jsonObject.getString("deviceId");
            // An empty or null server id becomes -, so it never matches a real local id and a post
            // follows. Example: the server sends null and the local id is abc; the server value
            // becomes -, differs from abc, and abc is posted.
            if (postedDeviceId.equals("") || postedDeviceId.equals("null")) {
                postedDeviceId = "-";
            }
            // With no stored id, the current Firebase instance token becomes the device id and is
            // saved for later calls.
            if (deviceId.isEmpty()) {
                deviceId = FirebaseInstanceId.getInstance().getToken();
                AppPreferenceHandler.setDeviceId(this, deviceId);
            }

            // FirebaseInstanceId.getToken() can return null before a token exists; a null deviceId
            // makes equals throw, and this catch logs it so getMigrationStatus still runs.
            try {
                if (!deviceId.equals(postedDeviceId)) {
                    // Posts only when the server's id differs from the local one, so an unchanged
                    // id sends nothing.
                    postDeviceId(deviceId, stringUserId);
                }
            } catch (Exception e) {
                String error = String.valueOf(e);
                Log.e("error", error);
            }

        }

        getMigrationStatus();
    }

    /**
     * Post Device Id
     */
    private RequestQueue postDeviceId(String deviceId, final String userId) {
        String url = partUrl + "PushNotificationData";
        // A new queue is built on each call rather than using the shared requestQueue, so
        // onDestroy's stop() does not apply to it.
        RequestQueue queue = Volley.newRequestQueue(this);

        final JSONObject jsonBody = new JSONObject();

        try {
            // The body carries deviceId and userId. userId comes from the parameter while the
            // X-UserId header uses the stringUserId field; the only caller passes that same field,
            // so both are equal.
            jsonBody.put("deviceId", deviceId);
            jsonBody.put("userId", userId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody,
                new Response.Listener<JSONObject>() {
                    // The reply is not used; a successful post needs no further handling.
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("error", error.toString());
                    }
                }

        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-UserId", stringUserId);
                params.put("X-ContextId", contextId);
                params.put("X-RX", roleId);
                return params;
            }
        };

        // Same retry policy as the dashboard request: up to three retries with the timeout growing
        // from 120 s.
        RetryPolicy policy = new DefaultRetryPolicy(120000, 3, 2.0f);
        jsObjRequest.setRetryPolicy(policy);

        queue.add(jsObjRequest);
        return queue;
    }

    /**
     * Get Migration Status
     */
    private RequestQueue getMigrationStatus() {

        // The stored user id goes in the query string; the reply is read for userId and batchId.
        String url = partUrl + "MigratedStudent/?userId=" + stringUserId;
        RequestQueue queue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A literal null body is skipped, which leaves the stored ids unchanged.
                        if (!response.equals("null")) {
                            try {
                                receiveMigrationStatus(response);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        Log.d("response", response);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("error", error.toString());
                    }
                }

        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-UserId", stringUserId);
                params.put("X-contextID", contextId);
                params.put("X-RX", roleId);
                return params;
            }
        };

        RetryPolicy policy = new DefaultRetryPolicy(120000, 3, 2.0f);
        stringRequest.setRetryPolicy(policy);

        queue.add(stringRequest);
        return queue;
    }

    /**
     * receive Migration Status JSONObject
     */
    private void receiveMigrationStatus(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        // Acts only when the reply has userId; batchId is then required too, because getInt throws
        // JSONException without it, and the caller logs that.
        if (jsonObject.has("userId")) {
            int migratedUserId = jsonObject.getInt("userId");
            int migratedBatchId = jsonObject.getInt("batchId");
            // Example: the stored id is 105 and the reply has userId 212 and batchId 7.
            // updateUserId gets 105, 7 and 212, and the preferences become user 212 with batch 7
            // and "7". When the ids match, nothing changes. The stringUserId field keeps 105 until
            // getAppPreferences runs again.
            if (!AppPreferenceHandler.getUserId(getApplicationContext()).equals(String.valueOf(migratedUserId))) {
                new DatabaseHelper(getApplicationContext()).updateUserId(AppPreferenceHandler.getUserId(getApplicationContext()),
                        String.valueOf(migratedBatchId), String.valueOf(migratedUserId));
                AppPreferenceHandler.setUserId(getApplicationContext(), String.valueOf(migratedUserId));
                AppPreferenceHandler.setBatchIdInt(getApplicationContext(), migratedBatchId);
                AppPreferenceHandler.setBatchIdStr(getApplicationContext(), String.valueOf(migratedBatchId));
            }
        }
    }

    /**
     * get AppPreferences Elements from SharedPreferences
     */
    private void getAppPreferences() {
        // Copies the session values into fields once; the requests read these fields, not the
        // preferences.
        accessToken = AppPreferenceHandler.getAccessToken(this);
        contextId = AppPreferenceHandler.getContextId(this);
        stringUserId = AppPreferenceHandler.getUserId(this);
        roleId = AppPreferenceHandler.getRoleId(this);
        schoolName = AppPreferenceHandler.getSchoolName(this);
        logoId = AppPreferenceHandler.getLogoId(this);
        userFullName = AppPreferenceHandler.getUserFullName(this);
        isVisitor = AppPreferenceHandler.getIsVisitor(this);
        isVisitor = AppPreferenceHandler.getIsVisitor(this);
    }

    /**
     * Load the saved School Image from the public Pictures directory
     */
    private void setScoolImage() {
        Bitmap bitmap;
        String ExternalStorageDirectoryPath = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .toString();

        // Example: logoId 3 looks for saved_images/schoolImage3.jpg under the public Pictures
        // directory; if that file does not exist, no logo is set.
        File targetDirector = new File(ExternalStorageDirectoryPath + "/saved_images");

        String fileName = "schoolImage" + logoId + ".jpg";
        File file = new File(targetDirector, fileName);


        if (file.exists()) {

            String targetPath = Environment
                    .getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES).getAbsolutePath()
                    + "/saved_images/" + fileName;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.outHeight = 50;
            options.outWidth = 50;
            // inSampleSize 4 decodes at a quarter of the width and height, which is a sixteenth of
            // the pixels.
            options.inSampleSize = 4;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            try {
                bitmap = BitmapFactory.decodeFile(targetPath, options);
                super.setSchoolLogo(bitmap);
            } catch (OutOfMemoryError e) {
                // Retry with purgeable bitmap options
                try {
                    BitmapFactory.Options options1 = new BitmapFactory.Options();
                    // The retry drops the ARGB_8888 preference and marks the bitmap purgeable; any
                    // failure here is only logged, and no logo is set.
                    options1.inPurgeable = true;
                    options1.outHeight = 50;
                    options1.outWidth = 50;
                    options1.inSampleSize = 4;
                    bitmap = BitmapFactory.decodeFile(targetPath, options1);
                    super.setSchoolLogo(bitmap);
                } catch (Exception ex) {
                    Log.e("error", String.valueOf(ex));
                }

            }
        }
    }

    /**
     * Register the network change receiver for network broadcast on 7.0+
     */
    private void registerNetworkBroadcastForNougat() {
        // From Android 7.0, manifest-declared receivers no longer get CONNECTIVITY_ACTION, so
        // NetworkChangeReceiver is registered at runtime there; below 7.0 it is never registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            registerReceiver(mNetworkReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }
    /**
     * Unregister the receivers from Network Changes
     */
    protected void unregisterNetworkChanges() {
        // Each unregister is guarded separately. onDestroy runs after onPause has already
        // unregistered both receivers, and below 7.0 mNetworkReceiver was never registered. Either
        // case throws IllegalArgumentException, which is caught so the second receiver is still
        // handled.
        try {
            unregisterReceiver(MyReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        try {
            unregisterReceiver(mNetworkReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private RequestQueue getRequestQueue() {
        // Created once on first use and then reused for later dashboard and user-record requests,
        // including those started by MyReceiver.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterNetworkChanges();
        // Null when no request was ever sent, for example when the device was offline at creation
        // and never reconnected.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    /**
     * This field shares its name with the inner class; onCreate assigns the instance here, and
     * onResume registers the same instance again.
     */
    private BroadcastReceiver MyReceiver = null;
    /**
     * Set in onPause so that onResume registers again only after a pause; the first onResume after
     * onCreate finds it false and skips, so the receivers are not registered twice.
     */
    private boolean receiversUnregistered = false;

    /**
     * Broadcast Receiver to track connection changes and reload the dashboard when connected
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent arg1) {

            String status = NetworkUtil.getConnectivityStatusString(context);

            // Matches NetworkUtil's exact status strings; any other value, including changed
            // wording, is treated as offline.
            if (status.equals("Wifi enabled") || (status.equals("Mobile data enabled"))) {
                internetText.setText("Internet Connected !!!");
                internetLayout.setBackgroundColor(Color.GREEN);
                internetText.setTextColor(Color.WHITE);
                // Every reported connection reloads the dashboard and repeats the user check,
                // without showing the progress dialog.
                getDashBoardDetails();
                doWhenTokenExpires();
                // The text was set to this value just above, so the banner is hidden 2000 ms after
                // the green message appears.
                if (internetText.getText().toString().equals("Internet Connected !!!")) {
                    // The Handler binds to the calling thread's looper; receivers registered with
                    // registerReceiver run on the main thread, so the hide runs there.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            internetLayout.setVisibility(View.GONE);
                        }
                    }, 2000);
                } else {
                    internetLayout.setVisibility(View.VISIBLE);
                }
            } else {
                // Offline: the red banner stays visible until a later connected broadcast hides
                // it.
                internetLayout.setVisibility(View.VISIBLE);
                internetText.setVisibility(View.VISIBLE);
                internetText.setText("No Internet Connection");
                internetLayout.setBackgroundColor(Color.RED);
                internetText.setTextColor(Color.WHITE);
            }
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // The receivers are dropped while paused, so no reload is started while the screen is in
        // the background.
        unregisterNetworkChanges();
        receiversUnregistered = true;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers on resume because onPause unregisters the receivers.
        if (receiversUnregistered) {
            registerReceiver(MyReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registerNetworkBroadcastForNougat();
            receiversUnregistered = false;
        }
        // Restores the title each time the screen comes back to the front.
        toolbarName.setText("Dashboard");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Role "2" users get the menu only when the visitor preference is the string false; every
        // other role always gets it. Returning true with nothing inflated leaves the menu empty.
        if (roleId.equals("2")) {
            if (AppPreferenceHandler.getIsVisitor(DashboardActivityStudent.this).equals("false")) {
                // Inflate the menu; this adds items to the action bar if it is present.
                getMenuInflater().inflate(R.menu.menu_main, menu);
                MenuItem changePassword = menu.findItem(R.id.action_change_password);
                // The leading * is covered by the icon through an ImageSpan over index 0 to 1; the
                // spaces separate the icon from the label.
                SpannableStringBuilder spanChangePassStr = new SpannableStringBuilder("*     Change Password");
                spanChangePassStr.setSpan(new ImageSpan(this, R.drawable.change_password), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                changePassword.setTitle(spanChangePassStr);

                MenuItem logout = menu.findItem(R.id.action_logout);
                SpannableStringBuilder spanLogoutStr = new SpannableStringBuilder("*     Logout");
                spanLogoutStr.setSpan(new ImageSpan(this, R.drawable.logout_icon), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                logout.setTitle(spanLogoutStr);
            }
        } else {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_main, menu);
            MenuItem changePassword = menu.findItem(R.id.action_change_password);
            SpannableStringBuilder spanChangePassStr = new SpannableStringBuilder("*     Change Password");
            spanChangePassStr.setSpan(new ImageSpan(this, R.drawable.change_password), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            changePassword.setTitle(spanChangePassStr);

            MenuItem logout = menu.findItem(R.id.action_logout);
            SpannableStringBuilder spanLogoutStr = new SpannableStringBuilder("*     Logout");
            spanLogoutStr.setSpan(new ImageSpan(this, R.drawable.logout_icon), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            logout.setTitle(spanLogoutStr);
        }
        return true;
    }
    @Override
    public void onBackPressed() {
        // Not cancelable by back or an outside touch, so only the Yes and No buttons close the
        // dialog.
        new AlertDialog.Builder(this)
                .setMessage("Are you sure want to exit?")
                .setCancelable(false)
                .setPositiveButton("Yes", new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Close all activities of the task
                        finishAffinity();
                    }
                })
                .setNegativeButton("No", new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

}
