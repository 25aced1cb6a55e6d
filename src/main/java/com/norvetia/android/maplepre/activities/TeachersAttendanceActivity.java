/*
 * Loads and shows one day's student attendance for the batches assigned to the logged-in teacher.
 * It also marks holidays and leave, and counts each attendance status. Startup runs a chain of
 * requests: checkSetting, then checkSettingValue, then getAllotedBatch, then getBatchDetails,
 * which fills the batch spinner. Choosing a batch or a calendar day runs a second chain:
 * getHolidaysForCalendar, then getDefaultAttendance, then getLeaveData, which builds the list
 * adapter and the count badges. The present-list button runs a third chain that always uses
 * today's date and ends in a PresentStudentList dialog. The status list, the counts and the badge
 * views are static so that the static updateAttandance can recount them later.
 */
package com.norvetia.android.maplepre.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import com.norvetia.android.maplepre.adapter.NdimBatchSpinnerAdapter;
import com.norvetia.android.maplepre.adapter.AttendanceStudentNameListAdapter;
import com.norvetia.android.maplepre.adapter.AttendanceSubjectSpinnerAdapter;
import com.norvetia.android.maplepre.dialog.EmptyBatchDialog;
import com.norvetia.android.maplepre.dialog.PresentStudentList;
import com.norvetia.android.maplepre.fragments.CaldroidSampleCustomFragment;
import com.norvetia.android.maplepre.model.AbsentModelClass;
import com.norvetia.android.maplepre.model.CheckModelClass;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the data of one load in parallel lists, where index i of each list describes the same
 * student. Every network step reads and rewrites these shared fields, so each response handler
 * relies on the previous step having filled them.
 */
public class TeachersAttendanceActivity extends BaseClassActivity implements View.OnClickListener {
    ListView listView;
    String accessToken, userIdString, categoryId, schoolName, roleId;
    /**
     * Public static so that other classes can reach the current adapter. It is replaced on each
     * successful load in getLeaveData.
     */
    public static AttendanceStudentNameListAdapter listViewAdapter;
    /**
     * Static so that the static updateAttandance can write the counts. initializationUi assigns
     * these views from the newest instance of this activity.
     */
    public static TextView countList, absentStudent, presentStudent, leaveStudent, leaveAccept, leaveReject, toolbarName;
    /**
     * Holds one status code per student, in the same order as attendanceId and attendanceUserId.
     * The codes are 0 absent, 1 present, 2 leave, 3 leave accepted and 4 leave rejected.
     * receiveAttendanceData creates the list and receiveLeaveData overwrites some entries.
     */
    static ArrayList<AbsentModelClass> isAbsent;
    Spinner batch, subject;
    NdimBatchSpinnerAdapter spinnerViewAdapter;
    AttendanceSubjectSpinnerAdapter attendanceSubjectSpinnerAdapter;
    ArrayList<String> attendanceId, attendanceUserId, organizationId;
    public static TextView calendar;
    /**
     * newFormatedDate is the yyyy-MM-dd date that the attendance and leave requests send.
     * formattedDate is the dd-MMM-yyyy label shown on the calendar view.
     */
    String formattedDate, newFormatedDate, stringDate, partUrl, contextId, stringUserId, newFormatDate, subjectId;
    LinearLayout hidden, textLayout, calendarLayout, countLayout, subjectSpinner;
    Integer logoId;
    /**
     * The requests that wait longer pass 120000 directly instead of VOLLEY_TIMEOUT.
     */
    public static final int VOLLEY_TIMEOUT = 30 * 1000;
    /**
     * Three retries means one first try plus up to three more attempts before the error listener
     * runs.
     */
    public static final int VOLLEY_MAX_RETRIES = 3;
    /**
     * DefaultRetryPolicy adds the current timeout times this multiplier on each retry. A
     * VOLLEY_TIMEOUT request therefore waits 30 s, then 90 s, 270 s and 810 s. A 120000 ms request
     * waits 120 s, 360 s, 1080 s and 3240 s.
     */
    public static final float VOLLEY_BACKUP_MULTI = 2.0f;
    String moduleValue, instituteType;
    SharedPreferences.Editor editor1;

    ArrayList<String> subName, subjectIdArray, sub_Batch;
    String subjectIdIndex = "";

    //    calendar code
    private CaldroidFragment caldroidFragment;
    /**
     * Holds yyyy-MM-dd holiday strings that are passed to the list adapter. receiveHolidaysList
     * appends to it and nothing here clears it.
     */
    ArrayList<String> holidayDateList = new ArrayList<>();
    /**
     * Holds the Sundays that the calendar colours and disables. Each calendar open and each month
     * change appends to it and nothing here clears it, so it can hold the same date more than
     * once.
     */
    ArrayList<Date> dateList = new ArrayList<>();
    String userid = null;

    ArrayList<String> holidayDates = new ArrayList<>();

    //    Internet Connection Variable
    Boolean isInternetPresent = false;

    InternetDetector cd;

    //  Count the Status Wise Student
    static int countP, countA, countL, countLA, countLR;
    /**
     * batchIdIndex stays empty until a real batch is chosen in the spinner. The calendar listener
     * refuses a date while it is empty.
     */
    String batchIdIndex = "", startDateString;
    Date formatDate;
    //    Dialog Utils
    DialogsUtils dialogsUtils, dialogsUtils2, dialogsUtils3, dialogsUtils4;
    Url apiUrl;
    TextView absentAText, presentPText, leaveLText, leaveAcceptLAText, leaveRejectLRText;
    ArrayList<String> allBatchId, allBatch;

    /**
     * Starts false. receive sets it from the studentattendance role setting, and only a true value
     * lets the batch list load.
     */
    Boolean attendanceSetting = false;

    Button studentPresentList;
    /**
     * The present and absent groups each use five lists aligned by index. The updated copies get
     * the same values as their originals when parsed, but the leave filter trims only the
     * originals.
     */
    ArrayList<CheckModelClass> stName, admissionNumber, userIdList, stNamePresent, smsMobileNum, updatedSmsNumber, updatedUserId, stNameAbsent, smsAbsentMobileNum, userAbsentIdList, updatedAbsentSmsNumber, updatedAbsentUserId;
    int height;
    ArrayList<String> allotedBatchId;
    String moduleValueTAttendance;
    RelativeLayout relativeLayout;
    /**
     * Created on first use by getSharedRequestQueue. It serves the SMS-setting, holiday,
     * attendance and leave requests and is stopped in onDestroy.
     */
    private RequestQueue sharedRequestQueue;

