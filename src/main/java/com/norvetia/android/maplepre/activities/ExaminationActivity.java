/*
 * Shows a student's exam timetable with one tab per exam, and lets the student download a report
 * card. onCreate reads the stored session values, shows a progress dialog, and if the device is
 * online sends two GET requests at once: a module-setting check and a report-card request. The
 * setting response decides what happens next. A moduleValue of "1" shows a blocking "deactivated"
 * alert; any other value fetches the exams for the stored batch. The exam response fills four
 * parallel lists of lists, indexed by exam and then by schedule entry, which feed an ExamAdapter
 * on a ViewPager linked to the TabLayout.
 */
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
import android.view.View;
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
import com.norvetia.android.maplepre.adapter.DownloadFileFromURL;
import com.norvetia.android.maplepre.adapter.ExamAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExaminationActivity extends BaseClassActivity {
    DialogsUtils dialogsUtils;
    Url apiUrl;
    String partUrl;
    String accessToken;
    ListView listView;
    /**
     * Only ever set to empty lists here; the exam data lives in the four per-exam list-of-lists
     * fields below.
     */
    ArrayList<HashMap<String, String>> eventList;
    String stringUserId;
    /**
     * Read from preferences in getAppPregerences; used in the exam, report-card and download URLs,
     * so it must be loaded before any request is built.
     */
    Integer batchId;
    String contextId;
    String roleId;
    InternetDetector cd;
    TabLayout tabLayout;
    ArrayList<String> subjectList;
    ArrayList<String> dateList;
    ArrayList<String> dayList;
    ArrayList<String> timeList;
    TextView subject;
    TextView date;
    /**
     * Outer index is the exam, matching the tab at the same position; inner index is the schedule
     * entry. subjectAllList, dateAllList, dayAllList and timeAllList always have equal shapes
     * because receiveExaminationDetails appends to all four together.
     */
    ArrayList<ArrayList<String>> subjectAllList;
    ArrayList<ArrayList<String>> dateAllList;
    ArrayList<ArrayList<String>> dayAllList;
    ArrayList<ArrayList<String>> timeAllList;
    String schoolName;
    Integer logoId;
    ExamAdapter adapter;
    TextView toolbarName;
    TextView downloadReport;
    /**
     * Stays null until a setting response with at least one key arrives; a null value is treated
     * like any value other than "1".
     */
    String moduleValueExam;

    // Flag for Internet connection status
    Boolean isInternetPresent = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.examination_activity);
        dialogsUtils = new DialogsUtils();
        cd = new InternetDetector(getApplicationContext());
        initializationUi();
        getAppPregerences();
        apiUrl = new Url();
        // Base API address; every request URL in this activity is built by appending a path and
        // query to it, so it is set before checkSetting and getBlobIdForDownloadReport run.
        partUrl =apiUrl.volleyApi();
        //Progress dialog
        dialogsUtils.progressDialog(ExaminationActivity.this,"Loading Details...");
        dialogsUtils.showDialog();
        // The connectivity check runs after the progress dialog is shown. On the offline branch
        // it is dismissed before the dashboard is started.
        isInternetPresent = cd.isConnectingToInternet();
       // Online, the setting check and the report-card request go out in parallel on separate
       // queues; nothing orders their responses. Offline, the user is sent to the student
       // dashboard instead.
       if (isInternetPresent) {
           checkSetting();
           getBlobIdForDownloadReport();
           eventList = new ArrayList<>();
       }else {
           Toast.makeText(ExaminationActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
           dialogsUtils.dismissProgressDialog();
           Intent intent = new Intent(ExaminationActivity.this , DashboardActivityStudent.class);
           startActivity(intent);

       }
        // Runs on both branches. It replaces the click listener that initializationUi set on the
        // download view.
        selectDownloadReport();
    }

    private void selectDownloadReport() {
        downloadReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL is built at click time, so it uses whatever batchId, contextId and
                // stringUserId hold then. The download runs through DownloadFileFromURL, not
                // Volley.
                String url = partUrl + "MapleBearReportCard?batchId="+batchId+"&orgId="+contextId+"&seniorWeing="+true+"&StudentId="+stringUserId;
                new DownloadFileFromURL(ExaminationActivity.this).execute(url);
            }
        });
    }

    /**
     * Asks whether the exam module is disabled for this organization. The exam list is only
     * fetched from this success callback, so it never loads before the setting is known. The
     * returned queue is not used by the caller.
     */
    private RequestQueue checkSetting() {
        String checkSettingApiUrl = partUrl+"OrganizationModuleSetting?organizationId="+contextId+"&moduleValue=disableExamModuleSetting";
        Log.d("checkSettingApiUrl",checkSettingApiUrl);
        RequestQueue rq = Volley.newRequestQueue(ExaminationActivity.this);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, checkSettingApiUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!response.equals("null")) {
                    try {
                        receiveSetting(response);
                        // For example, a body of {"moduleValue":"1"} shows the alert and loads no
                        // exams. {"moduleValue":"0"} or an empty {} goes on to fetch the exam
                        // details.
                        if ("1".equals(moduleValueExam))
                        {
                            Log.d("response", String.valueOf(response));
                            showAlertDialog("Seems service is deactivated");
                            Toast.makeText(getApplicationContext(), "Seems service is deactivated", Toast.LENGTH_SHORT).show();
                            dialogsUtils.dismissProgressDialog();
                        }else {
                            // The progress dialog is dismissed here right after the request is
                            // queued, so it does not stay visible while the exam list loads.
                            getExaminationDetails(batchId);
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
                Log.e("error", error.toString());
                dialogsUtils.dismissProgressDialog();
                // Any network failure, including running out of retries, leaves the screen by
                // opening the student dashboard.
                Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                startActivity(intent);
            }
        }) {
            // Volley sends these with the request; they carry the bearer token and the stored
            // context, user and role IDs read in getAppPregerences.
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
        // 120 s initial timeout, 3 retries, backoff 2.0. Volley grows the timeout by timeout ×
        // multiplier on each retry, so attempts wait 120 s, 360 s, 1080 s and 3240 s before the
        // error listener fires.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 3, 2.0F));
        rq.add(jsObjRequest);
        return rq;
    }

    /**
     * The object is turned into a string and parsed again into a new JSONObject. An empty object
     * leaves moduleValueExam unchanged.
     */
    private void receiveSetting(JSONObject Setting) throws JSONException, ParseException {
        JSONObject jsonObjectSetting = new JSONObject(String.valueOf(Setting));
        if (jsonObjectSetting.length() != 0) {
            moduleValueExam = jsonObjectSetting.getString("moduleValue");
            Log.d("moduleValueExam", moduleValueExam);
        }
    }
    /**
     * The dialog cannot be cancelled with the back key or an outside tap, so its Close button is
     * the only way out, and it always leads to the dashboard.
     */
    private void showAlertDialog(String msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set dialog message
        alertDialogBuilder
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("Close",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // close the dialog and go back to the dashboard
                        dialog.dismiss();
                        Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                        startActivity(intent);
                    }
                });


        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setTitle("Alert");
        // show it
        alertDialog.show();
    }

    /**
     * Must run before anything touches toolbarName, tabLayout or downloadReport, because those are
     * only looked up here.
     */
    private void initializationUi() {
        toolbarName = (TextView)findViewById(R.id.toolbar_name);
        toolbarName.setText("My Examination");
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        listView = (ListView)findViewById(R.id.examination_listview);
        subject = (TextView)findViewById(R.id.exam_subject);
        date = (TextView)findViewById(R.id.exam_date);
        listView = (ListView)findViewById(R.id.examination_listview);
        eventList = new ArrayList<>();
        downloadReport = (TextView) findViewById(R.id.report_card_download);
        // `this` is passed as the listener, so the activity itself must implement
        // View.OnClickListener. selectDownloadReport later overrides this listener.
        downloadReport.setOnClickListener(this);
    }
    /**
     * Copies the session values from AppPreferenceHandler into fields. The URL builders and header
     * maps read these fields, so this runs before any request.
     */
    private void getAppPregerences() {
        batchId = AppPreferenceHandler.getBatchIdInt(ExaminationActivity.this);
        accessToken = AppPreferenceHandler.getAccessToken(ExaminationActivity.this);
        stringUserId = AppPreferenceHandler.getUserId(ExaminationActivity.this);
        contextId = AppPreferenceHandler.getContextId(ExaminationActivity.this);
        roleId = AppPreferenceHandler.getRoleId(ExaminationActivity.this);
        schoolName = AppPreferenceHandler.getSchoolName(ExaminationActivity.this);
        logoId = AppPreferenceHandler.getLogoId(ExaminationActivity.this);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Resets the title each time the activity returns to the foreground.
        toolbarName.setText("My Examination");
    }
    /**
     * Requests the same report-card URL that the download button uses, as a plain string. Failures
     * only show a toast and do not leave the screen.
     */
    private RequestQueue getBlobIdForDownloadReport() {
        String reportCardUrl = partUrl + "MapleBearReportCard?batchId="+batchId+"&orgId="+contextId+"&seniorWeing="+true+"&StudentId="+stringUserId;

        RequestQueue rq = Volley.newRequestQueue(ExaminationActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, reportCardUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                 try {
                    try {
                        receiveBlobIdForDownloadReport(response);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                 } catch (JSONException e) {
                     e.printStackTrace();
                 }
                // The raw body is logged even when parsing failed, since both exceptions are
                // caught above.
                Log.d("response", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                Toast.makeText(ExaminationActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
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
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 3, 2.0F));
        rq.add(stringRequest);
        return rq;
    }

    /**
     * Parses the body as a JSON array and keeps nothing. A body that is not an array throws
     * JSONException, which the caller catches.
     */
    private void receiveBlobIdForDownloadReport(String blobIdForDownloadReport) throws JSONException, ParseException {
        new JSONArray(blobIdForDownloadReport);
    }


    /**
     * Only called after the setting check allows it. The batch ID goes in the URL path rather than
     * the query string.
     */
    private RequestQueue getExaminationDetails(Integer batchId) {
        String examinationUrl = partUrl + "StudentExamination/GetByBatchId"+"/"+batchId;

        RequestQueue rq = Volley.newRequestQueue(ExaminationActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, examinationUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                 try {
                    try {
                        // The dialog is only dismissed on this line if parsing succeeded; on a
                        // JSON or date parse error the exception is printed and the dialog is left
                        // as it is.
                        receiveExaminationDetails(response);
                        dialogsUtils.dismissProgressDialog();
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
                Toast.makeText(ExaminationActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                dialogsUtils.dismissProgressDialog();
                Intent intent = new Intent(ExaminationActivity.this, DashboardActivityStudent.class);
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
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 3, 2.0F));
        rq.add(stringRequest);
        return rq;
    }

    /**
     * Expects an array of exam objects, each holding an "examSubjectShedule" string that itself
     * contains a JSON array of entries with name, startTime, endTime and data1. One tab is added
     * per exam, and its four formatted lists are appended at the same outer index.
     */
    private void receiveExaminationDetails(String examinationDetails) throws JSONException, ParseException {

        JSONArray jsonArray = new JSONArray(examinationDetails);
         dayAllList = new ArrayList<ArrayList<String>>();
         dateAllList = new ArrayList<ArrayList<String>>();
         subjectAllList = new ArrayList<ArrayList<String>>();
        timeAllList = new ArrayList<ArrayList<String>>();


        // An empty array shows the alert but still falls through to build an adapter with zero
        // tabs and empty lists.
        if (jsonArray.length()==0){
            showAlertDialog("No schedule for exam");
            dialogsUtils.dismissProgressDialog();
        }else {
            String day="";
            // Tabs are added in response order, so tab position i shows the lists stored at index
            // i.
            for (int i = 0; i<=(jsonArray.length() - 1); i++) {
                JSONObject examObject = jsonArray.getJSONObject(i);
                if (examObject.has("examName"))
                {
                    String examName = examObject.getString("examName");
                    tabLayout.addTab(tabLayout.newTab().setText(examName));
                }else {
                    tabLayout.addTab(tabLayout.newTab().setText("Exams"));
                }
                // The schedule arrives as a string, not a nested array, and so is parsed a second
                // time on the next line.
                String  examSubjectShedule = examObject.getString("examSubjectShedule");

                JSONArray scheduleArray = new JSONArray(examSubjectShedule);
                dayList = new ArrayList<String>();
                dateList = new ArrayList<String>();
                subjectList = new ArrayList<String>();
                timeList = new ArrayList<String>();

                for (int j = 0; j<=(scheduleArray.length() - 1); j++) {
                    JSONObject scheduleObject = scheduleArray.getJSONObject(j);
                    String name = scheduleObject.getString("name");
                    String startTime = scheduleObject.getString("startTime");
                    String endTime  = scheduleObject.getString("endTime");
                    String data  = scheduleObject.getString("data1");

                        // data1 is read as year-month-day and printed as day-month-year. A value
                        // that does not start with that pattern throws ParseException and stops
                        // the whole parse.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = sdf.parse(data);
                        sdf = new SimpleDateFormat("dd-MM-yyyy");
                        String formattedDate = sdf.format(date);

                    Calendar c = GregorianCalendar.getInstance();
                    c.setTime(date);
                    // Calendar numbers days from 1 for Sunday to 7 for Saturday, so each entry
                    // sets day. The value of day declared outside the loop is never carried over.
                    Integer dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
                    if (dayOfWeek == 1){
                        day = "Sunday";
                    }else if (dayOfWeek == 2){
                        day = "Monday";
                    }else if (dayOfWeek == 3){
                        day = "Tuesday";
                    }else if (dayOfWeek == 4){
                         day = "Wednesday";
                    }else if (dayOfWeek == 5){
                         day = "Thursday";
                    }else if (dayOfWeek == 6){
                         day = "Friday";
                    }else if (dayOfWeek == 7){
                         day = "Saturday";
                    }

                    // Start and end times are parsed in the "IST" zone and formatted in
                    // Asia/Kolkata as a 12-hour clock. When both resolve to the same offset the
                    // clock time is unchanged, so a start of T14:30:00 prints as 2:30 PM.
                    SimpleDateFormat inputUTCTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                    inputUTCTime.setTimeZone(TimeZone.getTimeZone("IST"));
                    Date inputTimeAsUTC = inputUTCTime.parse(startTime);

                    SimpleDateFormat inputETCTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                    inputETCTime.setTimeZone(TimeZone.getTimeZone("IST"));
                    Date inputTimeAsETC = inputETCTime.parse(endTime);

                    SimpleDateFormat outputISTTime = new SimpleDateFormat("h:mm a", Locale.US);
                    outputISTTime.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
                    String dateStringIST = outputISTTime.format(inputTimeAsUTC);
                    String dateStringISTETC = outputISTTime.format(inputTimeAsETC);


                       String dateWithLabel = "Date: " + formattedDate;
                       String time = "Time: " + dateStringIST +" to " + dateStringISTETC;
                       String dayWithName = "Day: " + day;

                    // All four lists get one entry per schedule item, which keeps them
                    // index-aligned for the adapter.
                    subjectList.add(name);
                    dateList.add(dateWithLabel);
                    dayList.add(dayWithName);
                    timeList.add(time);

                }
                // Appended after the inner loop, so an exam with an empty schedule still gets four
                // empty lists and its tab is not left without data.
                subjectAllList.add(subjectList);
                dateAllList.add(dateList);
                dayAllList.add(dayList);
                timeAllList.add(timeList);
            }
        }
        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
         // Tab count comes from the tabs just added, which equals the outer list size when the
         // array is non-empty.
         adapter = new  ExamAdapter(getSupportFragmentManager(), tabLayout.getTabCount(),subjectAllList,dateAllList,dayAllList,timeAllList,0);
        viewPager.setAdapter(adapter);
        // The two listeners link the pager and tabs both ways: swiping selects the tab, and
        // tapping a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.setCurrentItem(0);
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
    /**
     * Replaces the titles of the change-password and logout items in R.menu.menu_main with
     * icon-prefixed text; both IDs must exist in that menu, or findItem returns null.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
// Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem menuItemChangePassword = menu.findItem(R.id.action_change_password);
        // The leading "*" is only a placeholder: the ImageSpan over range 0–1 draws the drawable
        // in its place, and the spaces after it pad the icon from the label.
        SpannableStringBuilder ssBuilder = new SpannableStringBuilder("*     Change Password");
        ImageSpan imageSpan = new ImageSpan(this, R.drawable.change_password);
        ssBuilder.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        menuItemChangePassword.setTitle(ssBuilder);
        //logout
        MenuItem menuItemLogout = menu.findItem(R.id.action_logout);
        SpannableStringBuilder ssBuilderLogout = new SpannableStringBuilder("*     Logout");
        ImageSpan imageSpanLogout = new ImageSpan(this, R.drawable.logout_icon);
        ssBuilderLogout.setSpan(imageSpanLogout, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        menuItemLogout.setTitle(ssBuilderLogout);
        return true;
    }
    /**
     * Defers to the default back behavior, which finishes this activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
