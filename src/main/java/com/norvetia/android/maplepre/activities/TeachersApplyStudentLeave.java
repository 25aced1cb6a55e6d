/*
 * Lets a teacher file a leave request for one student. It first asks the server whether the
 * feature is switched off for the organisation, then fills a batch spinner with the batches mapped
 * to the teacher, fills a student spinner for the chosen batch, and posts the student, reason and
 * date range. Requests chain through Volley callbacks: checkSetting leads to getAllotedBatch,
 * whose result feeds getBatchDetails, and picking a batch triggers getStudentName. Spinner labels
 * and ids live in parallel lists shared with the adapters, and the start and end dates come from
 * Caldroid dialogs with Sundays greyed out and disabled.
 */
package com.norvetia.android.maplepre.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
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
import com.norvetia.android.maplepre.adapter.LeaveBatchSpinnerAdapter;
import com.norvetia.android.maplepre.adapter.LeaveStudentNameSpinnerAdapter;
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
 * Screen state lives in fields shared by the view listeners and the Volley callbacks. Every
 * request reads accessToken, contextId, userIdString and roleId from these fields when its headers
 * are built, so getAppPreferences must have run before any request is queued.
 */
public class TeachersApplyStudentLeave extends BaseClassActivity {
    LinearLayout start_date, end_date;
    TextView startDate, endDate, toolbar_Name;
    /**
     * userId and StudentName hold the student whose leave is submitted. startDateString and
     * endDateString are the dd-MM-yyyy display values, while newFormatedStartDate and
     * newFormattedEndDate are the yyyy-MM-dd values sent to the server.
     * moduleValueTeacherApplySLeave stays null until receiveSetting assigns it.
     */
    String accessToken, userIdString, contextId, roleId, StudentName, reason, startDateString, endDateString, schoolName, userId,
            newFormatedStartDate, newFormattedEndDate, partUrl, moduleValueTeacherApplySLeave;
    ImageView startDateImage, endDateImage;
    /**
     * One Calendar instance is reused by every calendar loop below. Those loops call set on it, so
     * it keeps whatever year, month and day was set last, and the next dialog opened reads its
     * starting month from that state.
     */
    Calendar calendar;
    /**
     * Holds the Caldroid dialog opened most recently. Both date listeners dismiss through this
     * field, so the dialog created by the last click is the one that gets closed.
     */
    private CaldroidFragment dialogCaldroidFragment;
    EditText reasonText;
    /**
     * Parallel lists: stBatch with stBatchId, and stName with studentId, pair a label with an id
     * at the same index. Index 0 is always a placeholder whose id is "0". The lists handed to the
     * adapters are the same objects the adapters display, so they are changed in place and
     * followed by notifyDataSetChanged rather than replaced.
     */
    ArrayList<String> studentId, stName, allotedBatchId, stBatch, stBatchId, studentIdUpdated, updatedList;
    Button submit;
    Spinner batch, studentNameList;
    /**
     * batchIdIndex is the id of the chosen batch and becomes part of the student lookup URL. It is
     * reset to "" whenever the placeholder is selected.
     */
    String batchIdIndex = "", studentNameIdIndex = "";
    Date minDate;
    Url apiUrl;
    InternetDetector cd;
    Boolean isInternetPresent = false;
    /**
     * pDialog covers start-up loading until the batches arrive, pDialog2 covers the student
     * lookup, and pDialog3 covers the leave submission. Each one is dismissed only by the
     * callbacks of its own request.
     */
    ProgressDialog pDialog, pDialog2, pDialog3;
    Integer logoId;
    private Bundle saveInstanceState;
    /**
     * Shared Volley retry settings: a 30000 ms initial timeout, up to 3 retries, and a backoff
     * multiplier of 2 that lengthens the timeout on each retry. The setting check and the
     * submission pass 120000 ms in place of VOLLEY_TIMEOUT.
     */
    public static final int VOLLEY_TIMEOUT = 30000;
    public static final int VOLLEY_MAX_RETRIES = 3;
    public static final float VOLLEY_BACKUP_MULTI = 2f;
    int height;

    LeaveBatchSpinnerAdapter spinnerViewAdapter;
    LeaveStudentNameSpinnerAdapter studentNameAdapter;
    private RequestQueue screenQueue;