    /**
     * The order matters here. The dates are formatted before initializationUi writes formattedDate
     * into the calendar label, and getAppPreferences fills the header fields before any request is
     * queued.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendance_teachers_activity);
        dialogsUtils = new DialogsUtils();
        dialogsUtils2 = new DialogsUtils();
        dialogsUtils3 = new DialogsUtils();
        dialogsUtils4 = new DialogsUtils();

        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();
        cd = new InternetDetector(getApplicationContext());

        // The calendar code later calls today.set, so this Calendar stops pointing at the launch
        // date once those listeners run. currentDate is read first so the calendar's maximum date
        // stays at launch time.
        final Calendar today = Calendar.getInstance();
        final SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("dd-MMM-yyyy");
        formattedDate = simpleDateFormat1.format(today.getTime());
        final Date currentDate = today.getTime();

        // The API wants yyyy-MM-dd, so the first load queries the launch date in that form.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        newFormatedDate = sdf.format(today.getTime());

        getAppPreferences();
        initializationUi();

        // Shown before the connectivity check. It is dismissed by the offline branch, by
        // checkSetting or checkSettingValue, or by getBatchDetails.
        dialogsUtils.progressDialog(this, "Loading Attendance....");
        dialogsUtils.showDialog();
        isInternetPresent = cd.isConnectingToInternet();
        // Offline start closes the progress dialog and sends the user to the dashboard; this
        // activity is not finished.
        if (isInternetPresent) {
            // Both requests are queued together. checkSetting chains into the batch loading, while
            // getOrganizationData only stores instituteType and does not take part in that chain.
            checkSetting();
            getOrganizationData();
        } else {
            Toast.makeText(getApplicationContext(), "Unable to connect to internet. Please try again later", Toast.LENGTH_SHORT).show();
            dialogsUtils.dismissProgressDialog();
            Intent i = new Intent(getApplicationContext(), DashboardActivityStudent.class);
            startActivity(i);
        }

        //        Caldroid listener
        final CaldroidListener listener = new CaldroidListener() {
            @Override
            public void onSelectDate(Date date, View view) {
                // A date is useless without a batch, because every attendance URL carries
                // batchIdIndex.
                if (batchIdIndex.equals("")) {
                    Toast.makeText(TeachersAttendanceActivity.this, "Select Batch First", Toast.LENGTH_SHORT).show();
                    caldroidFragment.dismiss();
                } else {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
                    startDateString = simpleDateFormat.format(date);
                    calendar.setText(startDateString);
                    caldroidFragment.dismiss();
                    // The field must be updated before the holiday chain starts, because
                    // getDefaultAttendance and getLeaveData read newFormatedDate from the field
                    // rather than from a parameter.
                    newFormatedDate = "";
                    final SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
                    newFormatedDate = simpleDateFormat2.format(date);
                    // Only this path and the batch spinner use dialogsUtils2. getLeaveData
                    // dismisses it on success and the holiday error handler dismisses it on
                    // failure.
                    dialogsUtils2.progressDialog(TeachersAttendanceActivity.this, "Loading Attendance....");
                    dialogsUtils2.showDialog();
                    getHolidaysForCalendar(newFormatedDate, batchIdIndex);
                }
            }

            @Override
            public void onChangeMonth(int month, int year) {

                // Subtracting 2 from month gives the Calendar month before month - 1.
                // GregorianCalendar is lenient, so for month 1 the value -1 rolls back to the last
                // month of year - 1.
                Calendar dateCal = new GregorianCalendar(year, month - 2, 1);
                int maxDay = dateCal.getActualMaximum(Calendar.DAY_OF_MONTH);


                // Walks every day of that month and adds each Sunday to dateList. It recolours all
                // collected dates and then passes the whole list to setDisableDates, so Sundays
                // from earlier months stay disabled.
                for (int i = 1; i <= maxDay; i++) {
                    today.set(year, month - 2, i);
                    final int j = today.get(Calendar.DAY_OF_WEEK);
                    if (j == Calendar.SUNDAY) {
                        today.set(year, month - 2, j);
                        Date previousMonthSunday = new GregorianCalendar(year, month - 2, i).getTime();
                        dateList.add(previousMonthSunday);

                        for (int k = 0; k < dateList.size(); k++) {
                            ColorDrawable holidayColor = new ColorDrawable(getResources().getColor(R.color.calendar_holiday_color));
                            caldroidFragment.setBackgroundDrawableForDate(holidayColor, dateList.get(k));
                        }

                        caldroidFragment.setDisableDates(dateList);
                    }
                }
            }

            @Override
            public void onLongClickDate(Date date, View view) {

            }

            @Override
            public void onCaldroidViewCreated() {
            }
        };

        // Creates a new calendar fragment on every click. It marks the Sundays of the month that
        // today points at and of the month before it, then limits selection to dates up to
        // currentDate.
        calendarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                caldroidFragment = new CaldroidSampleCustomFragment();
                int month = today.get(Calendar.MONTH);
                int year = today.get(Calendar.YEAR);
                // maxDay is taken from the current month; the previous month uses its own length.
                int maxDay = today.getActualMaximum(Calendar.DAY_OF_MONTH);
                for (int i = 1; i <= maxDay; i++) {
                    today.set(year, month, i);
                    final int j = today.get(Calendar.DAY_OF_WEEK);
                    if (j == Calendar.SUNDAY) {
                        today.set(year, month, j);
                        Date currentMonthSunday = new GregorianCalendar(year, month, i).getTime();
                        dateList.add(currentMonthSunday);
                        for (int k = 0; k < dateList.size(); k++) {
                            ColorDrawable holidayColor = new ColorDrawable(getResources().getColor(R.color.calendar_holiday_color));
                            caldroidFragment.setBackgroundDrawableForDate(holidayColor, dateList.get(k));
                        }
                    }
                }

                // The first loop only sets days inside month, so month1 and year1 read the same
                // month and year again here.
                int month1 = today.get(Calendar.MONTH);
                int year1 = today.get(Calendar.YEAR);
                // For month1 equal to 0, the month -1 rolls back to the last month of the previous
                // year, so prevMaxDay is that month's length.
                int prevMaxDay = new GregorianCalendar(year1, month1 - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
                for (int i1 = 1; i1 <= prevMaxDay; i1++) {
                    today.set(year1, month1 - 1, i1);
                    final int j1 = today.get(Calendar.DAY_OF_WEEK);
                    if (j1 == Calendar.SUNDAY) {
                        today.set(year1, month1 - 1, j1);
                        Date previousMonthSunday = new GregorianCalendar(year1, month1 - 1, i1).getTime();
                        dateList.add(previousMonthSunday);
                        for (int k1 = 0; k1 < dateList.size(); k1++) {
                            ColorDrawable holidayColor = new ColorDrawable(getResources().getColor(R.color.calendar_holiday_color));
                            caldroidFragment.setBackgroundDrawableForDate(holidayColor, dateList.get(k1));
                        }
                    }
                }

                // The Sundays become unselectable. setMaxDate then blocks every date after the
                // launch day.
                caldroidFragment.setDisableDates(dateList);
                for (int k = 0; k < dateList.size(); k++) {
                    ColorDrawable holidayColor = new ColorDrawable(getResources().getColor(R.color.calendar_holiday_color));
                    caldroidFragment.setBackgroundDrawableForDate(holidayColor, dateList.get(k));
                }
                caldroidFragment.setMaxDate(currentDate);
                caldroidFragment.setCaldroidListener(listener);

                // savedInstanceState is the Bundle from onCreate, captured by this listener. When
                // the activity was recreated, Caldroid restores dialog state under these keys.
                // Both branches make sure the fragment has a non-null arguments Bundle before
                // show.
                if (savedInstanceState != null) {
                    caldroidFragment.restoreDialogStatesFromKey(getSupportFragmentManager(),
                            savedInstanceState, "DIALOG_CALDROID_SAVED_STATE", "CALDROID_DIALOG_FRAGMENT");
                    Bundle args = caldroidFragment.getArguments();
                    if (args == null) {
                        args = new Bundle();
                        caldroidFragment.setArguments(args);
                    }

                } else {
                    Bundle args = new Bundle();
                    caldroidFragment.setArguments(args);
                }
                caldroidFragment.show(getSupportFragmentManager(), "CALDROID_DIALOG_FRAGMENT");
            }
        });

        // Index 0 is a placeholder with id "0". Later code treats a list size of 1 as "no assigned
        // batches".
        allBatchId = new ArrayList<>();
        allBatch = new ArrayList<>();
        allBatch.add("Select Batch");
        allBatchId.add("0");
        spinnerViewAdapter = new NdimBatchSpinnerAdapter(getApplicationContext(), allBatch, allBatchId);
        batch.setAdapter(spinnerViewAdapter);
        // The spinner reports position 0 when it first lays out. The "0" id check turns that
        // report, and any later choice of the placeholder, into a no-op.
        batch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                if (allBatchId.get(i).equals("0")) {
                } else {
                    // Starts two requests on the shared queue together. The SMS-setting request
                    // only toggles the present-list button, and the holiday request starts the
                    // attendance chain for the stored date.
                    batchIdIndex = allBatchId.get(i);
                    dialogsUtils2.progressDialog(TeachersAttendanceActivity.this, "Loading Attendance....");
                    dialogsUtils2.showDialog();
                    // The count and list area stays hidden until the first real batch is chosen.
                    hidden.setVisibility(View.VISIBLE);
                    getAbsentPresentList();
                    getHolidaysForCalendar(newFormatedDate, batchIdIndex);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The full screen height in pixels is passed to the PresentStudentList dialog.
        height = displaymetrics.heightPixels;

        studentPresentList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs the today-only present and absent chain, which is separate from the date
                // chosen in the calendar.
                getPresentStudentsOnly();
            }
        });
    }

    /**
     * Asks whether the teacher attendance module is disabled for this organization. On success it
     * stores moduleValueTAttendance and always starts checkSettingValue. The value "1" also shows
     * a blocking alert that leads to the dashboard. A network error goes straight to the
     * dashboard. The returned queue is not used by the caller.
     */
    private RequestQueue checkSetting() {

        String checkSettingApiUrl = partUrl + "OrganizationModuleSetting?organizationId=" + contextId + "&moduleValue=disableTAttendanceModuleSetting";

        Log.d("checkSettingApiUrl", checkSettingApiUrl);

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        final JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, checkSettingApiUrl, (JSONObject) null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        if (!response.equals("null")) {

                            try {

                                receiveSetting(response);

                                // The role-mapping request is sent even when the module is
                                // disabled. Its own handler checks moduleValueTAttendance again
                                // before loading any batches.
                                checkSettingValue();

                                // Writing the constant first also handles a null value, which
                                // happens when the response object was empty.
                                if ("1".equals(moduleValueTAttendance)){
                                    Log.d("response", String.valueOf(response));
                                    showAlertDialog("Seems service is deactivated");
                                    Toast.makeText(getApplicationContext(), "Seems service is deactivated", Toast.LENGTH_SHORT).show();
                                    dialogsUtils.dismissProgressDialog();
                                }else {
                                    dialogsUtils.dismissProgressDialog();
                                }
                                dialogsUtils.dismissProgressDialog();
                                Log.d("response", String.valueOf(response));

                            } catch (JSONException | ParseException e) {
                                // A missing moduleValue key throws here. That skips
                                // checkSettingValue, so no batches load and only the dialog is
                                // closed.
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
                        Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                        startActivity(intent);
                    }
                }) {

            // HTTP header names are case-insensitive, so the spelling of X-contextID here is
            // equivalent to X-ContextID in the other requests.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-contextID", contextId);
                params.put("X-UserId", userIdString);
                params.put("X-RX", roleId);
                return params;
            }
        };

