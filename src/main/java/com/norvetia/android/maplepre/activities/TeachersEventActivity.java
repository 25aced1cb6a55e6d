/*
 * Lets a staff user build an event and post it to the server. onCreate reads stored credentials
 * and, when online, starts a chain of requests that must run in order. The settings check either
 * blocks the screen or calls getAllotedBatch; that fetches the user's batch ids and passes them to
 * getBatchDetails, which keeps only the matching batches for the checkable list. The date fields
 * open Caldroid dialogs with Sundays shaded and disabled, and the time fields open
 * TimePickerDialogs; each stores a server-format string in a field. submit validates those fields
 * in a fixed order before sendEventRequest builds a JSON body whose shape depends on the spinner
 * position and the two switches. Most state lives in fields shared between these callbacks, so
 * each callback reads whatever an earlier one last wrote.
 */
package com.norvetia.android.maplepre.activities;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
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
import com.norvetia.android.maplepre.adapter.EventBatchListAdapter;
import com.norvetia.android.maplepre.fragments.CaldroidSampleCustomFragment;
import com.norvetia.android.maplepre.model.CheckModelClass;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click and spinner listener: onClick dispatches on the view id, and
 * onItemSelected decides whether the batch list and the two switches are shown.
 */
public class TeachersEventActivity extends BaseClassActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    TextView startDate, endDate, startTime, endTime;
    LinearLayout startDateLayout, endDateLayout, startTimeLayout, endTimeLayout;
    EditText eventName, eventDescription;
    Calendar calendar;
    Button submitEvent, cancelEvent;
    int currentHour;
    int currentMinute;
    String amPm;
    TimePickerDialog timePickerDialog;
    String stringStartDate,stringEndDate;
    String stringEventName;
    String stringEventDescription;
    // Dialogs
    DialogsUtils dialogsUtils;
    /**
     * A second dialog helper used only for the "Sending" progress dialog in submit and its request
     * callbacks, so the loading dialog held by dialogsUtils can be dismissed on its own.
     */
    DialogsUtils dialogsUtils2;
    // Calender
    private CaldroidFragment dialogCaldroidFragment;
    Date minDate;
    // spinner
    Spinner eventTypeSpinner;
    /**
     * Batch ids from the EmployeeBatchMapping response. receiveAllotedBatchData rebuilds this list
     * and getAllotedBatch passes it to getBatchDetails as the filter.
     */
    ArrayList<String> allotedBatchId;
    /**
     * Follows the holiday switch's checked state. It is read only while the spinner is at position
     * 2, when the body is built.
     */
    Boolean isHoliday = false;
    String holidayStr="";
    /**
     * Starts as "0", which submit and sendEventRequest treat as "pick batches from the list". The
     * common-batch switch replaces it with its own on or off text.
     */
    String batchStr="0";
    /**
     * Parsed from batchStr whenever the common-batch switch changes and sent as eventType. It
     * stays 0 until that switch is first toggled.
     */
    int batchInt;
    // check internet availabelity
    // flag for Internet connection status
    Boolean isInternetPresent = false;
    // Connection detector class
    InternetDetector cd;
    // api url
    Url apiUrl;
    /**
     * Base API address from Url.volleyApi(). Every request URL in this activity is this string
     * with a path appended.
     */
    String partUrl;
    // value preference data
    String contextId;
    /**
     * Integer.parseInt throws NumberFormatException in getAppPreferences if the stored context id
     * is null or not numeric, and that aborts onCreate.
     */
    int contextIdInt;
    String accessToken;
    String userIdString;
    String roleId;
    /**
     * yyyy-MM-dd strings written by the two Caldroid onSelectDate callbacks. They stay null until
     * a date is picked, which is what submit tests.
     */
    String newFormattedStartDate,newFormattedEndDate;
    // time
    String stringStartTime;
    String stringEndTime;
    String schoolName;
    Integer len;
    /**
     * The moduleValue text from the settings response. "1" shows the deactivated alert; any other
     * value, including null, loads the batches.
     */
    String moduleValueEvent;
    // oncreate save
    private Bundle saveInstanceState;
    // imageview blob id
    Integer logoId;
    TextView toolbarName;
    // list
    ArrayList<Date> dateList = new ArrayList<>();
    // radio button
    RadioGroup eventRadioGroup;
    RadioButton radioButton;
    RadioButton organization, teacher;
    RadioButton personalRB;

    LinearLayout eventButton;
    /**
     * One Volley queue created in onCreate. All four requests here are added to it, and onDestroy
     * stops it.
     */
    RequestQueue requestQueue;

    /**
     * Retry settings shared by the retried Volley requests here. With DefaultRetryPolicy each retry adds
     * the current timeout times the multiplier, so a 30000 ms timeout grows to 90000 and then
     * 270000 ms over the three retries.
     */
    public static final int VOLLEY_MAX_RETRIES = 3;
    public static final int VOLLEY_TIMEOUT = 30000;
    public static final float VOLLEY_BACKUP_MULTI = 2;

    String[] eventTypes ={"personal","org","emp"};
    /**
     * Spinner position as text. It is "" before onItemSelected runs, and "0" means the hint row is
     * selected.
     */
    String eventTypeIndex="";
    /**
     * The same position as an int. It is sent as "type", and 2 (the Organizational row) enables
     * the batch controls.
     */
    int eventTypeIndexInt;

    // Switch
    Switch commonAllBatch,holiday;
    ArrayList<String> blobId = new ArrayList<>();


    // Event Action Teacher Event
    TextView teacherEventAction;

    // list switch
    LinearLayout selectList,selectAllNone,switchBatch,switchHoliday;
    TextView selectAll,selectNone;
    ListView listView;
    /**
     * Display labels of the form course(batch) for the allotted batches. They are index-aligned
     * with stBatchId, because receiveBatchData adds to both lists in the same step.
     */
    ArrayList<CheckModelClass>stBatch = new ArrayList<>();
    /**
     * Batch ids in the same order as stBatch. Select all and select none walk this list and set
     * each entry's selected flag.
     */
    ArrayList<CheckModelClass>stBatchId = new ArrayList<>();
    /**
     * Created in onCreate with stBatch, stBatchId and BatchIdUpdated, and attached to the ListView
     * only after getBatchDetails has parsed the batches.
     */
    EventBatchListAdapter listViewAdapter;
    /**
     * Ids of the ticked batches. The select-all and select-none helpers edit it, submit requires
     * it to be non-empty when individual batches are needed, and sendEventRequest turns it into
     * specificSchedule.
     */
    ArrayList<String>BatchIdUpdated=new ArrayList<>();
    TextView noEvent;

    // add event layout
    LinearLayout addEventLayout;
    TextView addEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before UiInitialization, since every findViewById there searches
        // this content view.
        setContentView(R.layout.activity_teachers_event);

        // Two helpers let the loading dialog and the sending dialog be shown and dismissed
        // independently.
        dialogsUtils = new DialogsUtils();
        dialogsUtils2 = new DialogsUtils();

        // ui initialization
        UiInitialization();

        // value preference retrieve
        getAppPreferences();

        // back button
        backBtn = (ImageView) findViewById(R.id.base_activity_back);
        // A view keeps only its last click listener, so the anonymous listener set just below
        // replaces this registration.
        backBtn.setOnClickListener(this);

        //back button click listener
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back opens the student dashboard and finishes this activity, so it is not left
                // on the back stack.
                Intent backIntent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                startActivity(backIntent);
                TeachersEventActivity.this.finish();
            }
        });


        // A shared Calendar. The date pickers reset it to now and move it while scanning months,
        // and the time pickers replace it with a fresh instance.
        calendar = Calendar.getInstance();
        minDate = new Date();

        // select calendar
        selectCalendar(savedInstanceState);

        // api url
        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();
        // Volley.newRequestQueue starts the queue immediately; requests added later by
        // checkSetting and the others are dispatched from it.
        requestQueue = Volley.newRequestQueue(this);

        // internet availabiity
        cd = new InternetDetector(getApplicationContext());
        // Connectivity is checked once, here. submit reuses this value and does not check again.
        isInternetPresent = cd.isConnectingToInternet();

        if (isInternetPresent) {
            // The loading dialog stays up until checkSetting's callbacks or getBatchDetails
            // dismiss it.
            dialogsUtils.progressDialog(TeachersEventActivity.this, "Loading....");
            dialogsUtils.showDialog();
            checkSetting();
        } else {
            //show error dialog
            Toast.makeText(TeachersEventActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
            // Without a connection the dashboard is opened, but this activity is not finished. The
            // rest of onCreate still runs and sets the listeners and the adapter.
            Intent intent=new Intent(TeachersEventActivity.this, DashboardActivityStudent.class);
            startActivity(intent);
        }
        // listview set
        listViewAdapter = new EventBatchListAdapter(TeachersEventActivity.this, stBatch, stBatchId,BatchIdUpdated);


        // This replaces the listener UiInitialization registered on the same view, and it opens
        // the event list screen.
        teacherEventAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent teacherEventIntent=new Intent(getApplicationContext(), TeacherEventListActivity.class);
                startActivity(teacherEventIntent);
            }
        });


        //select spinner
        List<String> list = new ArrayList<String>();
        // Row order must match the position checks elsewhere. Position 0 is the hint, which submit
        // rejects as "0", and position 2 shows the batch list and the switches.
        list.add("Select Event Type");
        list.add("Personal");
        list.add("Organizational (+Student)");
        list.add("Teacher and Employees");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // ArrayAdapter reports each row's position as its item id, and onItemSelected relies on
        // that.
        eventTypeSpinner.setAdapter(dataAdapter);
    }
