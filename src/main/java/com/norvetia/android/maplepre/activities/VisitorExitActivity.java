/*
 * Shows the visitors recorded for one day so that their exit can be handled, starting with today
 * and switching when the user picks another date. onCreate reads the stored credentials and wires
 * the date picker. If a connection is present, it first requests an organization module setting,
 * and only when that value is not "1" does it request today's visitor list. Each list response is
 * parsed into nine parallel lists that are cleared and refilled in place, then the RecyclerView
 * adapter is notified. Picking a date in the dialog repeats the list request for that date. The
 * dialogsUtils2 progress dialog covers the setting check and dialogsUtils covers every list load.
 */
package com.norvetia.android.maplepre.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.norvetia.android.maplepre.InternetDetector;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.Util.AppPreferenceHandler;
import com.norvetia.android.maplepre.Util.DialogsUtils;
import com.norvetia.android.maplepre.adapter.VisitorExitAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitorExitActivity extends BaseClassActivity {

    /**
     * formattedDate is today's date, set in initialization and used for the first list request.
     * selectionDate is the last date chosen in the picker. Both use the "dd MMM yyyy" shape, so
     * the server gets one date format either way.
     */
    String partUrl, schoolName, categoryId, userIdString, roleId, contextId, accessToken, moduleValueStr,
            formattedDate, selectionDate;
    Integer logoId;
    TextView toolbar_Name, setDateText;
    InternetDetector cd;
    Boolean isInternetPresent = false;
    /**
     * There are two progress dialogs so the setting check and the list load can each dismiss their
     * own. dialogsUtils2 belongs to checkSetting and dialogsUtils to getVisitorExitList.
     */
    DialogsUtils dialogsUtils, dialogsUtils2;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView recyclerView;
    LinearLayout datePickerLayout;
    //ArrayList's
    ArrayList<String> visitorNameArray = new ArrayList<>();
    ArrayList<String> visitorMobileArray = new ArrayList<>();
    ArrayList<String> visitorPassArray = new ArrayList<>();
    ArrayList<String> imageSrcArray = new ArrayList<>();
    ArrayList<String> addressArray = new ArrayList<>();
    ArrayList<String> numberOfPersonArray = new ArrayList<>();
    ArrayList<String> visitorIdArray = new ArrayList<>();
    ArrayList<String> visitorDateTime = new ArrayList<>();
    ArrayList<Boolean> isStatusArray = new ArrayList<>();
    Url apiUrl;
    private RequestQueue visitorRequestQueue;


    /**
     * Holds the date last picked, starting at now. It seeds the picker so the dialog reopens on
     * the previous choice.
     */
    Calendar myCalendar;

    // Adapter
    VisitorExitAdapter visitorExitAdapter;

    DatePickerDialog.OnDateSetListener date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor_exit);

        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();

        myCalendar = Calendar.getInstance();
        initialization();

        getAppPreferences();
        selectDate();
        selectDDMMYYYY();

        cd = new InternetDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();

        dialogsUtils = new DialogsUtils();
        dialogsUtils2 = new DialogsUtils();


        // Offline, no request is made. The toast and the alert report the error, and the alert's
        // Close button leaves for the dashboard.
        if (isInternetPresent) {
            dialogsUtils2.progressDialog(this, "Loading....");
            dialogsUtils2.showDialog();
            checkSetting();
        } else {
            dialogsUtils2.dismissProgressDialog();
            Toast.makeText(this, R.string.internet_error, Toast.LENGTH_SHORT).show();
            showAlertDialog(getString(R.string.internet_error));
        }



        // Passing ArrayList,Access Token, Organization Id etc. to Adapter
        visitorExitAdapter = new VisitorExitAdapter(VisitorExitActivity.this, visitorNameArray, visitorMobileArray, visitorPassArray,
                imageSrcArray, addressArray, numberOfPersonArray, visitorIdArray, userIdString, accessToken, contextId, roleId
                , visitorDateTime, isStatusArray);

        // Storing the reference of the RecyclerView type view
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Setting RecyclerView properties
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(visitorExitAdapter);
    }

    private void selectDDMMYYYY() {
        datePickerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on myCalendar's year, month and day, so after a selection it
                // reopens on that date rather than on today.
                new DatePickerDialog(VisitorExitActivity.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    private void selectDate() {
        date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                // The picker's monthOfYear is zero-based, like Calendar.MONTH, so it is stored
                // without adjustment.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

        };
    }

    /**
     * Formats the picked date as a two-digit day, short English month name and four-digit year,
     * shows it in the header, opens the loading dialog and reloads the list for that date.
     */
    private void updateLabel() {
        String myFormat = "dd MMM yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        selectionDate = sdf.format(myCalendar.getTime());

        setDateText.setText(selectionDate);

        dialogsUtils.progressDialog(this, "Loading....");
        dialogsUtils.showDialog();

        getVisitorExitList(selectionDate);
    }

    /**
     * Asks the server for the disableVisitorExitSetting module value of the current organization.
     * The headers carry the bearer token plus the context, user and role ids. On success the value
     * decides whether the screen is blocked or today's list is loaded. On a network error it opens
     * the dashboard.
     */
    private RequestQueue checkSetting() {

        String settingUrl = "OrganizationModuleSetting?organizationId=" + contextId
                + "&" + "moduleValue=disableVisitorExitSetting";
        String checkSettingApiUrl = partUrl + settingUrl;
        Log.d("checkSettingApiUrl", checkSettingApiUrl);

        RequestQueue requestQueue = sharedRequestQueue();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, checkSettingApiUrl, (JSONObject) null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {

                            receiveSetting(response);
                            // A value of "1" shows a non-cancelable alert whose Close button
                            // leaves the screen. Any other value starts the list load for today.
                            if ("1".equals(moduleValueStr)) {
                                Log.d("response", String.valueOf(response));
                                // Stop the Dialog
                                dialogsUtils2.dismissProgressDialog();
                                showAlertDialog("Seems service is deactivated, please contact to you administrator");
                            } else {
                                dialogsUtils2.dismissProgressDialog();
                                dialogsUtils.progressDialog(VisitorExitActivity.this, "Loading....");
                                dialogsUtils.showDialog();
                                getVisitorExitList(formattedDate);
                            }
                            dialogsUtils2.dismissProgressDialog();

                            Log.d("response", String.valueOf(response));

                        } catch (JSONException | ParseException e) {
                            dialogsUtils2.dismissProgressDialog();
                            e.printStackTrace();
                            showAlertDialog("Unable to load the settings. Please try again later");
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                // Stop the Dialog
                dialogsUtils2.dismissProgressDialog();
                // This starts the dashboard on top without calling finish, so pressing back
                // returns here.
                Intent intent = new Intent(VisitorExitActivity.this, DashboardActivityStudent.class);
                startActivity(intent);
            }
        })

        {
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
        // A 120000 ms initial timeout, up to 3 retries and a backoff multiplier of 2. Volley grows
        // the timeout by timeout times multiplier, so the first retry waits 120000 + 240000 =
        // 360000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000, 3, 2));
        requestQueue.add(jsonObjectRequest);
        return requestQueue;
    }

    /**
     * The alert cannot be cancelled. Close finishes this activity and opens the dashboard, so it
     * is used where the screen cannot continue.
     */
    private void showAlertDialog(String errorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(errorMessage)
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
     * Same alert, but Close only dismisses it and the user stays on the screen to pick another
     * date.
     */
    private void showAlertDialogWithoutIntent(String errorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(errorMessage)
                .setCancelable(false)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle("Alert");
        alert.show();
    }

    /**
     * Turns the response into text and parses it again. An empty object leaves moduleValueStr as
     * it was. A missing "moduleValue" key throws JSONException, which the caller catches after
     * dismissing its dialog.
     */
    private void receiveSetting(JSONObject response) throws JSONException, ParseException {

        String jsonData = String.valueOf(response);

        JSONObject responseJson = new JSONObject(jsonData);

        if (responseJson.length() != 0) {

            moduleValueStr = responseJson.getString("moduleValue");
            Log.d("moduleValueInt", moduleValueStr);


        }
    }

    private RequestQueue getVisitorExitList(final String selectDate) {
        // The date's spaces are escaped for the query, and y is always 0. Headers match
        // the setting request, except the context header is spelled X-ContextID here.
        String API = "VisitorPass/GetVisitorsOfTheDay?dt=" + selectDate.replace(" ", "%20") + "&y=" + 0;
        String visitorExitUrl = partUrl + API;
        Log.d("visitorExitUrl", visitorExitUrl);

        RequestQueue requestQueue = sharedRequestQueue();
        // The body is parsed as a JSON array in receiveVisitorExitList.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, visitorExitUrl,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            receiveVisitorExitList(response);
                            // notifyDataSetChanged runs here after a full parse. If parsing throws
                            // partway, the catch below tells the view about the rows read so far.
                            visitorExitAdapter.notifyDataSetChanged();
                            dialogsUtils.dismissProgressDialog();
                            Log.d("response", String.valueOf(response));

                        } catch (JSONException | ParseException e) {
                            dialogsUtils.dismissProgressDialog();
                            e.printStackTrace();
                            visitorExitAdapter.notifyDataSetChanged();
                            showAlertDialogWithoutIntent("Unable to read the visitor list. Please try again later");
                        }
                        // This runs after both success and parse failure, so the loading dialog is
                        // always dismissed once a response arrives.
                        Log.d("response", response);
                        // Stop the Dialog
                        dialogsUtils.dismissProgressDialog();

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                // Stop the Dialog
                dialogsUtils.dismissProgressDialog();
                Toast.makeText(getApplicationContext(), "Unable to connect to internet. Please try again later",
                        Toast.LENGTH_SHORT).show();
            }
        })

        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-UserId", userIdString);
                params.put("X-RX", roleId);
                params.put("X-ContextID", contextId);
                return params;
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000, 3, 2));
        requestQueue.add(stringRequest);
        return requestQueue;
    }

    /**
     * Clearing all nine lists first makes a new date replace the old rows instead of appending to
     * them. An empty array leaves the lists empty and shows a dismissible "No visitor for the
     * day!" alert. The caller's notify then clears the screen.
     */
    private void receiveVisitorExitList(String jsonData) throws JSONException, ParseException {
        visitorNameArray.clear();
        visitorMobileArray.clear();
        visitorPassArray.clear();
        imageSrcArray.clear();
        addressArray.clear();
        numberOfPersonArray.clear();
        visitorIdArray.clear();
        visitorDateTime.clear();
        isStatusArray.clear();

        JSONArray jsonArray = new JSONArray(jsonData);

        Date date;

        if (jsonArray.length() == 0) {
            showAlertDialogWithoutIntent("No visitor for the day!");
        } else {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                // The keys "vistorName" and "vistorPassNumber" are spelled as the server sends
                // them. Empty strings for name, person count, address, phone and pass number
                // become "-" so the rows never show blanks. fileData and id are stored as
                // received.
                String visitorName = jsonObject.getString("vistorName");
                if (visitorName.equals(""))
                    visitorName = "-";
                String numberOfPerson = jsonObject.getString("personCount");
                if (numberOfPerson.equals(""))
                    numberOfPerson = "-";
                String visitorAddress = jsonObject.getString("visitorAddress");
                if (visitorAddress.equals(""))
                    visitorAddress = "-";
                String visitorMobile = jsonObject.getString("phoneNumber");
                if (visitorMobile.equals(""))
                    visitorMobile = "-";
                String visitorPass = jsonObject.getString("vistorPassNumber");
                if (visitorPass.equals(""))
                    visitorPass = "-";
                String imageSrc = jsonObject.getString("fileData");
                String visitorId = jsonObject.getString("id");
                // org.json's getBoolean accepts a JSON boolean or the strings "true" and "false",
                // and throws for anything else, which aborts the whole parse.
                Boolean isStatus = jsonObject.getBoolean("visitorStatus");
                String dateTimeStr = "-";
                // An empty visitorDate keeps "-". Otherwise the server's ISO-style timestamp is
                // parsed in the US locale and shown as day, month and year, then " / ", then a
                // 12-hour time. For example, a time part of 14:05:00 becomes "2:05 PM".
                String dateVal = jsonObject.getString("visitorDate");
                if (!dateVal.equals("")) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                            "yyyy-MM-dd'T'HH:mm:ss",Locale.US);
                    date = simpleDateFormat.parse(dateVal);
                    // These output formats use the device's default locale, unlike the header
                    // formats, so month names and AM/PM markers follow the device language.
                    SimpleDateFormat dateFormat = new SimpleDateFormat(
                            "dd MMM yyyy");
                    String dateStr = dateFormat.format(date);
                    SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");
                    String timeStr = timeFormat.format(date);
                    dateTimeStr = dateStr + " / " + timeStr;
                }
                visitorNameArray.add(visitorName);
                numberOfPersonArray.add(numberOfPerson);
                addressArray.add(visitorAddress);
                visitorMobileArray.add(visitorMobile);
                visitorPassArray.add(visitorPass);
                imageSrcArray.add(imageSrc);
                visitorIdArray.add(visitorId);
                visitorDateTime.add(dateTimeStr);
                isStatusArray.add(isStatus);
            }
        }
    }

    /**
     * Binds the views and computes today's date string, which becomes both the initial header text
     * and the date of the first list request.
     */
    private void initialization() {
        toolbar_Name = (TextView) findViewById(R.id.toolbar_name);
        toolbar_Name.setText("Visitor Exit");
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_visitor_exit);

        setDateText = (TextView) findViewById(R.id.moth_year_picker);
        datePickerLayout = (LinearLayout) findViewById(R.id.month_year_layout);

        // A separate Calendar is used here, so myCalendar is left alone and still starts at the
        // same moment for the picker.
        Calendar cal = Calendar.getInstance();
        Date date = cal.getTime();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy",Locale.US);
         formattedDate = simpleDateFormat.format(date);

        setDateText.setText(formattedDate);

    }

    /**
     * Copies the signed-in user's id, token, context id and role id, plus the school name, logo id
     * and category id, into fields. Requests and the adapter read these fields later rather than
     * the preferences.
     */
    private void getAppPreferences() {
        // Get the value from SharedPreferences then pass that value to String
        userIdString = AppPreferenceHandler.getUserId(this);

        // Get the value from SharedPreferences then pass that value to String
        accessToken = AppPreferenceHandler.getAccessToken(this);

        // Get the value from SharedPreferences then pass that value to String
        contextId = AppPreferenceHandler.getContextId(this);

        // Get the value from SharedPreferences then pass that value to String
        roleId = AppPreferenceHandler.getRoleId(this);

        // Get the value from SharedPreferences then pass that value to String
        schoolName = AppPreferenceHandler.getSchoolName(this);

        logoId = AppPreferenceHandler.getLogoId(this);

        categoryId = AppPreferenceHandler.getCategoryId(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the toolbar title each time the screen returns to the foreground.
        toolbar_Name.setText("Visitor Exit");

    }

    @Override
    protected void onDestroy() {
        if (visitorRequestQueue != null) {
            visitorRequestQueue.stop();
        }
        super.onDestroy();
    }

    private RequestQueue sharedRequestQueue() {
        if (visitorRequestQueue == null) {
            visitorRequestQueue = Volley.newRequestQueue(this);
        }
        return visitorRequestQueue;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem item = menu.findItem(R.id.action_change_password);
        // The leading "*" is a placeholder that the ImageSpan over index 0 to 1 replaces with an
        // icon. The spaces after it separate the icon from the label, and the logout item below
        // uses the same pattern.
        SpannableStringBuilder ssBuilder = new SpannableStringBuilder("*     Change Password");
        ssBuilder.setSpan(new ImageSpan(this, R.drawable.change_password), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        item.setTitle(ssBuilder);

        MenuItem item2 = menu.findItem(R.id.action_logout);
        SpannableStringBuilder ssBuilder2 = new SpannableStringBuilder("*     Logout");
        ssBuilder2.setSpan(new ImageSpan(this, R.drawable.logout_icon), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        item2.setTitle(ssBuilder2);

        return true;
    }

}
