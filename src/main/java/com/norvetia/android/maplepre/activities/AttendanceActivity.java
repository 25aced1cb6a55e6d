/*
 * Shows a student's attendance as a Caldroid month calendar with absence and leave totals, loaded
 * over HTTP with Volley. onCreate reads the stored credentials and requests the holiday list. When
 * a connection is present, checkSetting asks whether the attendance module is switched off; if it
 * is not, sendValues fetches the absences. receiveAbsentDetails fills the shared date lists and
 * row maps, then builds the calendar fragment and its listener, and sendValues' handler puts the
 * fragment on screen. The listener colours Sundays, holidays and absent dates on each month
 * change, and reports a tapped date's absences in a Snackbar.
 */
package com.norvetia.android.maplepre.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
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
import com.norvetia.android.maplepre.Util.Utils;
import com.norvetia.android.maplepre.fragments.CaldroidSampleCustomFragment;
import com.norvetia.android.maplepre.model.AbsentsModelClass;
import com.norvetia.android.maplepre.model.EventsModelClass;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SimpleDateFormat instances here are built without a Locale, which this suppression allows, so
 * parsing and the printed day and month names follow the device's default locale; only the parse
 * of Date.toString text, which is always English, is given Locale.US.
 */
@SuppressLint("SimpleDateFormat")
public class AttendanceActivity extends BaseClassActivity {
    /**
     * Keys shared by each eventList row map and by the from-array of the SimpleAdapter in
     * leaveApply; renaming one without the other leaves those list cells empty.
     */
    private static final String TAG_DATE = "date";
    private static final String TAG_MONTH = "month";
    private static final String TAG_REASON = "reason";
    /**
     * Read from AppPreferenceHandler in getAppPregerences and sent as the Authorization and X-
     * headers of every request in this class.
     */
    String userIdString, accessToken, contextId, roleId,schoolName;
    InternetDetector cd;
    Boolean isInternetPresent = false;
    /**
     * Rows for the absence list, one map per absent date holding day, month name and reason,
     * ordered newest first because they are built from the sorted dateListString.
     */
    ArrayList<HashMap<String, String>> eventList;
    ListView listView;
    Url apiUrl;
    RelativeLayout relativeLayout;
    String partUrl, moduleValueAttendance;
    TextView toolbarName, reason, reasonDate, tvTotalAbsent, tvTotalLeave;
    /**
     * Grows on every onChangeMonth call and is never cleared, so each Sunday found re-applies the
     * colour to every Sunday collected so far, across all month changes.
     */
    ArrayList<EventsModelClass> sundayList = new ArrayList<>();
    ArrayList<String> holidayDates = new ArrayList<>();
    ArrayList<String> allDates = new ArrayList<>();
    /**
     * Parsed absent dates, kept newest first; used both for the list rows and for painting absent
     * days in the leave colour.
     */
    ArrayList<Date> dateList = new ArrayList<>();
    /**
     * Date.toString text of each dateList entry, so entries can be matched against the keys of
     * event.
     */
    ArrayList<String> dateListString = new ArrayList<>();
    /**
     * Read only by onChangeMonth and filled asynchronously, so holidays that arrive after a month
     * change are painted on the next one.
     */
    ArrayList<Date> holidayDateList = new ArrayList<>();
    ArrayList<Date> startDateLeave = new ArrayList<>();
    ArrayList<Date> endDateLeave = new ArrayList<>();
    Date formattedDate, newDate;
    /**
     * Maps the Date.toString of an absent date to its reason; a date repeated in the response
     * keeps only the reason stored last.
     */
    HashMap<String, String> event = new HashMap<>();
    /**
     * Date and comment pairs searched by onSelectDate; unlike event it keeps every entry, so a
     * repeated date contributes all of its comments.
     */
    ArrayList<AbsentsModelClass> absentDate = new ArrayList<>();
    DialogsUtils dialogsUtils;
    Integer logoId;

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * Created in receiveAbsentDetails and null until then; onSaveInstanceState checks for that
     * before saving.
     */
    private CaldroidFragment caldroidFragment;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendance_activity);
        dialogsUtils=new DialogsUtils();
        apiUrl = new Url();
        partUrl=apiUrl.volleyApi();
        cd = new InternetDetector(getApplicationContext());
        // The dialog stays up across the asynchronous requests; the response and error handlers
        // dismiss it.
        dialogsUtils.showProgressDialogs(AttendanceActivity.this,"Loading Attendance....");

        // Must run before any request, because the getHeaders overrides read these fields when
        // Volley sends.
        getAppPregerences();
        // Binds the views before any response handler can write the totals or the toolbar title.
        initializationUi();
        // Runs whether or not a connection is present, in parallel with the setting check; its
        // result is only stored until the calendar's next onChangeMonth paints it.
        getHolidaysForCalendar();

        // Offline: a toast is shown, the dashboard is opened, and no attendance request is made.
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            checkSetting(savedInstanceState);
            // Volley delivers responses on the main thread after onCreate returns, so this new
            // list is in place before receiveAbsentDetails adds rows to it.
            eventList = new ArrayList<>();
        } else {
            Toast.makeText(this, R.string.internet_error, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(AttendanceActivity.this, DashboardActivityStudent.class);
            startActivity(intent);
        }

    }


    /**
     * Asks the server whether the attendance module is disabled for the organisation in contextId.
     * A moduleValue of "1" shows an alert that leads back to the dashboard; any other value, or
     * none, goes on to sendValues with the saved state so the calendar can be restored. A network
     * or HTTP error also opens the dashboard. A new queue is created for each call.
     */
    private RequestQueue checkSetting(final Bundle savedInstanceState) {

        String orgCheckUrl = partUrl + "OrganizationModuleSetting?organizationId=" + contextId + "&moduleValue=disableAttendanceModuleSetting";

        Log.d("checkSettingApiUrl", orgCheckUrl);
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, orgCheckUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!response.equals("null")) {
                            try {
                                receiveSetting(response);
                                // moduleValueAttendance stays null when the settings object is
                                // empty, and this null-safe comparison then falls through to
                                // sendValues.
                                if ("1".equals(moduleValueAttendance)) {
                                    Log.d("response", String.valueOf(response));
                                    // A screen the user has left has no window for the alert.
                                    if (!isFinishing()) {
                                        showAlertDialog("Seems service is deactivated");
                                    }
                                    Toast.makeText(getApplicationContext(), "Seems service is deactivated", Toast.LENGTH_SHORT).show();
                                    dialogsUtils.dismissProgressDialog();

                                } else {
                                    sendValues(userIdString, accessToken, savedInstanceState);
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
                Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                startActivity(intent);
            }
        }) {
            // Header values are read at send time, so they carry whatever getAppPregerences
            // stored.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("Authorization", "Bearer " + accessToken);
                map.put("X-contextID", contextId);
                map.put("X-UserId", userIdString);
                map.put("X-RX", roleId);
                return map;
            }

        };
        // DefaultRetryPolicy adds timeout times the multiplier on each retry. Attempts therefore
        // wait 120000, 360000, 1080000 and 3240000 ms, up to 80 minutes in total, before the error
        // handler runs. Every request in this class uses the same policy.
        request.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                3,
                2.0F));
        requestQueue.add(request);
        return requestQueue;
    }

    /**
     * Re-parses the response through its string form and copies moduleValue into
     * moduleValueAttendance. An empty object leaves the field as it was, and a missing key throws
     * JSONException to checkSetting's catch.
     */
    private void receiveSetting(JSONObject response) throws JSONException, ParseException {
        JSONObject jsonObject = new JSONObject(String.valueOf(response));
        if (jsonObject.length() != 0) {
            moduleValueAttendance = jsonObject.getString("moduleValue");
            Log.d("moduleValueAttendance", moduleValueAttendance);

        }
    }

    /**
     * Not cancelable, so back presses and outside taps do nothing; Close is the only way out, and
     * it opens the dashboard.
     */
    private void showAlertDialog(String alert) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(alert)
                .setCancelable(false)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                        Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                        startActivity(intent);
                    }
                });

        final AlertDialog dialog = builder.create();
        dialog.setTitle("Alert");
        dialog.show();
    }

    /**
     * Must run before onResume and before any response handler, since those write to toolbarName
     * and the total views.
     */
    private void initializationUi() {
        this.toolbarName = (TextView) findViewById(R.id.toolbar_name);

        this.toolbarName.setText("Attendance");
        reasonDate = (TextView) findViewById(R.id.attendance_date);
        reason = (TextView) findViewById(R.id.attendance_reason);
        listView = (ListView) findViewById(R.id.attendance_listview);
        relativeLayout = (RelativeLayout) findViewById(R.id.attendance_rt);
        tvTotalLeave = (TextView) findViewById(R.id.total_leave_tv);
        tvTotalAbsent = (TextView) findViewById(R.id.total_absent_tv);
        eventList = new ArrayList<>();

    }

    private void getAppPregerences() {
        userIdString = AppPreferenceHandler.getUserId(this);
        accessToken = AppPreferenceHandler.getAccessToken(this);
        contextId = AppPreferenceHandler.getContextId(this);
        roleId = AppPreferenceHandler.getRoleId(this);
        schoolName=AppPreferenceHandler.getSchoolName(this);
        logoId=AppPreferenceHandler.getLogoId(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the toolbar title each time the activity comes back to the front; relies on
        // initializationUi having bound toolbarName in onCreate.
        this.toolbarName.setText("Attendance");
    }

    /**
     * Fetches the organisation's holidays with the shared headers. A failure is only logged, so
     * the calendar still loads, just without holiday colouring.
     */
    private RequestQueue getHolidaysForCalendar() {
        String url = partUrl + "Holiday";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    receiveHolidaysList(response);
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
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("Authorization", "Bearer " + accessToken);
                map.put("X-ContextId", contextId);
                map.put("X-UserId", userIdString);
                map.put("X-RX", roleId);
                return map;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                3,
                2.0F));
        requestQueue.add(request);
        return requestQueue;
    }


    /**
     * Appends every startDate to holidayDates, then parses the whole list into holidayDateList.
     * Neither list is cleared here, so each call appends. A string that fails the
     * yyyy-MM-dd'T'HH:mm:ss pattern adds whatever formattedDate last held, or null for a first
     * entry.
     */
    private void receiveHolidaysList(String response) throws JSONException {
        JSONArray jsonArray = new JSONArray(response);
        for (int i = 0; i < jsonArray.length(); i++) {
            String date;
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            // An entry without startDate throws here, out of the method before the parse loop, so
            // holidayDateList stays empty.
            date = jsonObject.getString("startDate");
            holidayDates.add(date);
        }
        for (int i = 0; i < holidayDates.size(); i++) {
            String dated = holidayDates.get(i);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            try {
                formattedDate = format.parse(dated);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            holidayDateList.add(formattedDate);
        }
    }


    /**
     * Loads the absence summary and places the calendar in calendar1 once receiveAbsentDetails has
     * built it. The parameters shadow the fields of the same name; the header builder reads
     * userIdString from the activity explicitly.
     */
    private RequestQueue sendValues(String userIdString, final String accessToken, final Bundle savedInstanceState) {
        String url = partUrl + "AttendanceActivity";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // Must come first: it assigns caldroidFragment, which is null until then and
                    // would make replace fail.
                    receiveAbsentDetails(response, savedInstanceState);

                    FragmentTransaction t = getSupportFragmentManager().beginTransaction();
                    t.replace(R.id.calendar1, caldroidFragment);
                    // commitAllowingStateLoss lets the transaction go through even when the
                    // response arrives after onSaveInstanceState, where commit would throw;
                    // fragment state from that moment may not be saved.
                    t.commitAllowingStateLoss();
                    leaveApply();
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
                Toast.makeText(AttendanceActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                dialogsUtils.dismissProgressDialog();

                Intent intent = new Intent(AttendanceActivity.this, DashboardActivityStudent.class);
                startActivity(intent);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("Authorization", "Bearer " + accessToken);
                map.put("X-ContextId", contextId);
                map.put("X-UserId", AttendanceActivity.this.userIdString);
                map.put("X-RX", roleId);
                return map;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                3,
                2.0F));
        requestQueue.add(request);
        return requestQueue;
    }

    /**
     * Fills the totals, the absent-date lists and the row maps from one response, then creates the
     * calendar fragment with a listener that reads those lists. savedInstanceState decides whether
     * the fragment restores Caldroid's saved state or starts on the current month.
     */
    private void receiveAbsentDetails(final String response, final Bundle savedInstanceState) throws JSONException, ParseException {
        JSONObject jsonObject = new JSONObject(response);
        // absentCount is required, and a missing key throws JSONException; leaveCount falls back
        // to 0 when it is absent or not a number.
        int countAbsent = jsonObject.getInt("absentCount");
        tvTotalAbsent.setText(String.valueOf(countAbsent));
        int countLeave = 0;
        try {
            countLeave = jsonObject.getInt("leaveCount");

        } catch (Exception e) {

        }
        tvTotalLeave.setText(String.valueOf(countLeave));
        String attendanceDate, absentReason;
        JSONArray jsonArray = jsonObject.getJSONArray("totalAttendace");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject attendanceObject = jsonArray.getJSONObject(i);
            attendanceDate = attendanceObject.getString("absentDate");
            absentReason = attendanceObject.getString("comment");
            // org.json's getString turns a JSON null into the text "null", so both that and an
            // empty comment are shown as a dash.
            if (absentReason.equals("null")) {
                absentReason = "-";
            } else if (absentReason.equals("")) {
                absentReason = "-";
            }
            allDates.add(attendanceDate);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            // Each absentDate must match yyyy-MM-dd'T'HH:mm:ss. The first one that doesn't throws
            // ParseException, which ends the method before the fragment exists.
            newDate = format.parse(attendanceDate);
            dateList.add(newDate);
            absentDate.add(new AbsentsModelClass(newDate, absentReason));
            // Sorted again after every insert, so dateList ends newest first, and the list rows
            // follow that order.
            Collections.sort(dateList, Collections.reverseOrder());
            // Keyed by Date.toString, the same text dateListString holds, so the loop below can
            // pair each sorted date with its reason.
            event.put(String.valueOf(newDate), absentReason);

        }
        for (int i = 0; i < dateList.size(); i++) {
            dateListString.add(String.valueOf(dateList.get(i)));

        }

        // Scans every key of event for each sorted date; a date listed twice in dateList yields
        // two rows carrying the same, last-stored reason.
        for (int j = 0; j < dateListString.size(); j++) {
            String datePresent = dateListString.get(j);
            for (String eventDate : event.keySet()) {
                if (datePresent.equals(eventDate)) {
                    // Parses the Date.toString text back with a pattern matching that format. It
                    // then formats the day as two digits, so day 5 becomes 05, and the month
                    // spelled out in full in the device locale.
                    SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);
                    newDate = format.parse(eventDate);
                    format = new SimpleDateFormat("dd");
                    String day = format.format(newDate);
                    format = new SimpleDateFormat("MMMM");
                    String month = format.format(newDate);
                    String reasonEvent = event.get(eventDate);
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put(TAG_DATE, day);
                    hashMap.put(TAG_MONTH, month);
                    hashMap.put(TAG_REASON, reasonEvent);
                    eventList.add(hashMap);
                }
            }


        }
        // Shared by every onChangeMonth call and moved by each loop in it; it is never reset, so
        // later calls start from wherever the last loop left it.
        final Calendar c = Calendar.getInstance();
        caldroidFragment = new CaldroidSampleCustomFragment();
        final CaldroidListener listener = new CaldroidListener() {
            // Per-tap scratch state, cleared at the end of onSelectDate.
            StringBuilder absentSubjectName = new StringBuilder();
            String dateNew = "";
            String title = "";
            boolean sunday = false;

            @Override
            public void onSelectDate(Date date, View view) {
                for (int i = 0; i < absentDate.size(); i++) {
                    if (date.equals(absentDate.get(i).getNewDate())) {
                        Log.e("Info", String.valueOf(absentDate.get(i).getNewDate()));
                        absentSubjectName.append(absentDate.get(i).getComment()).append(", ");
                        dateNew = Utils.dateFormatyymmddNew(absentDate.get(i).getNewDate());
                        title = "Absent Details";
                    }
                }
                if (!dateNew.equals("")) {
                    Log.e("info", dateNew);
                    Snackbar.make(relativeLayout, "Title:- " + title + ", Date:- " + dateNew + ", Subject:- " + absentSubjectName, Snackbar.LENGTH_INDEFINITE)
                            .setAction("close", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                }
                // Clearing here keeps the next tap from inheriting this tap's comments.
                absentSubjectName.delete(0, absentSubjectName.length());
                dateNew = "";
                title = "";
            }

            // Colours Sundays around the shown month, then holidays and absent dates
            @Override
            public void onChangeMonth(int month, int year) {
                // The first loop covers the month c holds at the moment, which is the device's
                // current month only on the first call.
                int currentMonth = c.get(Calendar.MONTH);
                int currentYear = c.get(Calendar.YEAR);
                int maxDate = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                int dayOfWeek;
                for (int i = 1; i <= maxDate; i++) {
                    c.set(currentYear, currentMonth, i);
                    dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
                    if (dayOfWeek == Calendar.SUNDAY) {
                        c.set(currentYear, currentMonth, dayOfWeek);
                        Date dateSunday;
                        dateSunday = new GregorianCalendar(currentYear, currentMonth, i).getTime();
                        sundayList.add(new EventsModelClass(dateSunday, "Sunday"));
                        for (int j = 0; j < sundayList.size(); j++) {
                            ColorDrawable holidayBackground = new ColorDrawable(getResources().getColor(R.color.holiday_bg_new_ui));
                            caldroidFragment.setBackgroundDrawableForDate(holidayBackground, sundayList.get(j).getDate());


                        }

                    }
                }
                // month is Caldroid's 1-based month while Calendar months are 0-based, so month -
                // 2 is the month before the shown one. For month 1 this gives -1, which the
                // lenient GregorianCalendar reads as December of year - 1.
                int addedMonth = month - 2;
                maxDate = new GregorianCalendar(year, addedMonth, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
                for (int i = 1; i <= maxDate; i++) {
                    c.set(year, addedMonth, i);
                    dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
                    if (dayOfWeek == Calendar.SUNDAY) {
                        c.set(year, addedMonth, dayOfWeek);
                        Date dateSunday;
                        dateSunday = new GregorianCalendar(year, addedMonth, i).getTime();
                        sundayList.add(new EventsModelClass(dateSunday, "Sunday"));
                        for (int j = 0; j < sundayList.size(); j++) {
                            ColorDrawable holidayBackground = new ColorDrawable(getResources().getColor(R.color.holiday_bg_new_ui));
                            caldroidFragment.setBackgroundDrawableForDate(holidayBackground, sundayList.get(j).getDate());


                        }

                    }
                }
                // In 0-based terms this is the month after the shown one; for month 12 it is 13,
                // read as January of year + 1.
                addedMonth = month + 1;
                maxDate = new GregorianCalendar(year, addedMonth, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
                for (int i = 1; i <= maxDate; i++) {
                    c.set(year, addedMonth, i);
                    dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
                    if (dayOfWeek == Calendar.SUNDAY) {
                        c.set(year, addedMonth, dayOfWeek);
                        Date dateSunday;
                        dateSunday = new GregorianCalendar(year, addedMonth, i).getTime();
                        sundayList.add(new EventsModelClass(dateSunday, "Sunday"));
                        for (int j = 0; j < sundayList.size(); j++) {
                            ColorDrawable holidayBackground = new ColorDrawable(getResources().getColor(R.color.holiday_bg_new_ui));
                            caldroidFragment.setBackgroundDrawableForDate(holidayBackground, sundayList.get(j).getDate());


                        }

                    }
                }

                // prevMonth and nextMonthCurrent are taken from c as the loop above left it, not
                // from the current date, so these two ranges depend on the loops before them.
                int prevMonth = c.get(Calendar.MONTH) - 1;
                maxDate = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                for (int i = 1; i <= maxDate; i++) {
                    c.set(currentYear, prevMonth, i);
                    dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
                    if (dayOfWeek == Calendar.SUNDAY) {
                        c.set(currentYear, prevMonth, dayOfWeek);
                        Date dateSunday;
                        dateSunday = new GregorianCalendar(currentYear, prevMonth, i).getTime();
                        sundayList.add(new EventsModelClass(dateSunday, "Sunday"));
                        for (int j = 0; j < sundayList.size(); j++) {
                            ColorDrawable holidayBackground = new ColorDrawable(getResources().getColor(R.color.holiday_bg_new_ui));
                            caldroidFragment.setBackgroundDrawableForDate(holidayBackground, sundayList.get(j).getDate());


                        }

                    }
                }
                int nextMonthCurrent = c.get(Calendar.MONTH) + 1;
                maxDate = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                for (int i = 1; i <= maxDate; i++) {
                    c.set(currentYear, nextMonthCurrent, i);
                    dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
                    if (dayOfWeek == Calendar.SUNDAY) {
                        c.set(currentYear, nextMonthCurrent, dayOfWeek);
                        Date dateSunday;
                        dateSunday = new GregorianCalendar(currentYear, nextMonthCurrent, i).getTime();
                        sundayList.add(new EventsModelClass(dateSunday, "Sunday"));
                        for (int j = 0; j < sundayList.size(); j++) {
                            ColorDrawable holidayBackground = new ColorDrawable(getResources().getColor(R.color.holiday_bg_new_ui));
                            caldroidFragment.setBackgroundDrawableForDate(holidayBackground, sundayList.get(j).getDate());


                        }

                    }
                }

                // Holidays are painted after Sundays and absent dates last, so on a date found in
                // both holidayDateList and dateList the absent colour is the one set last.
                for (int i = 0; i < holidayDateList.size(); i++) {
                    ColorDrawable holidayBackground = new ColorDrawable(getResources().getColor(R.color.holiday_bg_new_ui));
                    caldroidFragment.setBackgroundDrawableForDate(holidayBackground, holidayDateList.get(i));
                }

                for (int j = 0; j < dateList.size(); j++) {
                    ColorDrawable leaveBackground = new ColorDrawable(getResources().getColor(R.color.calendar_leave_color));
                    caldroidFragment.setBackgroundDrawableForDate(leaveBackground, dateList.get(j));

                }
            }

            @Override
            public void onLongClickDate(Date date, View view) {

            }

            @Override
            public void onCaldroidViewCreated() {

            }
        };
        // Attached before sendValues' handler commits the fragment.
        caldroidFragment.setCaldroidListener(listener);

        // Restores from the same key that onSaveInstanceState writes; without a saved state the
        // fragment opens on the current month.
        if (savedInstanceState != null) {
            caldroidFragment.restoreStatesFromKey(savedInstanceState, "CALDROID_SAVED_STATE");
        }

        // Else setup arguments to try to create the fragment
        else {
            // Setup arguments
            Bundle bundle = new Bundle();
            // Setup dates
            Calendar cal = Calendar.getInstance();

            // Current month
            int month = cal.get(Calendar.MONTH) + 1;
            int year = cal.get(Calendar.YEAR);
            // Show month and current year
            bundle.putInt(CaldroidFragment.MONTH, month);
            bundle.putInt(CaldroidFragment.YEAR, year);
            // Enable swipe
            bundle.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
            // Always draws six week rows and uses the dark Caldroid theme.
            bundle.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, true);
            bundle.putInt(CaldroidFragment.THEME_RESOURCE, R.style.CaldroidDefaultDark);
            caldroidFragment.setArguments(bundle);

        }

    }

    /**
     * Requests leave data, then shows the calendar and binds eventList to listView through a
     * SimpleAdapter that maps the TAG keys to the row layout's views. The fragment replace needs
     * receiveAbsentDetails to have created caldroidFragment first.
     */
    private RequestQueue leaveApply() {
        String studentLeaveUrl = partUrl + "StudentLeave?Date=" + contextId;

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.GET, studentLeaveUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    receiveLeaveDetails(response);
                    FragmentTransaction t = getSupportFragmentManager().beginTransaction();
                    t.replace(R.id.calendar1, caldroidFragment);
                    t.commitAllowingStateLoss();
                    SimpleAdapter adapter = new SimpleAdapter(AttendanceActivity.this, eventList, R.layout.attendance_activity_list_view, new String[]{TAG_DATE, TAG_MONTH,
                            TAG_REASON}, new int[]{
                            R.id.attendance_date, R.id.attendance_month, R.id.attendance_reason});
                    listView.setAdapter(adapter);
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
                Toast.makeText(AttendanceActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                dialogsUtils.dismissProgressDialog();

                Intent intent = new Intent(AttendanceActivity.this, DashboardActivityStudent.class);
                startActivity(intent);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("Authorization", "Bearer " + accessToken);
                map.put("X-ContextId", contextId);
                map.put("X-UserId", userIdString);
                map.put("X-RX", roleId);
                return map;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                3,
                2.0F));
        requestQueue.add(request);
        return requestQueue;
    }

    private void receiveLeaveDetails(String response) throws JSONException, ParseException {
        JSONArray jsonArray = new JSONArray(response);
        startDateLeave = new ArrayList<>();
        endDateLeave = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            jsonObject.getString("startDate");
        }
    }

    /**
     * Saves under the key that receiveAbsentDetails restores from; skipped while the fragment has
     * not been created.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save current states of the Caldroid here
        if (caldroidFragment != null) {
            caldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
        }
    }
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Each title starts with an asterisk that the ImageSpan over index 0 to 1 draws as the
        // icon; the spaces after it separate the icon from the text.
        MenuItem changePasswordMenu=menu.findItem(R.id.action_change_password);
        SpannableStringBuilder ssbuilder = new SpannableStringBuilder("*     Change Password");
        ImageSpan image = new ImageSpan(AttendanceActivity.this,
                R.drawable.change_password);
        ssbuilder.setSpan(image, 0, 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        changePasswordMenu.setTitle(ssbuilder);

        MenuItem logoutMenu=menu.findItem(R.id.action_logout);
        SpannableStringBuilder ssbuilder1 = new SpannableStringBuilder("*     Logout");
        ImageSpan image1 = new ImageSpan(AttendanceActivity.this,
                R.drawable.logout_icon);
        ssbuilder1.setSpan(image1, 0, 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        logoutMenu.setTitle(ssbuilder1);
        return true;
    }
    /**
     * Shows a toast naming the new orientation; other orientation values show nothing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Toast.makeText(this, "landscape", Toast.LENGTH_SHORT).show();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Toast.makeText(this, "portrait", Toast.LENGTH_SHORT).show();
        }
    }
}