// check setting
    private RequestQueue checkSetting() {
        // With contextId "12" this becomes partUrl +
        // "OrganizationModuleSetting?organizationId=12&moduleValue=disableTEventModuleSetting".
        String settingApiUrl= partUrl+"OrganizationModuleSetting?organizationId=" +
                contextId + "&moduleValue=disableTEventModuleSetting";
        Log.d("checkSettingApiUrl",settingApiUrl);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                settingApiUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!response.equals("null")) {// Process the success response
                    try {
                        // This must run before the check below, because it stores moduleValue into
                        // moduleValueEvent.
                        receiveSetting(response);
                        // if check setting is disable by principal
                        if ("1".equals(moduleValueEvent)) {
                            Log.d("response",String.valueOf(response));
                            // The alert cannot be cancelled; its Close button opens the dashboard,
                            // so a disabled module cannot be used from this screen.
                            showAlertDialog("Seems service is deactivated");
                            Toast.makeText(getApplicationContext(),
                                    "Seems service is deactivated", Toast.LENGTH_SHORT).show();
                            dialogsUtils.dismissProgressDialog();
                        }else {
                            // module is enabled, so batch data should be loaded
                            getAllotedBatch();
                            dialogsUtils.dismissProgressDialog();
                        }
                        dialogsUtils.dismissProgressDialog();
                        Log.d("response", String.valueOf(response));
                    } catch (JSONException | ParseException e) {
                        // If parsing fails, the dialog is dismissed and the screen stays open with
                        // an empty batch list.
                        dialogsUtils.dismissProgressDialog();
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Pass some error message
                Log.e("error", error.toString());
                dialogsUtils.dismissProgressDialog();
                // Any network or server error leaves the screen for the dashboard without
                // finishing this activity.
                Intent intent=new Intent(getApplicationContext(), DashboardActivityStudent.class);
                startActivity(intent);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // All four requests here send the bearer token plus context, user and role ids.
                // The context header is spelled three ways across them; HTTP header names are
                // case-insensitive, so the server sees the same header each time.
                Map<String, String> params_new = new HashMap<String, String>();
                params_new.put("Authorization", "Bearer " +accessToken);
                params_new.put("X-contextID", contextId);
                params_new.put("X-UserId", userIdString);
                params_new.put("X-RX", roleId);
                return params_new;
            }
        };
        // DefaultRetryPolicy adds timeout × multiplier on each retry. This allows four attempts,
        // with timeouts of 120000, 360000, 1080000 and 3240000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                VOLLEY_MAX_RETRIES,
                VOLLEY_BACKUP_MULTI));

        requestQueue.add(jsonObjectRequest);
        // Callers here ignore the returned queue; the request runs only because it was added to
        // the queue.
        return requestQueue;
    }
// check setting input
    private void receiveSetting(JSONObject response) throws JSONException, ParseException {
        // Re-parses the object from its string form, then reads it.
        JSONObject jsonObject=new JSONObject(String.valueOf(response));
        // An empty object leaves moduleValueEvent as it was (null on the first call), and
        // checkSetting treats that as enabled.
        if (jsonObject.length()!=0){
            // optString returns "" when the key is missing, so moduleValueEvent is never null
            // after a non-empty response.
            moduleValueEvent=jsonObject.optString("moduleValue");
            Log.d("moduleValueEvent",moduleValueEvent);
        }
    }