//        Add Retry policy
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                VOLLEY_MAX_RETRIES,
                VOLLEY_BACKUP_MULTI));

//        add request queue
        requestQueue.add(jsObjRequest);

        return requestQueue;
    }

    /**
     * Copies the response through its string form into a new JSONObject. An empty object leaves
     * the field unchanged, and a non-empty object without moduleValue throws JSONException to the
     * caller.
     */
    private void receiveSetting(JSONObject response) throws JSONException, ParseException {

        JSONObject jsonObject = new JSONObject(String.valueOf(response));

        if (jsonObject.length() != 0) {
            moduleValueTAttendance = jsonObject.getString("moduleValue");
            Log.d("moduleValueTAttendance", moduleValueTAttendance);
        }
    }

    /**
     * The dialog cannot be cancelled, so Close is the only way out. Close starts the dashboard
     * without finishing this activity.
     */
    private void showAlertDialog(String message){
        final AlertDialog.Builder builder = new AlertDialog.Builder(TeachersAttendanceActivity.this);
        builder.setMessage(message).setCancelable(false).setPositiveButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.dismiss();
                Intent i = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                startActivity(i);
            }
        });
        final AlertDialog alert = builder.create();
        alert.setTitle("Alert");
        alert.show();
    }

    /**
     * Used when a batch has no students. Close reopens the batch spinner so the user can pick
     * another batch.
     */
    private void showAlertDialogWithoutIntent(String message){
        final AlertDialog.Builder builder = new AlertDialog.Builder(TeachersAttendanceActivity.this);
        builder.setMessage(message).setCancelable(false).setPositiveButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.dismiss();
                batch.performClick();
            }
        });
        final AlertDialog alert = builder.create();
        alert.setTitle("Alert");
        alert.show();
    }

    /**
     * Must run after setContentView, which supplies the views, and after formattedDate is set,
     * because the calendar label shows it at once.
     */
    private void initializationUi() {

        toolbarName = findViewById(R.id.toolbar_name);
        toolbarName.setText("Attendance");
        listView = findViewById(R.id.attendance_listview);
        batch = findViewById(R.id.batch);
        calendar = findViewById(R.id.calendar);
        hidden = findViewById(R.id.hiddenlayout);
        countLayout = findViewById(R.id.countLayout);
        textLayout = findViewById(R.id.textLayout);
        calendarLayout = findViewById(R.id.calendarlayout);
        studentPresentList = findViewById(R.id.presentList);

        countList = findViewById(R.id.countStudent);

        absentStudent = findViewById(R.id.absent);
        presentStudent = findViewById(R.id.present);
        leaveStudent = findViewById(R.id.leave);
        leaveAccept = findViewById(R.id.leaveAccept);
        leaveReject = findViewById(R.id.leaveReject);
        relativeLayout = findViewById(R.id.relativeLayout);

        absentAText = findViewById(R.id.textA);
        presentPText = findViewById(R.id.textP);
        leaveLText = findViewById(R.id.textL);
        leaveAcceptLAText = findViewById(R.id.textLA);
        leaveRejectLRText = findViewById(R.id.textLR);

        // Stays hidden until a batch is chosen, so the counts and list never show before there is
        // data.
        hidden.setVisibility(View.GONE);
        calendar.setText(formattedDate);

    }

    /**
     * Every request URL and header reads these fields, so this must run before the first request
     * is queued.
     */
    private void getAppPreferences() {

        userIdString = AppPreferenceHandler.getUserId(this);
        accessToken = AppPreferenceHandler.getAccessToken(this);
        contextId = AppPreferenceHandler.getContextId(this);
        roleId = AppPreferenceHandler.getRoleId(this);
        categoryId = AppPreferenceHandler.getCategoryId(this);
        schoolName = AppPreferenceHandler.getSchoolName(this);
        logoId = AppPreferenceHandler.getLogoId(this);

    }

    /**
     * Opens its own progress dialog. getLeaveDataPresent dismisses it once the PresentStudentList
     * dialog is shown.
     */
    private void getPresentStudentsOnly(){

        dialogsUtils3.progressDialog(this, "Loading Attendance....");
        dialogsUtils3.showDialog();
        getDefaultAttendancePresent();

    }

    /**
     * Always queries today's date, whatever date the calendar shows, without changing the shared
     * newFormatedDate field. It sends role header "2" instead of roleId.
     */
    private RequestQueue getDefaultAttendancePresent() {

        Calendar today = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String newFormatedDate = sdf.format(today.getTime());

        // Uses the field batchIdIndex together with the local today string. The shadowing local
        // newFormatedDate leaves the calendar's date untouched.
        String defaultAttendanceApiUrl = partUrl+"AttendanceReport/GetAppAttendanceFilterForStudent?batchId="+batchIdIndex+"&startDate="+newFormatedDate;

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        // getLeaveDataPresent starts only after the present and absent lists are parsed. A parse
        // error stops the chain and leaves the dialogsUtils3 progress dialog open.
        final StringRequest stringRequest = new StringRequest(Request.Method.GET, defaultAttendanceApiUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                    try {
                        receivePresentAttendanceData(response);
                        getLeaveDataPresent();
                    } catch (JSONException | ParseException e) {
                        e.printStackTrace();
                    }

                    Log.d("response", response);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                Toast.makeText(TeachersAttendanceActivity.this, "Unable to connect to internet. Please try again later", Toast.LENGTH_SHORT).show();
                // Leads to the dashboard after a network failure; the dialogsUtils3 progress
                // dialog is not dismissed on this path.
                Intent intent = new Intent(TeachersAttendanceActivity.this, DashboardActivityStudent.class);
                startActivity(intent);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-UserId", userIdString);
                params.put("X-RX", "2");
                params.put("X-ContextID", contextId);
                return params;
            }
        };

