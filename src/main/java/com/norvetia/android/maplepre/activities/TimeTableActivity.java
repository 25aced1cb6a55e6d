package com.norvetia.android.maplepre.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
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
import com.norvetia.android.maplepre.adapter.PageAdapter;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a student's weekly timetable as one tab per day, with a ViewPager page of periods behind
 * each tab. Data comes from two chained Volley requests: a module-setting check first, and then
 * the timetable fetch.
 */
public class TimeTableActivity extends BaseClassActivity {

    PageAdapter adapter;
    /**
     * Session values are loaded from preferences in onCreate and are sent in the request URLs and
     * headers; moduleValueTimeTable is filled from the setting response and decides whether the
     * timetable is fetched.
     */
    String subjectName, breaks, stringUserId, batchId, accessToken, roleId, contextId, schoolName, instituteType, moduleValueTimeTable;
    ListView listView;
    TabLayout tabLayout;
    /**
     * Per-day lists, rebuilt for each day while parsing; index k in each list describes the same
     * period k, and hasbreak holds the strings "true" or "false" rather than booleans.
     */
    ArrayList<String> eventList, eventListTeacher, eventListRepTeacher, hasbreak;
    /**
     * Outer lists are indexed by day in the same order the day tabs are added, each holding one of
     * the per-day lists above.
     */
    ArrayList<ArrayList<String>> eventListAll, eventListAllTeacher, eventListAllRepTeacher, hasbreakAll;
    TextView toolbarName;
    ArrayList<String> periodList;
    Boolean isBreak;
    Url apiUrl;
    String partUrl;
    /**
     * Index of today's tab, set from the calendar before the adapter is built and used both as the
     * adapter argument and the initial pager page.
     */
    int position;
    InternetDetector cd;
    Boolean isInternetPresent = false;
    Integer logoId;
    DialogsUtils dialogsUtils;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timetable_activity);
        dialogsUtils=new DialogsUtils();
        // Preferences must be read before any request is built, because the URLs and headers use
        // batchId, contextId, accessToken, userId and roleId.
        getAppPregerences();
        // The views must be bound before the timetable response arrives, since parsing adds tabs
        // straight to tabLayout.
        initializationUi();
        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();
        cd = new InternetDetector(getApplicationContext());
        // The progress dialog shown here is dismissed by the request callbacks below, or at once
        // when there is no connection.
        dialogsUtils.progressDialog(TimeTableActivity.this, "Loading Details....");
        dialogsUtils.showDialog();
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            // Internet Connection is Present
            // make Api call
            checkSetting();

        } else {

            // Internet connection is not present
            Toast.makeText(this, R.string.internet_error, Toast.LENGTH_SHORT).show();
            dialogsUtils.dismissProgressDialog();
            // Without a connection no request is made and the user is sent to the dashboard; this
            // activity is not finished here.
            Intent intent = new Intent(TimeTableActivity.this, DashboardActivityStudent.class);
            startActivity(intent);
        }
    }

    /**
     * Asks the server whether the timetable module is disabled for this organization, and starts
     * the timetable request only when it is not. A new request queue is created per call and
     * returned, though the caller ignores it.
     */
    private RequestQueue checkSetting() {
        final String checkSettingApiUrl = partUrl + "OrganizationModuleSetting?organizationId=" + contextId + "&moduleValue=disableTimeTableModuleSetting";
        Log.d("checkSettingApiUrl", checkSettingApiUrl);
        RequestQueue queue = Volley.newRequestQueue(this);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, checkSettingApiUrl, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!response.equals("null")) {
                            try {
                                receiveSetting(response);
                                // A moduleValue of "1" is treated as deactivated: the blocking
                                // alert is shown and no timetable request is made; any other value
                                // goes on to the fetch.
                                if("1".equals(moduleValueTimeTable)){
                                    Log.d("response", String.valueOf(response));
                                    showAlertDialog("Seems service is deactivated");
                                    Toast.makeText(getApplicationContext(), "Seems service is deactivated", Toast.LENGTH_SHORT).show();
                                    dialogsUtils.dismissProgressDialog();
                                }else {
                                    // getTimeTableDetails only queues its request, so the
                                    // dismissal on the next line runs before the timetable
                                    // response comes back.
                                    getTimeTableDetails();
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
                        // Any network, timeout or HTTP error from the setting check sends the user
                        // back to the dashboard.
                        Log.e("error", error.toString());
                        dialogsUtils.dismissProgressDialog();
                        Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                        startActivity(intent);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-contextID", contextId);
                headers.put("X-UserId", stringUserId);
                headers.put("X-RX", roleId);

                return headers;
            }
        };
        // Volley starts with a 120000 ms timeout and retries up to 3 times, growing the timeout by
        // timeout times 2 each time, e.g. 120000 then 360000 ms.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                3,
                2.0F));
        queue.add(jsObjRequest);
        return queue;

    }

    /**
     * Re-parses the response through its string form and copies "moduleValue" into the field; an
     * empty object leaves the field unchanged.
     */
    private void receiveSetting(JSONObject response) throws JSONException, ParseException {
        JSONObject dataObj = new JSONObject(String.valueOf(response));

        if (dataObj.length() != 0) {

            moduleValueTimeTable = dataObj.getString("moduleValue");
            Log.d("moduleValueTimeTable",moduleValueTimeTable);

        }

        }

    /**
     * The dialog cannot be cancelled by back or an outside tap, so the Close button, which opens
     * the dashboard, is the only way out.
     */
    private void showAlertDialog(String mesage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(TimeTableActivity.this);
        builder.setMessage(mesage)
                .setCancelable(false)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                        Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                        startActivity(intent);
                    }
                });

        AlertDialog alert = builder.create();
        alert.setTitle("Alert");
        alert.show();
    }
    private void initializationUi() {
        toolbarName=(TextView)findViewById(R.id.toolbar_name);
        toolbarName.setText("My Time Table");
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Scrollable mode lets any number of day tabs fit, since one tab is added per day in the
        // response.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        listView=(ListView) findViewById(R.id.timetable_listview);
    }

    private void getAppPregerences() {
        batchId = AppPreferenceHandler.getBatchIdStr(this);
        accessToken = AppPreferenceHandler.getAccessToken(this);
        contextId = AppPreferenceHandler.getContextId(this);
        stringUserId = AppPreferenceHandler.getUserId(this);
        roleId = AppPreferenceHandler.getRoleId(this);
        schoolName = AppPreferenceHandler.getSchoolName(this);
        logoId = AppPreferenceHandler.getLogoId(this);
        instituteType = AppPreferenceHandler.getInstituteType(this);
    }

    /**
     * Resets the toolbar title each time the activity returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        toolbarName.setText("My Time Table");
    }

    /**
     * Fetches the batch timetable with a StringRequest, because the body is a top-level JSON array
     * rather than an object. It uses the same headers and retry policy as the setting check.
     */
    private RequestQueue getTimeTableDetails() {

        String url = partUrl+ "TimeSheetList/GetStudentTimeTableByBatchId?batchId=" + batchId;

        RequestQueue queue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest
                (Request.Method.GET, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The progress dialog is dismissed only after parsing succeeds; a
                            // JSONException is just printed.
                            receiveTimetableDetails(response);
                            dialogsUtils.dismissProgressDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("error", error.toString());
                        // A failed timetable fetch shows the internet error and returns to the
                        // dashboard.
                        Toast.makeText(TimeTableActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                        dialogsUtils.dismissProgressDialog();
                        Intent intent = new Intent(TimeTableActivity.this, DashboardActivityStudent.class);
                        startActivity(intent);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-UserId", stringUserId);
                headers.put("X-ContextId", contextId);
                headers.put("X-RX", roleId);

                return headers;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                3,
                2.0F));
        queue.add(stringRequest);
        return queue;

    }



    /**
     * Turns the timetable array into tabs and parallel lists, then builds the pager. Each entry
     * has a "mode" and a "timeSheetDetail" whose value is itself a JSON string.
     */
    private void receiveTimetableDetails(String response) throws JSONException {

        JSONArray timetableArray = new JSONArray(response);
        // Holds the mode of the last entry read, which later decides whether the pager is set up.
        int lastMode = 0;
        // An empty array means nothing has been published, and the alert wording follows
        // instituteType ("College" or otherwise).
        if(timetableArray.length() == 0){
            String message = "";
            if(instituteType.equals("College")){
                 message = "Dear Parent, college has not posted any time table for your ward";
            }
            else {
                 message = "Dear Parent, school has not posted any time table for your ward";
            }
            dialogsUtils.dismissProgressDialog();
            showAlertDialog(message);
        }
        else {
            for (int i = 0; i < timetableArray.length(); i++) {

                JSONObject jsonObj = timetableArray.getJSONObject(i);
                lastMode = jsonObj.getInt("mode");
                // Mode 2 entries carry no timetable and send the user to the dashboard; every
                // other mode is parsed.
                if (lastMode != 2) {
                    String timeSheetDetail = jsonObj.getString("timeSheetDetail");
                    // timeSheetDetail is stored as text, so it is parsed a second time to reach
                    // its "days" and "periods" arrays.
                    JSONObject jsonObject = new JSONObject(timeSheetDetail);
                    JSONArray daysArray = jsonObject.getJSONArray("days");
                    JSONArray periodsArray = jsonObject.getJSONArray("periods");

                    // These are reset for every parsed entry, tabs included, so the tabs and the
                    // lists given to the adapter both come from the last such entry.
                    tabLayout.removeAllTabs();
                    eventListAll = new ArrayList<>();
                    eventListAllTeacher = new ArrayList<>();
                    eventListAllRepTeacher = new ArrayList<>();
                    hasbreakAll = new ArrayList<>();
                    for (int j = 0; j < daysArray.length(); j++) {
                        JSONObject dayObject = daysArray.getJSONObject(j);
                        String dayName = dayObject.getString("name");
                        // One tab is added per day, in array order, so tab j matches eventListAll
                        // index j.
                        tabLayout.addTab(tabLayout.newTab().setText(dayName));

                        eventList = new ArrayList<>();
                        eventListTeacher = new ArrayList<>();
                        eventListRepTeacher = new ArrayList<>();
                        hasbreak = new ArrayList<>();
                        JSONArray periodDetailsArray = dayObject.getJSONArray("periodDetails");
                        for (int k = 0; k < periodDetailsArray.length(); k++) {
                            JSONObject periodDetail = periodDetailsArray.getJSONObject(k);
                            // The subject shows "-" when subjectDetail is absent or null, when its
                            // name is null, or when the name is empty or the literal text "null".
                            if (periodDetail.has("subjectDetail")) {
                                if (periodDetail.isNull("subjectDetail")) {
                                    subjectName = "-";
                                } else {
                                    JSONObject subject = periodDetail.getJSONObject("subjectDetail");
                                    if (subject.isNull("name")) {
                                        subjectName = "-";
                                    } else {
                                        subjectName = subject.getString("name");
                                        if (subjectName.equals("") || subjectName.equals("null")) {
                                            subjectName = "-";
                                        }

                                    }
                                }

                            } else {
                                subjectName = "-";

                            }
                            // periodBreak is stored as a "true" or "false" string; a missing key
                            // counts as no break.
                            if (periodDetail.has("periodBreak")) {
                                isBreak = periodDetail.getBoolean("periodBreak");
                                if (isBreak.equals(true)) {
                                    breaks = "true";
                                } else {
                                    breaks = "false";
                                }
                            } else {
                                breaks = "false";
                            }

                            String teacherName = "-";
                            // Only the teacher's firstName is kept, and "-" is used when
                            // teacherDetail is absent or null.
                            if (periodDetail.has("teacherDetail")) {
                                if (periodDetail.isNull("teacherDetail")) {
                                    teacherName = "-";
                                } else {
                                    JSONObject teacher = periodDetail.getJSONObject("teacherDetail");
                                    teacherName = teacher.getString("firstName");

                                }
                            } else {
                                teacherName = "-";
                            }

                            String repTeacher = "N.A.";
                            // A replacement teacher is read only when hasArrangment is true; then
                            // arrangmentDetail must be present or getJSONObject throws and parsing
                            // stops.
                            if (periodDetail.has("hasArrangment")) {
                                Boolean hasArrangment = periodDetail.getBoolean("hasArrangment");
                                if (hasArrangment.equals(true)) {
                                    JSONObject arrTeacherObj = periodDetail.getJSONObject("arrangmentDetail");
                                    repTeacher = arrTeacherObj.getString("firstName");
                                }
                            }


                            // All four lists grow together, one item per period, keeping their
                            // indexes aligned.
                            eventList.add(subjectName);
                            eventListRepTeacher.add(repTeacher);
                            eventListTeacher.add(teacherName);
                            hasbreak.add(breaks);
                        }
                        eventListAll.add(eventList);
                        eventListAllTeacher.add(eventListTeacher);
                        eventListAllRepTeacher.add(eventListRepTeacher);
                        hasbreakAll.add(hasbreak);
                    }
                    // Period labels come from the separate "periods" array, one "periodNumberText"
                    // per period, shared by all days.
                    periodList = new ArrayList<>();
                    for (int p = 0; p < periodsArray.length(); p++) {
                        JSONObject periodObject = periodsArray.getJSONObject(p);
                        String periodNumberText = periodObject.getString("periodNumberText");
                        periodList.add(periodNumberText);
                    }
                } else {
                    Toast.makeText(TimeTableActivity.this, R.string.no_time_table, Toast.LENGTH_LONG).show();
                    dialogsUtils.dismissProgressDialog();
                    Intent intent = new Intent(TimeTableActivity.this, DashboardActivityStudent.class);
                    startActivity(intent);
                }

            }

        }
        // Only the last entry's mode is checked, so a final mode 2 entry skips the pager even if
        // earlier entries were parsed.
        if (lastMode != 2) {
            final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
            Calendar calendar = Calendar.getInstance();
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

            // Open on the tab for today (Sunday is the first tab)
            switch (dayOfWeek) {
                case Calendar.SUNDAY:
                    position = 0;
                    break;
                case Calendar.MONDAY:
                    position = 1;
                    break;
                case Calendar.TUESDAY:
                    position = 2;
                    break;
                case Calendar.WEDNESDAY:
                    position = 3;
                    break;
                case Calendar.THURSDAY:
                    position = 4;
                    break;
                case Calendar.FRIDAY:
                    position = 5;
                    break;
                case Calendar.SATURDAY:
                    position = 6;
                    break;
            }
            // The adapter gets the total tab count together with the day-indexed lists, the period
            // labels and today's index.
            adapter = new PageAdapter
                    (getSupportFragmentManager(), tabLayout.getTabCount(), eventListAll, eventListAllTeacher, eventListAllRepTeacher, periodList, hasbreakAll, position);
            viewPager.setAdapter(adapter);
            // Swiping the pager moves the tab indicator, and the listener below moves the pager
            // when a tab is tapped, keeping both in step.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            viewPager.setCurrentItem(position);

            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem changePassword = menu.findItem(R.id.action_change_password);
        // The leading "*" is a placeholder that the ImageSpan over characters 0 to 1 replaces with
        // the icon, and the spaces that follow pad the label away from it.
        SpannableStringBuilder changePasswordBuilder = new SpannableStringBuilder("*     Change Password");
        changePasswordBuilder.setSpan(new ImageSpan(this, R.drawable.change_password), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        changePassword.setTitle(changePasswordBuilder);

        MenuItem logout = menu.findItem(R.id.action_logout);
        SpannableStringBuilder logoutBuilder = new SpannableStringBuilder("*     Logout");
        logoutBuilder.setSpan(new ImageSpan(this, R.drawable.logout_icon), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        logout.setTitle(logoutBuilder);

        // Returning true makes the inflated menu appear.
        return true;
    }
}
