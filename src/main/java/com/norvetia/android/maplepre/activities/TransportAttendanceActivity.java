/*
 * Shows a screen where the user picks one of their vehicles and a date, then sees the students on
 * that vehicle with their in and out attendance labels and colors. On start it reads stored
 * credentials, checks connectivity and asks the server for an organization setting; only when its
 * moduleValue is "1" does it load the user's vehicles into the spinner. Choosing a vehicle, or
 * then a date, sends a request for that vehicle and day and rebuilds the student list adapter. The
 * chosen vehicle id and date live in fields read by the spinner listener, the date picker and the
 * requests. Every request carries the same four identity headers, and an error on the vehicle or
 * student request sends the user to the student dashboard.
 */
package com.norvetia.android.maplepre.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.norvetia.android.maplepre.adapter.TransportAttendanceListAdapter;
import com.norvetia.android.maplepre.adapter.TransportAttendanceVehicleTypeAdapter;
import com.norvetia.android.maplepre.model.TransportAttendanceModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the chosen vehicle and date in fields that both the spinner and the date picker read, so
 * each listener sends a request with the other's latest choice.
 */
public class TransportAttendanceActivity extends BaseClassActivity{

    TextView toolbarName;

    /**
     * Session values loaded by getAppPreferences; each request's getHeaders reads them when Volley
     * sends the request, so they must be set before the first request is queued.
     */
    String contextId,accessToken,roleId,userIdString,batchId,schoolName,date;
    /**
     * Timing for Volley's DefaultRetryPolicy: a 30000 ms first timeout and up to 3 retries, each
     * retry adding twice the current timeout, so 30 s, then 90 s, 270 s and 810 s.
     */
    public static final int VOLLEY_TIMEOUT = 30000;
    public static final float VOLLEY_BACKUP_MULTI = 2f;
    public static final int VOLLEY_MAX_RETRIES = 3;
    int logoId;


    // vehicle spinner...
    LinearLayout transportSpinnerLayout;
    Spinner vehicleType;
    /**
     * Parallel lists: spinner position i shows vehicleName at i and selects the id at the same
     * index in vehicleNameIdArray.
     */
    ArrayList<String> vehicleName;
    ArrayList<String> vehicleNameIdArray;
    TransportAttendanceVehicleTypeAdapter transportAttendanceVehicleTypeAdapter;
    /**
     * Id of the chosen vehicle, or empty while none is chosen; the date picker will not open while
     * it is empty.
     */
    String vehicleIdIndex = "";
    /**
     * Separate progress dialogs: dialogsUtils for the vehicle list, dialogsUtils2 for student
     * loads and dialogsUtils3 for the settings check, so each response dismisses only its own.
     */
    DialogsUtils dialogsUtils,dialogsUtils2,dialogsUtils3;

    // date ...
    TextView currentDate;
    LinearLayout currentDateLayout,hideDateLayout;
    DatePickerDialog picker;
    /**
     * Date sent to the server, year first; set to today by UiInitialization and replaced by each
     * date picked.
     */
    String dateStr = "";

    // student listview...
    ListView transportAttendanceList;
    TransportAttendanceListAdapter TransportAttendanceListAdapter;
    /**
     * The one list object every student adapter is given; receiveStudentDetails clears and refills
     * it in place and it is never reassigned.
     */
    ArrayList<TransportAttendanceModel> transportAttendanceListModel = new ArrayList<>();
    ArrayList<String> batch;
    ArrayList<String> userId;
    ArrayList<Integer> blobId;
    RequestQueue studentRequestQueue;

    LinearLayout hideTextLayout,hideTextAgainLayout,hideListLayout,parent;


    InternetDetector cd;
    Boolean isInternetPresent;
    Url apiUrl;
    String partUrl;
    /**
     * Setting value kept as a string by receiveSetting; only "1" lets the vehicle list load.
     */
    String moduleValueInt;