//        Add Retry policy
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                VOLLEY_MAX_RETRIES,
                VOLLEY_BACKUP_MULTI));

//        add request queue
        requestQueue.add(stringRequest);

        return requestQueue;
    }

    /**
     * Splits one day's records by isAbsent into a present group and an absent group. It creates
     * all ten lists fresh on each call, so an empty response still hands the dialog empty but
     * non-null lists.
     */
    private void receivePresentAttendanceData(String response) throws JSONException, ParseException {

        stNamePresent = new ArrayList<>();
        smsMobileNum = new ArrayList<>();
        updatedSmsNumber = new ArrayList<>();
        userIdList = new ArrayList<>();
        updatedUserId = new ArrayList<>();

        stNameAbsent = new ArrayList<>();
        smsAbsentMobileNum = new ArrayList<>();
        updatedAbsentSmsNumber = new ArrayList<>();
        userAbsentIdList = new ArrayList<>();
        updatedAbsentUserId = new ArrayList<>();

        JSONArray jsonArray = new JSONArray(String.valueOf(response));

        if (jsonArray.length() != 0) {

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);

//              Teacher Attendance Specifications

                String attendanceUserId = jsonObject.getString("attendeeUserID");
                Boolean presentAbsent = jsonObject.getBoolean("isAbsent");

                String firstName, lastName, mobileNumber, stName;

                // A missing firstName becomes "-", while an empty or "null" value becomes "". For
                // example, firstName "null" with no lastName key gives stName " -".
                if (jsonObject.has("firstName")) {
                    firstName = jsonObject.getString("firstName");
                    if (firstName.equals("") || firstName.equals("null")) {
                        firstName = "";
                    }
                } else
                    firstName = "-";

                // This branch checks has("lastName") before reading "lastName".
                if (jsonObject.has("lastName")) {
                    lastName = jsonObject.getString("lastName");
                    if (lastName.equals("") || lastName.equals("null")) {
                        lastName = "";
                    }
                } else
                    lastName = "-";

                // mobileNumber is required. A record without it throws, and that aborts the whole
                // parse.
                mobileNumber = jsonObject.getString("mobileNumber");
                stName = firstName + " " + lastName;

                // getBoolean yields a primitive, so the boxed value is never null and one branch
                // is taken for every record.
                if (presentAbsent.equals(false)) {
                    userIdList.add(new CheckModelClass(attendanceUserId));
                    updatedUserId.add(new CheckModelClass(attendanceUserId));
                    // The boolean stored with the name is false when the number is empty or the
                    // text "null", so the number is still kept even when it is not usable.
                    if (mobileNumber.equals("") || mobileNumber.equals("null")){
                        stNamePresent.add(new CheckModelClass(stName,false));
                    }else {
                        stNamePresent.add(new CheckModelClass(stName,true));
                    }
                    smsMobileNum.add(new CheckModelClass(mobileNumber));
                    updatedSmsNumber.add(new CheckModelClass(mobileNumber));
                }else if (presentAbsent.equals(true)) {
                    userAbsentIdList.add(new CheckModelClass(attendanceUserId));
                    updatedAbsentUserId.add(new CheckModelClass(attendanceUserId));
                    if (mobileNumber.equals("") || mobileNumber.equals("null")){
                        stNameAbsent.add(new CheckModelClass(stName,false));
                    }else {
                        stNameAbsent.add(new CheckModelClass(stName,true));
                    }
                    smsAbsentMobileNum.add(new CheckModelClass(mobileNumber));
                    updatedAbsentSmsNumber.add(new CheckModelClass(mobileNumber));
                }
            }
        }
    }

    /**
     * Second step of the present-list flow. It queries today's date, as
     * getDefaultAttendancePresent does, and shows the dialog only after the
     * leave filter has run. The progress dialog is dismissed only on success; if parsing throws,
     * it stays open.
     */
    private RequestQueue getLeaveDataPresent() {

        String newFormatedDate = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
        String leaveApi = partUrl + "StudentLeave?Date=" + newFormatedDate + "&orgId=" + contextId + "&y=0";

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        final StringRequest stringRequest = new StringRequest(Request.Method.GET, leaveApi, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // Trims the present lists before the dialog is built, so the dialog sees
                    // students on leave already removed from them.
                    receiveLeaveDataPresent(response, batchIdIndex);

                    // The dialog receives both the trimmed original lists and the updated copies.
                    // The updated copies still include students that the leave filter removed.
                    new PresentStudentList().showDialog(TeachersAttendanceActivity.this, height, accessToken, contextId, userIdString, batchIdIndex, stNamePresent, userIdList, smsMobileNum, updatedSmsNumber,
                            updatedUserId, stNameAbsent, smsAbsentMobileNum, userAbsentIdList, updatedAbsentSmsNumber, updatedAbsentUserId);
                    dialogsUtils3.dismissProgressDialog();
                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                }

                Log.d("response", response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                Toast.makeText(TeachersAttendanceActivity.this, "Unable to connect to internet. Please try again later", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(TeachersAttendanceActivity.this, DashboardActivityStudent.class);
                startActivity(intent);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-UserId", userIdString);
                params.put("X-RX", "2");
                params.put("X-ContextID", contextId);
                return params;
            }
        };

//        Add Retry policy
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                VOLLEY_MAX_RETRIES,
                VOLLEY_BACKUP_MULTI));

