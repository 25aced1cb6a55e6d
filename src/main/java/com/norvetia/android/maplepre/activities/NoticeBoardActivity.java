/*
 * Shows a school's notice board as three tabs: current notices, past notices and circulars, each
 * swapped in as a fragment in one container. onCreate loads session values from preferences and,
 * when online, sends a settings request; if the notice module setting equals "1", a blocking alert
 * sends the user back to the student dashboard, and otherwise an event request is made. The event
 * JSON array is split by start date against the current time into parallel old and new lists,
 * which the notice fragments receive as bundle arguments. Any network failure returns to the
 * dashboard.
 */
package com.norvetia.android.maplepre.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.norvetia.android.maplepre.InternetDetector;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.Util.AppPreferenceHandler;
import com.norvetia.android.maplepre.Util.DialogsUtils;
import com.norvetia.android.maplepre.Util.Utils;
import com.norvetia.android.maplepre.adapter.NoticeBoardAdapter;
import com.norvetia.android.maplepre.fragments.CircularFragment;
import com.norvetia.android.maplepre.fragments.CurrentNoticesFragment;
import com.norvetia.android.maplepre.fragments.PreviousNoticesFragment;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity display current and past notices and also display circular
 */
public class NoticeBoardActivity extends BaseClassActivity {

    /**
     * Filled by circularResponse; index i of contentList, blobId, startdateList, monthCircularList
     * and titleCircularList describes the same circular, and blobId holds that circular's
     * attachment ids, with an empty list when it has none.
     */
    ArrayList<String> contentList;
    ArrayList<ArrayList<String>> blobId;
    ArrayList<String> startdateList;

    Button prevNoticesBtn, currentNoticesBtn, circularBtn;
    DialogsUtils dialogsUtils;
    Url apiUrl;
    String partUrl, accessToken, batchId, contextId, userIdString, roleId, fullName, schoolName;
    NoticeBoardAdapter adapter;
    Integer userId, logoId;
    /**
     * newDate holds the parsed start of the event being processed in receiveEvents, and
     * currentDate is the cut-off between past and current notices.
     */
    Date newXDate, newDate, newStartDate, newEndDate, currentDate;
    ArrayList<HashMap<String, String>> eventList;

    ArrayList<ArrayList<String>> contentAll = new ArrayList<>();
    ArrayList<ArrayList<String>> contentAllCircular = new ArrayList<>();
    ArrayList<ArrayList<Integer>> batchIdArray = new ArrayList<>();
    ArrayList<Date> oldDatesAll = new ArrayList<>();
    ArrayList<Date> newDatesAll = new ArrayList<>();
    ArrayList<Date> circularDate = new ArrayList<>();
    Boolean isInternetPresent = false;
    InternetDetector cd;
    ArrayList<Date> dateListAllDates = new ArrayList<>();
    TextView toolbarName;
    TextView textView;
    ArrayList<String> dateList, monthCircularList, titleCircularList;
    /**
     * Notices whose start is not before currentDate; every add in receiveEvents appends to all
     * four lists together, so their sizes always match and index i is one notice.
     */
    ArrayList<String> dateListNew, monthListNew, titleListNew, descListNew;
    ArrayList<String> monthList, descList, titleList;
    /**
     * Notices that started before currentDate, kept parallel in the same way and passed to
     * PreviousNoticesFragment.
     */
    ArrayList<String> dateListOld, monthListOld, titleListOld, descListOld;
    String specificCircular;
    /**
     * Assigned by receiveSetting only when the settings response has at least one key; the value
     * "1" disables this screen.
     */
    String moduleValueNotice;
    RequestQueue settingQueue;