    /**
     * Sunday dates collected by the calendar code and passed to Caldroid both as disabled dates
     * and as dates painted in the holiday colour. Nothing in this class clears the list, so it
     * grows with every dialog opened and every month shown, and it can hold the same date more
     * than once.
     */
    ArrayList<Date> dateList = new ArrayList<Date>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teachers_apply_leave);
        // The order of these calls matters. Preferences come first because the headers and the
        // URLs built later read them. initializationUi must run before the selectors, since it
        // creates the views and the lists they fill. partUrl has to be set before checkSetting
        // builds its URL.
        getAppPreferences();
        initializationUi();
        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();
        // This blocking dialog stays up until the checkSetting callback or getBatchDetails
        // dismisses it. Making it non-cancelable stops the user from working with a batch spinner
        // that holds only its placeholder.
        pDialog = new ProgressDialog(TeachersApplyStudentLeave.this);
        pDialog.setMessage("Loading Batch...");
        pDialog.show();
        pDialog.setCancelable(false);
        //----------Internet connection
        cd = new InternetDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        // Without a connection the user is sent to the dashboard, but the activity is not finished
        // here. The spinner, calendar and submit setup below therefore still runs.
        if (isInternetPresent) {
            checkSetting();
        } else {
            pDialog.dismiss();
            Toast.makeText(TeachersApplyStudentLeave.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(TeachersApplyStudentLeave.this, DashboardActivityStudent.class);
            startActivity(intent);
        }

        // These calls only attach adapters and listeners. The batch listener uses
        // studentNameAdapter, which selectStudentName creates. That only happens for a real
        // batch, and a real batch can exist only after the batch request has returned, by which
        // time both calls have run.
        selectBatch();
        selectStudentName();
        selectCalendar(saveInstanceState);
        submitLeave();
    }
    //----------Service status
    private RequestQueue checkSetting() {
        // Asks the server for the organisation's module setting. A moduleValue of "1" shows a
        // blocking alert whose Close button opens the dashboard. Any other value starts the batch
        // chain through getAllotedBatch. A failed request goes straight to the dashboard. onCreate
        // ignores the returned queue.
        String checkSettingsApi = partUrl + "OrganizationModuleSetting?organizationId=" + contextId + "&moduleValue=disableTAStdLeaveModuleSetting";
        Log.d("checkSettingApiUrl", checkSettingsApi);

        final RequestQueue queue = sharedQueue();
        JsonObjectRequest jsonStateObjectRequest = new JsonObjectRequest(Request.Method.GET, checkSettingsApi,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!response.equals("null")) {
                            try {
                                receiveSetting(response);
                                // receiveSetting must run before this comparison, because it is
                                // the only place that assigns the value compared here.
                                if ("1".equals(moduleValueTeacherApplySLeave)) {
                                    Log.d("response", String.valueOf(response));
                                    showAlertDialog("Seems service is deactivated", "Alert");
                                    Toast.makeText(getApplicationContext(), "Seems service is deactivated", Toast.LENGTH_SHORT).show();
                                    pDialog.dismiss();
                                } else {
                                    getAllotedBatch();
                                    pDialog.dismiss();
                                }
                                pDialog.dismiss();
                                Log.d("response", String.valueOf(response));
                            } catch (JSONException | ParseException e) {
                                pDialog.dismiss();
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                pDialog.dismiss();
                Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                startActivity(intent);
            }
        }) {
            // The same four identity headers are sent with every request in this class, taken from
            // the values loaded by getAppPreferences.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-contextID", contextId);
                headers.put("X-UserId", userIdString);
                headers.put("X-RX",roleId);
                return headers;
            }
        };
        // This request uses a 120000 ms initial timeout rather than VOLLEY_TIMEOUT, with the same
        // retry count and backoff.
        jsonStateObjectRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                VOLLEY_MAX_RETRIES, VOLLEY_BACKUP_MULTI));
        queue.add(jsonStateObjectRequest);
        return queue;
    }

    /**
     * Re-parses the response into a new JSONObject and reads moduleValue only when the object has
     * at least one key. An empty object leaves the field unchanged. getString throws JSONException
     * when the key is absent, and checkSetting catches it.
     */
    private void receiveSetting(JSONObject response) throws JSONException, ParseException {
        JSONObject jsonObj = new JSONObject(String.valueOf(response));
        if (jsonObj.length() != 0) {
            moduleValueTeacherApplySLeave = jsonObj.getString("moduleValue");
            Log.d("moduleValueTASLeave", moduleValueTeacherApplySLeave);
        }

    }

    //----------Alert dialog
    private void showAlertDialog(String message,String title) {
        // Builds a non-cancelable alert with a single Close button. Close dismisses the alert and
        // opens the dashboard, so both the disabled-service path and the already-applied path end
        // on that screen.
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(TeachersApplyStudentLeave.this);
        alt_bld.setMessage(message).setCancelable(
                false).setPositiveButton("Close",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                        startActivity(intent);
                    }
                });
        AlertDialog alert = alt_bld.create();
        alert.setTitle(title);
        alert.show();
    }
    /**
     * Seeds the batch lists with the "Select Batch" / "0" placeholder and binds them to the
     * spinner; getBatchDetails later appends the real batches to these same lists. Picking a real
     * batch resets the student lists to their placeholder, empties the filtered lists, and fetches
     * that batch's students behind pDialog2.
     */
    private void selectBatch() {

        stBatch.add("Select Batch");
        stBatchId.add("0");

        spinnerViewAdapter = new LeaveBatchSpinnerAdapter(getApplicationContext(), stBatch, stBatchId);
        batch.setAdapter(spinnerViewAdapter);
        batch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Id "0" marks the placeholder. Android also reports it as the first selection
                // once the adapter is set. For that position the listener only empties the
                // filtered lists and batchIdIndex, and no request is made.
                if (!stBatchId.get(i).equals("0")) {
                    // Clearing and then re-adding the placeholder keeps index 0 as "Select Name".
                    // It also stops students from a previously chosen batch from staying listed
                    // while the new ones load.
                    stName.clear();
                    studentId.clear();
                    stName.add("Select Name");
                    studentId.add("0");
                    studentNameAdapter.notifyDataSetChanged();
                    batchIdIndex = stBatchId.get(i);
                    userId = null;
                    studentIdUpdated.clear();
                    updatedList.clear();
                    pDialog2 = new ProgressDialog(TeachersApplyStudentLeave.this);
                    pDialog2.setMessage("Loading Student Names...");
                    pDialog2.show();
                    pDialog2.setCancelable(false);
                    getStudentName();
                } else {
                    studentIdUpdated.clear();
                    updatedList.clear();
                    batchIdIndex = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Seeds the student lists with the "Select Name" / "0" placeholder and binds them, along with
     * updatedList and studentIdUpdated, to the second spinner. Picking a real entry copies its id
     * and label into userId and StudentName, which sendLeaveRequest sends.
     */
    private void selectStudentName() {

        stName.add("Select Name");
        studentId.add("0");

        studentNameAdapter = new LeaveStudentNameSpinnerAdapter(getApplicationContext(), stName, studentId, updatedList, studentIdUpdated);
        studentNameList.setAdapter(studentNameAdapter);
        studentNameList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Choosing the placeholder clears userId, so no student is sent until a name is
                // picked.
                if (!studentId.get(i).equals("0")) {
                    userId = studentId.get(i);
                    StudentName = stName.get(i);
                    Log.d("UserId", userId);
                    Log.d("Name", StudentName);
                } else {
                    studentNameIdIndex = "";
                    userId = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Builds two Caldroid listeners, one writing the start-date fields and one writing the
     * end-date fields. It also attaches click handlers that create a new dialog on each click.
     * Before showing the dialog, each handler walks two months of the shared calendar, adds every
     * Sunday to dateList, paints those dates and passes the list to Caldroid as disabled dates.
     */
    private void selectCalendar(final Bundle saveInstanceState) {
        final CaldroidListener listener = new CaldroidListener() {
            @Override
            public void onSelectDate(Date date, View view) {
                // The picked date is kept in two forms. The dd-MM-yyyy label is what submitLeave
                // checks, and the yyyy-MM-dd field is what sendLeaveRequest sends. Both are set in
                // this single call, so a filled label always comes with its field.
                SimpleDateFormat oldFormat = new SimpleDateFormat("dd-MM-yyyy");
                startDateString = oldFormat.format(date);
                startDate.setText(startDateString);
                SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd");
                newFormatedStartDate = newFormat.format(date);
                dialogCaldroidFragment.dismiss();
            }

            @Override
            public void onChangeMonth(int month, int year) {
                // month - 1 is used as a zero-based Calendar month, so a month value of 3 gives 2,
                // Calendar's third month, which is the month being shown.
                int previousMonth = month - 1;
                GregorianCalendar gcal = new GregorianCalendar(year, previousMonth, 1);
                // getActualMaximum gives the real length of that month, for example 28 or 29 for
                // month index 1 depending on whether the year is a leap year.
                int totalDaysOfMonth = gcal.getActualMaximum(gcal.DAY_OF_MONTH);

                for (int i = 1; i <= totalDaysOfMonth; i++) {
                    calendar.set(year, previousMonth, i);
                    int daysType = calendar.get(Calendar.DAY_OF_WEEK);
                    // A DAY_OF_WEEK of 1 is Calendar.SUNDAY, so only Sundays are collected.
                    if (daysType == Calendar.SUNDAY) {
                        // Since daysType is 1 here, this moves the shared calendar back to day 1.
                        // The next pass of the loop sets its own day again, so every day of the
                        // month is still visited.
                        calendar.set(year, previousMonth, daysType);
                        Date date = new GregorianCalendar(year, previousMonth, i).getTime();
                        dateList.add(date);
                        // Each time a Sunday is found, every date collected so far is repainted,
                        // not just the new one, and the full disabled set is sent to Caldroid
                        // again.
                        for (int i2 = 0; i2 < dateList.size(); i2++) {
                            ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.calendar_holiday_color));
                            dialogCaldroidFragment.setBackgroundDrawableForDate(cd, dateList.get(i2));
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
        // Mirrors the start listener but writes the end-date label and the end-date field. Its
        // month handling is identical, and it shares dateList and the calendar with the start
        // listener.
        final CaldroidListener listenerEndDate = new CaldroidListener() {
            @Override
            public void onSelectDate(Date date, View view) {
                SimpleDateFormat oldFormat = new SimpleDateFormat("dd-MM-yyyy");
                endDateString = oldFormat.format(date);
                endDate.setText(endDateString);
                SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd");
                newFormattedEndDate = newFormat.format(date);
                dialogCaldroidFragment.dismiss();
            }

            @Override
            public void onChangeMonth(int month, int year) {
                // This uses the same month calculation as the start listener: a month
                // value of 3 maps to Calendar index 2.
                int previousMonth = month - 1;
                GregorianCalendar gcal = new GregorianCalendar(year, previousMonth, 1);
                int totalDaysOfMonth = gcal.getActualMaximum(gcal.DAY_OF_MONTH);

                for (int i = 1; i <= totalDaysOfMonth; i++) {
                    calendar.set(year, previousMonth, i);
                    int daysType = calendar.get(Calendar.DAY_OF_WEEK);
                    if (daysType == Calendar.SUNDAY) {
                        calendar.set(year, previousMonth, daysType);
                        Date date = new GregorianCalendar(year, previousMonth, i).getTime();
                        dateList.add(date);
                        for (int i2 = 0; i2 < dateList.size(); i2++) {
                            ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.calendar_holiday_color));
                            dialogCaldroidFragment.setBackgroundDrawableForDate(cd, dateList.get(i2));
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
        // A new fragment is built on each click, so the listener and the arguments are applied to
        // a fresh dialog every time it opens.
        start_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Initialize Caldroid
                dialogCaldroidFragment = new CaldroidSampleCustomFragment();
                // Get current month
                calendar.setTime(new Date());
                int month = calendar.get(Calendar.MONTH);
                int year = calendar.get(Calendar.YEAR);
                // Get max number of day in the months
                int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                // Walks every day of the shared calendar's current month and collects its Sundays.
                // calendar.set keeps the same month throughout, so calendar.get(MONTH) below still
                // returns that month.
                for (int i = 1; i <= maxDays; i++) {
                    calendar.set(year, month, i);
                    int daysType = calendar.get(Calendar.DAY_OF_WEEK);
                    if (daysType == Calendar.SUNDAY) {
                        calendar.set(year, month, daysType);
                        Date date = new GregorianCalendar(year, month, i).getTime();
                        dateList.add(date);
                        for (int i2 = 0; i2 < dateList.size(); i2++) {
                            ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.calendar_holiday_color));
                            dialogCaldroidFragment.setBackgroundDrawableForDate(cd, dateList.get(i2));
                        }
                    }
                }
                // previousMonth is one less than the current month. In January that gives -1, and
                // GregorianCalendar rolls it back to December of year - 1.
                int previousMonth = calendar.get(Calendar.MONTH);
                previousMonth = previousMonth - 1;
                int totalDaysOfMonth = new GregorianCalendar(year, previousMonth, 1).getActualMaximum(Calendar.DAY_OF_MONTH);

                for (int i = 1; i <= totalDaysOfMonth; i++) {
                    calendar.set(year, previousMonth, i);
                    int daysType = calendar.get(Calendar.DAY_OF_WEEK);
                    if (daysType == Calendar.SUNDAY) {
                        calendar.set(year, previousMonth, daysType);
                        Date date = new GregorianCalendar(year, previousMonth, i).getTime();
                        dateList.add(date);
                        for (int i2 = 0; i2 < dateList.size(); i2++) {
                            ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.calendar_holiday_color));
                            dialogCaldroidFragment.setBackgroundDrawableForDate(cd, dateList.get(i2));
                        }

                    }
                }
                // The full list is applied before the listener is set and the dialog is shown, so
                // Sundays are already unselectable when the dialog opens.
                dialogCaldroidFragment.setDisableDates(dateList);
                for (int i = 0; i < dateList.size(); i++) {
                    ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.calendar_holiday_color));
                    dialogCaldroidFragment.setBackgroundDrawableForDate(cd, dateList.get(i));
                }
                dialogCaldroidFragment.setCaldroidListener(listener);

                // With a saved-state bundle, Caldroid restores the dialog from the
                // "DIALOG_CALDROID_SAVED_STATE" key, and an empty arguments bundle is supplied if
                // none exists. Without one, a fresh bundle selects the dark Caldroid theme.
                if (saveInstanceState != null) {
                    dialogCaldroidFragment.restoreDialogStatesFromKey(getSupportFragmentManager(), saveInstanceState, "DIALOG_CALDROID_SAVED_STATE", "CALDROID_DIALOG_FRAGMENT");
                    Bundle bundle = dialogCaldroidFragment.getArguments();
                    if (bundle == null) {
                        bundle = new Bundle();
                        dialogCaldroidFragment.setArguments(bundle);
                    }
                } else {
                    // Setup arguments
                    Bundle bundle = new Bundle();
                    bundle.putInt(CaldroidFragment.THEME_RESOURCE, R.style.CaldroidDefaultDark);
                    dialogCaldroidFragment.setArguments(bundle);
                }
                // Both dialogs use the tag "CALDROID_DIALOG_FRAGMENT", which matches the tag the
                // restore call looks up.
                dialogCaldroidFragment.show(getSupportFragmentManager(), "CALDROID_DIALOG_FRAGMENT");
            }
        });
        // Works the same way as the start handler, except that it wires listenerEndDate, so a pick
        // changes only the end-date fields.
        end_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Initialize Caldroid
                dialogCaldroidFragment = new CaldroidSampleCustomFragment();
                // Get current month
                calendar.setTime(new Date());
                int month = calendar.get(Calendar.MONTH);
                int year = calendar.get(Calendar.YEAR);
                // Get max number of day in the months
                int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                for (int i = 1; i <= maxDays; i++) {
                    calendar.set(year, month, i);
                    int daysType = calendar.get(Calendar.DAY_OF_WEEK);
                    if (daysType == Calendar.SUNDAY) {
                        calendar.set(year, month, daysType);
                        Date date = new GregorianCalendar(year, month, i).getTime();
                        dateList.add(date);
                        for (int i2 = 0; i2 < dateList.size(); i2++) {
                            ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.calendar_holiday_color));
                            dialogCaldroidFragment.setBackgroundDrawableForDate(cd, dateList.get(i2));
                        }
                    }
                }
                int previousMonth = calendar.get(Calendar.MONTH);
                previousMonth = previousMonth - 1;
                int totalDaysOfMonth = new GregorianCalendar(year, previousMonth, 1).getActualMaximum(Calendar.DAY_OF_MONTH);

                for (int i = 1; i <= totalDaysOfMonth; i++) {
                    calendar.set(year, previousMonth, i);
                    int daysType = calendar.get(Calendar.DAY_OF_WEEK);
                    if (daysType == Calendar.SUNDAY) {
                        calendar.set(year, previousMonth, daysType);
                        Date date = new GregorianCalendar(year, previousMonth, i).getTime();
                        dateList.add(date);
                        for (int i2 = 0; i2 < dateList.size(); i2++) {
                            ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.calendar_holiday_color));
                            dialogCaldroidFragment.setBackgroundDrawableForDate(cd, dateList.get(i2));
                        }

                    }
                }
                dialogCaldroidFragment.setDisableDates(dateList);
                for (int i = 0; i < dateList.size(); i++) {
                    ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.calendar_holiday_color));
                    dialogCaldroidFragment.setBackgroundDrawableForDate(cd, dateList.get(i));
                }
                dialogCaldroidFragment.setCaldroidListener(listenerEndDate);

                if (saveInstanceState != null) {
                    dialogCaldroidFragment.restoreDialogStatesFromKey(getSupportFragmentManager(), saveInstanceState, "DIALOG_CALDROID_SAVED_STATE", "CALDROID_DIALOG_FRAGMENT");
                    Bundle bundle = dialogCaldroidFragment.getArguments();
                    if (bundle == null) {
                        bundle = new Bundle();
                        dialogCaldroidFragment.setArguments(bundle);
                    }
                } else {
                    // Setup arguments
                    Bundle bundle = new Bundle();
                    bundle.putInt(CaldroidFragment.THEME_RESOURCE, R.style.CaldroidDefaultDark);
                    dialogCaldroidFragment.setArguments(bundle);
                }
                dialogCaldroidFragment.show(getSupportFragmentManager(), "CALDROID_DIALOG_FRAGMENT");
            }
        });
    }

    /**
     * Checks connectivity again at click time. It then requires a non-empty reason and both date
     * labels to be non-empty and not the text "null". Only after that does it show pDialog3 and
     * post. A student must also have been picked, so the request carries the userId the spinner
     * set.
     */
    private void submitLeave() {
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String startDateData = startDate.getText().toString();
                String endDateData = endDate.getText().toString();
                reason = reasonText.getText().toString();
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    // Dates are checked only through their labels. That is enough for the fields
                    // sent, because each label and its yyyy-MM-dd field are set in the same
                    // listener call.
                    if (reason.isEmpty() || startDateData.equals("null") || endDateData.equals("null") ||
                            startDateData.isEmpty() || endDateData.isEmpty() || userId == null) {
                        Toast.makeText(getApplicationContext(), R.string.all_fields_mandatory, Toast.LENGTH_SHORT).show();
                    } else {
                        pDialog3 = new ProgressDialog(TeachersApplyStudentLeave.this);
                        pDialog3.setMessage("Sending please wait....");
                        pDialog3.show();
                        pDialog3.setCancelable(false);
                        sendLeaveRequest(reason);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(TeachersApplyStudentLeave.this, DashboardActivityStudent.class));
                }
            }
        });
    }

    /**
     * Binds the views and creates every list the spinners and requests use. It must run before
     * selectBatch and selectStudentName, which add their placeholders to these lists. calendar
     * starts at the current date.
     */
    private void initializationUi() {
        toolbar_Name = (TextView) findViewById(R.id.toolbar_name);
        toolbar_Name.setText("Apply Student Leave");
        toolbar_Name.setTextSize(20f);
        startDateImage = (ImageView) findViewById(R.id.start_date_calendar);
        endDateImage = (ImageView) findViewById(R.id.end_date_calendar);
        startDate = (TextView) findViewById(R.id.leave_start_date);
        endDate = (TextView) findViewById(R.id.leave_end_date);
        start_date = (LinearLayout) findViewById(R.id.start_date_linear);
        end_date = (LinearLayout) findViewById(R.id.end_date_linear);
        reasonText = (EditText) findViewById(R.id.teacher_leave_reason);
        submit = (Button) findViewById(R.id.teacher_submit_leave);
        batch = (Spinner) findViewById(R.id.batch_spinner);
        studentNameList = (Spinner) findViewById(R.id.student_name_spinner);
        // submitLeave later sets its own listener on the same button. A View keeps only one click
        // listener, so that one replaces this one.
        submit.setOnClickListener(this);
        allotedBatchId = new ArrayList<>();
        stBatch = new ArrayList<>();
        stBatchId = new ArrayList<>();
        studentIdUpdated = new ArrayList<>();
        updatedList = new ArrayList<>();
        studentId = new ArrayList<>();
        stName = new ArrayList<>();
        minDate = new Date();
        calendar = Calendar.getInstance();

    }

    // show App Preference
    private void getAppPreferences() {
        // Copies the stored identity values into fields once. Requests read these fields, not the
        // preferences, so a stored value that changes after creation is not seen by this screen.
        userIdString = AppPreferenceHandler.getUserId(TeachersApplyStudentLeave.this);
        accessToken = AppPreferenceHandler.getAccessToken(TeachersApplyStudentLeave.this);
        contextId = AppPreferenceHandler.getContextId(TeachersApplyStudentLeave.this);
        roleId = AppPreferenceHandler.getRoleId(TeachersApplyStudentLeave.this);
        schoolName = AppPreferenceHandler.getSchoolName(TeachersApplyStudentLeave.this);
        logoId = AppPreferenceHandler.getLogoId(TeachersApplyStudentLeave.this);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Restores the toolbar title and size each time the screen returns to the foreground.
        toolbar_Name.setText("Apply Student Leave");
        toolbar_Name.setTextSize(20f);
    }

    @Override
    public void onDestroy() {
        if (screenQueue != null) {
            screenQueue.stop();
            screenQueue = null;
        }
        super.onDestroy();
    }

    private RequestQueue sharedQueue() {
        if (screenQueue == null) {
            screenQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return screenQueue;
    }

    //-----------get Alloted Batch
    private RequestQueue getAllotedBatch() {
        // Fetches the teacher's batch mappings, keeps only their batchId values, and passes them
        // to getBatchDetails. A request failure shows a toast, dismisses pDialog and opens the
        // dashboard. A parse failure is only logged.
        String getBatchListApi = partUrl + "EmployeeBatchMapping?userId=" + userIdString;
        final RequestQueue queue = sharedQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, getBatchListApi,
                new Response.Listener<String>() {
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
                pDialog.dismiss();
                Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                startActivity(intent);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-UserId", userIdString);
                headers.put("X-RX",roleId);
                headers.put("X-ContextID", contextId);
                return headers;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(VOLLEY_TIMEOUT,
                VOLLEY_MAX_RETRIES, VOLLEY_BACKUP_MULTI));
        queue.add(stringRequest);
        return queue;
    }

    /**
     * Replaces allotedBatchId with a new list rather than clearing the old one, and
     * getBatchDetails receives this new list as its argument. A missing batchId key in any element
     * throws and stops the loop.
     */
    private void receiveAllotedBatchData(String response) throws JSONException, ParseException {
        allotedBatchId = new ArrayList<String>();
        String batchId;
        JSONArray jsonArray = new JSONArray(response);
        if (jsonArray.length() != 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                batchId = jsonObject.getString("batchId");
                allotedBatchId.add(batchId);
            }
        }
    }

    //-----------get Batch
    private RequestQueue getBatchDetails(final ArrayList<String> allotedBatchId) {
        // Loads the organisation's courses with their nested batches and keeps only the batches
        // whose ids are in allotedBatchId. The parameter shadows the field, so the filter uses
        // exactly the list passed in.
        String getBatchListApi = partUrl + "Batch/" + contextId + "?y=0";

        final RequestQueue queue = sharedQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, getBatchListApi,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            receiveBatchData(response, allotedBatchId);
                            // A size of 1 means only the placeholder is left, so no batch matched
                            // and a toast says so. The student spinner is disabled in both
                            // branches and stays disabled until getStudentName enables it.
                            if (stBatch.size() == 1) {
                                studentNameList.setEnabled(false);
                                Toast.makeText(TeachersApplyStudentLeave.this, R.string.no_batch_in_spinner, Toast.LENGTH_LONG).show();
                            } else {
                                studentNameList.setEnabled(false);
                            }
                            spinnerViewAdapter.notifyDataSetChanged();
                            // A successful load dismisses the start-up pDialog from onCreate.
                            pDialog.dismiss();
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
                pDialog.dismiss();
                Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                startActivity(intent);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-UserId", userIdString);
                headers.put("X-RX",roleId);
                headers.put("X-ContextID", contextId);
                return headers;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(VOLLEY_TIMEOUT,
                VOLLEY_MAX_RETRIES, VOLLEY_BACKUP_MULTI));
        queue.add(stringRequest);
        return queue;
    }

    /**
     * The response is an array of courses, each with a "batchs" array. A batch is added only if
     * its id is in allotedBatchId, and it is labelled courseName(batchName), so course "Math" with
     * batch "A" gives "Math(A)". Entries are appended after the placeholder, so a second call
     * would add duplicates.
     */
    private void receiveBatchData(String response, ArrayList<String> allotedBatchId) throws JSONException, ParseException {
        String batchId, batchName, courseName;
        JSONArray jsonArray = new JSONArray(response);
        if (jsonArray.length() != 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                courseName = jsonObject.getString("courseName");
                JSONArray batchArray = jsonObject.getJSONArray("batchs");
                if (batchArray.length() != 0) {
                    for (int j = 0; j < batchArray.length(); j++) {
                        JSONObject batchObject = batchArray.getJSONObject(j);
                        batchId = batchObject.getString("id");
                        if (allotedBatchId.contains(batchId)) {
                            batchName = batchObject.getString("batchName");
                            String combineBatch = courseName.concat("(").concat(batchName).concat(")");
                            stBatch.add(combineBatch);
                            stBatchId.add(batchId);
                        }
                    }
                }
            }
        }
    }
    //------------Get Student Name

    private RequestQueue getStudentName() {
        // Fetches the students of the batch in batchIdIndex. The batch listener has already reset
        // stName and studentId to the placeholder, so receiveStudent appends after it.
        String getStudentNameApi = partUrl + "User/GetStudentByBatch/" + batchIdIndex + "?studentByBatch=0";

        final RequestQueue queue = sharedQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, getStudentNameApi,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            receiveStudent(response);
                            // A single item means no students came back. In that case the spinner
                            // stays disabled and a toast asks for another batch; otherwise the
                            // spinner is enabled.
                            if (stName.size() == 1) {
                                studentNameList.setEnabled(false);
                                Toast.makeText(TeachersApplyStudentLeave.this, "Sorry no student is alloted to you. Please select different batch", Toast.LENGTH_LONG).show();
                            } else {
                                studentNameList.setEnabled(true);
                            }
                            studentNameAdapter.notifyDataSetChanged();
                            pDialog2.dismiss();
                        } catch (JSONException | ParseException e) {
                            pDialog2.dismiss();
                            e.printStackTrace();
                        }
                        Log.d("response", response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                pDialog2.dismiss();
                Toast.makeText(getApplicationContext(), "Unable to connect to internet. Please try again later", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                startActivity(intent);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("Content-type", "application/json");
                headers.put("X-contextID", contextId);
                headers.put("X-UserId", userIdString);
                headers.put("X-RX",roleId);
                return headers;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(VOLLEY_TIMEOUT,
                VOLLEY_MAX_RETRIES, VOLLEY_BACKUP_MULTI));
        queue.add(stringRequest);
        return queue;
    }

    /**
     * Builds each label as first, middle and last name joined by single spaces. Parts that are
     * empty or "null" become "", so firstName "X", middleName "null" and lastName "Y" give "X  Y"
     * with two spaces. Whether each part's own key is present decides that part: an absent one is
     * "-". userId must be present, or getString throws.
     */
    private void receiveStudent(String response) throws JSONException, ParseException {
        String firstNameLocal, middleNameLocal, lastNameLocal;
        JSONArray jsonArray = new JSONArray(response);
        if (jsonArray.length() != 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.has("firstName")) {
                    firstNameLocal = jsonObject.getString("firstName");
                    if (firstNameLocal.equals("") || firstNameLocal.equals("null")) {
                        firstNameLocal = "";
                    }
                } else {
                    firstNameLocal = "-";
                }
                if (jsonObject.has("middleName")) {
                    middleNameLocal = jsonObject.getString("middleName");
                    if (middleNameLocal.equals("") || middleNameLocal.equals("null")) {
                        middleNameLocal = "";
                    }
                } else {
                    middleNameLocal = "-";
                }
                if (jsonObject.has("lastName")) {
                    lastNameLocal = jsonObject.getString("lastName");
                    if (lastNameLocal.equals("") || lastNameLocal.equals("null")) {
                        lastNameLocal = "";
                    }
                } else {
                    lastNameLocal = "-";
                }
                String studentUserId = jsonObject.getString("userId");
                String studentNameLocal = firstNameLocal + " " + middleNameLocal + " " + lastNameLocal;
                studentId.add(studentUserId);
                stName.add(studentNameLocal);
            }
        }
    }
    //-------------Request leave
    private RequestQueue sendLeaveRequest(String reason) {
        // Posts userId, the reason and the yyyy-MM-dd start and end dates as a JSON body to the
        // Leave endpoint. On success it shows a toast and opens the dashboard.
        String postLeaveRequestApi = partUrl + "Leave";
        final RequestQueue queue = sharedQueue();
        JSONObject postLeaveRequestJsonObject = new JSONObject();

        try {
            postLeaveRequestJsonObject.put("userId", userId);
            postLeaveRequestJsonObject.put("reason", reason);
            postLeaveRequestJsonObject.put("startDate", newFormatedStartDate);
            postLeaveRequestJsonObject.put("endDate", newFormattedEndDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonStateObjectRequest = new JsonObjectRequest(Request.Method.POST, postLeaveRequestApi, postLeaveRequestJsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pDialog3.dismiss();
                        Toast.makeText(TeachersApplyStudentLeave.this, R.string.leave_applied_successfully, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(TeachersApplyStudentLeave.this, DashboardActivityStudent.class);
                        startActivity(intent);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                pDialog3.dismiss();
                if (error.networkResponse != null) {
                    NetworkResponse networkResponse = error.networkResponse;
                    // 403 is the only status handled as an already-applied leave. pDialog3 is
                    // dismissed first, then the alert appears, and its Close button opens the
                    // dashboard. Any other status shows the connection-error toast and opens the
                    // dashboard.
                    if (networkResponse.statusCode == 403) {
                        pDialog3.dismiss();
                        Toast.makeText(TeachersApplyStudentLeave.this, R.string.can_not_apply_leave, Toast.LENGTH_LONG).show();
                        showAlertDialog("Leave already applied", "Alert");
                    } else {
                        Toast.makeText(TeachersApplyStudentLeave.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(TeachersApplyStudentLeave.this, DashboardActivityStudent.class);
                        startActivity(intent);
                    }
                }
            }
        }) {
            // Unlike the other requests, this one sends X-RX as the constant "2" rather than
            // roleId.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-contextID", contextId);
                headers.put("X-UserId", userIdString);
                headers.put("X-RX", "2");
                return headers;
            }
        };
        // Like checkSetting, this request uses a 120000 ms initial timeout with the shared retry
        // count and backoff.
        jsonStateObjectRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                VOLLEY_MAX_RETRIES, VOLLEY_BACKUP_MULTI));
        queue.add(jsonStateObjectRequest);
        return queue;

    }
    //add image menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each title starts with a one-character "*" that an ImageSpan covers over the range 0 to
        // 1, so the icon is drawn in its place, followed by five spaces and the label. Both items
        // must exist in menu_main, because findItem returns null for an id the menu lacks.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem item = menu.findItem(R.id.action_change_password);
        SpannableStringBuilder builder = new SpannableStringBuilder("*" + "     " + "Change Password");
        ImageSpan imageSpan = new ImageSpan(TeachersApplyStudentLeave.this, R.drawable.change_password);
        builder.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        item.setTitle(builder);
        MenuItem item1 = menu.findItem(R.id.action_logout);
        SpannableStringBuilder builder1 = new SpannableStringBuilder("*" + "     " + "Logout");
        ImageSpan imageSpan1 = new ImageSpan(TeachersApplyStudentLeave.this, R.drawable.logout_icon);
        builder1.setSpan(imageSpan1, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        item1.setTitle(builder1);
        return true;
    }

}
