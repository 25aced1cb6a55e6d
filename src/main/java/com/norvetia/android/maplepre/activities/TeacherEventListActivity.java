/*
 * Shows an organization's events in an expandable list, but first asks the server whether the
 * event module is switched off for that organization. onCreate reads the stored session values
 * and, if the device is online, calls checkSetting. Its callback reads moduleValue through
 * receiveSetting, then either shows a blocking alert or calls getEventlist. The getEventlist
 * callback passes the raw JSON to receiveEventList, which refills event_list, listGroup and ch_list
 * together, and then builds the adapter over those three lists. getAppPreferences must run before
 * any request because the URLs and headers read its fields.
 */
package com.norvetia.android.maplepre.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.norvetia.android.maplepre.adapter.TeacherEventExpAdapter;
import com.norvetia.android.maplepre.model.EventChild;
import com.norvetia.android.maplepre.model.TeacherEventListGroup;
import com.norvetia.android.maplepre.model.TeacherEventListModel;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherEventListActivity extends BaseClassActivity {

    Url apiUrl;
    String accessToken, contextId, roleId, userIdString, partUrl, schoolName;
    InternetDetector cd;
    Boolean isInternetPresent = false;
    Integer logoId;
    /**
     * Passed to Volley's DefaultRetryPolicy as the backoff multiplier; with the 120000 ms initial
     * timeout used below, each retry's timeout grows by twice its current value.
     */
    public static final float VOLLEY_BACKUP_MULTI = 2f;
    public static final int VOLLEY_TIMEOUT = 30000;
    /**
     * Number of retries given to DefaultRetryPolicy for both requests in this screen.
     */
    public static final int VOLLEY_MAX_RETRIES = 3;
    ListView eventList;
    TextView noEvent;
    DialogsUtils dialogsUtils, dialogsUtils2;
    int contextIdInt;
    LinearLayout hideListViewLayout, hideTextViewLayout;
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Index of the group opened most recently; -1 means no group has been opened yet, so the
     * expand listener has nothing to collapse.
     */
    private int lastExpandedPosition = -1;
    /**
     * listGroup and ch_list are parallel: entry i of each describes the same event, taken from
     * position i of the sorted event_list.
     */
    ArrayList<TeacherEventListGroup> listGroup = new ArrayList<TeacherEventListGroup>();
    ArrayList<EventChild> ch_list = new ArrayList<EventChild>();
    TextView toolbarName;
    /**
     * Set by receiveEventList to the number of entries in the server's array; the getEventlist
     * callback builds the adapter only when it is non-zero.
     */
    Integer len;
    /**
     * Filled from the settings response; the value "1" sends the user to the deactivated-service
     * alert instead of loading events.
     */
    String moduleValueEvent;
    ArrayList<ArrayList<String>> blobIds = new ArrayList<>();
    ArrayList<String> blobsId = new ArrayList<>();
    private ExpandableListView expandList;
    TeacherEventExpAdapter teacherEventExpAdapter;
    private RequestQueue eventRequestQueue;

    ArrayList<TeacherEventListModel> event_list = new ArrayList<TeacherEventListModel>();

    /**
     * Scratch holders for the formatted dates of the event currently being converted; each loop
     * pass in receiveEventList overwrites them.
     */
    String startDateStr = "", endDateStr = "", createdDateStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_event_list);
        dialogsUtils = new DialogsUtils();
        dialogsUtils2 = new DialogsUtils();
        // Views must be looked up after setContentView and before anything, such as receiveEventList,
        // that toggles their visibility.
        UiInitialization();
        // Loads the session values that the back button, the URLs and the request headers all read
        // later.
        getAppPreferences();

        backBtn = (ImageView) findViewById(R.id.base_activity_back);
        // selectBackBtn replaces this listener at once, because a View keeps only one click
        // listener.
        backBtn.setOnClickListener(this);
        selectBackBtn();
        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();
        cd = new InternetDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();

        if (isInternetPresent) {
            // The progress dialog opened here is dismissed by whichever request callback finishes
            // the flow, success or error.
            dialogsUtils.progressDialog(this, "Loading....");
            dialogsUtils.showDialog();
            checkSetting();
        } else {
            Toast.makeText(TeacherEventListActivity.this, getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
            // When offline the student dashboard is opened on top without finishing this screen.
            Intent mainDboardIntent = new Intent(TeacherEventListActivity.this, DashboardActivityStudent.class);
            startActivity(mainDboardIntent);
        }

    }

    @Override
    protected void onDestroy() {
        if (eventRequestQueue != null) {
            eventRequestQueue.stop();
        }
        super.onDestroy();
    }

    private RequestQueue sharedRequestQueue() {
        if (eventRequestQueue == null) {
            eventRequestQueue = Volley.newRequestQueue(this);
        }
        return eventRequestQueue;
    }

    /*
     * Method Name : selectBackBtn
     * Description : Used to set the back button to open the dashboard for students or the event screen otherwise
     * Parameters  : -
     * Return type : -
     */
    private void selectBackBtn() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A roleId of "1" opens DashboardActivityStudent and any other role opens
                // TeachersEventActivity; both paths call finish() so this list is not left in the
                // back stack.
                if (roleId.equals("1")) {
                    Intent studentDashIntent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                    startActivity(studentDashIntent);
                    finish();
                } else {
                    Intent teachersEventIntent = new Intent(getApplicationContext(), TeachersEventActivity.class);
                    startActivity(teachersEventIntent);
                    finish();
                }
            }
        });
    }

    /*
     * Method Name : UiInitialization
     * Description : Used for getting the reference of the views that used
     * Parameters  : -
     * Return type : -
     */
    private void UiInitialization() {
        toolbarName = (TextView) findViewById(R.id.toolbar_name);
        toolbarName.setText("Event");
        expandList = (ExpandableListView) findViewById(R.id.event_list_view);
        // These two layouts are switched by receiveEventList: the text layout is shown and the list
        // layout hidden when the server returns no events.
        hideListViewLayout = (LinearLayout) findViewById(R.id.event_list_view_layout);
        hideTextViewLayout = (LinearLayout) findViewById(R.id.event_text_view_layout_hide);
        noEvent = (TextView) findViewById(R.id.event_text_view_hide);


    }

    /*
     * Method Name : getAppPreferences
     * Description : Used to get AppPreference Values
     * Parameters  : -
     * Return type : -
     */
    private void getAppPreferences() {
        contextId = AppPreferenceHandler.getContextId(this);
        accessToken = AppPreferenceHandler.getAccessToken(this);
        roleId = AppPreferenceHandler.getRoleId(this);
        userIdString = AppPreferenceHandler.getUserId(this);
        schoolName = AppPreferenceHandler.getSchoolName(this);
        logoId = AppPreferenceHandler.getLogoId(this);
        // Integer.parseInt throws NumberFormatException if the stored context id is not a plain
        // integer, and that would stop onCreate.
        contextIdInt = Integer.parseInt(contextId);
    }

    /*
     * Method Name : checkSetting
     * Description : Used to check on the server whether the event module is disabled
     * Parameters  : -
     * Return type : RequestQueue
     */
    private RequestQueue checkSetting() {

        // Asks the OrganizationModuleSetting endpoint about the disableTEventModuleSetting key for
        // this organization only.
        String apiUrl = partUrl + "OrganizationModuleSetting?organizationId=" + contextId + "&moduleValue=disableTEventModuleSetting";

        Log.d("checkSettingApiUrl", apiUrl);
        // Both requests share one Volley queue, and the queue is returned to the caller.
        RequestQueue requestQueue = sharedRequestQueue();
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.GET, apiUrl, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (!response.equals("null")) {

                    try {
                        receiveSetting(response);
                        // A value of "1" blocks the screen with an alert whose Close button goes
                        // to the student dashboard; any other value goes on to load the event
                        // list.
                        if ("1".equals(moduleValueEvent)) {
                            Log.d("response", String.valueOf(response));
                            showAlertDialog("Seems service is deactivated");
                            Toast.makeText(getApplicationContext(), "Seems service is deactivated", Toast.LENGTH_SHORT).show();
                            dialogsUtils.dismissProgressDialog();

                        } else {
                            getEventlist();
                            dialogsUtils.dismissProgressDialog();
                        }
                        dialogsUtils.dismissProgressDialog();
                        Log.d("response", String.valueOf(response));
                    } catch (JSONException | ParseException e) {
                        dialogsUtils.dismissProgressDialog();
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or HTTP error sends the user to the student dashboard without
                // finishing this screen.
                Log.e("error", error.toString());
                dialogsUtils.dismissProgressDialog();
                Intent mainDboardIntent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                startActivity(mainDboardIntent);
            }
        }) {
            /*
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                // Session headers built from the values read by getAppPreferences: bearer token,
                // context id, user id and role id.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-contextID", contextId);
                headers.put("X-UserId", userIdString);
                headers.put("X-RX", roleId);
                return headers;
            }
        };

        // Starts at a 120000 ms timeout; with multiplier 2 each retry adds twice the current
        // value, so the attempts wait 120 s, 360 s, 1080 s and 3240 s across the 3 retries.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(120000, VOLLEY_MAX_RETRIES, VOLLEY_BACKUP_MULTI));
        requestQueue.add(jsObjRequest);
        return requestQueue;

    }

    /*
     * Method Name : receiveSetting
     * Description : Used to read the module setting value from the response
     * Parameters  : JSONObject
     * Return type : -
     */
    private void receiveSetting(JSONObject response) throws JSONException, ParseException {

        // Builds a fresh JSONObject from the response's string form and reads from that copy.
        JSONObject moduleValueEventResult = new JSONObject(String.valueOf(response));
        // An empty object leaves moduleValueEvent unchanged from whatever it held before.
        if (moduleValueEventResult.length() == 0) {
        } else {
            moduleValueEvent = moduleValueEventResult.optString("moduleValue");
            Log.d("moduleValueEvent", moduleValueEvent);
        }
    }

    /*
     * Method Name : showAlertDialog
     * Description : Used to Show dialog box for the Activation of services
     * Parameters  : -
     * Return type : -
     */
    private void showAlertDialog(String errorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so Close is the only way out; it opens the student
        // dashboard but leaves this activity in the back stack.
        builder.setMessage(errorMessage)
                .setCancelable(false)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Intent studentDashIntent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                        startActivity(studentDashIntent);
                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle("Alert");
        alert.show();

    }


    /*
     * Method Name : getEventlist
     * Description : Used to get the event list from the server and show it in the expandable list view.
     * Parameters  : -
     * Return type : RequestQueue
     */
    private RequestQueue getEventlist() {
        // Fetches all events for the organization; the server picks the scope from orgId and the
        // headers.
        String eventApiUrl = partUrl + "Event?orgId=" + contextId;

        RequestQueue requestQueue = sharedRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, eventApiUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            // Refills the three shared lists and sets len; for an empty array it
                            // has already swapped in the "No Event exists" layout, so nothing more
                            // is done here.
                            receiveEventList(response);
                            if (len != 0) {
                                expandList.setVisibility(View.VISIBLE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    teacherEventExpAdapter = new TeacherEventExpAdapter(TeacherEventListActivity.this, listGroup, ch_list, event_list, userIdString);
                                    expandList.setAdapter(teacherEventExpAdapter);
                                    dialogsUtils.dismissProgressDialog();
                                    // Keeps at most one group open: if group 2 is open and the
                                    // user expands group 5, group 2 is collapsed and
                                    // lastExpandedPosition becomes 5. Re-expanding the same group
                                    // collapses nothing.
                                    expandList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                                        @Override
                                        public void onGroupExpand(int groupPosition) {
                                            if (lastExpandedPosition != -1
                                                    && groupPosition != lastExpandedPosition) {
                                                expandList.collapseGroup(lastExpandedPosition);
                                            }
                                            lastExpandedPosition = groupPosition;
                                        }
                                    });
                                } else {
                                    teacherEventExpAdapter = new TeacherEventExpAdapter(TeacherEventListActivity.this, listGroup, ch_list, event_list, userIdString);
                                    expandList.setAdapter(teacherEventExpAdapter);
                                    dialogsUtils.dismissProgressDialog();
                                    expandList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                                        @Override
                                        public void onGroupExpand(int groupPosition) {
                                            if (lastExpandedPosition != -1
                                                    && groupPosition != lastExpandedPosition) {
                                                expandList.collapseGroup(lastExpandedPosition);
                                            }
                                            lastExpandedPosition = groupPosition;
                                        }
                                    });
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        Log.d("response", response);
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a request error the user sees the internet error toast and is sent to
                        // the student dashboard.
                        Log.e("error", error.toString());
                        Toast.makeText(TeacherEventListActivity.this, getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
                        dialogsUtils.dismissProgressDialog();
                        Intent mainDboardIntent = new Intent(TeacherEventListActivity.this, DashboardActivityStudent.class);
                        startActivity(mainDboardIntent);
                    }
                }) {
            /*
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Same session headers as checkSetting, here sent with the event list request.
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-UserId", userIdString);
                headers.put("X-ContextId", contextId);
                headers.put("X-RX", roleId);
                return headers;
            }
        };

        // Same 120000 ms, 3-retry, multiplier-2 policy as checkSetting.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, VOLLEY_MAX_RETRIES, VOLLEY_BACKUP_MULTI));
        requestQueue.add(stringRequest);
        return requestQueue;
    }

    /*
     * Method Name : receiveEventList
     * Description : Used to parse the events, sort them and fill the group and child lists
     * Parameters  : String
     * Return type : -
     */
    private void receiveEventList(String response) throws JSONException, ParseException {

        // Server timestamps arrive as yyyy-MM-dd'T'HH:mm:ss with no zone. Locale.US keeps parsing
        // independent of the device locale.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        // All three lists are cleared first so a repeat call does not append duplicates. The
        // adapter is created over these same list objects.
        listGroup.clear();
        ch_list.clear();
        event_list.clear();
        JSONArray array = new JSONArray(response);
        len = array.length();
        if (len == 0) {
            noEvent.setText("No Event exists");
            hideTextViewLayout.setVisibility(View.VISIBLE);
            hideListViewLayout.setVisibility(View.GONE);
            dialogsUtils.dismissProgressDialog();

        } else {
            for (int i = 0; i < array.length(); i++) {
                TeacherEventListModel model = new TeacherEventListModel();
                JSONObject object = array.getJSONObject(i);
                // A missing key throws JSONException and a malformed date throws ParseException;
                // either one aborts the whole parse and the list is not shown.
                Date startDate = dateFormat.parse(object.getString("startDate"));
                Date endDate = dateFormat.parse(object.getString("endDate"));
                Date createdOn = dateFormat.parse(object.getString("createdOn"));
                String eventType = object.getString("type");
                String title = object.getString("title");
                // An empty title, or the literal text "null" that org.json returns for a JSON
                // null, is shown as "-".
                if (title.equals("") || title.equals("null")) {
                    title = "-";
                }

                model.setEventId(object.getString("eventId"));
                model.setStartDate(startDate);
                model.setEndDate(endDate);
                model.setCreatedOn(createdOn);
                model.setTitle(title);
                model.setEventType(eventType);
                event_list.add(model);
            }
            // Sorts by the model's own natural ordering and then reverses it, so the list ends up
            // in the opposite of that ordering.
            Collections.sort(event_list);
            Collections.reverse(event_list);

            for (int i = 0; i < event_list.size(); i++) {
                TeacherEventListModel model = event_list.get(i);
                // Display dates use day-month-year (dd-MM-yyyy); the creation date is formatted
                // too but is not placed in the child or group.
                SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                startDateStr = displayDateFormat.format(model.getStartDate());
                endDateStr = displayDateFormat.format(model.getEndDate());
                createdDateStr = displayDateFormat.format(model.getCreatedOn());

                // Child and group are appended in the same pass, so index i in ch_list and
                // listGroup always refers to the same event.
                EventChild child = new EventChild();
                child.setTitle(model.getTitle());
                child.setStartDate(startDateStr);
                child.setEndDate(endDateStr);
                child.setEventType(model.getEventType());
                ch_list.add(child);

                TeacherEventListGroup group = new TeacherEventListGroup();
                group.setTitle(model.getTitle());
                group.setDate(startDateStr);
                listGroup.add(group);

            }
        }

    }


}