    @Override
    protected void onDestroy() {
        if (settingQueue != null) {
            settingQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_board);

        // The dialog helper must exist before checkSetting, because every callback in the request
        // chain dismisses its progress dialog.
        dialogsUtils = new DialogsUtils();
        //Shared preference
        getAppPregerences();
        //initialization
        initializationUi();

        // partUrl is the base that every endpoint path in this class is appended to.
        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();
        cd = new InternetDetector(getApplicationContext());

        //current date
        currentDate = new Date();
        // Formatting and then reparsing drops the milliseconds: parse stops after the seconds and
        // leaves the trailing 'Z' literal unread, so currentDate becomes the present moment
        // truncated to whole seconds in the default time zone. If parsing failed, the new Date()
        // from the line above stays in place.
        String currentDateStr = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(new Date());
        DateFormat currentDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            currentDate = currentDateFormat.parse(currentDateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Without a connection no request is sent; a toast is shown and the dashboard is started
        // on top of this activity, which stays in the stack.
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            // The dialog is shown before checkSetting so that it covers the settings request.
            dialogsUtils.progressDialog(this, "Loading Details....");
            dialogsUtils.showDialog();
            checkSetting();
            eventList = new ArrayList<>();
        } else {
            Toast.makeText(this, R.string.internet_error, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, DashboardActivityStudent.class);
            startActivity(intent);
        }
        //circular button on click event
        circularBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                circularLayout();
            }
        });
    }

    /**
     * This method is checking setting
     */
    private RequestQueue checkSetting() {
        // Asks the server for this organisation's disableNoticeModuleSetting value; the result
        // decides whether events are loaded at all.
        String checkSettingApiUrl = partUrl + "OrganizationModuleSetting?organizationId=" + contextId + "&moduleValue=disableNoticeModuleSetting";

        Log.d("checkSettingApiUrl", checkSettingApiUrl);
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        settingQueue = requestQueue;
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                checkSettingApiUrl, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (!response.equals("null")) {
                    try {
                        // receiveSetting must run first, because it assigns moduleValueNotice,
                        // which the branch below reads.
                        receiveSetting(response);
                        if ("1".equals(moduleValueNotice)) {
                            Log.d("response", String.valueOf(response));
                            String alertmessage = "Seems service is deactivated";
                            showAlertDialog(alertmessage);
                            Toast.makeText(getApplicationContext(), alertmessage, Toast.LENGTH_SHORT).show();
                            dialogsUtils.dismissProgressDialog();
                        } else {
                            // Only this branch starts the event request. The dialog is dismissed
                            // right away because eventHandler returns before its response arrives.
                            eventHandler(contextId, accessToken, userIdString);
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
                // Any failure, including a timeout after all retries, sends the user to the
                // dashboard.
                Log.e("error", error.toString());
                dialogsUtils.dismissProgressDialog();
                Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                startActivity(intent);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Every request in this class sends the bearer token and the user, context and
                // role ids as headers, all read in getAppPregerences.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-contextID", contextId);
                headers.put("X-UserId", userIdString);
                headers.put("X-RX", roleId);
                return headers;
            }
        };
        // Volley's DefaultRetryPolicy with a 120000 ms timeout, 3 retries and multiplier 2 adds
        // timeout × 2 to the timeout on each retry: 120000, 360000, 1080000, then 3240000 ms. A
        // server that never answers can therefore keep the dialog up for about 80 minutes before
        // the error listener runs.
        int socketTimeout = 120000;//2 minutes
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 2);
        jsonObjReq.setRetryPolicy(policy);
        requestQueue.add(jsonObjReq);
        return requestQueue;
    }

    /**
     * Reads the notice module setting from the response
     */
    private void receiveSetting(JSONObject response) throws JSONException, ParseException {
        // The object is rebuilt from its string form. An empty object leaves moduleValueNotice
        // untouched, and a missing moduleValue key throws JSONException, which the caller in
        // checkSetting catches.
        JSONObject jsonObject = new JSONObject(String.valueOf(response));
        if (jsonObject.length() != 0) {
            moduleValueNotice = jsonObject.getString("moduleValue");
            Log.d("moduleValueNotice", moduleValueNotice);
        }
    }

    /**
     * Alert dialog box when service is deactivated
     */
    private void showAlertDialog(String alertmessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so the only way out is Close, which starts the
        // dashboard.
        builder.setMessage(alertmessage)
                .setCancelable(false)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                        startActivity(intent);
                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle("Alert");
        alert.show();
    }

    /**
     * Initialization the view
     */
    private void initializationUi() {
        // Must run in onCreate before any request is sent, because the response callbacks and
        // circularBtn's listener use these views.
        textView = (TextView) findViewById(R.id.no_notices);
        textView.setVisibility(View.INVISIBLE);
        prevNoticesBtn = (Button) findViewById(R.id.button_past_notices);
        currentNoticesBtn = (Button) findViewById(R.id.button_current_notices);
        circularBtn = (Button) findViewById(R.id.button_circular);
        toolbarName = (TextView) findViewById(R.id.toolbar_name);
        toolbarName.setText("Notice Board");
        eventList = new ArrayList<>();
    }

    /**
     * get values from Preferences
     */
    private void getAppPregerences() {
        // Must run before any request is built, because the URLs and headers read these fields.
        batchId = AppPreferenceHandler.getBatchIdStr(this);
        contextId = AppPreferenceHandler.getContextId(this);
        accessToken = AppPreferenceHandler.getAccessToken(this);
        fullName = AppPreferenceHandler.getUserFullName(this);
        userIdString = AppPreferenceHandler.getUserId(this);
        roleId = AppPreferenceHandler.getRoleId(this);
        schoolName = AppPreferenceHandler.getSchoolName(this);
        logoId = AppPreferenceHandler.getLogoId(this);
    }

    /**
     * This method is displaying current layout
     */
    private void currentNoticesLayout() {
        // All three layout methods follow one pattern: highlight the chosen tab, reset the other
        // two, then replace the fragment in notice_layout.
        toolbarName.setText("Current Notices");
        currentNoticesBtn.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_new_ui_button));
        currentNoticesBtn.setTextColor(getResources().getColor(R.color.white));
        prevNoticesBtn.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.gradient));
        prevNoticesBtn.setTextColor(getResources().getColor(R.color.black));
        circularBtn.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.gradient));
        circularBtn.setTextColor(getResources().getColor(R.color.black));
        // The four lists go in as bundle arguments and must already be filled by receiveEvents.
        // This method is reached only from the event response or from the button listener that
        // response installs.
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("date", dateListNew);
        bundle.putStringArrayList("month", monthListNew);
        bundle.putStringArrayList("title", titleListNew);
        bundle.putStringArrayList("description", descListNew);
        CurrentNoticesFragment currentNoticesFragment = new CurrentNoticesFragment();
        currentNoticesFragment.setArguments(bundle);
        android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.notice_layout, currentNoticesFragment);
        ft.addToBackStack(null);
        // commitAllowingStateLoss lets the swap run from a network callback even after the
        // activity's state has been saved; if the activity is later restored, that transaction is
        // lost.
        ft.commitAllowingStateLoss();
    }

    /**
     * This method is displaying past notices layout
     */
    private void pastNoticesLayout() {
        toolbarName.setText("Past Notices");
        prevNoticesBtn.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_new_ui_button));
        prevNoticesBtn.setTextColor(getResources().getColor(R.color.white));
        currentNoticesBtn.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.gradient));
        currentNoticesBtn.setTextColor(getResources().getColor(R.color.black));
        circularBtn.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.gradient));
        circularBtn.setTextColor(getResources().getColor(R.color.black));
        PreviousNoticesFragment previousNoticesFragment = new PreviousNoticesFragment();
        Bundle preBundle = new Bundle();
        // Past notices come from the Old lists built in receiveEvents.
        preBundle.putStringArrayList("date", dateListOld);
        preBundle.putStringArrayList("month", monthListOld);
        preBundle.putStringArrayList("title", titleListOld);
        preBundle.putStringArrayList("description", descListOld);
        previousNoticesFragment.setArguments(preBundle);
        android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.notice_layout, previousNoticesFragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    /**
     * This method is displaying circular layout
     */
    private void circularLayout() {

        toolbarName.setText("Circulars");
        circularBtn.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_new_ui_button));
        circularBtn.setTextColor(getResources().getColor(R.color.white));
        prevNoticesBtn.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.gradient));
        prevNoticesBtn.setTextColor(getResources().getColor(R.color.black));
        currentNoticesBtn.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.gradient));
        currentNoticesBtn.setTextColor(getResources().getColor(R.color.black));
        // Unlike the two notice tabs, this fragment gets no bundle.
        CircularFragment circularFragment = new CircularFragment();

        android.app.FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.notice_layout, circularFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Back finishes the activity outright, so the fragment transactions added to the back
        // stack are not popped one by one.
        NoticeBoardActivity.this.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is reset on every resume, so it reads Notice Board even when a tab had set its
        // own title.
        toolbarName.setText("Notice Board");
    }

    /**
     * This method is hanlding event data
     */
    private RequestQueue eventHandler(String contextId, String accessToken, String userIdString) {
        // Loads all events of the organisation. The success listener parses them and only then
        // shows the current tab and wires the current and past buttons.
        String eventApiUrl = partUrl + "Event?orgId=" + contextId;
        RequestQueue requestQueue = settingQueue;
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                eventApiUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    try {
                        receiveEvents(response);
                        // The current tab is shown by default as soon as the lists exist.
                        currentNoticesLayout();
                        // The listeners are set only after a successful parse. Until then, or
                        // after a JSON or parse error, the two notice buttons do nothing.
                        currentNoticesBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                currentNoticesLayout();
                            }
                        });
                        prevNoticesBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                pastNoticesLayout();
                            }
                        });
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("response", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                // remove loading spinner
                Toast.makeText(NoticeBoardActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                // On failure a toast is shown and the user is sent to the dashboard.
                dialogsUtils.dismissProgressDialog();
                Intent intent = new Intent(NoticeBoardActivity.this, DashboardActivityStudent.class);
                startActivity(intent);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-UserId", userIdString);
                headers.put("X-RX", roleId);
                headers.put("X-ContextId", contextId);
                return headers;
            }
        };
        int socketTimeout = 120000;//2 minutes
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 2);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
        return requestQueue;
    }

    /**
     * This method is receiving event data from the server
     */
    private void receiveEvents(String response) throws JSONException, ParseException {
        // Splits the events into current and past by startDate. With currentDate at 10:00:00, an
        // event starting at 09:59:59 goes to the Old lists, and one starting at exactly 10:00:00
        // or later goes to the New lists, because before() means strictly earlier.
        JSONArray jsonArray = new JSONArray(response);
        // All lists are recreated, so a second response replaces the earlier data instead of
        // appending to it.
        dateList = new ArrayList<>();
        monthList = new ArrayList<>();
        titleList = new ArrayList<>();
        descList = new ArrayList<>();

        dateListNew = new ArrayList<>();
        monthListNew = new ArrayList<>();
        titleListNew = new ArrayList<>();
        descListNew = new ArrayList<>();

        dateListOld = new ArrayList<>();
        monthListOld = new ArrayList<>();
        titleListOld = new ArrayList<>();
        descListOld = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {

            JSONObject jsonObject = jsonArray.getJSONObject(i);
            try {
                // A start date that fails to parse is only printed, and that item is skipped.
                String start = jsonObject.getString("startDate");
                DateFormat df2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                newDate = df2.parse(start);
            } catch (ParseException e) {
                System.out.println("Exception :" + e);
                continue;
            }
            // Only the day of the month and the full month name are kept for display. For example,
            // the 5th of a month gives "05" and that month's name in the default locale.
            String startDay = new SimpleDateFormat("dd").format(newDate);
            String startMonth = new SimpleDateFormat("MMMM").format(newDate);

            String title = jsonObject.getString("title");
            // An empty title, or the literal text "null" that getString returns for a JSON null,
            // is shown as "-".
            if (title.equals("") || title.equals("null")) {
                title = "-";
            }
            String description = jsonObject.getString("description");
            // A description made only of whitespace becomes No Description; the second check also
            // catches the literal "null".
            if (description.trim().length() == 0) {
                description = "No Description";
            }
            if (description.equals("") || description.equals("null")) {
                description = "No Description";
            }

            if (newDate.before(currentDate)) {
                dateListOld.add(startDay);
                monthListOld.add(startMonth);
                titleListOld.add(title);
                descListOld.add(description);
            } else {
                dateListNew.add(startDay);
                monthListNew.add(startMonth);
                titleListNew.add(title);
                descListNew.add(description);
            }
        }
    }

    /**
     * This method is hanlding circular data coming of the server
     */
    private RequestQueue getCircular(final String view) {
        // Loads the organisation's news items as circulars. The view argument decides what
        // follows: "3" opens the circular tab, and any other value only closes the progress
        // dialog.
        String apiUrlCircular = partUrl + "OrgNews?orgId=" + contextId;
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                apiUrlCircular, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    circularResponse(response);
                    if (view.equals("3")) {
                        circularLayout();
                    } else {
                        dialogsUtils.dismissProgressDialog();
                    }

                    // Replaces the listener set in onCreate with one that does the same thing, now
                    // that the circular lists are filled.
                    circularBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            circularLayout();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                Toast.makeText(NoticeBoardActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                dialogsUtils.dismissProgressDialog();
                Intent intent = new Intent(NoticeBoardActivity.this, DashboardActivityStudent.class);
                startActivity(intent);
            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-UserId", userIdString);
                headers.put("X-ContextId", contextId);
                headers.put("X-RX", roleId);
                return headers;
            }
        };
        // Same timeout and retry schedule as the other requests.
        int socketTimeout = 120000;//2 minute - change to what you want
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 2);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
        return requestQueue;
    }

    /**
     * This method is receiving circular data coming from the server
     */
    private void circularResponse(String response) throws JSONException, ParseException {
        JSONArray jsonArray = new JSONArray(response);
        startdateList = new ArrayList<>();
        monthCircularList = new ArrayList<>();
        titleCircularList = new ArrayList<>();
        contentList = new ArrayList<>();
        blobId = new ArrayList<>();
        // An empty array leaves all five lists empty but not null.
        if (jsonArray.length() != 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                ArrayList<String> blobIdList = new ArrayList<>();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String start = jsonObject.getString("startDate");
                Date newStartDate = null;
                // Here a bad startDate is not caught. It throws ParseException out of the loop,
                // leaving the lists with only the earlier items, and getCircular's listener
                // catches it.
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                newStartDate = df.parse(start);
                Utils.getDate(newStartDate);
                String content = jsonObject.getString("content");
                if (content.equals("") || content.equals("null")) {
                    content = "-";
                }
                String title = jsonObject.getString("title");
                if (title.equals("") || title.equals("null")) {
                    title = "-";
                }
                // getString throws JSONException when a key is absent, so each circular must
                // contain addedBy and newsId even though their values are not kept.
                jsonObject.getString("addedBy");
                jsonObject.getString("newsId");
                JSONArray attachments;
                // isNull is true for a missing key or a JSON null. blobIdList then stays empty but
                // is still added, which keeps blobId aligned with the other lists.
                if (!jsonObject.isNull("attachments")) {
                    attachments = jsonObject.getJSONArray("attachments");
                    for (int j = 0; j < attachments.length(); j++) {
                        JSONObject attachment = attachments.getJSONObject(j);
                        String blob = attachment.getString("blobId");
                        blobIdList.add(blob);
                        Log.d("blob", String.valueOf(blobIdList));
                    }
                }
                // Both the start-date list and the month list receive the raw startDate string.
                startdateList.add(start);
                monthCircularList.add(start);
                titleCircularList.add(title);
                contentList.add(content);
                blobId.add(blobIdList);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Image in menu item
        MenuItem itemChangePassword = menu.findItem(R.id.action_change_password);
        // The ImageSpan over index 0 to 1 draws the leading "*" as the icon, and the spaces that
        // follow separate the icon from the label.
        SpannableStringBuilder ssChangePassword = new SpannableStringBuilder("*     Change Password");
        ssChangePassword.setSpan(new ImageSpan(this, R.drawable.change_password), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        itemChangePassword.setTitle(ssChangePassword);
        //Image in menu item
        MenuItem itemLogout = menu.findItem(R.id.action_logout);
        SpannableStringBuilder ssLogout = new SpannableStringBuilder("*     Logout");
        ssLogout.setSpan(new ImageSpan(this, R.drawable.logout_icon), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        itemLogout.setTitle(ssLogout);

        // Returning true makes the menu visible.
        return true;
    }
}