// check setting alert dailog
    private void showAlertDialog(String message){
        // Builds a blocking alert used when the module is disabled; only its Close button can
        // dismiss it.
        AlertDialog.Builder builder = new AlertDialog.Builder(TeachersEventActivity.this);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Close opens the dashboard but does not finish this activity.
                        Intent intent=new Intent(getApplicationContext(), DashboardActivityStudent.class);
                        startActivity(intent);
                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle("Alert");
        alert.show();
    }

    // celender
    private void selectCalendar(Bundle savedInstanceState) {
        // Listener for the start date. It fills the visible text and the server value, and it
        // disables the Sundays of every month the user scrolls to.
        final CaldroidListener listener = new CaldroidListener() {
            @Override
            public void onSelectDate(Date date, View view) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                // The same picked day is written twice: dd-MM-yyyy for the label and yyyy-MM-dd
                // for the request body.
                String formattedStartDate = sdf.format(date);
                startDate.setText(formattedStartDate);
                SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
                newFormattedStartDate=sd.format(date);
                // dismiss acts on the shared field, which holds the fragment most recently created
                // by a date layout click.
                dialogCaldroidFragment.dismiss();
            }
            @Override
            public void onChangeMonth(int month, int year) {
                // Caldroid passes month as 1 to 12, while Calendar uses 0 to 11, so month - 1
                // selects the month shown.
                month=month-1;
                int maxDays;
                // Day 1 of the shown month; getActualMaximum gives its length, for example 29 for
                // February in a leap year or 30 for April.
                GregorianCalendar gregorianCalendar = new GregorianCalendar(year, month, 1);
                maxDays = gregorianCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                // Checks each day of the shown month and appends each Sunday to dateList, which is
                // kept for the activity's life and shared by both pickers.
                for (int day = 1; day <= maxDays; day++) {
                    calendar.set(year, month, day);
                    int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                    if (dayOfWeek == Calendar.SUNDAY) {
                        // Calendar.SUNDAY is 1, so this moves the shared calendar to day 1. d
                        // below is built from day, so the stored date is not affected.
                        calendar.set(year, month, dayOfWeek);
                        Date d = new GregorianCalendar(year, month, day).getTime();

                        dateList.add(d);
                        // Repaints every date in dateList each time a Sunday is found, including
                        // dates added for earlier months and earlier dialogs.
                        for (int i = 0; i < dateList.size(); i++) {
                            ColorDrawable dr = new ColorDrawable(getResources().getColor(R.color.calendar_holiday_color));
                            dialogCaldroidFragment.setBackgroundDrawableForDate(dr, dateList.get(i));
                        }
                        // Passes the whole list, so Sundays of earlier months stay disabled when
                        // the user returns to them.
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

        // Listener for the end date. It works the same way but writes endDate and
        // newFormattedEndDate.
        final CaldroidListener listenerEndDate = new CaldroidListener() {
            @Override
            public void onSelectDate(Date date, View view) {

                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                String formattedEndDate = sdf.format(date);
                // The label uses dd-MM-yyyy and the body uses yyyy-MM-dd, as for the start date.
                endDate.setText(formattedEndDate);
                SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
                 newFormattedEndDate=sd.format(date);
                // Closes the fragment opened by the most recent date layout click.
                dialogCaldroidFragment.dismiss();

            }
            @Override
            public void onChangeMonth(int month, int year) {
                // Same month adjustment as in the start picker: the Caldroid month (1 to 12) minus
                // 1 gives the shown 0-based Calendar month.
                month=month-1;
                int maxDays;
                // Same month-length lookup as in the start listener, on the 0-based month.
                GregorianCalendar gregorianCalendar = new GregorianCalendar(year, month, 1);
                maxDays = gregorianCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                for (int day = 1; day <= maxDays; day++) {
                    calendar.set(year, month, day);
                    int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                    if (dayOfWeek == Calendar.SUNDAY) {
                        calendar.set(year, month, dayOfWeek);
                        Date d = new GregorianCalendar(year, month, day).getTime();

                        // Appends to the same dateList the start picker uses, so Sundays found
                        // here are also disabled there.
                        dateList.add(d);
                        for (int i = 0; i < dateList.size(); i++) {
                            ColorDrawable dr = new ColorDrawable(getResources().getColor(R.color.calendar_holiday_color));
                            dialogCaldroidFragment.setBackgroundDrawableForDate(dr, dateList.get(i));
                        }
                        // Re-applies the full shared list as disabled dates.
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

        // Each click makes a new fragment and recomputes Sundays for the current and previous
        // month before showing it.
        startDateLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The new instance replaces the shared field, which both listeners later dismiss.
                dialogCaldroidFragment = new CaldroidSampleCustomFragment();
                // These values come from the shared calendar field, reset here to the current
                // instant because the loops below move it around.
                calendar.setTime(new Date());
                // Reset to the current moment just above, so these are today's month and year.
                int currentMonth = calendar.get(Calendar.MONTH);
                int year = calendar.get(Calendar.YEAR);
                // Length of the current month, for example 31 in March.
                int maximum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                for (int day = 1; day <= maximum; day++) {
                    // Scans the current month; d below is built from day, so the stored date is
                    // not affected by the day-1 move on the next Sunday line.
                    calendar.set(year, currentMonth, day);
                    int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                    if (dayOfWeek == Calendar.SUNDAY) {
                        calendar.set(year, currentMonth, dayOfWeek);
                        Date d = new GregorianCalendar(year, currentMonth, day).getTime();

                        dateList.add(d);

                        for (int i = 0; i < dateList.size(); i++) {
                            // set color
                            ColorDrawable dr = new ColorDrawable(getResources().getColor(R.color.calendar_holiday_color));
                            dialogCaldroidFragment.setBackgroundDrawableForDate(dr, dateList.get(i));

                        }
                    }
                }
                // The scan above leaves calendar in the current month, so this is currentMonth -
                // 1. In January it is -1, and lenient Calendar reads month -1 as December of the
                // year before, so that month's Sundays are still covered.
                int previousMonth = calendar.get(Calendar.MONTH) - 1;
                // For previousMonth -1 in January, GregorianCalendar rolls over to December of the
                // previous year, giving 31.
                int previousMaximum = new GregorianCalendar(year, previousMonth, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
                for (int day = 1; day <= previousMaximum; day++) {
                    calendar.set(year, previousMonth, day);
                    int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                    if (dayOfWeek == Calendar.SUNDAY) {
                        calendar.set(year, previousMonth, dayOfWeek);
                        Date d = new GregorianCalendar(year, previousMonth, day).getTime();

                        // Previous-month Sundays go into the same shared list, so scrolling back
                        // one month shows them disabled.
                        dateList.add(d);

                        for (int i = 0; i < dateList.size(); i++) {
                            // set color
                            ColorDrawable dr = new ColorDrawable(getResources().getColor(R.color.calendar_holiday_color));
                            dialogCaldroidFragment.setBackgroundDrawableForDate(dr, dateList.get(i));
                        }
                    }
                }
                // Setup disable dates
                dialogCaldroidFragment.setDisableDates(dateList);

                // Paints every date in the list once more after it has been disabled.
                for (int i = 0; i < dateList.size(); i++) {
                    // set color
                    ColorDrawable dr = new ColorDrawable(getResources().getColor(R.color.calendar_holiday_color));
                    dialogCaldroidFragment.setBackgroundDrawableForDate(dr, dateList.get(i));

                }

                // Setup listener
                dialogCaldroidFragment.setCaldroidListener(listener);

                // If activity is recovered from rotation
                final String dialogTag = "CALDROID_DIALOG_FRAGMENT";
                // Either restores saved Caldroid dialog state from the bundle or sets up fresh
                // arguments with the dark theme.
                if (saveInstanceState != null) {
                    dialogCaldroidFragment.restoreDialogStatesFromKey(
                            getSupportFragmentManager(), saveInstanceState,
                            "DIALOG_CALDROID_SAVED_STATE", dialogTag);
                    // The fragment is given an empty Bundle if restoring left it without
                    // arguments.
                    Bundle args = dialogCaldroidFragment.getArguments();
                    if (args == null) {
                        args = new Bundle();
                        dialogCaldroidFragment.setArguments(args);
                    }
                } else {
                    // Setup arguments

                    Bundle bundle = new Bundle();
                    // The theme is passed only on a fresh setup; a restored dialog keeps its saved
                    // state.
                    bundle.putInt("themeResource", R.style.CaldroidDefaultDark);
                    dialogCaldroidFragment.setArguments(bundle);

                }
                // Both date pickers show under the same tag, so the fragment manager uses one tag
                // for either dialog.
                dialogCaldroidFragment.show(
                        getSupportFragmentManager(), dialogTag);

            }

        });

        // Mirrors the start date click but attaches listenerEndDate.
        endDateLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // This mirrors the start date picker but attaches listenerEndDate, so a chosen date
                // fills the end date fields.
                dialogCaldroidFragment = new CaldroidSampleCustomFragment();
                calendar.setTime(new Date());
                int currentMonth = calendar.get(Calendar.MONTH);
                int year = calendar.get(Calendar.YEAR);
                // Length of the current month, recomputed on every click.
                int maximum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                for (int day = 1; day <= maximum; day++) {
                    calendar.set(year, currentMonth, day);
                    int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                    if (dayOfWeek == Calendar.SUNDAY) {
                        calendar.set(year, currentMonth, dayOfWeek);
                        Date d = new GregorianCalendar(year, currentMonth, day).getTime();

                        dateList.add(d);

                        for (int i = 0; i < dateList.size(); i++) {
                            // set color
                            ColorDrawable dr = new ColorDrawable(getResources().getColor(R.color.calendar_holiday_color));
                            dialogCaldroidFragment.setBackgroundDrawableForDate(dr, dateList.get(i));

                        }
                    }
                }
                // Again currentMonth - 1; lenient Calendar maps -1 in January to December of the
                // year before.
                int previousMonth = calendar.get(Calendar.MONTH) - 1;
                int previousMaximum = new GregorianCalendar(year, previousMonth, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
                for (int day = 1; day <= previousMaximum; day++) {
                    calendar.set(year, previousMonth, day);
                    int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                    if (dayOfWeek == Calendar.SUNDAY) {
                        calendar.set(year, previousMonth, dayOfWeek);
                        Date d = new GregorianCalendar(year, previousMonth, day).getTime();

                        // Adds to the same shared list; dates already present from earlier clicks
                        // are added again.
                        dateList.add(d);

                        for (int i = 0; i < dateList.size(); i++) {
                            // set color
                            ColorDrawable dr = new ColorDrawable(getResources().getColor(R.color.calendar_holiday_color));
                            dialogCaldroidFragment.setBackgroundDrawableForDate(dr, dateList.get(i));
                        }
                    }
                }
                // Setup disable dates
                dialogCaldroidFragment.setDisableDates(dateList);

                for (int i = 0; i < dateList.size(); i++) {
                    // set color
                    ColorDrawable dr = new ColorDrawable(getResources().getColor(R.color.calendar_holiday_color));
                    dialogCaldroidFragment.setBackgroundDrawableForDate(dr, dateList.get(i));

                }

                // Setup listener
                dialogCaldroidFragment.setCaldroidListener(listenerEndDate);

                // If activity is recovered from rotation
                final String dialogTag = "CALDROID_DIALOG_FRAGMENT";
                // Same restore-or-theme choice as the start picker.
                if (saveInstanceState != null) {
                    dialogCaldroidFragment.restoreDialogStatesFromKey(
                            getSupportFragmentManager(), saveInstanceState,
                            "DIALOG_CALDROID_SAVED_STATE", dialogTag);
                    Bundle args = dialogCaldroidFragment.getArguments();
                    if (args == null) {
                        args = new Bundle();
                        dialogCaldroidFragment.setArguments(args);
                    }
                } else {
                    // Setup arguments

                    Bundle bundle = new Bundle();
                    bundle.putInt("themeResource", R.style.CaldroidDefaultDark);
                    dialogCaldroidFragment.setArguments(bundle);

                }
                // Shown under the same tag the start picker uses.
                dialogCaldroidFragment.show(
                        getSupportFragmentManager(), dialogTag);

            }

        });

    }

    // ui initialization

    private void UiInitialization() {
        toolbarName = (TextView) findViewById(R.id.toolbar_name);
        // onResume sets the same title again.
        toolbarName.setText("Event");

        // text view event
        teacherEventAction=(TextView)findViewById(R.id.teacher_event_list);
        // onCreate later replaces this with a listener that opens TeacherEventListActivity.
        teacherEventAction.setOnClickListener(this);
        // add event layout
        addEventLayout=(LinearLayout)findViewById(R.id.event_add_hide_layout);

        // layout
        startDateLayout = (LinearLayout) findViewById(R.id.event_start_date_layout);
        endDateLayout = (LinearLayout) findViewById(R.id.event_end_date_layout);
        startTimeLayout = (LinearLayout) findViewById(R.id.event_start_time_layout);
        endTimeLayout = (LinearLayout) findViewById(R.id.event_end_time_layout);
        // text view
        startDate = (TextView) findViewById(R.id.event_start_date_tv);
        endDate = (TextView) findViewById(R.id.event_end_date_tv);
        startTime = (TextView) findViewById(R.id.event_start_time_tv);
        endTime = (TextView) findViewById(R.id.event_end_time_tv);
        eventName = (EditText) findViewById(R.id.event_name_et);
        eventTypeSpinner = (Spinner) findViewById(R.id.event_type_spinner);
        eventDescription = (EditText) findViewById(R.id.event_description_et);
        submitEvent = (Button) findViewById(R.id.event_submit);
        cancelEvent = (Button) findViewById(R.id.event_cancel);

        // Select list and button
        selectAll=(TextView)findViewById(R.id.event_select_all_tv);
        selectNone=(TextView)findViewById(R.id.event_select_none_tv);
        selectAllNone=(LinearLayout)findViewById(R.id.select_all_none_layout);
        selectList=(LinearLayout)findViewById(R.id.select_list_layout);
        listView=(ListView)findViewById(R.id.event_select_list);
        // The select-all/none row and the batch list stay hidden until onItemSelected sees
        // position 2.
        selectAllNone.setVisibility(View.GONE);
        selectList.setVisibility(View.GONE);

        //Switch
        switchHoliday=(LinearLayout)findViewById(R.id.switch_holiday_layout);
        switchBatch=(LinearLayout)findViewById(R.id.switch_batch_layout);
        // Both switches start hidden and are shown only for the Organizational event type.
        switchBatch.setVisibility(View.GONE);
        switchHoliday.setVisibility(View.GONE);
        holiday=(Switch)findViewById(R.id.switch_holiday);
        commonAllBatch=(Switch)findViewById(R.id.switch_batch);
        // onclick
        startDateLayout.setOnClickListener(this);
        endDateLayout.setOnClickListener(this);
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
        // Submit and cancel are handled by onClick, which calls submit and showDialogs.
        submitEvent.setOnClickListener(this);
        cancelEvent.setOnClickListener(this);
        // select list on click
        selectAll.setOnClickListener(this);
        selectNone.setOnClickListener(this);
        // event type spinner item listener
       eventTypeSpinner.setOnItemSelectedListener(this);


    }

    // get value preferences

    private void getAppPreferences() {
        // Credentials and ids are read once per onCreate and then reused in every request header
        // and URL.
        contextId = AppPreferenceHandler.getContextId(this);
        accessToken = AppPreferenceHandler.getAccessToken(this);
        roleId = AppPreferenceHandler.getRoleId(this);
        userIdString = AppPreferenceHandler.getUserId(this);
        schoolName = AppPreferenceHandler.getSchoolName(this);
        logoId = AppPreferenceHandler.getLogoId(this);
        // Throws NumberFormatException if the stored context id is null or not numeric.
        contextIdInt=Integer.parseInt(contextId);
    }

    @Override
    public void onClick(View v) {

        // Dispatches on the clicked view's id; ids without a case are ignored.
        switch (v.getId()) {

            // Empty cases: the date layouts' clicks are handled by the listeners set in
            // selectCalendar.
            case R.id.event_start_date_layout:
                break;
            case R.id.event_end_date_layout:
                break;
            case R.id.event_end_time_layout:

                // Opens the end-time dialog; the result is stored in stringEndTime.
                selectEndTime();
                break;
            case R.id.event_start_time_layout:

                // Opens the start-time dialog; the result is stored in stringStartTime.
                selectStartTime();
                break;


            case R.id.event_select_all_tv:

                selectAllList();
                break;
            case R.id.event_select_none_tv:

                selectNoneList();
                break;
            case R.id.event_submit:

                // Validates the fields and, if all checks pass, posts the event.
                submit();
                break;
            case R.id.event_cancel:

                // Asks for confirmation before leaving for the dashboard.
                showDialogs();
                break;

        }
    }

    // select none
    private void selectNoneList() {
        // Clears every row's flag and removes each id from BatchIdUpdated.
        // ArrayList.remove(Object) removes only the first match and ignores ids that are absent.
        for (int i = 0; i <stBatchId.size(); i++){
            stBatchId.get(i).setSelected(false);
            BatchIdUpdated.remove(stBatchId.get(i).getName());

        }
        // Redraws the list so the cleared checkboxes are shown.
        listViewAdapter.notifyDataSetChanged();
    }

    //select all

    private void selectAllList() {
        // Marks every row and adds its id once; the contains check prevents duplicates when some
        // ids were already ticked.
        for (int i = 0; i <stBatchId.size(); i++){
            stBatchId.get(i).setSelected(true);
            if ( !BatchIdUpdated.contains(stBatchId.get(i).getName())){
                BatchIdUpdated.add(stBatchId.get(i).getName());
            }
        }
        // Redraws the list so the new flags are shown.
        listViewAdapter.notifyDataSetChanged();
    }
// select start time
    private void selectStartTime() {
        // Opens a 12-hour TimePickerDialog at currentHour:currentMinute; the callback stores the
        // result and sets the label.
        timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                // A fresh Calendar holds today's date, so the stored time always carries the day
                // it was picked on, not the chosen start date.
                calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.AM_PM, calendar.get(Calendar.AM_PM));
                // selected time
                String currentTime = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(calendar.getTime());
                // time formatting
                DateFormat datePattern = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                // Formats the time for the server. Picking 14:05 gives today's date followed by
                // "02:05 PM"; the aa marker text comes from the default locale.
                DateFormat timePattern = new SimpleDateFormat("yyyy-MM-dd hh:mm aa");
                try {
                    // Formats and then parses the same pattern, so the value round-trips to a Date
                    // before the final format.
                    Date date = datePattern.parse(currentTime);
                    stringStartTime = timePattern.format(date);
                    System.out.println(stringStartTime);
                } catch (ParseException e) {
                    // If parsing fails, stringStartTime keeps its last value, and submit still
                    // rejects it if it was never set.
                    e.printStackTrace();
                }

                // The marker follows the 24-hour value: 12 through 23 give PM.
                if (hourOfDay >= 12) {
                    amPm = "PM";
                } else {
                    amPm = "AM";
                }
                int hours;
                // Display only. 14:05 shows as "2 : 05 PM", and both 0 and 12 display as hour 12.
                if (hourOfDay > 11) {
                    // adjust the hour value for 12 hr format
                    hours = hourOfDay == 12 ? 12 : hourOfDay - 12;
                } else {
                    hours = hourOfDay == 0 ? 12 : hourOfDay;
                }
                // %02d pads the minute, so 14:05 gives "2 : 05 PM" followed by a newline.
                startTime.setText(String.valueOf(hours) + " : " + String.format("%02d", minute) + " " + amPm + "\n");

            }
        }, currentHour, currentMinute, false);
        timePickerDialog.show();
    }
    // select end time

    private void selectEndTime() {
        // Same steps as the start picker, but the result goes to stringEndTime and the end label.
        timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                // The fresh instance carries today's date into the stored end time.
                calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.AM_PM, calendar.get(Calendar.AM_PM));
                // selected time
                String currentTime = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(calendar.getTime());
                // time formatting
                DateFormat datePattern = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                // The server pattern matches the start time's, for example "11:07 PM" after
                // today's date.
                DateFormat timePattern = new SimpleDateFormat("yyyy-MM-dd hh:mm aa");
                try {
                    Date date = datePattern.parse(currentTime);
                    // stringEndTime stays null if the parse fails and it was never set, so submit
                    // still asks for an end time.
                    stringEndTime = timePattern.format(date);
                    System.out.println(stringEndTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (hourOfDay >= 12) {
                    amPm = "PM";
                } else {
                    amPm = "AM";
                }
                int hours;
                // Display only. For example, 23:07 shows as "11 : 07 PM".
                if (hourOfDay > 11) {
                    // adjust the hour value for 12 hr format
                    hours = hourOfDay == 12 ? 12 : hourOfDay - 12;
                } else {
                    hours = hourOfDay == 0 ? 12 : hourOfDay;
                }
                // 23:07 gives "11 : 07 PM" with a trailing newline.
                endTime.setText(String.valueOf(hours) + " : " + String.format("%02d", minute) + " " + amPm + "\n");

            }
        }, currentHour, currentMinute, false);
        timePickerDialog.show();
    }


    /**
     * Checks run in a fixed order, and only the first failing check shows a toast. The request is
     * sent only when all pass. isEmpty tests length only, so a name or description of spaces is
     * accepted.
     */
    private void submit(){
        // getting string
        stringEventName=eventName.getText().toString();
        stringEventDescription=eventDescription.getText().toString();

        // validation
        if (stringEventName.isEmpty()){
            Toast.makeText(TeachersEventActivity.this,"Please write event name",Toast.LENGTH_SHORT).show();
        }
        else if (newFormattedStartDate == null || newFormattedStartDate.isEmpty()){
            Toast.makeText(TeachersEventActivity.this,"Please select start date",Toast.LENGTH_SHORT).show();
        }
        else if (newFormattedEndDate == null || newFormattedEndDate.isEmpty()){
            Toast.makeText(TeachersEventActivity.this,"Please select end date",Toast.LENGTH_SHORT).show();
        }
        else if (stringStartTime == null || stringStartTime.isEmpty()){
            Toast.makeText(TeachersEventActivity.this,"Please select start time",Toast.LENGTH_SHORT).show();
        }
        else if (stringEndTime == null || stringEndTime.isEmpty()){
            Toast.makeText(TeachersEventActivity.this,"Please select end time",Toast.LENGTH_SHORT).show();
        }
        else if (stringEventDescription.isEmpty()){
            Toast.makeText(TeachersEventActivity.this,"Please write descrption",Toast.LENGTH_SHORT).show();
        }
        else if (eventTypeIndex.equals("0")){
            // "0" is the hint row. Before any onItemSelected call the field is "", which does not
            // match here.
            Toast.makeText(TeachersEventActivity.this,"Please select event type",Toast.LENGTH_SHORT).show();
        }
        else if (eventTypeIndexInt==2 && batchStr.equals("0") && BatchIdUpdated.isEmpty()){
            // Position 2 with batchStr "0" means individual batches are expected, so at least one
            // id must be ticked.
            Toast.makeText(TeachersEventActivity.this,"Please select batch",Toast.LENGTH_SHORT).show();
        }
        else{
            // Uses the connectivity result from onCreate.
            if (isInternetPresent) {
                 // The sending dialog is dismissed by either request callback in sendEventRequest.
                 dialogsUtils2.progressDialog(TeachersEventActivity.this, "Sending.....");
                 dialogsUtils2.showDialog();
                 sendEventRequest();
            } else {
                //show error dialog
                Toast.makeText(TeachersEventActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        }

    }
// show dialog
    private void showDialogs() {
        // OK opens the dashboard without finishing this activity; Cancel only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(TeachersEventActivity.this, DashboardActivityStudent.class);

                startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.setTitle("Confirm Your Action")
                .setMessage("Are you sure to cancel");
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    // send event
    private RequestQueue sendEventRequest() {

        // POST target is partUrl + "Event".
        String eventRequestApi=partUrl+"Event";
        JSONObject jsonObject=new JSONObject();
        try {
           // Three body shapes. Position 2 with batchStr "0" adds eventType, specificSchedule and
           // isHoliday. Position 2 with another batchStr adds eventType and isHoliday. Any other
           // position sends only the base fields.
           if (eventTypeIndex.equals("2")){
               if (batchStr.equals("0")){
                   jsonObject.put("title",stringEventName);
                   jsonObject.put("startDate",newFormattedStartDate);
                   jsonObject.put("endDate",newFormattedEndDate);
                   jsonObject.put("startTime",stringStartTime);
                   jsonObject.put("endTime",stringEndTime);
                   jsonObject.put("type",eventTypeIndexInt);
                   jsonObject.put("description",stringEventDescription);
                   jsonObject.put("organizationId",contextId);
                   // batchInt is 0 unless the common-batch switch has been toggled.
                   jsonObject.put("eventType",batchInt);

                   // With no ticked ids, specificSchedule is left out entirely.
                   if (BatchIdUpdated.size()!= 0){
                       JSONArray jsonArrayBatch=new JSONArray();
                       for (int i=0;i<BatchIdUpdated.size();i++){
                           JSONObject batchObject=new JSONObject();
                           batchObject.put("batchId",BatchIdUpdated.get(i));
                           jsonArrayBatch.put(batchObject);
                       }
                       // Sent as the array's JSON text, not as a nested array. Ids "7" and "9"
                       // give the string [{"batchId":"7"},{"batchId":"9"}].
                       jsonObject.put("specificSchedule", jsonArrayBatch.toString());
                   }
                   // isHoliday follows the holiday switch, so this flag is only added when that
                   // switch is on.
                   if (isHoliday){
                       jsonObject.put("isHoliday",true);
                   }
               }
               else {
                   jsonObject.put("title",stringEventName);
                   jsonObject.put("startDate",newFormattedStartDate);
                   jsonObject.put("endDate",newFormattedEndDate);
                   jsonObject.put("startTime",stringStartTime);
                   jsonObject.put("endTime",stringEndTime);
                   jsonObject.put("type",eventTypeIndexInt);
                   jsonObject.put("description",stringEventDescription);
                   jsonObject.put("organizationId",contextId);
                   // Same fields as the individual-batch branch, but no batch list.
                   jsonObject.put("eventType",batchInt);
                   if (isHoliday){
                       jsonObject.put("isHoliday",true);
                   }
              }
            }else {
               jsonObject.put("title",stringEventName);
               jsonObject.put("startDate",newFormattedStartDate);
               jsonObject.put("endDate",newFormattedEndDate);
               jsonObject.put("startTime",stringStartTime);
               jsonObject.put("endTime",stringEndTime);
               jsonObject.put("type",eventTypeIndexInt);
               jsonObject.put("description",stringEventDescription);
               // Non-organizational types carry neither eventType nor isHoliday.
               jsonObject.put("organizationId",contextId);
           }


        } catch (JSONException e) {
            // A JSONException is only printed; the request still goes out with whatever fields
            // were put before it.
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, eventRequestApi, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The sending dialog must be dismissed before leaving, or it would outlive the
                // screen.
                dialogsUtils2.dismissProgressDialog();
                Toast.makeText(TeachersEventActivity.this,"Event Added",Toast.LENGTH_SHORT).show();
                // After a successful post the dashboard is opened; this activity is not finished.
                Intent intent=new Intent(TeachersEventActivity.this, DashboardActivityStudent.class);
                startActivity(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                // On failure the user sees a toast and is also sent to the dashboard, so the form
                // contents are not kept on screen.
                dialogsUtils2.dismissProgressDialog();
                Toast.makeText(TeachersEventActivity.this,"Please try again later",Toast.LENGTH_SHORT).show();
                Intent intent=new Intent(TeachersEventActivity.this, DashboardActivityStudent.class);
                startActivity(intent);

            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-UserId", userIdString);
                params.put("X-RX", roleId);
                // The context header here is spelled X-ContextId; header names are
                // case-insensitive.
                params.put("X-ContextId", contextId);
                return params;
            }
        };

        // The same 120000 ms base timeout as the settings check. A POST that times out is not
        // sent again.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                0,
                VOLLEY_BACKUP_MULTI));
        // The request runs once it is queued; the returned queue is not used by submit.
        requestQueue.add(jsonObjectRequest);
        return requestQueue;

    }

    // get alloted batch

    private RequestQueue getAllotedBatch() {
        // For user id "34" the address is partUrl + "EmployeeBatchMapping?userId=34".
        String batchUrl=partUrl+"EmployeeBatchMapping?userId="+userIdString;
        // volley request
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                batchUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // This must run before the next call, because it rebuilds allotedBatchId,
                    // which getBatchDetails uses as its filter.
                    receiveAllotedBatchData(response);
                    getBatchDetails(allotedBatchId);



                } catch (JSONException | ParseException e) {
                    // On a parse error getBatchDetails is not called, so the batch list stays
                    // empty.
                    e.printStackTrace();
                }
                Log.d("response", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Pass some error message
                Log.e("error", error.toString());
                // A failure here sends the user to the dashboard, since no batch can be offered.
                Toast.makeText(TeachersEventActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                Intent intent=new Intent(TeachersEventActivity.this, DashboardActivityStudent.class);
                startActivity(intent);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params_new = new HashMap<String, String>();
                params_new.put("Authorization", "Bearer " +accessToken);
                params_new.put("X-UserId", userIdString);
                params_new.put("X-RX", roleId);
                params_new.put("X-ContextID", contextId);
                return params_new;
            }
        };

        // 30000 ms base timeout with up to three retries: attempts time out at 30000, 90000,
        // 270000 and 810000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                VOLLEY_TIMEOUT,
                VOLLEY_MAX_RETRIES,
                VOLLEY_BACKUP_MULTI));

        // Add StringRequest to the RequestQueue
        requestQueue.add(stringRequest);
        return requestQueue;
    }