//        add request queue
        requestQueue.add(stringRequest);

        return requestQueue;
    }

    /**
     * Looks at the leave records of the selected batch only. A present student whose userId
     * matches is removed from userIdList, smsMobileNum and stNamePresent for status 0, 1 or 2. Any
     * other status keeps the student.
     */
    private void receiveLeaveDataPresent(String response, String batch) throws JSONException, ParseException {

        JSONArray jsonArray = new JSONArray(String.valueOf(response));

        if (jsonArray.length() != 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // batchId is read as an int and turned into a string before comparing. For
                // example, 12 becomes "12" and matches a batchIdIndex of "12".
                String batchID = String.valueOf(jsonObject.getInt("batchId"));

                if (batch.equals(batchID)) {
                    for (int j = 0; j < userIdList.size(); j++) {
                        String leaveUserId = jsonObject.getString("userId");

                        // Students on leave are dropped from the present list
                        if (leaveUserId.equals(userIdList.get(j).getName()))
                        {
                            Integer status = null;
                            status = jsonObject.getInt("status");

                            if (status == 0) {
                                userIdList.remove(j);
                                smsMobileNum.remove(j);
                                stNamePresent.remove(j);
                            } else if (status == 1) {
                                userIdList.remove(j);
                                smsMobileNum.remove(j);
                                stNamePresent.remove(j);
                            } else if (status == 2) {
                                userIdList.remove(j);
                                smsMobileNum.remove(j);
                                stNamePresent.remove(j);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs only from inside the checkSetting response, so moduleValueTAttendance is already set
     * unless that JSON was empty. An empty object leaves it null, which counts as not disabled.
     * The batch load starts only when the student attendance setting is on and the module
     * is not disabled ("1").
     */
    private RequestQueue checkSettingValue() {

        // Loads the role settings for the user's category. receive scans them for the
        // studentattendance flag.
        String checkApiUrl = partUrl + "RoleMapping?categoryId=" + categoryId;

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        final StringRequest stringRequest = new StringRequest(Request.Method.GET, checkApiUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    receive(response);

                    if (attendanceSetting && !"1".equals(moduleValueTAttendance)){
                        getAllotedBatch();
                    }else {
                        // A screen the user has left has no window for the alert.
                        if (!isFinishing()) {
                            showAlertDialog("Seems service is deactivated");
                        }
                    }
                    // The dialog is closed only when parsing succeeds. A JSONException in receive
                    // leaves the startup progress dialog showing.
                    dialogsUtils.dismissProgressDialog();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("response", response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike most error handlers here, this one stays on the screen and only closes
                // the dialog.
                Toast.makeText(TeachersAttendanceActivity.this, "Try again later", Toast.LENGTH_SHORT).show();
                dialogsUtils.dismissProgressDialog();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-UserId", userIdString);
                params.put("X-contextID", contextId);
                params.put("X-RX", roleId);
                params.put("Content-type", "application/json");
                return params;
            }
        };

//        Add Retry policy
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                VOLLEY_MAX_RETRIES,
                VOLLEY_BACKUP_MULTI));

//        add request queue
        requestQueue.add(stringRequest);

        return requestQueue;
    }

    /**
     * Only an entry with groupId 5 and settingKey "studentattendance" changes attendanceSetting.
     * When several entries match, the last one wins, and with no match the earlier value stays.
     * For example, groupId 5, key studentattendance and value true gives true. The &&
     * short-circuits, so other groups need no settingKey, but every entry needs an int groupId.
     */
    private void receive(String response) throws JSONException {
        int groupId = 0;
        JSONArray jsonArray = new JSONArray(response);
        if (jsonArray.length() != 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsobject = jsonArray.getJSONObject(i);
                groupId = jsobject.getInt("groupId");
                if (groupId == 5 && jsobject.getString("settingKey").equals("studentattendance")) {
                    if (jsobject.getBoolean("settingValue")) {
                        attendanceSetting = true;
                    } else {
                        attendanceSetting = false;
                    }
                }
            }
        }
    }

    /**
     * The date and batch parameters shadow the fields of the same names, so the URL uses the
     * values passed in. getDefaultAttendance is chained only after a successful holiday parse. A
     * holiday error closes the progress dialog and shows a toast.
     */
    private RequestQueue getHolidaysForCalendar(final String newFormatedDate, final String batchIdIndex) {

        // isAppStudentAttendancePage=1 is sent as a fixed flag with every holiday query.
        String holidaysApiUrl = partUrl + "Holiday?selectedDate=" + newFormatedDate + "&batchId=" + batchIdIndex + "&isAppStudentAttendancePage=1";

        Log.d("newFormatedDate", newFormatedDate);
        Log.d("url",holidaysApiUrl);
        Log.d("batchIdIndex", batchIdIndex);
        RequestQueue requestQueue = getSharedRequestQueue();

        final StringRequest stringRequest = new StringRequest(Request.Method.GET, holidaysApiUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    // Holidays must be parsed before the attendance chain starts, because
                    // getLeaveData passes holidayDateList into the adapter.
                    receiveHolidaysList(response);
                    getDefaultAttendance(batchIdIndex);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.d("response", response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                dialogsUtils2.dismissProgressDialog();
                Toast.makeText(getApplicationContext(), "Unable to connect to internet. Please try again later", Toast.LENGTH_SHORT).show();
            }
        }) {

//            Holidays List
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-UserId", userIdString);
                params.put("X-contextID", contextId);
                params.put("X-RX", roleId);
                params.put("Content-type", "application/json");
                return params;
            }
        };

//        Add Retry policy
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                VOLLEY_MAX_RETRIES,
                VOLLEY_BACKUP_MULTI));

