/*
 * Lets a teacher apply for leave: on creation it reads the saved session values, checks the
 * connection, and asks the server whether the leave module is switched off before it loads the
 * leave types into a spinner. Two date rows each open a Caldroid dialog in which Sundays are
 * coloured and disabled. Each picked date is kept twice: as dd-MM-yyyy text for display and as a
 * yyyy-MM-dd string for the request. The submit button checks that a type, a reason and both dates
 * are present, then posts the leave as JSON. All three network calls share one lazily created
 * Volley queue and send the same authorization, context and user headers, and most failures send
 * the user to the student dashboard.
 */
package com.norvetia.android.maplepre.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.norvetia.android.maplepre.adapter.LeaveTypeSpinnerAdapter;
import com.norvetia.android.maplepre.fragments.CaldroidSampleCustomFragment;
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
 * Holds the form's views, the session values used in every request header, and the lists behind
 * the spinner and the disabled calendar dates; all of it is wired up once in onCreate.
 */
public class TeacherApplyLeave extends BaseClassActivity {

    Toolbar toolbar;

//     For Caldroid Calendar
    private CaldroidFragment dialogCaldroidFragment;
    /**
     * Handed to selectCalendar in place of the onCreate argument; when it is non-null the date
     * dialogs restore their saved state from it instead of applying the dark theme.
     */
    private Bundle saveInstanceState;
    /**
     * One Calendar shared by every Sunday-finding loop; each loop overwrites its fields with set,
     * so its value between calls carries no meaning.
     */
    Calendar calendar;
    Date minDate;

    Spinner leaveTypeSpinner;
    LeaveTypeSpinnerAdapter leaveTypeSpinnerAdapter;
    LinearLayout startDateLayout;
    LinearLayout endDateLayout;
    TextView  toolbar_Name;
    TextView startDate,endDate;
    EditText reasonText;
    Button submit;
    Url apiUrl;
    String partUrl;
    ProgressDialog pDialog;
    ProgressDialog pDialog2;
    InternetDetector cd;
    String accessToken;
    String userIdString;
    String contextId;
    String roleId;
    String schoolName;
    Integer logoId;
    /**
     * Refreshed from InternetDetector in onCreate and again on each submit tap.
     */
    Boolean isInternetPresent = false;
    private RequestQueue requestQueue;

    /**
     * Retry settings used only by the leave type request: with a 30000 ms start, 3 retries and
     * multiplier 2, Volley raises the timeout to 90000, 270000 and 810000 ms on the successive
     * retries.
     */
    public static final int VOLLEY_TIMEOUT = 30000;
    public static final int VOLLEY_MAX_RETRIES = 3;
    public static final float VOLLEY_BACKUP_MULTI = 2;

    /**
     * Holds moduleValue from the settings response; "1" blocks the screen, and anything else lets
     * the leave types load, including null when the response object was empty.
     */
    String moduleValueTALeave;
    /**
     * Parallel lists: the name at an index in leaveTypeDataArray has its server id at the same
     * index in leaveTypeDataId, and index 0 is always a placeholder with id "0".
     */
    ArrayList<String> leaveTypeDataArray;
    ArrayList<String> leaveTypeDataId;
    /**
     * Passed to the spinner adapter together with the two lists above; this class only creates
     * them.
     */
    ArrayList<String> studentIdUpdated;
    ArrayList<String> updatedList;
    /**
     * Id of the chosen leave type, or empty while the placeholder is selected; the submit check
     * treats empty as no type chosen.
     */
    String leaveTypeIdIndex = "";
    /**
     * Sundays to disable and colour. Both click handlers and both month-change listeners append to
     * this one list, and nothing in this class clears it, so it grows with every dialog opened and
     * every month browsed.
     */
    ArrayList<Date> dateList = new ArrayList<>();