// receive alloted batch data
    private void receiveAllotedBatchData(String response) throws JSONException,ParseException{
        // A new list on each call, so ids from an earlier response are not carried over.
        allotedBatchId = new ArrayList<>();
        JSONArray responseArray = new JSONArray(response);
        // An empty array leaves the list empty, and then receiveBatchData keeps no batches.
        if (responseArray.length() != 0) {
            for (int i = 0; i < responseArray.length(); i++) {

                JSONObject jsonObject = responseArray.getJSONObject(i);
                // getString turns a numeric id into text, so the contains check in
                // receiveBatchData compares strings, and 7 matches "7".
                String batchId = jsonObject.getString("batchId");

                allotedBatchId.add(batchId);
            }

        }
    }
// get Batch Details
    private RequestQueue getBatchDetails(ArrayList<String> batchIdArray) {
        // For contextId "12" this is partUrl + "Batch/12?y=0".
        String batchDetailsUrl=partUrl+"Batch/"+contextId+"?y=0";
        // volley request
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                batchDetailsUrl, new Response.Listener<String>() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void onResponse(String response) {

                try {
                    // Fills stBatch and stBatchId before the adapter is attached below.
                    receiveBatchData(response,batchIdArray);
                    // listiview
                    listView=(ListView)findViewById(R.id.event_select_list);
                    int batchListSize=stBatch.size();
                    // The list sits inside a scrolling parent; blocking the parent's intercept
                    // while a finger is down lets the list scroll on its own.
                    listView.setOnTouchListener(new View.OnTouchListener() {
                        // Setting on Touch Listener for handling the touch inside ScrollView
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Disallow the touch request for parent scroll on touch of child view
                            int action = event.getAction();
                            switch (action)
                            {
                                case MotionEvent.ACTION_DOWN:
                                    v.getParent().requestDisallowInterceptTouchEvent(true);
                                    break;

                                case MotionEvent.ACTION_UP:
                                    // Allow ScrollView to intercept touch events once again.
                                    v.getParent().requestDisallowInterceptTouchEvent(false);
                                    break;
                            }

                            // Handle ListView touch events.
                            v.onTouchEvent(event);
                            // Passes the event to the list itself and then reports it as handled,
                            // so no other touch listener sees it.
                            return true;
                        }
                    });
                    // The adapter was built in onCreate; attaching it here shows the rows parsed
                    // just above.
                    listView.setAdapter(listViewAdapter);
                    // The loading dialog from onCreate ends here once the chain has finished.
                    dialogsUtils.dismissProgressDialog();

                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                }
                Log.d("response", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Pass some error message
                Log.e("error", error.toString());
                Toast.makeText(TeachersEventActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                // On error the dialog is closed before leaving for the dashboard.
                dialogsUtils.dismissProgressDialog();
                Intent intent=new Intent(TeachersEventActivity.this, DashboardActivityStudent.class);
                startActivity(intent);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params_new = new HashMap<String, String>();
                params_new.put("Authorization", "Bearer " +accessToken);
                params_new.put("X-UserId", userIdString);
                params_new.put("X-RX", roleId);
                params_new.put("X-ContextID", contextId);
                return params_new;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                VOLLEY_TIMEOUT,
                VOLLEY_MAX_RETRIES,
                VOLLEY_BACKUP_MULTI));

        // Add StringRequest to the RequestQueue
        requestQueue.add(stringRequest);
        return requestQueue;
    }