//        add request queue
        requestQueue.add(stringRequest);

        return requestQueue;
    }


    /**
     * Appends every startDate to holidayDates and then formats all of holidayDates again into
     * holidayDateList. After two calls that return one date each, holidayDates holds 2 entries and
     * holidayDateList holds 1 + 2 = 3.
     */
    private void receiveHolidaysList(String response) throws JSONException {
        JSONArray jsonArray;
        jsonArray = new JSONArray(String.valueOf(response));

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);

            String startDate = jsonObject.getString("startDate");
            holidayDates.add(startDate);
        }
        for (int i = 0; i < holidayDates.size(); i++) {
            stringDate = holidayDates.get(i);

            // Turns a value in the form yyyy-MM-ddTHH:mm:ss into its yyyy-MM-dd part, the same
            // form the attendance requests use.
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            try {
                formatDate = simpleDateFormat.parse(stringDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            SimpleDateFormat sdff = new SimpleDateFormat("yyyy-MM-dd");
            newFormatDate = sdff.format(formatDate);
            holidayDateList.add(newFormatDate);
        }
    }

    /**
     * Uses the field newFormatedDate, not a parameter, so it queries whatever date was last set by
     * the calendar or onCreate.
     */
    private RequestQueue getDefaultAttendance(final String batchIdIndex) {

        String defaultAttendanceApiUrl = partUrl + "AttendanceReport/GetAppAttendanceFilterForStudent?batchId=" + batchIdIndex + "&startDate=" + newFormatedDate;

        RequestQueue requestQueue = getSharedRequestQueue();

        final StringRequest stringRequest = new StringRequest(Request.Method.GET, defaultAttendanceApiUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The leave overlay in getLeaveData overwrites entries of isAbsent, so it has
                    // to run after those entries exist.
                    receiveAttendanceData(response);
                    getLeaveData(batchIdIndex);
                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                }
                Log.d("response", response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                // A failure here goes to the dashboard and leaves the dialogsUtils2 progress
                // dialog undismissed.
                Toast.makeText(getApplicationContext(), "Unable to connect to internet. Please try again later", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                startActivity(intent);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-UserId", userIdString);
                params.put("X-RX", roleId);
                params.put("X-ContextID", contextId);
                return params;
            }
        };

//        Add Retry policy
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                VOLLEY_TIMEOUT,
                VOLLEY_MAX_RETRIES,
                VOLLEY_BACKUP_MULTI));

//        add request queue
        requestQueue.add(stringRequest);

        return requestQueue;
    }

    /**
     * Rebuilds the six parallel lists for the chosen batch and date. For each student it stores
     * the ids, a status code, the organization, an upper-cased three-part name and the admission
     * number.
     */
    private void receiveAttendanceData(String response) throws JSONException, ParseException {

        attendanceId = new ArrayList<>();
        attendanceUserId = new ArrayList<>();
        isAbsent = new ArrayList<>();
        organizationId = new ArrayList<>();
        stName = new ArrayList<>();
        admissionNumber = new ArrayList<>();

        JSONArray jsonArray = new JSONArray(String.valueOf(response));

        if (jsonArray.length() != 0) {

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);

//              Teacher Attendance Specifications
                String attendanceId1 = jsonObject.getString("attendanceID");
                String attendanceUserId1 = jsonObject.getString("attendeeUserID");
                Boolean presentAbsent = jsonObject.getBoolean("isAbsent");
                String organizationId1 = jsonObject.getString("organizationId");

                String firstName, middleName, lastName, admissionNumber1, stName;

                // The three name parts follow the same rule: a missing key becomes "-" and an
                // empty or "null" value becomes "". For example, first "ab", middle "null" and no
                // last name give "AB  -".
                if (jsonObject.has("firstName")) {
                    firstName = jsonObject.getString("firstName");
                    if (firstName.equals("") || firstName.equals("null")) {
                        firstName = "";
                    }
                } else
                    firstName = "-";

                if (jsonObject.has("middleName")) {
                    middleName = jsonObject.getString("middleName");
                    if (middleName.equals("") || middleName.equals("null")) {
                        middleName = "";
                    }
                } else
                    middleName = "-";

                // The presence check uses "lastName" before reading "lastName", so a record
                // without lastName gets "-".
                if (jsonObject.has("lastName")) {
                    lastName = jsonObject.getString("lastName");
                    if (lastName.equals("") || lastName.equals("null")) {
                        lastName = "";
                    }
                } else
                    lastName = "-";

                // admissionNumber is required. A record without it throws and aborts the rest of
                // the parse.
                admissionNumber1 = jsonObject.getString("admissionNumber");
                stName = firstName + " " + middleName + " " + lastName;

                attendanceId.add(attendanceId1);
                attendanceUserId.add(attendanceUserId1);

                // 0 = absent, 1 = present
                if (presentAbsent.equals(true)) {
                    isAbsent.add(new AbsentModelClass(0));
                } else if (presentAbsent.equals(false)) {
                    isAbsent.add(new AbsentModelClass(1));
                }

                this.stName.add(new CheckModelClass(stName.toUpperCase()));
                this.admissionNumber.add(new CheckModelClass(admissionNumber1));
                organizationId.add(organizationId1);
            }
        }else {
            Toast.makeText(getApplicationContext(), "No students are available. Please select another batch.", Toast.LENGTH_SHORT).show();
            showAlertDialogWithoutIntent("No students are available. Please select another batch.");
        }
    }

    private RequestQueue getLeaveData(final String batchIdIndex) {

        // Fetches leave for the whole organization on the stored date. receiveLeaveData then drops
        // the records of other batches.
        String leaveApi = partUrl + "StudentLeave?Date=" + newFormatedDate + "&orgId=" + contextId + "&y=0";

        RequestQueue requestQueue = getSharedRequestQueue();

        final StringRequest stringRequest = new StringRequest(Request.Method.GET, leaveApi, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // The counts are reset after the overlay and rebuilt from isAbsent. For
                    // example, codes 1, 1, 0 and 2 give P 2, A 1, L 1, LA 0 and LR 0.
                    receiveLeaveData(response, batchIdIndex);
                    countP = 0;
                    countA = 0;
                    countL = 0;
                    countLA = 0;
                    countLR = 0;
                    countList.setText("TS: " + stName.size());
                    countList.setBackgroundResource(R.drawable.button_rounded);
                    // Copied into a final local so the snackbar shows the count at load time, even
                    // if updateAttandance changes the static counts later.
                    final int finalCountTS = stName.size();
                    countList.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Snackbar dismisses itself when its action is clicked, so the empty
                            // listener is enough to make CLOSE close this indefinite snackbar.
                            Snackbar snackbar = Snackbar.make(relativeLayout, "Total Students : "+ finalCountTS, Snackbar.LENGTH_INDEFINITE) .setAction("CLOSE", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            });
                            snackbar.show();

                        }
                    });
                    for (int i1 = 0; i1 < isAbsent.size(); i1++) {

                        if (isAbsent.get(i1).getIsAbsent() == 0) {
                            countA++;
                        }
                        if (isAbsent.get(i1).getIsAbsent() == 1) {
                            countP++;
                        }
                        if (isAbsent.get(i1).getIsAbsent() == 2) {
                            countL++;
                        }
                        if (isAbsent.get(i1).getIsAbsent() == 3) {
                            countLA++;
                        }
                        if (isAbsent.get(i1).getIsAbsent() == 4) {
                            countLR++;
                        }                    }
                    // This label has the form "P :n". updateAttandance writes only the number into
                    // the same view.
                    presentStudent.setText("P :" + countP);
                    presentStudent.setBackgroundResource(R.drawable.present_student_bg);

                    presentPText.setText("P");
                    final int finalCountP = countP;
                    presentStudent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Snackbar snackbar = Snackbar.make(relativeLayout, "Total Present Students : "+ finalCountP, Snackbar.LENGTH_INDEFINITE) .setAction("CLOSE", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            });
                            snackbar.show();

                        }
                    });

                    absentStudent.setText("A :" + countA);
                    absentStudent.setBackgroundResource(R.drawable.absent_student_bg);

                    absentAText.setText("A");
                    final int finalCountA = countA;
                    absentStudent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Snackbar snackbar = Snackbar.make(relativeLayout, "Total Absent Students : "+ finalCountA, Snackbar.LENGTH_INDEFINITE) .setAction("CLOSE", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            });
                            snackbar.show();

                        }
                    });

                    leaveStudent.setText("L :" + countL);
                    leaveStudent.setBackgroundResource(R.drawable.leave_student_bg);

                    leaveLText.setText("L");
                    final int finalCountL = countL;
                    leaveStudent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Snackbar snackbar = Snackbar.make(relativeLayout, "Total Leave Students : "+ finalCountL, Snackbar.LENGTH_INDEFINITE) .setAction("CLOSE", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            });
                            snackbar.show();

                        }
                    });

                    leaveAccept.setText("LA :" + countLA);
                    leaveAccept.setBackgroundResource(R.drawable.leave_accept_student_bg);

                    leaveAcceptLAText.setText("LA");
                    final int finalCountLA = countLA;
                    leaveAccept.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Snackbar snackbar = Snackbar.make(relativeLayout, "Total Leave Accepted Students : "+ finalCountLA, Snackbar.LENGTH_INDEFINITE) .setAction("CLOSE", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            });
                            snackbar.show();

                        }
                    });


                    leaveReject.setText("LR :" + countLR);
                    leaveReject.setBackgroundResource(R.drawable.leave_rejeact_student_bg);

                    leaveRejectLRText.setText("LR");
                    final int finalCountLR = countLR;
                    leaveReject.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Snackbar snackbar = Snackbar.make(relativeLayout, "Total Leave Rejected Students : "+ finalCountLR, Snackbar.LENGTH_INDEFINITE) .setAction("CLOSE", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            });
                            snackbar.show();

                        }
                    });

                    // The adapter gets the parallel lists, the date, the batch, the header values,
                    // the holidays and the counts of this load. The progress dialog closes only
                    // after the adapter is set.
                    listViewAdapter = new AttendanceStudentNameListAdapter(TeachersAttendanceActivity.this, stName, admissionNumber, attendanceId, attendanceUserId, isAbsent, newFormatedDate, batchIdIndex, organizationId, accessToken, userIdString, roleId, contextId, holidayDateList, countP, countA, countL, countLA, countLR);

                    listView.setAdapter(listViewAdapter);
                    dialogsUtils2.dismissProgressDialog();

                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                }
                Log.d("response", response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                Toast.makeText(getApplicationContext(), "Unable to connect to internet. Please try again later", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                startActivity(intent);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-UserId", userIdString);
                params.put("X-RX", roleId);
                params.put("X-ContextID", contextId);
                return params;
            }
        };