    String leaveType;
    String startDateString,endDateString;
    /**
     * yyyy-MM-dd forms of the picked dates, set by the date listeners and sent as startDate and
     * endDate in the request body; they stay null until a date is picked.
     */
    String newFormattedStartDate;
    String newFormattedEndDate;
    String reason;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_apply_leave);

        // Preferences are read first because every request builds its headers from them, and the
        // views are bound next because the spinner, calendar and submit wiring below use them.
        getAppPreferences();

        initializationUi();
        apiUrl= new Url();
        partUrl = apiUrl.volleyApi();
        // The loading dialog stays up until checkSetting's callback dismisses it, or is closed at
        // once when there is no connection.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading Leave Type Data...");
        pDialog.show();
        pDialog.setCancelable(false);
        cd = new InternetDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();

        if(isInternetPresent){
            checkSetting();
        }
        else {
            // Without a connection the dashboard is started, but this activity is not finished, so
            // the wiring below still runs.
            pDialog.dismiss();
            Toast.makeText(TeacherApplyLeave.this,R.string.internet_error,Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(TeacherApplyLeave.this,DashboardActivityStudent.class);
            startActivity(intent);
        }

        // The adapter is attached here, after the settings request was queued. Volley delivers
        // responses on the main thread, which happens only after onCreate returns, so the adapter
        // exists by the time receiveLeaveTypeData refills its lists.
        selectLeaveType();
        selectCalendar(saveInstanceState);
        submitLeave();
    }

