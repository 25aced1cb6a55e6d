/*
 * Shows a user's school transport details (bus, driver, helper, pickup point and the list of route
 * stops) and gives entry points to live bus tracking. On create it reads the session values from
 * preferences, binds the views, shows a progress dialog and, if online, first asks the server
 * whether the transport module is switched off for the organization. Only when that setting is not
 * "1" does it request the user's route mapping. That JSON is parsed into the text views, the
 * trackingEnabled flag and the eventList rows of a SimpleAdapter. Both requests send the same
 * bearer token and id headers, and every error path or closed alert opens
 * DashboardActivityStudent.
 */
package com.norvetia.android.maplepre.activities;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.norvetia.android.maplepre.InternetDetector;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.Util.AppPreferenceHandler;
import com.norvetia.android.maplepre.Util.DialogsUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransportActivity extends BaseClassActivity {

    /**
     * Map key shared by each eventList row and the SimpleAdapter "from" array, so both must use
     * this same constant for stop names to appear.
     */
    private static final String TAG_ROUTE = "route";
    /**
     * Session values loaded from preferences in getAppPregerences; they build the request URLs and
     * the headers of both API calls, so they must be set before checkSetting runs.
     */
    String  stringUserId, accessToken, roleId;
    /**
     * partUrl is the API base from Url.volleyApi(); transportApiUrl is rebuilt from it on every
     * getTransportContent call.
     */
    String transportApiUrl = "", partUrl;
    LinearLayout lvLiveLocation, lvBusDetails,lvListviewTransport,transportData;
    TextView  busNumber, driverName, driverNumber, helperName, helperNumber, pickupPoint;
    TextView toolbarName;String contextId,schoolName;
    Integer logoId;
    ImageView mapImageView;
    Url apiUrl;
    Boolean isInternetPresent = false;
    InternetDetector cd;
    ListView listView;
    ScrollView transport_scrollview;
    /**
     * Rows for the route list, one map per stop holding the TAG_ROUTE key; replaced with a fresh
     * list on each parse, so stops from an earlier response never linger.
     */
    ArrayList<HashMap<String, String>> eventList;
    /**
     * dp is the list height in dp (40 per stop) and listSize is that height in pixels; listSize
     * stays null until a mapping with a transportRoute array is parsed.
     */
    Integer dp, listSize;
    /**
     * "1" means the transport module is disabled for the organization; filled by receiveSetting.
     */
    String moduleValueTransport;
    /**
     * trackingEnabled only ever turns true, once any mapping has enableVehicleTracking set;
     * busDetailsVisisble tracks whether the route list is currently shown.
     */
    DialogsUtils dialogsUtils;Boolean trackingEnabled=false,busDetailsVisisble=false;
    RequestQueue transportQueue;

    @Override
    public void onBackPressed() {
        // With no fragments on the back stack the activity closes; otherwise back only pops the
        // top fragment.
        if (this.getFragmentManager().getBackStackEntryCount() == 0) {
            this.finish();
        } else {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transport_activity);
        dialogsUtils=new DialogsUtils();
        // Order matters: preferences must be read before checkSetting builds its URL and headers,
        // and the views must be bound before the listeners below are attached.
        getAppPregerences();
        initializationUi();
        cd = new InternetDetector(getApplicationContext());
        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();
        // The dialog stays up until a request callback dismisses it, so every branch of both
        // responses calls dismissProgressDialog.
        dialogsUtils.progressDialog(this, "Loading Details.....");
        dialogsUtils.showDialog();
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            checkSetting();
        } else {
            // Toast alert for no internet connection
            Toast.makeText(this, R.string.internet_error, Toast.LENGTH_SHORT).show();
            // Offline, no request is made and the dashboard opens, but the listeners below are
            // still registered.
            dialogsUtils.dismissProgressDialog();
            startActivity(new Intent(this, DashboardActivityStudent.class));
        }
        // on click of transport live location image
        mapImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking is allowed only once the route response has set trackingEnabled; before
                // that, or when no mapping enables it, the alert opens, and its Close button leads
                // to the dashboard.
                if(trackingEnabled) {
                    Intent intent = new Intent(TransportActivity.this, TransportBusMapActivity.class);
                    startActivity(intent);
                } else {
                    showAlertDialog("Sorry! Tracking is not available");
                }
            }
        });
        //on click of transport live location text inside linear layout
        lvLiveLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(trackingEnabled) {
                    Intent intent = new Intent(TransportActivity.this, TransportBusMapActivity.class);
                    startActivity(intent);
                } else {
                    showAlertDialog("Sorry! Tracking is not available");
                }
            }
        });
        lvBusDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the route list: a first tap shows it and scrolls down toward it, the
                // next tap hides it again.
                if(busDetailsVisisble){
                    busDetailsVisisble =false;
                    lvListviewTransport.setVisibility(View.GONE);
                }else{
                    busDetailsVisisble =true;
                   lvListviewTransport.setVisibility(View.VISIBLE);
                    lvListviewTransport.requestFocus();
                    transport_scrollview.isSmoothScrollingEnabled();
                    transport_scrollview.scrollTo(0, transport_scrollview.getBottom());
                }

            }
        });
    }

    // Api to get whether transport service is active or not
    private RequestQueue checkSetting() {
        // The module-setting flag is requested for this organization (contextId) before any
        // transport data is fetched.
        String checkSettingApiUrl=partUrl+"OrganizationModuleSetting?organizationId="+contextId+"&moduleValue=disableTransportModuleSetting";
        Log.d("checkSettingApiUrl", checkSettingApiUrl);
        // One queue per opening, shared with getTransportContent and stopped in onDestroy.
        transportQueue = Volley.newRequestQueue(this);
        RequestQueue checkSettingQueue = transportQueue;
        JsonObjectRequest checkSettingJsonObjectRequest = new JsonObjectRequest(Request.Method.GET, checkSettingApiUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // Parsing and the flag check run only inside this block; a JSONException
                        // from a missing moduleValue key is caught below, which dismisses the
                        // dialog and shows an alert.
                        if (!jsonObject.equals("null")) {
                            try {
                                receiveSetting(jsonObject);
                                // "1" means the module is switched off: the alert is shown and the
                                // route request is never sent.
                                if ("1".equals(moduleValueTransport)) {
                                    Log.d("response", String.valueOf(jsonObject));
                                    // showing alert dialog
                                    showAlertDialog("Seems service is deactivated");
                                    Toast.makeText(getApplicationContext(), "Seems service is deactivated", Toast.LENGTH_SHORT).show();
                                    dialogsUtils.dismissProgressDialog();
                                } else {
                                    // Route mapping is requested only when the setting does not
                                    // turn the module off, so the progress dialog dismissed next
                                    // can be replaced by the data that arrives later.
                                    getTransportContent();
                                    dialogsUtils.dismissProgressDialog();
                                }
                                dialogsUtils.dismissProgressDialog();
                                Log.d("response", String.valueOf(jsonObject));
                            } catch (JSONException | ParseException e) {
                                dialogsUtils.dismissProgressDialog();
                                e.printStackTrace();
                                showAlertDialog("Sorry! Transport details could not be loaded");
                            }

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On network or server failure the user is sent back to the dashboard.
                Log.e("error", error.toString());
                dialogsUtils.dismissProgressDialog();
                Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                startActivity(intent);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> map = new HashMap<>();
                // Same identity headers as getTransportContent; both send the token with the
                // Bearer scheme and the user, context and role ids.
                map.put("Authorization", "Bearer " + accessToken);
                map.put("X-contextID", contextId);
                map.put("X-UserId", stringUserId);
                map.put("X-RX", roleId);
                return map;
            }
        };
        // Volley raises the timeout by twice itself on each of the 3 retries, so a slow server
        // gets 120 s, then 360 s, then 1080 s before onErrorResponse runs.
        checkSettingJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(120*1000, 3, 2.0f));
        checkSettingQueue.add(checkSettingJsonObjectRequest);
        return checkSettingQueue;
    }

    // Method to get the response of the api
    private void receiveSetting(JSONObject response) throws JSONException, ParseException {
        // Parsing json object response
        JSONObject jsonObject = new JSONObject(String.valueOf(response));
        // An empty object leaves moduleValueTransport unchanged; a non-empty object without
        // moduleValue makes getString throw JSONException.
        if (jsonObject.length() != 0) {
            moduleValueTransport = jsonObject.getString("moduleValue");
            Log.d("moduleValueTransport", moduleValueTransport);
        }
    }

    // Method to show alert dialog
    private void showAlertDialog(String message){
        // Non-cancelable, so back or an outside touch cannot close it; the only button always
        // opens DashboardActivityStudent.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Close", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int id){
                            dialog.dismiss();
                        Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                        startActivity(intent);
                    }
                });
        final AlertDialog alert = builder.create();
        alert.setTitle("Alert");
        alert.show();
    }
    // Method for initialization of ui
    private void initializationUi() {
        // Binds every view used later; initializationUi must run before any listener or response
        // handler touches these fields.
        toolbarName = (TextView) findViewById(R.id.toolbar_name);
        toolbarName.setText("My Transport");
        busNumber = (TextView) findViewById(R.id.busNumber);
        driverName = (TextView) findViewById(R.id.driver_name);
        driverNumber = (TextView) findViewById(R.id.driver_number);
        helperName = (TextView) findViewById(R.id.helper_name);
        helperNumber = (TextView) findViewById(R.id.helper_number);
        pickupPoint = (TextView) findViewById(R.id.pickup_point);
        mapImageView = (ImageView) findViewById(R.id.bus_map);
        lvLiveLocation = (LinearLayout) findViewById(R.id.tv_current_locaton);
        lvBusDetails = (LinearLayout) findViewById(R.id.tv_route_details);
        lvListviewTransport=(LinearLayout) findViewById(R.id.lv_listview_transport);
        transport_scrollview=(ScrollView) findViewById(R.id.transport_scrollview);
        transportData=(LinearLayout)findViewById(R.id.transport_data);
        listView = (ListView) findViewById(R.id.route_details_list_view);
    }

    // Method to get getAppPreferences variables
    private void getAppPregerences() {
        stringUserId = AppPreferenceHandler.getUserId(this);
        accessToken = AppPreferenceHandler.getAccessToken(this);
        contextId= AppPreferenceHandler.getContextId(this);
        roleId = AppPreferenceHandler.getRoleId(this);
        schoolName=AppPreferenceHandler.getSchoolName(this);
        logoId=AppPreferenceHandler.getLogoId(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set again on every resume, as it was in initializationUi.
        toolbarName.setText("My Transport");
    }

    @Override
    protected void onDestroy() {
        if (transportQueue != null) {
            transportQueue.stop();
        }
        super.onDestroy();
    }

    // Api call to get the transport route mapping of the user
    private RequestQueue getTransportContent() {
        // The mapping is looked up by the stored user id alone, while the ids also travel in the
        // headers.
        transportApiUrl = partUrl + "TransportUserRouteMaping?userId="+stringUserId;
        RequestQueue queue = transportQueue;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, transportApiUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Parsing fills eventList and listSize before the adapter is built
                            // from them; a JSONException here (for example a malformed
                            // mapping) skips the adapter and shows an alert.
                            receiveTransportResponse(response);
                            dialogsUtils.dismissProgressDialog();
                            // Each row inflates route_details_list_view_items and puts the
                            // TAG_ROUTE value of its map into the route_details TextView.
                            SimpleAdapter adapter = new SimpleAdapter(TransportActivity.this, eventList,R.layout.route_details_list_view_items,
                                    new String[] {TAG_ROUTE},
                                    new int[] {R.id.route_details});
                            // The list height is fixed only in portrait; in landscape the layout's
                            // own parameters are kept. Example: 3 stops give a height of
                            // dpToPx(120), while no stops or no route data give height 0.
                            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                                if (listSize == null || listSize ==0) {
                                    listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,0));
                                } else {
                                    listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,listSize));
                                }
                            }
                            listView.setAdapter(adapter);
                            dialogsUtils.dismissProgressDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dialogsUtils.dismissProgressDialog();
                            showAlertDialog("Sorry! Transport details could not be loaded");
                        }
                        Log.d("response", response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                // Any failure of the route request shows the no-internet message and opens the
                // dashboard.
                Toast.makeText(TransportActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                dialogsUtils.dismissProgressDialog();
                Intent intent = new Intent(TransportActivity.this, DashboardActivityStudent.class);
                startActivity(intent);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> map = new HashMap<>();
                map.put("Authorization", "Bearer "+ accessToken);
                map.put("X-UserId", stringUserId);
                // Carries the same contextId as the X-contextID header in checkSetting, only
                // written with different casing.
                map.put("X-ContextId", contextId);
                map.put("X-RX", roleId);
                return map;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120*1000, 3, 2.0f));
        queue.add(stringRequest);
        return queue;
    }

    // Method to get the response of the api
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void receiveTransportResponse(String response) throws JSONException {
        String vehicleName, driver,  driverNumberStr, helper, helperNumberStr, routeName;
        // Starts every field as empty; after the loop the text views show the values of the last
        // mapping in the array.
        vehicleName = driver = driverNumberStr = helper = helperNumberStr = routeName ="";
        eventList = new ArrayList<HashMap<String, String>>();
        JSONArray jsonArray = new JSONArray(response);
        // An empty array means the user has no transport mapping: the alert's Close button leads
        // to the dashboard and the views are filled with empty strings.
        if (jsonArray.length() == 0) {
            dialogsUtils.dismissProgressDialog();
            showAlertDialog("This service is not being used by your ward");
        } else {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // A mapping without this key leaves the flag as it is; one true value among
                // several mappings is enough to enable tracking.
                if (jsonObject.has("enableVehicleTracking")) {
                    if(jsonObject.getBoolean("enableVehicleTracking")){
                        trackingEnabled=true;
                    }
                }

                if (jsonObject.has("vehicleName")) {
                    vehicleName = jsonObject.getString("vehicleName");
                    // Missing, empty or literal "null" values are shown as "-"; for example
                    // {"vehicleName":null} yields the string "null" from getString and so shows
                    // "-".
                    if (vehicleName.equals("") || vehicleName.equals("null")) {
                        vehicleName = "-";
                    }
                } else {
                    vehicleName = "-";
                }
                if (jsonObject.has("routeName")) {
                    routeName = jsonObject.getString("routeName");
                    if (routeName.equals("") || routeName.equals("null")) {
                        routeName = "-";
                    }
                } else {
                    routeName = "-";
                }
                if (jsonObject.has("driver")) {
                    driver = jsonObject.getString("driver");
                    if (driver.equals("") || driver.equals("null")) {
                        driver = "-";
                    }
                } else {
                    driver = "-";
                }
                if (jsonObject.has("driverNumber")) {
                    // Read as a string, so a stored number such as 9876543210 becomes the string
                    // "9876543210" and a number stored as text keeps its leading zero; null
                    // yields "null" and so shows "-".
                    driverNumberStr = jsonObject.getString("driverNumber");
                    if (driverNumberStr.equals("") || driverNumberStr.equals("null")) {
                        driverNumberStr = "-";
                    }
                } else {
                    driverNumberStr = "-";
                }
                if (jsonObject.has("helper")) {
                    helper = jsonObject.getString("helper");
                    if (helper.equals("") || helper.equals("null")) {
                        helper = "-";
                    }
                } else {
                    helper = "-";
                }
                if (jsonObject.has("helperNumber")) {
                    helperNumberStr = jsonObject.getString("helperNumber");
                    if (helperNumberStr.equals("") || helperNumberStr.equals("null")) {
                        helperNumberStr = "-";
                    }
                } else {
                    helperNumberStr = "-";
                }
                // route stops of this mapping
                if (jsonObject.has("transportRoute")) {
                    JSONArray arr = jsonObject.getJSONArray("transportRoute");
                    int length = arr.length();
                    // An empty stop array adds no rows and keeps the height of the stops gathered so far.
                    if (length==0) {
                        listSize = dpToPx(eventList.size() * 40);
                    } else {
                        for (int j = 0; j < arr.length(); j++) {
                            JSONObject transportRouteJsonObject = arr.getJSONObject(j);
                            // Stops without a destination key add no row and so add no height.
                            if (transportRouteJsonObject.has("destination")) {
                                String route = transportRouteJsonObject.getString("destination");
                                if (route.equals("") || route.equals("null")) {
                                    route = "-";
                                }
                                HashMap<String, String> map = new HashMap<String, String>();
                                // adding each routes to list
                                map.put(TAG_ROUTE, route);
                                eventList.add(map);
                            }
                        }
                        // list height: 40dp per route stop of all mappings
                        dp = (eventList.size() * 40);
                        listSize = dpToPx(dp);
                    }
                }
            }
        }
        // Written once after the loop, so with several mappings only the last one's values appear.
        busNumber.setText(vehicleName);
        driverName.setText(driver);
        driverNumber.setText(driverNumberStr);
        helperName.setText(helper);
        helperNumber.setText(helperNumberStr);
        pickupPoint.setText(routeName);
    }

    // Conversion of dp to pixels
    public int dpToPx(int dp) {
        Resources resource = getApplicationContext().getResources();
        DisplayMetrics metrics = resource.getDisplayMetrics();
        // Scales by the screen's logical density: with density 2.0, 120 dp
        // becomes 120 * 2.0 = 240 px, rounded to the nearest int.
        float px = dp * metrics.density;
        return Math.round(px);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem change_password = menu.findItem(R.id.action_change_password);
        // The leading "*" is a placeholder that the ImageSpan covering characters 0 to 1 replaces
        // with the icon; the spaces separate the icon from the label.
        SpannableStringBuilder changePasswordBuilder = new SpannableStringBuilder("*     Change Password");
        changePasswordBuilder.setSpan(new ImageSpan(this, R.drawable.change_password), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        change_password.setTitle(changePasswordBuilder);
        MenuItem logout = menu.findItem(R.id.action_logout);
        SpannableStringBuilder logoutBuilder = new SpannableStringBuilder("*     Logout");
        // Same icon-plus-label construction as above, here with the logout drawable over the "*".
        logoutBuilder.setSpan(new ImageSpan(this, R.drawable.logout_icon), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        logout.setTitle(logoutBuilder);
        return true;
    }
}