//        Add Retry policy
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                VOLLEY_TIMEOUT,
                VOLLEY_MAX_RETRIES,
                VOLLEY_BACKUP_MULTI));

//        add request queue
        requestQueue.add(stringRequest);

        return requestQueue;
    }

    /**
     * Looks only at leave records whose batchId matches batchIdIndex. Every attendance row with
     * the same userId gets its code replaced. For example, a record for batch "12" with status 1
     * changes a row's code to 3 (LA). Any other status leaves the attendance code as it was.
     */
    private void receiveLeaveData(String response, String batchIdIndex) throws JSONException, ParseException {

        JSONArray leaveArray = new JSONArray(String.valueOf(response));

        if (leaveArray.length() != 0) {

            for (int j = 0; j < leaveArray.length(); j++) {
                JSONObject leaveObject = leaveArray.getJSONObject(j);
                String batchRef = String.valueOf(leaveObject.getInt("batchId"));

                if (batchIdIndex.equals(batchRef)) {
                    String leaveUserId = leaveObject.getString("userId");
                    Integer status = leaveObject.getInt("status");

                    // Leave status 0/1/2 maps to L/LA/LR (2/3/4)
                    for (int k = 0; k < attendanceUserId.size(); k++) {
                        if (leaveUserId.equals(attendanceUserId.get(k))) {
                            if (status == 0) {
                                isAbsent.set(k, new AbsentModelClass(2));
                            } else if (status == 1) {
                                isAbsent.set(k, new AbsentModelClass(3));
                            } else if (status == 2) {
                                isAbsent.set(k, new AbsentModelClass(4));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches the batch ids assigned to this user and then hands them to getBatchDetails. Each
     * call creates its own queue on the application context.
     */
    private RequestQueue getAllotedBatch() {

        String allotedBatchApiUrl = partUrl + "EmployeeBatchMapping?userId="+userIdString;

        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());

        final StringRequest stringRequest = new StringRequest(Request.Method.GET, allotedBatchApiUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    receiveAllotedBatchData(response);
                    getBatchDetails(allotedBatchId);

                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                }

                Log.d("response", response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                Toast.makeText(getApplicationContext(), "Unable to connect to internet. Please try again later", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                startActivity(intent);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-UserId", userIdString);
                params.put("X-RX", roleId);
                params.put("X-ContextID", contextId);
                return params;
            }
        };

//        Add Retry policy
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                VOLLEY_TIMEOUT,
                VOLLEY_MAX_RETRIES,
                VOLLEY_BACKUP_MULTI));

//        add request queue
        requestQueue.add(stringRequest);

        return requestQueue;
    }

    /**
     * Creates a fresh list on each call. An empty response leaves it empty, so getBatchDetails
     * then keeps no batch.
     */
    private void receiveAllotedBatchData(String response) throws JSONException, ParseException {

        allotedBatchId = new ArrayList<>();

        JSONArray jsonArray = new JSONArray(String.valueOf(response));

        if (jsonArray.length() != 0) {

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String alloted_batchId = jsonObject.getString("batchId");
                allotedBatchId.add(alloted_batchId);
            }
        }

    }

    /**
     * Fetches every batch of the organization and keeps only those in allotedBatchId. If only the
     * placeholder remains, EmptyBatchDialog is shown. The lists given to the spinner adapter in
     * onCreate are appended to in place, and notifyDataSetChanged refreshes the spinner.
     */
    private RequestQueue getBatchDetails(final ArrayList<String> allotedBatchId) {

        String getBatches = partUrl+"Batch/"+contextId+"?y=0";

        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());

        final StringRequest stringRequest = new StringRequest(Request.Method.GET, getBatches, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    receiveBatchData(response, allotedBatchId);

                    // A size of 1 means only the "Select Batch" placeholder exists, so no assigned
                    // batch was found.
                    if (allBatch.size() == 1){

                        new EmptyBatchDialog().showDialog(TeachersAttendanceActivity.this, 1);

                    }
                    spinnerViewAdapter.notifyDataSetChanged();
                    dialogsUtils.dismissProgressDialog();
                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                }

                Log.d("response", response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                Toast.makeText(getApplicationContext(), "Unable to connect to internet. Please try again later", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                startActivity(intent);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-UserId", userIdString);
                params.put("X-RX", roleId);
                params.put("X-ContextID", contextId);
                return params;
            }
        };

//        Add Retry policy
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                VOLLEY_TIMEOUT,
                VOLLEY_MAX_RETRIES,
                VOLLEY_BACKUP_MULTI));

//        add request queue
        requestQueue.add(stringRequest);

        return requestQueue;
    }

    /**
     * Builds spinner labels of the form course(batch). For example, course "X" and batch "B1" with
     * id "12" give the label "X(B1)" and the id "12", but only if "12" is in allotedBatchId.
     */
    private void receiveBatchData(String response, ArrayList<String> allotedBatchId) throws JSONException, ParseException {

        JSONArray jsonArray = new JSONArray(String.valueOf(response));

        if (jsonArray.length() != 0) {

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String courseName = jsonObject.getString("courseName");
                JSONArray batchArray = jsonObject.getJSONArray("batchs");
                if (batchArray.length() != 0) {
                    for (int j = 0; j < batchArray.length(); j++) {

                        JSONObject batchObject = batchArray.getJSONObject(j);
                        String batchId = batchObject.getString("id");

                        if (allotedBatchId.contains(batchId)){
                            String batchName = courseName + "(" + batchObject.getString("batchName") + ")";
                            allBatch.add(batchName);
                            allBatchId.add(batchId);
                        }
                    }
                }
            }
        }
    }

    /**
     * Static recount of isAbsent that writes bare numbers into the static badge views. It requires
     * receiveAttendanceData to have created isAbsent and initializationUi to have assigned the
     * views. Unlike getLeaveData, it does not touch the snackbar counts already captured.
     */
    public static void updateAttandance() {

        countP = 0;
        countA = 0;
        countL = 0;
        countLA = 0;
        countLR = 0;
        for (int i1 = 0; i1 < isAbsent.size(); i1++) {

            if (isAbsent.get(i1).getIsAbsent() == 0) {
                countA++;
            }
            if (isAbsent.get(i1).getIsAbsent() == 1) {
                countP++;
            }
            if (isAbsent.get(i1).getIsAbsent() == 2) {
                countL++;
            }
            if (isAbsent.get(i1).getIsAbsent() == 3) {
                countLA++;
            }
            if (isAbsent.get(i1).getIsAbsent() == 4) {
                countLR++;
            }        }
        presentStudent.setText(String.valueOf(countP));
        absentStudent.setText(String.valueOf(countA));
        leaveStudent.setText(String.valueOf(countL));
        leaveAccept.setText(String.valueOf(countLA));
        leaveReject.setText(String.valueOf(countLR));
    }

    /**
     * Fetches whether present and absent SMS is enabled for the organization. The result decides
     * whether the present-list button is shown. An error only shows a toast.
     */
    private RequestQueue getAbsentPresentList() {

        String BatchAndSubjectWiseStudentSmsSettingUrl = partUrl + "OrganizationModuleSetting?moduleValue=sendAbsentPresentSmsBatchWise&organizationId="+contextId;

        final RequestQueue requestQueue = getSharedRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, BatchAndSubjectWiseStudentSmsSettingUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                // A body of the literal text "null" skips parsing, so the button keeps its current
                // visibility.
                if (!response.equals("null")) {

                    try {
                        receiveSmsSetting(response);

                    } catch (JSONException | ParseException e) {
                        e.printStackTrace();
                    }

                    Log.d("response", response);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                Toast.makeText(getApplicationContext(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + accessToken);
                params.put("Content-type", "application/json");
                params.put("X-RX", roleId);
                params.put("X-UserId", userIdString);
                params.put("X-ContextId", contextId);
                return params;
            }
        };

//        Add Retry policy
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                VOLLEY_MAX_RETRIES,
                VOLLEY_BACKUP_MULTI));

        requestQueue.add(stringRequest);
        return requestQueue;
    }

    /**
     * The button is shown only when moduleValue is exactly "1". Any other value, including empty
     * or "null", hides it. A missing key throws to the caller, which only logs it.
     */
    private void receiveSmsSetting(String response) throws JSONException, ParseException {

        JSONObject jsonObject = new JSONObject(response);
        moduleValue = jsonObject.getString("moduleValue");

        if (moduleValue.equals("1") && (!moduleValue.equals("") || !moduleValue.equals("null"))){

            studentPresentList.setVisibility(View.VISIBLE);
        }else {
            studentPresentList.setVisibility(View.GONE);
        }
    }

    /**
     * Runs alongside checkSetting at startup and stores only instituteType. A failure is only
     * logged, with no toast or navigation.
     */
    private RequestQueue getOrganizationData() {

        String organizationApiUrl = partUrl + "Organization/GetByOrganizationId/" + contextId;

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        final StringRequest stringRequest = new StringRequest(Request.Method.GET, organizationApiUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    receiveInstituteType(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.d("response", response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-RX", roleId);
                params.put("X-UserId", userIdString);
                params.put("X-ContextId", contextId);
                return params;
            }
        };

//        Add Retry policy
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                VOLLEY_MAX_RETRIES,
                VOLLEY_BACKUP_MULTI));