//    To get status of settings
    private RequestQueue checkSetting()
    {
        String moduleValue = "disableTALeaveModuleSetting";
        // Example: with contextId 7 this appends
        // OrganizationModuleSetting?organizationId=7&moduleValue=disableTALeaveModuleSetting to
        // the base URL.
        String apiUrl = partUrl + "OrganizationModuleSetting?organizationId=" + contextId + "&moduleValue=" + moduleValue;
        Log.d("checkSettingApiUrl",apiUrl);
        RequestQueue queue = getRequestQueue();

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.GET,
                apiUrl,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse( JSONObject response) {

                        if(!response.equals("null"))
                        {
                            try {
                                // receiveSetting must fill moduleValueTALeave before it is tested.
                                // A missing moduleValue key throws JSONException, which only
                                // dismisses the dialog, so the leave types are not loaded in that
                                // case.
                                receiveSetting(response);

                                // A value of "1" shows a non-cancelable alert whose Close button
                                // goes to the dashboard; any other value, or null, loads the leave
                                // types.
                                if("1".equals(moduleValueTALeave)){
                                    Log.d("response", String.valueOf(response));

                                    showAlertDialog("Seems service is deactivated","Alert");
                                    Toast.makeText(getApplicationContext(), "Seems service is deactivated",
                                            Toast.LENGTH_SHORT).show();
                                    pDialog.dismiss();
                                }
                                else {
                                    // The loading dialog is dismissed as soon as the leave type
                                    // request is queued, not when that request answers.
                                    getLeaveTypeData();
                                    pDialog.dismiss();
                                }

                                pDialog.dismiss();
                                Log.d("response", String.valueOf(response));

                            } catch (JSONException e) {
                                pDialog.dismiss();
                                e.printStackTrace();
                            } catch (ParseException e) {
                                pDialog.dismiss();
                                e.printStackTrace();
                            }
                        }
                    }
                },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any failure of the settings call, including a timeout after all retries,
                        // sends the user to the dashboard.
                        Log.e("error",error.toString());
                        pDialog.dismiss();
                        Intent intent = new Intent(getApplicationContext(),DashboardActivityStudent.class);
                        startActivity(intent);
                    }
                })
        {
            @Override
            public Map<String, String> getHeaders() {
                // Every request carries the bearer token and the context, user and role ids read
                // in getAppPreferences.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-contextID", contextId);
                headers.put("X-UserId", userIdString);
                headers.put("X-RX", roleId);
                return headers;
            }
        };

        // Starts at 120000 ms and allows 3 retries with multiplier 2, so the timeouts grow to
        // 360000, 1080000 and 3240000 ms.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                3,
                2));
        queue.add(jsObjRequest);
        return queue;
    }

    private void receiveSetting(JSONObject response) throws JSONException, ParseException {
        // The response is turned into text and parsed again, so jsonResponse is a separate object;
        // an empty object leaves moduleValueTALeave untouched.
        JSONObject jsonResponse = new JSONObject(String.valueOf(response));
        if (jsonResponse.length() != 0) {

            moduleValueTALeave = jsonResponse.getString("moduleValue");
            Log.d("moduleValueTALeave",moduleValueTALeave);
        }
    }

    private void showAlertDialog(String message,String title){
        // Used both for the disabled-module case and for a 403 on submit; setCancelable(false)
        // means only the Close button dismisses it, and that button always starts the dashboard.
        AlertDialog.Builder builder =  new AlertDialog.Builder(TeacherApplyLeave.this);
        builder .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                        Intent intent = new Intent(getApplicationContext(),DashboardActivityStudent.class);
                        startActivity(intent);
                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle(title);
        alert.show();
    }


    private void initializationUi() {
        toolbar_Name = (TextView) this.findViewById(R.id.toolbar_name);
        toolbar_Name.setText("Teacher Apply Leave");
        toolbar_Name.setTextSize(20);
        leaveTypeSpinner = (Spinner)findViewById(R.id.leave_type_spinner);
        reasonText = (EditText)findViewById(R.id.teacher_leave_reason);
        startDateLayout = (LinearLayout)findViewById(R.id.start_date_layout);
        endDateLayout = (LinearLayout)findViewById(R.id.end_date_layout);
        startDate = (TextView)findViewById(R.id.startDateTextView);
        endDate = (TextView)findViewById(R.id.endDateTextView);
        submit = (Button)findViewById(R.id.teacher_leave_submit);
        // The lists are created here, before selectLeaveType adds the placeholder and hands them
        // to the adapter, so the adapter and the network callback work on the same instances.
        leaveTypeDataArray = new ArrayList<>();
        leaveTypeDataId = new ArrayList<>();
        studentIdUpdated = new ArrayList<>();
        updatedList = new ArrayList<>();
        minDate = new Date();
        calendar = Calendar.getInstance();
    }
    /**
     * Reads the session values that every request header uses; it runs first in onCreate.
     */
    private void getAppPreferences() {
        userIdString = AppPreferenceHandler.getUserId(this);
        accessToken = AppPreferenceHandler.getAccessToken(TeacherApplyLeave.this);
        contextId = AppPreferenceHandler.getContextId(TeacherApplyLeave.this);
        roleId = AppPreferenceHandler.getRoleId(TeacherApplyLeave.this);
        schoolName = AppPreferenceHandler.getSchoolName(TeacherApplyLeave.this);
        logoId = AppPreferenceHandler.getLogoId(TeacherApplyLeave.this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar title is set again on each resume, not only in initializationUi.
        toolbar_Name.setText("Teacher Apply Leave");
        toolbar_Name.setTextSize(20);
    }

    @Override
    public void onDestroy() {
        // Stops the queue's dispatchers so pending requests are not processed after the activity
        // is gone; the null check covers the case where no request was ever queued.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    private RequestQueue getRequestQueue() {
        // Built on first use and kept in the field, so checkSetting, getLeaveTypeData and
        // sendLeaveRequest share it and onDestroy can stop it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    private void selectLeaveType() {
        // Placeholder shown until the leave types arrive; receiveLeaveTypeData later clears it and
        // adds "Select Leave Type" in its place.
        leaveTypeDataArray.add("Select Name");
        leaveTypeDataId.add("0");

        leaveTypeSpinnerAdapter = new LeaveTypeSpinnerAdapter(this,leaveTypeDataArray,leaveTypeDataId,updatedList,studentIdUpdated);
        leaveTypeSpinner.setAdapter(leaveTypeSpinnerAdapter);


        leaveTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The placeholder has id "0", so choosing it clears leaveTypeIdIndex while
                // leaveType keeps its last real value. Example: selecting position 2 sets
                // leaveTypeIdIndex to the id at index 2 of leaveTypeDataId.
                if(!(leaveTypeDataId.get(position).equals("0"))){
                    leaveTypeIdIndex = leaveTypeDataId.get(position);
                    leaveType = leaveTypeDataArray.get(position);
                }
                else
                {
                    leaveTypeIdIndex = "";
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void selectCalendar(Bundle savedInstanceState) {
        // Start date listener: it writes the picked date into the start TextView and
        // newFormattedStartDate, then closes the dialog; its month-change callback disables the
        // Sundays of the month shown.
        final CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {

                // Example: 5 March 2024 is shown as 05-03-2024 and stored for the request as
                // 2024-03-05.
                SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                startDateString = df.format(date);
                startDate.setText(startDateString);

                SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd");
                newFormattedStartDate = newFormat.format(date);
                dialogCaldroidFragment.dismiss();
            }

            @Override
            public void onChangeMonth(int month, int year) {

                Date sunday;
                // Caldroid's month value is 1-based, so it is turned into a 0-based Calendar month
                // by subtracting 1.
                int selectedMonth = month - 1;

                GregorianCalendar gregorianCalendar = new GregorianCalendar(year, selectedMonth, 1);
                // getActualMaximum on the first of the month gives the month's length, for example
                // 29 for February 2024, and that length bounds the day loop.
                int daysInMonth = gregorianCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);

                for(int i = 1; i <= daysInMonth; i++) {
                    calendar.set(year, selectedMonth, i);
                    int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                    if(dayOfWeek == Calendar.SUNDAY)
                    {
                        calendar.set(year, selectedMonth, dayOfWeek);
                        // The Date comes from a new GregorianCalendar set to local midnight, so it
                        // does not depend on the shared calendar's time fields.
                        sunday = new GregorianCalendar(year,selectedMonth, i).getTime();
                        dateList.add(sunday);

                        for(int j = 0;j < dateList.size();j++){
                            // Every stored date is painted again for each Sunday found; with an
                            // empty list and four Sundays this inner loop runs 1 + 2 + 3 + 4 = 10
                            // times.
                            ColorDrawable holidayColor = new ColorDrawable(getResources().getColor(R.color.calendar_holiday_color));

                            dialogCaldroidFragment.setBackgroundDrawableForDate(holidayColor, dateList.get(j));
                        }
                        // setDisableDates receives the whole accumulated list, which also holds
                        // Sundays from months viewed earlier.
                        dialogCaldroidFragment.setDisableDates(dateList);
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

        // End date listener: the same as the start one except that it writes endDate,
        // endDateString and newFormattedEndDate.
        final CaldroidListener listenerEndDate = new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {

                SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                endDateString = df.format(date);
                endDate.setText(endDateString);

                SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd");
                newFormattedEndDate = newFormat.format(date);
                dialogCaldroidFragment.dismiss();

            }

            @Override
            public void onChangeMonth(int month, int year) {

                Date sunday;
                int selectedMonth = month - 1;

                GregorianCalendar gregorianCalendar = new GregorianCalendar(year, selectedMonth, 1);
                int daysInMonth = gregorianCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);

                for(int i = 1; i <= daysInMonth; i++) {
                    calendar.set(year, selectedMonth, i);
                    int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                    if(dayOfWeek == Calendar.SUNDAY)
                    {
                        calendar.set(year, selectedMonth, dayOfWeek);
                        sunday = new GregorianCalendar(year,selectedMonth, i).getTime();
                        dateList.add(sunday);

                        for(int j = 0;j < dateList.size();j++){
                            ColorDrawable holidayColor = new ColorDrawable(getResources().getColor(R.color.calendar_holiday_color));

                            dialogCaldroidFragment.setBackgroundDrawableForDate(holidayColor, dateList.get(j));
                        }
                        dialogCaldroidFragment.setDisableDates(dateList);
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

        // Each tap builds a fresh dialog fragment and stores it in dialogCaldroidFragment, which
        // the listeners later dismiss; both date rows share this field and the dialog tag.
        startDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Date sunday;
                    dialogCaldroidFragment = new CaldroidSampleCustomFragment();
                    //                Make sunday disable in calender
                    calendar.setTime(new Date());
                    // calendar is reset to now so the present month and year can be read; the
                    // loops below then move it day by day.
                    int presentMonth = calendar.get(Calendar.MONTH);
                    int presentYear = calendar.get(Calendar.YEAR);
                    int daysInPresentMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

                    for (int i = 1; i <= daysInPresentMonth; i++) {
                        calendar.set(presentYear, presentMonth, i);
                        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                        if (dayOfWeek == Calendar.SUNDAY) {
                            calendar.set(presentYear, presentMonth, dayOfWeek);
                            sunday = new GregorianCalendar(presentYear, presentMonth, i).getTime();
                            dateList.add(sunday);

                            for (int j = 0; j < dateList.size(); j++) {
                                ColorDrawable holidayColor = new ColorDrawable(getResources().getColor(R.color.calendar_holiday_color));

                                dialogCaldroidFragment.setBackgroundDrawableForDate(holidayColor, dateList.get(j));
                            }
                        }
                    }
                    // After the loop, calendar still points into the present month, so this is one
                    // month back. In January it is -1, which the lenient GregorianCalendar turns
                    // into December of the previous year.
                    int prevMonth = calendar.get(Calendar.MONTH) - 1;
                    int daysInPrevMonth = new GregorianCalendar(presentYear, prevMonth, 1).getActualMaximum(Calendar.DAY_OF_MONTH);

                    for (int k = 1; k <= daysInPrevMonth; k++) {
                        calendar.set(presentYear, prevMonth, k);
                        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                        if (dayOfWeek == Calendar.SUNDAY) {
                            calendar.set(presentYear, prevMonth, dayOfWeek);
                            sunday = new GregorianCalendar(presentYear, prevMonth, k).getTime();
                            dateList.add(sunday);

                            for (int l = 0; l < dateList.size(); l++) {
                                ColorDrawable holidayColor = new ColorDrawable(getResources().getColor(R.color.calendar_holiday_color));

                                dialogCaldroidFragment.setBackgroundDrawableForDate(holidayColor, dateList.get(l));
                            }
                        }
                    }
                    // Sundays of the current and the previous month are disabled before the dialog
                    // is shown, and onChangeMonth adds others as the user pages.
                    dialogCaldroidFragment.setDisableDates(dateList);

                    // All collected dates are painted once more after disabling.
                    for(int m = 0;m < dateList.size();m++){
                        ColorDrawable holidayColor = new ColorDrawable(getResources().getColor(R.color.calendar_holiday_color));

                        dialogCaldroidFragment.setBackgroundDrawableForDate(holidayColor, dateList.get(m));
                    }

                    dialogCaldroidFragment.setCaldroidListener(listener);
                    // With a saved bundle, the dialog's earlier state is restored under the given
                    // keys and an empty argument bundle is ensured; otherwise the dialog gets
                    // fresh arguments that select the dark Caldroid theme.
                    if (savedInstanceState != null) {
                        dialogCaldroidFragment.restoreDialogStatesFromKey(getSupportFragmentManager(),
                                savedInstanceState, "DIALOG_CALDROID_SAVED_STATE", "CALDROID_DIALOG_FRAGMENT");
                        Bundle args = dialogCaldroidFragment.getArguments();
                        if (args == null) {
                            args = new Bundle();
                            dialogCaldroidFragment.setArguments(args);
                        }
                    } else {
                        Bundle args = new Bundle();
                        args.putInt(CaldroidFragment.THEME_RESOURCE, R.style.CaldroidDefaultDark);
                        dialogCaldroidFragment.setArguments(args);
                    }
                    dialogCaldroidFragment.show(getSupportFragmentManager(), "CALDROID_DIALOG_FRAGMENT");

            }
        });

        endDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Date sunday;
                dialogCaldroidFragment = new CaldroidSampleCustomFragment();
                //                Make sunday disable in calender
                calendar.setTime(new Date());
                int presentMonth = calendar.get(Calendar.MONTH);
                int presentYear = calendar.get(Calendar.YEAR);
                int daysInPresentMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

                for (int i = 1; i <= daysInPresentMonth; i++) {
                    calendar.set(presentYear, presentMonth, i);
                    int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                    if (dayOfWeek == Calendar.SUNDAY) {
                        calendar.set(presentYear, presentMonth, dayOfWeek);
                        sunday = new GregorianCalendar(presentYear, presentMonth, i).getTime();
                        dateList.add(sunday);

                        for (int j = 0; j < dateList.size(); j++) {
                            ColorDrawable holidayColor = new ColorDrawable(getResources().getColor(R.color.calendar_holiday_color));

                            dialogCaldroidFragment.setBackgroundDrawableForDate(holidayColor, dateList.get(j));
                        }
                    }
                }
                int prevMonth = calendar.get(Calendar.MONTH) - 1;
                int daysInPrevMonth = new GregorianCalendar(presentYear, prevMonth, 1).getActualMaximum(Calendar.DAY_OF_MONTH);

                for (int k = 1; k <= daysInPrevMonth; k++) {
                    calendar.set(presentYear, prevMonth, k);
                    int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                    if (dayOfWeek == Calendar.SUNDAY) {
                        calendar.set(presentYear, prevMonth, dayOfWeek);
                        sunday = new GregorianCalendar(presentYear, prevMonth, k).getTime();
                        dateList.add(sunday);

                        for (int l = 0; l < dateList.size(); l++) {
                            ColorDrawable holidayColor = new ColorDrawable(getResources().getColor(R.color.calendar_holiday_color));

                            dialogCaldroidFragment.setBackgroundDrawableForDate(holidayColor, dateList.get(l));
                        }
                    }
                }
                dialogCaldroidFragment.setDisableDates(dateList);

                for(int m = 0;m < dateList.size();m++){
                    ColorDrawable holidayColor = new ColorDrawable(getResources().getColor(R.color.calendar_holiday_color));

                    dialogCaldroidFragment.setBackgroundDrawableForDate(holidayColor, dateList.get(m));
                }

                    // The end row differs from the start row only in attaching listenerEndDate
                    // here.
                    dialogCaldroidFragment.setCaldroidListener(listenerEndDate);
                    if (savedInstanceState != null) {
                        dialogCaldroidFragment.restoreDialogStatesFromKey(getSupportFragmentManager(),
                                savedInstanceState, "DIALOG_CALDROID_SAVED_STATE", "CALDROID_DIALOG_FRAGMENT");
                        Bundle args = dialogCaldroidFragment.getArguments();
                        if (args == null) {
                            args = new Bundle();
                            dialogCaldroidFragment.setArguments(args);
                        }
                    } else {
                        Bundle args = new Bundle();
                        args.putInt(CaldroidFragment.THEME_RESOURCE, R.style.CaldroidDefaultDark);
                        dialogCaldroidFragment.setArguments(args);
                    }
                    dialogCaldroidFragment.show(getSupportFragmentManager(), "CALDROID_DIALOG_FRAGMENT");

            }
        });
    }

    private void submitLeave() {
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These locals shadow the fields of the same name and read the shown dd-MM-yyyy
                // text, while the request itself uses newFormattedStartDate and
                // newFormattedEndDate.
                String startDateString = startDate.getText().toString();
                String endDateString = endDate.getText().toString();
                reason = reasonText.getText().toString();

                // The connection is checked again at submit time, not reused from onCreate.
                isInternetPresent = cd.isConnectingToInternet();
                if(isInternetPresent) {
                    // All of these must hold: a real leave type, a non-empty reason, and both date
                    // texts neither empty nor the literal "null". A reason of only spaces passes
                    // because it is not trimmed, while a blank reason shows the mandatory-fields
                    // toast and sends nothing.
                    if (!(leaveTypeIdIndex.equals("")) && (!reason.isEmpty()) &&
                            (!startDateString.equals("null")) && (!endDateString.equals("null")) &&
                            !startDateString.isEmpty() && !endDateString.isEmpty()) {

                        // A second progress dialog is created for the submit; sendLeaveRequest's
                        // callbacks dismiss it.
                        pDialog2 = new ProgressDialog(TeacherApplyLeave.this);
                        pDialog2.setMessage("Submit leave please wait....");
                        pDialog2.show();
                        pDialog2.setCancelable(false);
                        sendLeaveRequest(reason);

                    } else {
                        Toast.makeText(getApplicationContext(), R.string.all_fields_mandatory, Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Toast.makeText(getApplicationContext(),R.string.internet_error,Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(TeacherApplyLeave.this,DashboardActivityStudent.class);
                    startActivity(intent);
                }
            }
        });

    }


    //    To get leaveType
    private RequestQueue getLeaveTypeData() {
        // The response is read as a JSON array of leave types.
        String apiUrl = partUrl + "LeaveType";

        // All requests share one queue built on the application context.
        RequestQueue queue = getRequestQueue();

        StringRequest myReq = new StringRequest(Request.Method.GET,
                apiUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // receiveLeaveTypeData refills the adapter's own lists, so
                            // notifyDataSetChanged below is what makes the spinner show them.
                            receiveLeaveTypeData(response);

                            // Size 1 means only the placeholder is left, because the server sent
                            // an empty array, so the spinner is disabled.
                            if(leaveTypeDataArray.size() == 1){
                                leaveTypeSpinner.setEnabled(false);
                            }
                            else {
                                leaveTypeSpinner.setEnabled(true);
                            }

                            leaveTypeSpinnerAdapter.notifyDataSetChanged();
                            pDialog.dismiss();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d("response", response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the dashboard is started and the spinner keeps its
                        // placeholder.
                        Log.e("error",error.toString());

                        Toast.makeText(TeacherApplyLeave.this.getApplicationContext(), "Unable to connect to internet. Please try again later",
                                Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent(getApplicationContext(),DashboardActivityStudent.class);
                        startActivity(intent);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-contextID", contextId);
                headers.put("X-UserId", userIdString);
                headers.put("X-RX", roleId);
                return headers;
            }
        };

        myReq.setRetryPolicy(new DefaultRetryPolicy(VOLLEY_TIMEOUT,
                VOLLEY_MAX_RETRIES,
                VOLLEY_BACKUP_MULTI));
        queue.add(myReq);

        return queue;
    }

    //    To receive leaveType Data
    private void receiveLeaveTypeData(String response) throws JSONException {

        // Both lists are cleared and the placeholder is added back first, so repeated calls do not
        // duplicate entries and index 0 stays the "0" placeholder.
        leaveTypeDataId.clear();
        leaveTypeDataArray.clear();

        leaveTypeDataId.add("0");
        leaveTypeDataArray.add("Select Leave Type");

        JSONArray jsonResponse = new JSONArray(response);
        if (jsonResponse.length() != 0) {
            for (int i = 0; i < jsonResponse.length(); i++) {
                // Each element needs name and leaveId; a missing key throws JSONException and
                // stops the loop, keeping the entries read so far. Example:
                // [{"name":"Sick","leaveId":"4"}] gives ids ["0","4"] and names ["Select Leave
                // Type","Sick"].
                JSONObject json = jsonResponse.getJSONObject(i);
                String name = json.getString("name");
                String typeId = json.getString("leaveId");
                leaveTypeDataId.add(typeId);
                leaveTypeDataArray.add(name);
            }
        }
    }

    // To send leave data to server
    private RequestQueue sendLeaveRequest(String reason) {
        String apiUrl = partUrl + "StudentLeave";
        RequestQueue queue = getRequestQueue();

        JSONObject body = new JSONObject();
        try {
            // The key leavetType is sent exactly as spelled here; the dates are the yyyy-MM-dd
            // strings set by the listeners.
            body.put("leavetType", leaveTypeIdIndex);
            body.put("reason",reason);
            body.put("startDate",newFormattedStartDate);
            body.put("endDate",newFormattedEndDate);

        } catch (JSONException e) {
            // If a put fails, the exception is only printed and the body is sent with whatever
            // keys were already added.
            e.printStackTrace();
        }
        // The POST is not retried, so a timed-out attempt is not sent again with the same body.
        // The server answers 403 "already applied" if the leave was stored before.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST,
                apiUrl,
                body,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // On success the progress dialog closes and the dashboard starts.
                        pDialog2.dismiss();
                        Toast.makeText(TeacherApplyLeave.this,R.string.leave_applied_successfully,Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(TeacherApplyLeave.this,DashboardActivityStudent.class);
                        startActivity(intent);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("error",error.toString());
                        pDialog2.dismiss();

                        // A 403 shows the cannot-apply toast and the already-applied alert, whose
                        // Close button leads to the dashboard. Any other status shows the
                        // connection toast and goes to the dashboard at once. With no network
                        // response, such as after a connection failure, only the toast is shown
                        // and the user stays on the form.
                        if (error.networkResponse != null) {
                            if(error.networkResponse.statusCode == 403){
                                pDialog2.dismiss();
                                Toast.makeText(TeacherApplyLeave.this, R.string.can_not_teacher_apply_leave, Toast.LENGTH_LONG).show();
                                showAlertDialog("Leave already applied","Alert");
                            }else {
                                Toast.makeText(TeacherApplyLeave.this,R.string.internet_error,Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(TeacherApplyLeave.this,DashboardActivityStudent.class);
                                startActivity(intent);
                            }
                        } else {
                            Toast.makeText(TeacherApplyLeave.this,R.string.internet_error,Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        )
        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-contextID", contextId);
                headers.put("X-UserId", userIdString);
                // Unlike the other requests, X-RX is sent here as the fixed "2" rather than
                // roleId.
                headers.put("X-RX","2");
                return headers;
            }
        };

        // The 120000 ms timeout covers the single attempt; the multiplier 2 has no effect with
        // zero retries.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                0,
                2));
        queue.add(jsObjRequest);
        return queue;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem changePasswordItem = menu.findItem(R.id.action_change_password);
        // The ImageSpan over index 0 to 1 replaces the leading asterisk with the icon on screen,
        // and the spaces keep the text clear of it.
        SpannableStringBuilder changePasswordText = new SpannableStringBuilder("*     Change Password");
        changePasswordText.setSpan(new ImageSpan(this, R.drawable.change_password), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        changePasswordItem.setTitle(changePasswordText);

        MenuItem logoutItem = menu.findItem(R.id.action_logout);
        SpannableStringBuilder logoutText = new SpannableStringBuilder("*     Logout");
        logoutText.setSpan(new ImageSpan(this, R.drawable.logout_icon), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        logoutItem.setTitle(logoutText);
        return true;

    }
}