    /**
     * Order matters: views must be found and preferences read before checkSetting queues its
     * request. Volley delivers responses on the main thread, so the listeners set by selectVehicle
     * and selectDate after checkSetting are in place before any response arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transport_attendance);

        UiInitialization();
        getAppPreferences();

        // These helpers replace the ones UiInitialization made; dialogsUtils3 is created only
        // here.
        dialogsUtils = new DialogsUtils();
        dialogsUtils2 = new DialogsUtils();
        dialogsUtils3 = new DialogsUtils();

        apiUrl = new Url();
        // Base URL that each endpoint path below is appended to.
        partUrl = apiUrl.volleyApi();

        cd = new InternetDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        // Without a connection no request is made; the dashboard is started while this activity
        // stays on the back stack.
        if (isInternetPresent) {
            dialogsUtils3.progressDialog(TransportAttendanceActivity.this, "Loading....");
            dialogsUtils3.showDialog();
            checkSetting();
        } else {
            Toast.makeText(getApplicationContext(), "Unable to connect to internet. Please try again later", Toast.LENGTH_SHORT).show();
            dialogsUtils.dismissProgressDialog();
            Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
            startActivity(intent);
        }

        // Both listeners are set up on either branch, before any vehicles have arrived.
        selectVehicle();

        selectDate();
    }

    /**
     * Opens a date picker on today's date once a vehicle is chosen; the picked day reloads the
     * students for the current vehicle.
     */
    private void selectDate() {

        currentDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (vehicleIdIndex.equals("")){
                    AlertDialog.Builder dialog = new AlertDialog.Builder(TransportAttendanceActivity.this);
                    dialog.setTitle("Alert Message");
                    dialog.setMessage("Please Select Vehicle type first.");
                    dialog.setPositiveButton("OK", null);
                    dialog.create().show();
                }else {
                    // calender class's instance and get current date , month and year from calender
                    final Calendar cal = Calendar.getInstance();
                    int day = cal.get(Calendar.DAY_OF_MONTH); // current day
                    int month = cal.get(Calendar.MONTH); // current month
                    int year = cal.get(Calendar.YEAR); // current year
                    picker = new DatePickerDialog(TransportAttendanceActivity.this,
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker datePicker, int year,
                                                      int monthOfYear, int dayOfMonth) {
                                    // The picker's month is zero-based, hence the +1. Parts are
                                    // not zero-padded: the fifth day of month index 2 shows "5-3-"
                                    // plus the year and is sent as the year followed by "-3-5",
                                    // unlike the padded yyyy-MM-dd first value.
                                    currentDate.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                                    String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                                    Toast.makeText(getApplicationContext(), date, Toast.LENGTH_SHORT).show();
                                    // Stored so that a later vehicle change reloads this day
                                    // rather than today.
                                    dateStr = date;
                                    getStudentDetails(vehicleIdIndex,date);
                                }
                            }, year, month, day);
                    picker.show();
                }
            }
        });
    }

    /**
     * Attaches an adapter over empty lists and a listener that loads students for the chosen
     * vehicle. The listener reads the list fields at call time, so it sees the lists
     * receiveVehicleData later puts in their place.
     */
    private void selectVehicle() {
        vehicleName = new ArrayList<>();
        vehicleNameIdArray = new ArrayList<>();

        transportAttendanceVehicleTypeAdapter = new TransportAttendanceVehicleTypeAdapter(TransportAttendanceActivity.this,vehicleName,vehicleNameIdArray);
        vehicleType.setAdapter(transportAttendanceVehicleTypeAdapter);

        vehicleType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the id list in step with the name list; an id of "0" clears
                // the choice without sending a request.
                if (!vehicleNameIdArray.get(i).equals("0")) {
                    dialogsUtils2.progressDialog(TransportAttendanceActivity.this, "Student details....");
                    dialogsUtils2.showDialog();
                    vehicleIdIndex = vehicleNameIdArray.get(i);
                    // The request uses dateStr, which holds today's date from UiInitialization
                    // until the picker stores the date picked by the user.
                    getStudentDetails(vehicleIdIndex,dateStr);
                }else {
                    vehicleIdIndex = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Loads the students for one vehicle and date and rebuilds the list adapter. One
     * RequestQueue is created on the first call and reused afterwards.
     */
    private RequestQueue getStudentDetails(final String vehicleIdIndex, final String dateStr) {

        // The parameters shadow the fields of the same names, and both the URL and the listeners
        // use these values, so a response stays paired with the vehicle and date it asked for even
        // if the user has changed the selection since.
        String url = partUrl + "TransportAttendance?TransportVehicleId=" + vehicleIdIndex+"&attendanceDate="+dateStr;
        if (studentRequestQueue == null) {
            studentRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        RequestQueue requestQueue = studentRequestQueue;
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Every parse failure is caught here, so each successful response rebuilds
                        // the adapter and closes the progress dialog.
                        try {
                            receiveStudentDetails(response);
                        } catch (JSONException | ParseException | IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        // The adapter receives the date and credentials of this request, so
                        // that actions taken from a row go to the same vehicle and day that
                        // was loaded; after a parse error it shows the rows read so far.
                        TransportAttendanceListAdapter = new TransportAttendanceListAdapter(TransportAttendanceActivity.this, transportAttendanceListModel, dateStr, accessToken, userIdString, contextId,roleId, vehicleIdIndex);
                        transportAttendanceList.setAdapter(TransportAttendanceListAdapter);

                        dialogsUtils2.dismissProgressDialog();
                        Log.d("response", response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any failure, including a timeout after all retries, opens the dashboard.
                        Log.e("error", error.toString());
                        Toast.makeText(getApplicationContext(), "Unable to connect to internet. Please try again later", Toast.LENGTH_SHORT).show();
                        dialogsUtils2.dismissProgressDialog();
                        Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                        startActivity(intent);
                    }
                }
        ) {
            // Headers carry a bearer token plus the context, user and role ids from the stored
            // preferences.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-contextID", contextId);
                headers.put("X-UserId", userIdString);
                headers.put("X-RX", roleId);
                headers.put("Content-type", "application/json");
                return headers;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                VOLLEY_TIMEOUT,
                VOLLEY_MAX_RETRIES,
                VOLLEY_BACKUP_MULTI));

        requestQueue.add(stringRequest);
        return requestQueue;
    }

    /**
     * Fills the shared list with one model per array element, in the order the server sent them.
     */
    private void receiveStudentDetails(String response) throws JSONException, ParseException {
        // Clearing first keeps rows of an earlier vehicle or day from staying in the list.
        transportAttendanceListModel.clear();
        // A body that is not a JSON array throws JSONException before any row is added, leaving
        // the list empty.
        JSONArray jsonArray = new JSONArray(response);

        if (jsonArray.length() != 0) {
            for (int i = 0; i < jsonArray.length(); i++) {

                TransportAttendanceModel tm = new TransportAttendanceModel();

                JSONObject studentObject = jsonArray.getJSONObject(i);
                // getString and getInt throw JSONException when a key is missing or
                // profilePictureId is not a number, which ends the loop; rows added before it stay
                // in the list.
                String studentName = studentObject.getString("studentName");
                String admissionNumber = studentObject.getString("admissionNumber");
                String batchName = studentObject.getString("batchName");
                String Address = studentObject.getString("stopName");
                int profilePictureId = studentObject.getInt("profilePictureId");
                String userId = studentObject.getString("userId");

                String inAttendanceLable = studentObject.getString("inAttendanceLable");
                String outAttendanceLable = studentObject.getString("outAttendanceLable");

                String inColorCode = studentObject.getString("inColorCode");
                String outColorCode = studentObject.getString("outColorCode");
                // Color codes must be in a form Color.parseColor accepts, such as "#RRGGBB".
                // Anything else throws IllegalArgumentException, which the caller catches.
                int inColor = Color.parseColor(inColorCode);
                int outColor = Color.parseColor(outColorCode);

                tm.setStudentName(studentName);
                tm.setAdmissionNumber(admissionNumber);
                tm.setBatch(batchName);
                tm.setAddress(Address);
                tm.setProfilePictureId(profilePictureId);
                tm.setUserId(userId);
                tm.setInAttendanceLable(inAttendanceLable);
                tm.setOutAttendanceLable(outAttendanceLable);
                tm.setInColorCode(inColor);
                tm.setOutColorCode(outColor);

                transportAttendanceListModel.add(tm);
            }
        }else {
            // An empty array only shows a toast; the caller still sets an adapter over the now
            // empty list.
            Toast.makeText(getApplicationContext(), "It seems no student assigned to you, please contact to you administrator", Toast.LENGTH_SHORT).show();
        }
    }

   /**
    * Fetches the vehicles assigned to the stored user id; called only when the setting value is
    * "1". Each call makes its own RequestQueue.
    */
   private RequestQueue getVehicleTypeData() {

        String url = partUrl + "TransportAttendance/EmployeeVehicle?UserId="+userIdString;
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            receiveVehicleData(response);
                            // A new adapter is built because receiveVehicleData replaces both
                            // lists with new objects. The old adapter would still point at the
                            // old, empty lists.
                            transportAttendanceVehicleTypeAdapter = new TransportAttendanceVehicleTypeAdapter(TransportAttendanceActivity.this, vehicleName,vehicleNameIdArray);
                            vehicleType.setAdapter(transportAttendanceVehicleTypeAdapter);

                            dialogsUtils.dismissProgressDialog();
                        } catch (JSONException | ParseException e) {
                            e.printStackTrace();
                        }
                        Log.d("response", response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // As with student loads, an error closes the vehicle dialog and opens the
                        // dashboard.
                        Log.e("error", error.toString());
                        Toast.makeText(getApplicationContext(), "Unable to connect to internet. Please try again later", Toast.LENGTH_SHORT).show();
                        dialogsUtils.dismissProgressDialog();
                        Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                        startActivity(intent);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-contextID", contextId);
                headers.put("X-UserId", userIdString);
                headers.put("X-RX", roleId);
                headers.put("Content-type", "application/json");
                return headers;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                VOLLEY_TIMEOUT,
                VOLLEY_MAX_RETRIES,
                VOLLEY_BACKUP_MULTI));

        requestQueue.add(stringRequest);
        return requestQueue;
    }

    /**
     * Replaces both vehicle lists with new ones filled in parallel from the response array, so
     * index i of each belongs to the same vehicle.
     */
    private void receiveVehicleData(String response) throws JSONException, ParseException {
        vehicleName = new ArrayList<>();
        vehicleNameIdArray = new ArrayList<>();
        vehicleName.clear();
        vehicleNameIdArray.clear();

        JSONArray jsonArray = new JSONArray(response);

        if (jsonArray.length() != 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject vehicleObject = jsonArray.getJSONObject(i);
                String vehicleNumber = vehicleObject.getString("vehicleNumber");
                // A blank number, or the text "null" that org.json returns for a JSON null, is
                // shown as "-" so the spinner row is not empty.
                if (vehicleNumber.equals("") || vehicleNumber.equals("null")) {
                    vehicleNumber = "-";
                }
                String vehicleId = vehicleObject.getString("transportVehicleId");
                vehicleNameIdArray.add(vehicleId);
                vehicleName.add(vehicleNumber);
            }
        } else {
            // With no vehicles the screen has nothing to show: a non-cancelable alert whose one
            // button closes this activity and opens the dashboard.
            Toast.makeText(getApplicationContext(), "It seems no vehicle assigned to you, please contact to you administrator", Toast.LENGTH_SHORT).show();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("It seems no vehicle assigned to you, please contact to you administrator")
                    .setCancelable(false)
                    .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                            Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                            startActivity(intent);

                        }
                    });
            AlertDialog alert = builder.create();
            alert.setTitle("Alert");
            alert.show();
        }
    }

    /**
     * Asks the server for the androidDisableTranAtd module value of the organization in contextId.
     * Its first timeout is four times the others, 120000 ms, with the same retry count and
     * multiplier.
     */
    private RequestQueue checkSetting() {
        String checkSettingApiUrl = partUrl + "OrganizationModuleSetting?organizationId=" + contextId+"&moduleValue=androidDisableTranAtd";
        Log.d("checkSettingApiUrl", checkSettingApiUrl);
        RequestQueue queue = Volley.newRequestQueue(this);
        // Creating volley request obj
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                checkSettingApiUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!response.equals("null")) {
                    try {
                        // receiveSetting fills moduleValueInt; any other value, including null
                        // when the object has no keys, leads to the deactivated-service alert.
                        receiveSetting(response);
                        dialogsUtils3.dismissProgressDialog();
                        if ("1".equals(moduleValueInt)){
                            dialogsUtils.progressDialog(TransportAttendanceActivity.this, "Loading Vehicle type....");  // displying it to user...
                            dialogsUtils.showDialog(); // showing it to user...
                            getVehicleTypeData();
                        }else {
                            showAlertDialog();
                        }
                        Log.d("response", String.valueOf(response));
                    } catch (JSONException | ParseException e) {
                        e.printStackTrace();
                    }
                    dialogsUtils3.dismissProgressDialog();
                } else {
                    dialogsUtils3.dismissProgressDialog();
                    Log.d("response", String.valueOf(response));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                // An error only closes the loading dialog, so the spinner stays empty and no
                // vehicle can be chosen.
                dialogsUtils3.dismissProgressDialog();
            }
        }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                // Unlike the two other requests, this one sends no Content-type header.
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-contextID", contextId);
                headers.put("X-UserId", userIdString);
                headers.put("X-RX", roleId);
                return headers;
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                4 * VOLLEY_TIMEOUT,
                VOLLEY_MAX_RETRIES,
                VOLLEY_BACKUP_MULTI));
        queue.add(jsonObjectRequest);
        return queue;
    }

    /**
     * Shown when the setting is off; Close finishes this activity before starting the dashboard,
     * so Back does not return here.
     */
    private void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Seems service is deactivated, please contact to you administrator")
                .setCancelable(false)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                        Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                        startActivity(intent);

                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle("Alert");
        alert.show();
    }

    /**
     * Copies the response through its string form and reads "moduleValue" as a string. An object
     * with no keys leaves moduleValueInt unchanged; a non-empty object without that key throws
     * JSONException.
     */
    private void receiveSetting(JSONObject response) throws JSONException, ParseException {
        JSONObject jsonObject = new JSONObject(String.valueOf(response));

        if (jsonObject.length() !=0){
            moduleValueInt = jsonObject.getString("moduleValue");
            Log.d("moduleValueInt",moduleValueInt);
        }
    }

    /**
     * Loads stored session values into fields; must run before any request, since the headers read
     * them.
     */
    private void getAppPreferences() {
        contextId = AppPreferenceHandler.getContextId(this);
        accessToken = AppPreferenceHandler.getAccessToken(this);
        roleId = AppPreferenceHandler.getRoleId(this);
        userIdString = AppPreferenceHandler.getUserId(this);
        batchId = AppPreferenceHandler.getBatchIdStr(this);
        schoolName = AppPreferenceHandler.getSchoolName(this);
        logoId = AppPreferenceHandler.getLogoId(this);
    }

    /**
     * Finds the views, sets the first date to today and stretches the parent layout to at least
     * the screen height.
     */
    private void UiInitialization() {

        toolbarName = findViewById(R.id.toolbar_name);
        toolbarName.setText("Transport Attendance");

        dialogsUtils = new DialogsUtils();
        dialogsUtils2 = new DialogsUtils();

        // vehicle spinner...
        transportSpinnerLayout = findViewById(R.id.transport_spinner_layout);
        vehicleType = findViewById(R.id.transport_spinner);

        // date picker
        currentDateLayout = findViewById(R.id.transport_attendance_date_layout);
        currentDate = findViewById(R.id.transport_attendance_date_tv);

        Calendar calendar = Calendar.getInstance();
        // Locale.ENGLISH keeps digits and layout fixed whatever the device locale; the first
        // format is sent to the server, the second is shown.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        dateStr = simpleDateFormat.format(calendar.getTime());
        currentDate.setText(simpleDateFormat2.format(calendar.getTime()));


        // student ListView...
        transportAttendanceList = findViewById(R.id.transport_attendance_list_view);
        //hide layout
        parent = findViewById(R.id.parent_lt);
        hideListLayout = findViewById(R.id.transport_attendance_hide_list_view_layout);
        hideTextLayout = findViewById(R.id.transport_attendance_hide_vehicle_text);
        hideTextAgainLayout = findViewById(R.id.transport_attendance_hide_vehicle_text_agian);


        vehicleName = new ArrayList<>();
        vehicleNameIdArray = new ArrayList<>();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        // heightPixels is the display height in pixels, used as the parent's minimum height.
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        parent.setMinimumHeight(height);

    }

    /**
     * Resets the toolbar title each time the screen returns to the front.
     */
    @Override
    public void onResume() {
        super.onResume();

        toolbarName.setText("Transport Attendance");
    }

    /**
     * The leading '*' of each title, characters 0 to 1, is replaced by an icon through an
     * ImageSpan; the spaces after it keep a gap before the text.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem item = menu.findItem(R.id.action_change_password);
        SpannableStringBuilder ssBuilder = new SpannableStringBuilder("*     Change Password");
        ImageSpan span = new ImageSpan(this, R.drawable.change_password);
        ssBuilder.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        item.setTitle(ssBuilder);

        MenuItem item2 = menu.findItem(R.id.action_logout);
        SpannableStringBuilder ssBuilder2 = new SpannableStringBuilder("*     Logout");
        ImageSpan span2 = new ImageSpan(this, R.drawable.logout_icon);
        ssBuilder2.setSpan(span2, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        item2.setTitle(ssBuilder2);
        return true;
    }
}