//receive  Batch Data
    private void receiveBatchData(String response, ArrayList<String> batchIdArray) throws JSONException, ParseException {
        // The response must be a JSON array; a missing courseName or batchs throws and stops
        // parsing the remaining courses.
        JSONArray responseArray = new JSONArray(response);

        if (responseArray.length() != 0) {
            for (int i = 0; i < responseArray.length(); i++) {

                JSONObject jsonObject = responseArray.getJSONObject(i);
                String courseName=jsonObject.getString("courseName");
                JSONArray batchsArray=jsonObject.getJSONArray("batchs");
                if (batchsArray.length()!=0){
                    for (int j=0;j<batchsArray.length();j++){
                        JSONObject batchsObject=batchsArray.getJSONObject(j);
                        // Read as text, matching the string ids collected in
                        // receiveAllotedBatchData.
                        String id=batchsObject.getString("id");
                        // filter batch id which is in alloted list
                        if ( batchIdArray.contains(id)){
                            String batchName=batchsObject.getString("batchName");
                            // Course "Math" with batch "A" gives the label "Math(A)".
                            String batchStringName=courseName+"("+batchName+")";
                            // Both lists are appended to, not cleared, and always together, so
                            // index i names the same batch in each.
                            stBatch.add(new CheckModelClass(batchStringName));
                            stBatchId.add(new CheckModelClass(id));
                        }
                    }
                }


            }


        }

    }

    // on resume
    @Override
    protected void onResume() {
        super.onResume();
        // Sets the title again when the activity returns to the foreground.
        toolbarName.setText("Event");
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers before the activity is torn down.
        requestQueue.stop();
        super.onDestroy();
    }

    // on create options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem changePass = menu.findItem(R.id.action_change_password);
        // The leading "*" is a placeholder that the ImageSpan over range [0, 1) replaces with an
        // icon; the spaces separate the icon from the text.
        SpannableStringBuilder builder = new SpannableStringBuilder("*     Change Password");
        builder.setSpan(new ImageSpan(this, R.drawable.change_password), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        changePass.setTitle(builder);
        MenuItem logOut = menu.findItem(R.id.action_logout);
        SpannableStringBuilder builderlogOut = new SpannableStringBuilder("*     Logout");
        // Same placeholder technique for the logout item, with its own drawable.
        builderlogOut.setSpan(new ImageSpan(this, R.drawable.logout_icon), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        logOut.setTitle(builderlogOut);
        // Returning true lets the menu be shown.
        return true;
    }

    // spinner on item selected

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        String itemAtPosition = adapterView.getItemAtPosition(i).toString();
        // ArrayAdapter's item id is the row position, so "Organizational (+Student)" gives "2".
        eventTypeIndex= String.valueOf(adapterView.getItemIdAtPosition(i));
         eventTypeIndexInt=Integer.parseInt(eventTypeIndex);
        // Only the Organizational row shows the batch list, the select-all/none row and both
        // switches.
        if (eventTypeIndexInt==2){
            selectList.setVisibility(View.VISIBLE);
            selectAllNone.setVisibility(View.VISIBLE);
            switchHoliday.setVisibility(View.VISIBLE);
            switchBatch.setVisibility(View.VISIBLE);
            // Re-attached each time position 2 is chosen; setOnCheckedChangeListener replaces the
            // previous listener, so only one is active.
            holiday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Updated before the toast, so the next submit sees the new state.
                    isHoliday=isChecked;
                    if(isChecked){
                        //do stuff when Switch is ON
                        holidayStr=holiday.getTextOn().toString();

                        Toast.makeText(getApplicationContext(), "Switch1 -  " + holidayStr, Toast.LENGTH_SHORT).show();
                    }else{
                        //do stuff when Switch if OFF
                        holidayStr=holiday.getTextOff().toString();
                        Toast.makeText(getApplicationContext(), "Switch1 -  " + holidayStr, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // comman batch switch

            commonAllBatch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // When on, the switch's on text becomes batchStr; when off, its off text does.
                    // The text is then parsed into batchInt.
                    if(isChecked){
                        //do stuff when Switch is ON
                        batchStr=commonAllBatch.getTextOn().toString();
                       // With the common switch on, individual batch picking is hidden.
                       selectList.setVisibility(View.GONE);
                        selectAllNone.setVisibility(View.GONE);
                        // The switch text must be numeric, or parseInt throws
                        // NumberFormatException. If the on text is "1", batchInt is 1, submit
                        // skips the batch check and sendEventRequest leaves out specificSchedule.
                        batchInt=Integer.parseInt(batchStr);
                    }else{
                        //do stuff when Switch if OFF
                        batchStr=commonAllBatch.getTextOff().toString();
                        // Turning the switch off shows the list again, and batchStr goes back to
                        // the off text.
                        selectList.setVisibility(View.VISIBLE);
                        selectAllNone.setVisibility(View.VISIBLE);
                        batchInt=Integer.parseInt(batchStr);
                    }
                }
            });

        }
        else {

            // Other positions hide the batch controls, but isHoliday, batchStr and BatchIdUpdated
            // keep their values; sendEventRequest reads them only when eventTypeIndex is "2".
            selectList.setVisibility(View.GONE);
            selectAllNone.setVisibility(View.GONE);
            switchHoliday.setVisibility(View.GONE);
            switchBatch.setVisibility(View.GONE);
        }
    }

    /**
     * Nothing is reset here, so the last selected position stays in eventTypeIndex.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
