/*
 * Shows a month calendar of school holidays and circulars for the user's organization and batch,
 * with a two-group expandable list under it. onCreate reads credentials from preferences and, if
 * online, chains two authenticated Volley GETs: first holidays around apiDate, then organization
 * circulars, issued from the first one's success handler. The parsers fill shared fields: holiday
 * and circular date lists, the event map keyed by Date.toString text, and the Holidays and Events
 * row lists. After that the Caldroid fragment gets its listener and is attached, and the list
 * adapter is refreshed. The listener shows a Snackbar for a tapped date; on a month change it
 * refetches if the month differs and paints Sundays, holidays and circulars.
 */
package com.norvetia.android.maplepre.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.norvetia.android.maplepre.InternetDetector;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.Util.AppPreferenceHandler;
import com.norvetia.android.maplepre.Util.DialogsUtils;
import com.norvetia.android.maplepre.Util.Utils;
import com.norvetia.android.maplepre.adapter.ExpandableListAdapter;
import com.norvetia.android.maplepre.fragments.CaldroidSampleCustomFragment;
import com.norvetia.android.maplepre.model.CalendarModalClass;
import com.norvetia.android.maplepre.model.EventsModelClass;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarActivity extends BaseClassActivity {
    /**
     * Created once in onCreate and reused. Every circulars response sets its listener and
     * arguments and puts it into R.id.calendar1 again, and onSaveInstanceState saves its state.
     */
    private CaldroidFragment caldroidFragment;
    Bitmap bitmap;
    String partUrl;
    Url apiUrl;
    String schoolName;
    Integer logoId;
    /**
     * Day sent as selectedDate to the Holiday endpoint. It starts as today in yyyy-MM-dd and
     * becomes Utils.getLocalTime of the first day of a newly shown month.
     */
    String apiDate;
    /**
     * Month of the last holiday fetch; onChangeMonth refetches only when Utils.getMonth of the
     * shown month gives a different string. It starts as the two-digit month set in onCreate.
     */
    String apiMonth;
    String changeMonth;
    String specificCircular;

    RelativeLayout relativeLayout;
    ExpandableListView expListView;
    ExpandableListAdapter listAdapter;
    ListView listView;

    Boolean isInternetPresent = false;
    InternetDetector internetDetector;
    DialogsUtils dialogsUtils;
    TextView toolbarName;

    /**
     * Rows for the Events group. checkInternet, circularResponse and onChangeMonth each replace it
     * with a new list, so prepareList must put it into listDataChild again afterwards.
     */
    ArrayList<CalendarModalClass> eventList;
    /**
     * Rows for the Holidays group, rebuilt by receiveHolidaysList from the distinct holiday day
     * texts.
     */
    ArrayList<CalendarModalClass> holidayList;
    /**
     * Parallel to holidayNames: index k of both lists describes one holiday day, so the two are
     * always appended together.
     */
    ArrayList<String> holidayDates = new ArrayList<String>();
    ArrayList<String> holidayNames = new ArrayList<String>();

    List<LocalDate> allDates = new ArrayList<>();

    /**
     * Holiday days as Date with names; onSelectDate matches taps against these by exact Date
     * equality, and onChangeMonth paints them.
     */
    ArrayList<EventsModelClass> holidayDateList = new ArrayList<EventsModelClass>();
    /**
     * Sundays of the months visited, added only by onChangeMonth and never reset, so it grows as
     * the user swipes; in onSelectDate a match here wins over holiday and event text.
     */
    ArrayList<EventsModelClass> sundayList = new ArrayList<EventsModelClass>();
    ArrayList<Date> dateList = new ArrayList<Date>();
    /**
     * Start dates and titles of the circulars that pass the batch filter; cleared at the start of
     * each circularResponse.
     */
    ArrayList<EventsModelClass> circularDate = new ArrayList<EventsModelClass>();

    /**
     * Distinct Date.toString texts of holiday days. It is not reset between fetches, so it can
     * hold days of earlier months; only texts still present as keys in event produce rows.
     */
    ArrayList<String> dateListString = new ArrayList<String>();
    /**
     * Date.toString texts of circular dates in response order, with repeats kept; cleared by each
     * circularResponse.
     */
    ArrayList<String> dateListStringNew = new ArrayList<String>();

    String batchId;
    String userIdString;
    String accessToken;
    String contextId;
    String roleId;

    /**
     * Last parsed circular start. A failed parse leaves the previous value, which the next steps
     * then use.
     */
    Date newStartDate;
    private static final String TAG_DATE = "date";
    private static final String TAG_MONTH = "month";
    private static final String TAG_REASON = "reason";
    /**
     * Day parsed back from an event key; if the parse fails, the previous value is used again.
     */
    Date newDate;

    /**
     * Last holiday day parsed in receiveHolidaysList; if a parse fails, the previous day is reused
     * for that entry.
     */
    Date formattedDate;

    /**
     * Maps Date.toString text to a display name for both holidays and circulars.
     * receiveHolidaysList clears it and circularResponse only adds to it. Equal keys keep the last
     * put, so two holidays on one day keep only the later name, and a circular whose start has the
     * same text replaces the holiday's name.
     */
    HashMap<String, String> event = new HashMap<String, String>();

    /**
     * Group titles; prepareList relies on index 0 being Holidays and index 1 being Events.
     */
    ArrayList<String> listDataHeader;
    /**
     * Group title to rows, given to ExpandableListAdapter in onCreate and filled by prepareList.
     */
    HashMap<String, ArrayList<CalendarModalClass>> listDataChild;

    /**
     * Built lazily by getRequestQueue; onDestroy stops it and drops the reference.
     */
    private RequestQueue requestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_activity);
        dialogsUtils = new DialogsUtils();
        // Preferences are read before checkInternet because the request URL and headers use
        // contextId, accessToken, userIdString and roleId.
        getAppPreferences();

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // Today in yyyy-MM-dd, the first selectedDate sent to the Holiday endpoint.
        apiDate = df.format(cal.getTime());

        SimpleDateFormat month_date = new SimpleDateFormat("MM");

        // Two-digit month; onChangeMonth compares it with Utils.getMonth to decide whether to
        // refetch.
        apiMonth = month_date.format(cal.getTime());
        // The fragment has to exist before checkInternet, because the response chain sets it up
        // and attaches it.
        caldroidFragment = new CaldroidSampleCustomFragment();
        initializationUi();

        // This only queues the first request. Volley delivers responses on the main thread, so
        // they arrive after onCreate has built the adapter below.
        checkInternet(savedInstanceState);

        Log.d("saveIns", "onCreate: "+savedInstanceState);

        // The adapter gets the header list and map from initializationUi; they stay empty until
        // prepareList runs after both fetches.
        listAdapter = new ExpandableListAdapter(CalendarActivity.this, listDataHeader, listDataChild);
        expListView.setAdapter(listAdapter);

    }

    /**
     * When online, creates empty row lists, shows the loading dialog and starts the
     * holidays-then-circulars chain. When offline, shows a toast and opens
     * DashboardActivityStudent; this activity is not finished, so it stays on the back stack.
     */
    private void checkInternet(Bundle savedInstanceState) {
        isInternetPresent = internetDetector.isConnectingToInternet();
        if (isInternetPresent) {
            eventList = new ArrayList<CalendarModalClass>();
            holidayList = new ArrayList<CalendarModalClass>();
            dialogsUtils.progressDialog(CalendarActivity.this, "Loading...");
            dialogsUtils.showDialog();
            getHolidaysForCalendar(savedInstanceState);
        } else {
            Toast.makeText(CalendarActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(CalendarActivity.this, DashboardActivityStudent.class);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        toolbarName.setText("Calendar");
    }

    /**
     * Looks up views, the API base URL and the connectivity checker, and creates the two list
     * groups. onCreate calls it before checkInternet because the request needs partUrl and
     * internetDetector.
     */
    private void initializationUi() {
        toolbarName = (TextView) findViewById(R.id.toolbar_name);
        toolbarName.setText("Calendar");

        expListView = (ExpandableListView) findViewById(R.id.lvExp);
        relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);

        apiUrl = new Url();
        // Base URL; both endpoint paths are appended to it.
        partUrl = apiUrl.volleyApi();

        internetDetector = new InternetDetector(getApplicationContext());

        // preparing list data

        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, ArrayList<CalendarModalClass>>();

        // Adding header data
        listDataHeader.add("Holidays");
        listDataHeader.add("Events");

    }

    /**
     * Creates the queue on first use so both requests share one queue.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    @Override
    public void onDestroy() {
        // Stopping the queue halts its dispatchers, so requests still waiting in it are not
        // processed once the activity is destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    /**
     * Read once in onCreate; URLs, headers and the batch filter use these values as read, without
     * reloading them.
     */
    private void getAppPreferences() {
        batchId = AppPreferenceHandler.getBatchIdStr(this);
        userIdString = AppPreferenceHandler.getUserId(this);
        accessToken = AppPreferenceHandler.getAccessToken(this);
        contextId = AppPreferenceHandler.getContextId(this);
        roleId = AppPreferenceHandler.getRoleId(this);
        schoolName = AppPreferenceHandler.getSchoolName(this);
        logoId = AppPreferenceHandler.getLogoId(this);
    }

    /**
     * The key must match the one restoreStatesFromKey reads in circularResponse.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (caldroidFragment != null) {
            caldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
        }
    }

    /**
     * Requests the organization's holidays around apiDate. On success it parses them and then
     * requests circulars, so the two loads always run in that order. On failure it only logs and
     * closes the dialog, so the circulars request is not made and the fragment is not attached.
     */
    private RequestQueue getHolidaysForCalendar(final Bundle savedInstanceState) {
        String url = partUrl + "Holiday?selectedDate=" + apiDate + "&organizationId=" + contextId;
        RequestQueue queue = getRequestQueue();
        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // Parsing has to finish before getCircular, because circularResponse adds to
                    // the event map that receiveHolidaysList clears.
                    receiveHolidaysList(response, savedInstanceState);
                    getCircular(savedInstanceState);
                    // The loading dialog closes as soon as holidays are parsed, while the
                    // circulars request is still pending.
                    dialogsUtils.dismissProgressDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    dialogsUtils.dismissProgressDialog();
                }
                Log.d("response", response);
                dialogsUtils.dismissProgressDialog();


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                dialogsUtils.dismissProgressDialog();
            }
        }) {

            /** Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                // Each request sends the bearer token and the context, user and role ids read from
                // preferences.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-ContextId", contextId);
                headers.put("X-UserId", userIdString);
                headers.put("X-RX", roleId);
                return headers;
            }
        };
        // Timeout of 120 s, with up to three retries and a backoff multiplier of 2. Volley adds
        // timeout × 2 after each failure, so the attempts wait 120, 360, 1080 and 3240 seconds.
        strReq.setRetryPolicy(new DefaultRetryPolicy(120000, 3, 2.0f));
        queue.add(strReq);
        return queue;
    }

    /**
     * Rebuilds the holiday data from the response. Each holiday becomes one entry per day, those
     * entries become Dates for holidayDateList and event, and one Holidays row is built for each
     * distinct day text.
     */
    private void receiveHolidaysList(String resString, Bundle savedInstanceState) throws JSONException {
        holidayList = new ArrayList<CalendarModalClass>();
        holidayDates = new ArrayList<String>();
        holidayNames = new ArrayList<String>();
        holidayDateList = new ArrayList<EventsModelClass>();

        // Clearing here also drops the circular titles added by the previous circularResponse.
        event.clear();

        JSONArray resArray = new JSONArray(resString);


        for (int i = 0; i < resArray.length(); i++) {
            JSONObject obj = resArray.getJSONObject(i);

           final String startDate = obj.getString("startDate");
           final String endDate = obj.getString("endDate");
           final String startDateString = obj.getString("startDate");
           final String endDateString = obj.getString("startDate");
            try {
                // The end date is compared with the text null because Android's org.json getString
                // returns that text for a JSON null.
                if (!endDate.equals("null")) {
                    Date day = Utils.stringDate(startDate);
                    Date lastDay = Utils.stringDate(endDate);

                    // Only ParseException is caught below, so this exception leaves both this
                    // method and the onResponse handler.
                    if (day.after(lastDay)) {
                        throw new IllegalStateException("start date must be before or equal to end date");
                    }

                    // Inclusive walk, one day per pass: a holiday spanning three days adds three
                    // date strings and three copies of its name.
                    while (!day.after(lastDay)) {
                        final String name = obj.getString("name");
                        final String dateHoliday = Utils.getHolidayDateTime(day);

                        holidayDates.add(dateHoliday);

                        Calendar c = Calendar.getInstance();
                        c.setTime(day);
                        // Adding through Calendar carries across month and year ends.
                        c.add(Calendar.DATE,1);
                        day = c.getTime();
                        holidayNames.add(name);
                    }
                }
                else {
                    // Without an end date the holiday lasts only its start day
                    Date day = Utils.stringDate(startDateString);
                    Date lastDay = Utils.stringDate(endDateString);

                    if (day.after(lastDay)) {
                        throw new IllegalStateException("start date must be before or equal to end date");
                    }

                    while (!day.after(lastDay)) {
                        final String name = obj.getString("name");
                        final String dateHoliday = Utils.getHolidayDateTime(day);

                        holidayDates.add(dateHoliday);

                        Calendar c = Calendar.getInstance();
                        c.setTime(day);
                        c.add(Calendar.DATE,1);
                        day = c.getTime();
                        holidayNames.add(name);
                    }
                }

            }
            catch (ParseException e) {

                e.printStackTrace ();
            }


        }
        // Turns each day text back into a Date; the pattern has no zone, so the default zone
        // applies. If a text does not match, formattedDate keeps the previous day, and the entry
        // repeats that day with its own name.
        for(int k =0 ; k<holidayDates.size(); k++){
            String date= holidayDates.get(k);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

            try {
                formattedDate = formatter.parse(date);

            } catch (ParseException e) {
                e.printStackTrace();
            }
            holidayDateList.add(new EventsModelClass(formattedDate, holidayNames.get(k)));
            // String.valueOf of a Date gives its toString text, which becomes the key; the parsing
            // further down reads this form back.
            event.put(String.valueOf(formattedDate), holidayNames.get(k));
        }
        for (int i = 0; i < holidayDateList.size(); i++) {

            String strDate = String.valueOf(holidayDateList.get(i).getDate());

            // Keeps first-seen order and skips repeats, so two holidays on one day give a single
            // text.
            if (!dateListString.contains(strDate)) {

                dateListString.add(strDate);
            }


        }
        // For each known day text, the inner loop finds at most one equal key, so it works as a
        // lookup of event by that text.
        for (int p = 0; p < dateListString.size(); p++) {
            String date = dateListString.get(p);
            for (String key : event.keySet()) {

                if (date.equals(key)) {

                    // The pattern mirrors Date.toString, and Locale.US makes the English day and
                    // month names parse on any device.
                    SimpleDateFormat format2 = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);
                    try {
                        newDate = format2.parse(key);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd");
                    // The month name uses the default locale, unlike the parse above.
                    SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM");

                    String dateStr = dateFormat.format(newDate);
                    String monthName = monthFormat.format(newDate);
                    String reason = event.get(key);
                    HashMap<String, String> map = new HashMap<String, String>();

                    // adding each child node to HashMap key => value

                    map.put(TAG_DATE, dateStr);
                    map.put(TAG_MONTH, monthName);
                    map.put(TAG_REASON, reason);

                    // Whether an equal row is skipped depends on CalendarModalClass.equals.
                    if(!holidayList.contains(new CalendarModalClass(dateStr,monthName,reason))) {
                        holidayList.add(new CalendarModalClass(dateStr, monthName, reason));


                    }
                }
            }
        }


    }

    /**
     * Requests the organization's circulars. The URL carries no date, so every month change
     * fetches the same set. On success it parses them, attaches the calendar fragment and fills
     * the list; on failure it shows the connection toast and opens DashboardActivityStudent.
     */
    private RequestQueue getCircular(final Bundle savedInstanceState) {
        String url = partUrl + "OrgNews?orgId=" + contextId;
        RequestQueue queue = getRequestQueue();
        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // Must run before the transaction, because it installs the listener and, on a
                    // first load, the fragment arguments.
                    circularResponse(response,savedInstanceState);
                    dialogsUtils.dismissProgressDialog();


                    FragmentTransaction t = getSupportFragmentManager().beginTransaction();

                    t.replace(R.id.calendar1, caldroidFragment);
                    // commitAllowingStateLoss lets the replace go ahead even when the response
                    // arrives after onSaveInstanceState, but then the change is not kept in the
                    // saved state.
                    t.commitAllowingStateLoss();

                    // Points the groups at the lists just built, and then the adapter redraws.
                    prepareList();

                    listAdapter.notifyDataSetChanged();


                } catch (JSONException e) {
                    e.printStackTrace();
                    dialogsUtils.dismissProgressDialog();
                } catch (ParseException e) {
                    e.printStackTrace();
                    dialogsUtils.dismissProgressDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                Toast.makeText(CalendarActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                dialogsUtils.dismissProgressDialog();
                Intent intent = new Intent(CalendarActivity.this, DashboardActivityStudent.class);
                startActivity(intent);
            }
        }) {

            /** Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-UserId", userIdString);
                headers.put("X-ContextId", contextId);
                headers.put("X-RX", roleId);
                return headers;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(120000, 3, 2.0f));
        queue.add(strReq);
        return queue;
    }

    /**
     * Runs after both parsers and sets both keys again, because each load creates new row lists.
     */
    private void prepareList() {


        listDataChild.put(listDataHeader.get(0), holidayList); // Header, Child data
        listDataChild.put(listDataHeader.get(1), eventList);
    }

    /**
     * Keeps only circulars meant for everyone or for the user's batch, records their start dates
     * and titles, and builds the Events rows. Then, even for an empty response, it creates the
     * calendar listener and gives the fragment either its saved state or its starting month.
     */
    private void circularResponse(String resString, final Bundle savedInstanceState) throws JSONException, ParseException {
        eventList = new ArrayList<CalendarModalClass>();
        circularDate.clear();
        dateListStringNew.clear();
        JSONArray response = new JSONArray(resString);

        if (response.length() != 0) {
            for (int i = 0; i < response.length(); i++) {
                List<Integer> cbList = new ArrayList<Integer>();

                org.json.JSONObject obj = response.getJSONObject(i);

                // Uses the same text-null convention as the holiday dates: null marks a circular
                // meant for everyone.
                specificCircular = obj.getString("specificCircular");


                // An empty string is neither parsed nor treated as meant for everyone, so such a
                // circular is left out.
                if (!specificCircular.equals("null") && !specificCircular.equals("")) {
                    JSONArray jsonarray = new JSONArray(specificCircular);

                    if (jsonarray.length() != 0) {

                        for (int j = 0; j < jsonarray.length(); j++) {

                            org.json.JSONObject obj1 = jsonarray.getJSONObject(j);


                            int cbId = obj1.getInt("batchId");

                            String val = String.valueOf(cbId);

                            // Compared as text because batchId comes from preferences as a string.
                            // Example: entries with batchId 7 and 9 and a stored batchId of 9
                            // leave cbList holding 9, so the circular is kept.
                            if (batchId.equals(val)) {

                                cbList.add(cbId);

                            }
                        }
                    }
                }


                // Circulars for everyone, or for this user's batch
                if ((specificCircular.equals("null")) || (cbList.size() > 0)) {
                    try {
                        final String startDate = obj.getString("startDate");
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        // On failure, newStartDate keeps the previous circular's start.
                        newStartDate = sdf.parse(startDate);
                    } catch (ParseException e) {
                        System.out.println("Exception :" + e);
                    }
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd");
                    SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM");

                    final String dateStr = dateFormat.format(newStartDate);
                    final String monthName = monthFormat.format(newStartDate);
                    String title = obj.getString("title");

                    // Blank or null titles are shown as a dash.
                    if (title.equals("") || title.equals("null")) {
                        title = "-";
                    }
                    final String circularContent = obj.getString("content");


                    circularDate.add(new EventsModelClass(newStartDate, title));

                    // Shares keys with the holidays, so a start with the same toString text
                    // replaces that holiday's name.
                    event.put(String.valueOf(newStartDate), title);
                }
            }
            for (int i = 0; i < circularDate.size(); i++) {

                String strDate = String.valueOf(circularDate.get(i).getDate());
                dateListStringNew.add(strDate);


            }
            for (int p = 0; p < dateListStringNew.size(); p++) {
                String date = dateListStringNew.get(p);

                for (String key : event.keySet()) {

                    if (date.equals(key)) {

                        SimpleDateFormat format2 = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);
                        try {
                            newDate = format2.parse(key);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd");
                        SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM");

                        String dateStr = dateFormat.format(newDate);
                        String monthName = monthFormat.format(newDate);
                        String reason = event.get(key);
                        HashMap<String, String> map = new HashMap<String, String>();

                        // adding each child node to HashMap key => value

                        map.put(TAG_DATE, dateStr);
                        map.put(TAG_MONTH, monthName);
                        map.put(TAG_REASON, reason);

                        // Unlike holidayList there is no duplicate check here, so two circulars of
                        // this answer at the same time give two rows, both with the later title.
                        eventList.add(new CalendarModalClass(dateStr, monthName, reason));


                    }
                }
            }

        }
        // This instance is shared by the listener and moved around by every onChangeMonth call.
        final Calendar cal = Calendar.getInstance();
        // Setup listener


        final CaldroidListener listener = new CaldroidListener() {

            // Collects the names of holidays and circulars on the tapped day and shows them in an
            // indefinite Snackbar. Holidays must equal the tapped Date exactly. Circulars only
            // need the same yyyyMMdd day, because their start carries a time.
            @Override
            public void onSelectDate(Date date, View view) {

                String dateText = "";
                String titleText = "";
                StringBuilder strBuilder = new StringBuilder();

                for (int i = 0; i < holidayDateList.size(); i++) {
                    if (date.equals(holidayDateList.get(i).getDate())) {

                        Log.e("Info", holidayDateList.get(i).getName());

                        // A comma and a space follow each name, so the shown content ends with one
                        // just before Date.
                        strBuilder.append(holidayDateList.get(i).getName());
                        strBuilder.append(", ");
                        dateText = Utils.dateFormatyymmddNew(holidayDateList.get(i).getDate());
                        titleText = "Holiday";
                    }
                }

                for (int m = 0; m < circularDate.size(); m++) {
                    SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
                    if (dayFormat.format(date).equals(dayFormat.format(circularDate.get(m).getDate()))) {
                        Log.e("Info", circularDate.get(m).getName());

                        strBuilder.append(circularDate.get(m).getName());
                        strBuilder.append(", ");
                        dateText = Utils.dateFormatyymmddNew(circularDate.get(m).getDate());
                        // The later match sets the title and date: a day with both a holiday and
                        // an event is titled Event, and its content lists the holiday names before
                        // the event titles.
                        titleText = "Event";
                    }
                }

                // A Sunday match wins: the fixed greeting is shown and any collected names are
                // dropped.
                boolean isSunday = false;

                for (int k = 0; k < sundayList.size(); k++) {
                    if (date.equals(sundayList.get(k).getDate())) {
                        dateText = Utils.dateFormatyymmddNew(sundayList.get(k).getDate());
                        titleText = "Sunday";
                        isSunday = true;
                    }
                }
                if (isSunday) {
                    // Snackbar dismisses itself when its action is clicked, so the empty handler
                    // is enough to close it.
                    Snackbar.make(relativeLayout, "Title:- " + titleText+", Content:- "+"Enjoy your day!!!"+", Date:- " + dateText, Snackbar.LENGTH_INDEFINITE)
                            .setAction("close", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            })
                            .show();
                } else if (!strBuilder.toString().equals("")) {
                    // Reached only when at least one holiday or event matched.
                    Log.e("info", strBuilder.toString());
                    Snackbar.make(relativeLayout, "Title:- " + titleText+", Content:- "+ strBuilder + "Date:- " + dateText, Snackbar.LENGTH_INDEFINITE)
                            .setAction("close", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            })
                            .show();
                }
                strBuilder.delete(0, strBuilder.length());
            }


            // Runs when the calendar page changes. It refetches if the month differs from
            // apiMonth, then paints Sundays of the shown and nearby months, followed by holidays
            // and circulars.
            @Override
            public void onChangeMonth(int month, int year) {
                // Caldroid passes a 1-based month, so month - 1 is the Calendar month of the shown
                // page, month - 2 the one before and month the one after. GregorianCalendar is
                // lenient, so for January month_0 is -1, meaning December of the previous year,
                // and for December month_1 is 12, meaning January of the next year.
                int month_0 = month - 2;
                int calMonth = month - 1;
                int calYear = year;
                // Number of days in the shown month, for example 29 for a leap-year February.
                int calDays = new GregorianCalendar(year, month - 1, 1).getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
                Calendar c = Calendar.getInstance();
                c.set(year, month, 1);
                // Midnight on the first day of the shown month, used for the month comparison and
                // as the new apiDate.
                Date apiDateObj = new GregorianCalendar(year, month - 1, 1).getTime();
                Log.d("apiDateObj", Utils.getMonth(apiDateObj));
                Log.d("apiMonth", apiMonth);
                // The fetch is asynchronous: the lists painted below still hold the previous load,
                // and this call does not paint the new data.
                if (!apiMonth.equals(Utils.getMonth(apiDateObj))) {
                    apiMonth = Utils.getMonth(apiDateObj);
                    apiDate = Utils.getLocalTime(apiDateObj);
                    // Fresh lists, so rows of the previous month are not reused; prepareList links
                    // them after the fetch.
                    holidayList = new ArrayList<CalendarModalClass>();
                    eventList = new ArrayList<CalendarModalClass>();
                    getHolidaysForCalendar(savedInstanceState);
                }

                // Collects and paints the shown month's Sundays; each new Sunday repaints every
                // date in sundayList.
                for (int dayOfMonth = 1; dayOfMonth <= calDays; dayOfMonth++) {
                    cal.set(calYear, calMonth, dayOfMonth);
                    int daynum = cal.get(Calendar.DAY_OF_WEEK);
                    if (daynum == Calendar.SUNDAY) {
                        // Calendar.SUNDAY is 1, so this moves cal to the 1st of the loop's month.
                        // The next pass sets the day again, and wherever cal ends up feeds the
                        // later loops.
                        cal.set(calYear, calMonth, daynum);
                        // A fresh GregorianCalendar gives local midnight of that day, without the
                        // current time of day that cal carries from getInstance.
                        Date dateSunday = new GregorianCalendar(calYear, calMonth, dayOfMonth).getTime();

                        sundayList.add(new EventsModelClass(dateSunday, "Sunday"));


                        for (int i = 0; i < sundayList.size(); i++) {
                            ColorDrawable holidayBackground = new ColorDrawable(getResources().getColor(R.color.holiday_bg_new_ui));
                            caldroidFragment.setBackgroundDrawableForDate(holidayBackground, sundayList.get(i).getDate());
                        }
                    }
                }
                // Same pass for the previous month.
                int calDaysBefore = new GregorianCalendar(year, month_0, 1).getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
                for (int dayOfMonth = 1; dayOfMonth <= calDaysBefore; dayOfMonth++) {
                    cal.set(year, month_0, dayOfMonth);
                    int daynum = cal.get(Calendar.DAY_OF_WEEK);
                    if (daynum == Calendar.SUNDAY) {
                        cal.set(year, month_0, daynum);
                        Date dateSunday = new GregorianCalendar(year, month_0, dayOfMonth).getTime();

                        sundayList.add(new EventsModelClass(dateSunday, "Sunday"));
                        for (int i = 0; i < sundayList.size(); i++) {
                            ColorDrawable holidayBackground = new ColorDrawable(getResources().getColor(R.color.holiday_bg_new_ui));
                            caldroidFragment.setBackgroundDrawableForDate(holidayBackground, sundayList.get(i).getDate());
                        }
                    }
                }
                int month_1 = month;
                // Same pass for the next month; afterwards cal sits in that month.
                int calDaysAfter = new GregorianCalendar(year, month_1, 1).getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
                for (int dayOfMonth = 1; dayOfMonth <= calDaysAfter; dayOfMonth++) {
                    cal.set(year, month_1, dayOfMonth);
                    int daynum = cal.get(Calendar.DAY_OF_WEEK);
                    if (daynum == Calendar.SUNDAY) {
                        cal.set(year, month_1, daynum);
                        Date dateSunday = new GregorianCalendar(year, month_1, dayOfMonth).getTime();

                        sundayList.add(new EventsModelClass(dateSunday, "Sunday"));


                        for (int i = 0; i < sundayList.size(); i++) {
                            ColorDrawable holidayBackground = new ColorDrawable(getResources().getColor(R.color.holiday_bg_new_ui));
                            caldroidFragment.setBackgroundDrawableForDate(holidayBackground, sundayList.get(i).getDate());
                        }
                    }
                }

                // Derived from where the previous loop left cal. With month 5 (May), cal ends in
                // June, index 5, so cycleMonth is 4, which is May again, and calSundays is June's
                // 30 days.
                int cycleMonth = (cal.get(Calendar.MONTH)) - 1;
                int calSundays = cal.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
                for (int dayOfMonth = 1; dayOfMonth <= calSundays; dayOfMonth++) {
                    cal.set(calYear, cycleMonth, dayOfMonth);
                    int daynum = cal.get(Calendar.DAY_OF_WEEK);
                    if (daynum == Calendar.SUNDAY) {
                        cal.set(calYear, cycleMonth, daynum);
                        Date dateSunday = new GregorianCalendar(calYear, cycleMonth, dayOfMonth).getTime();

                        sundayList.add(new EventsModelClass(dateSunday, "Sunday"));


                        for (int i = 0; i < sundayList.size(); i++) {
                            ColorDrawable holidayBackground = new ColorDrawable(getResources().getColor(R.color.holiday_bg_new_ui));
                            caldroidFragment.setBackgroundDrawableForDate(holidayBackground, sundayList.get(i).getDate());
                        }
                    }
                }
                // The previous loop leaves cal in cycleMonth, so in the May example cycleMonth1 is
                // 5 (June) and calSundays1 is May's 31; the lenient calendar turns June 31 into
                // July 1.
                int cycleMonth1 = (cal.get(Calendar.MONTH)) + 1;
                int calSundays1 = cal.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
                for (int dayOfMonth = 1; dayOfMonth <= calSundays1; dayOfMonth++) {
                    cal.set(calYear, cycleMonth1, dayOfMonth);
                    int daynum = cal.get(Calendar.DAY_OF_WEEK);
                    if (daynum == Calendar.SUNDAY) {
                        cal.set(calYear, cycleMonth1, daynum);
                        Date dateSunday = new GregorianCalendar(calYear, cycleMonth1, dayOfMonth).getTime();

                        sundayList.add(new EventsModelClass(dateSunday, "Sunday"));


                        for (int i = 0; i < sundayList.size(); i++) {
                            ColorDrawable holidayBackground = new ColorDrawable(getResources().getColor(R.color.holiday_bg_new_ui));
                            caldroidFragment.setBackgroundDrawableForDate(holidayBackground, sundayList.get(i).getDate());
                        }
                    }

                }
                // Holidays are painted after Sundays and before circulars, so where dates overlap,
                // the circular color is the last one set.
                for (int i = 0; i < holidayDateList.size(); i++) {

                    ColorDrawable holidayBackground = new ColorDrawable(getResources().getColor(R.color.holiday_bg_new_ui));
                    caldroidFragment.setBackgroundDrawableForDate(holidayBackground, holidayDateList.get(i).getDate());


                }
                for (int i = 0; i < circularDate.size(); i++) {

                    ColorDrawable eventBackground = new ColorDrawable(getResources().getColor(R.color.event_bg_color));
                    caldroidFragment.setBackgroundDrawableForDate(eventBackground, circularDate.get(i).getDate());


                }

            }


            @Override
            public void onLongClickDate(Date date, View view) {

            }

            @Override
            public void onCaldroidViewCreated() {

            }

        };

        // Set on every load. The listener's callbacks see the savedInstanceState from onCreate and
        // the shared fields as they stand when each callback runs.
        caldroidFragment.setCaldroidListener(listener);

        // Setup Caldroid

        if (savedInstanceState != null) {
            // savedInstanceState is the bundle onCreate received, passed down through the request
            // chain.
            caldroidFragment.restoreStatesFromKey(savedInstanceState,
                    "CALDROID_SAVED_STATE");
        } else {
            Bundle args = new Bundle();
            Calendar cal1 = Calendar.getInstance();
            // Caldroid months start at 1, hence the + 1; onChangeMonth reverses it with month - 1.
            args.putInt(CaldroidFragment.MONTH, cal1.get(Calendar.MONTH) + 1);
            args.putInt(CaldroidFragment.YEAR, cal1.get(Calendar.YEAR));
            args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
            args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, true);
            args.putInt(CaldroidFragment.THEME_RESOURCE, R.style.CaldroidDefaultDark);

            caldroidFragment.setArguments(args);
        }
    }


    /**
     * An ImageSpan of the icon covers the leading asterisk in each title, and the spaces after it
     * make the gap before the text.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem item = menu.findItem(R.id.action_change_password);
        SpannableStringBuilder builder = new SpannableStringBuilder("*     Change Password");
        builder.setSpan(new ImageSpan(CalendarActivity.this, R.drawable.change_password), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        item.setTitle(builder);

        MenuItem logoutItem = menu.findItem(R.id.action_logout);
        SpannableStringBuilder builder1 = new SpannableStringBuilder("*     Logout");
        builder1.setSpan(new ImageSpan(CalendarActivity.this, R.drawable.logout_icon), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        logoutItem.setTitle(builder1);
        return true;
    }


    /**
     * Android calls this only for changes the activity declares that it handles; it shows the new
     * orientation in a toast.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        //Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Toast.makeText(this, "landscape", Toast.LENGTH_SHORT).show();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Toast.makeText(this, "portrait", Toast.LENGTH_SHORT).show();
        }
    }
}