//        add request queue
        requestQueue.add(stringRequest);

        return requestQueue;
    }

    private void receiveInstituteType(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(String.valueOf(response));

        // getString throws if instituteType is absent. The caller catches that and instituteType
        // stays unset.
        instituteType = jsonObject.getString("instituteType");

    }


    /**
     * Sets the toolbar title again each time the screen returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        toolbarName.setText("Attendance");
    }

    /**
     * Created lazily so that only screens which reach the batch or date flows build it. The
     * requests that use Volley.newRequestQueue directly get separate queues that onDestroy does
     * not stop.
     */
    private RequestQueue getSharedRequestQueue() {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return sharedRequestQueue;
    }

    /**
     * The shared queue is stopped before super.onDestroy so that its dispatchers stop taking
     * queued holiday, attendance, leave and SMS requests.
     */
    @Override
    public void onDestroy() {
        if (sharedRequestQueue != null) {
            sharedRequestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem item1 = menu.findItem(R.id.action_change_password);
        SpannableStringBuilder builder1 = new SpannableStringBuilder("*     Change Password");
        // The ImageSpan covers only the first character, the "*" at positions 0 to 1, so the icon
        // replaces it and the spaces separate it from the label.
        builder1.setSpan(new ImageSpan(this, R.drawable.change_password), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        item1.setTitle(builder1);

        MenuItem item2 = menu.findItem(R.id.action_logout);

        SpannableStringBuilder builder2 = new SpannableStringBuilder("*     Logout");
        builder2.setSpan(new ImageSpan(this, R.drawable.logout_icon), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        item2.setTitle(builder2);

        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only landscape and portrait get a toast; any other orientation value shows nothing.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Toast.makeText(this, "landscape", Toast.LENGTH_SHORT).show();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Toast.makeText(this, "portrait", Toast.LENGTH_SHORT).show();
        }
    }
}
