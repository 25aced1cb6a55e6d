/*
 * Fetches student referrals from the server and lists them in a RecyclerView. onCreate runs
 * initialization (API base URL, connectivity snapshot, dialogs, views) and getAppPreferences. It
 * then either starts getStudentReferraList or shows an offline alert, and finally attaches
 * TeacherReferralListingAdapter to six parallel string lists. The request callback refills those
 * lists through receiveStudentReferralList and notifies the adapter. showAlertDialog is the exit
 * path both when offline and when the server returns no referrals: it closes this screen and opens
 * StudentReferralActivity.
 */
package com.norvetia.android.maplepre.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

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
import com.norvetia.android.maplepre.adapter.RefferalListingAdapter;
import com.norvetia.android.maplepre.adapter.TeacherReferralListingAdapter;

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

public class TeacherReferralListingActivity extends BaseClassActivity {

    String accessToken, contextId, roleId, userIdString, partUrl, schoolName;
    Url apiUrl;
    InternetDetector cd;
    Boolean isInternetPresent = false;
    TextView toolbar_Name;
    DialogsUtils dialogsUtils, dialogsUtils2;
    Integer logoId;
    Button addReferal;
    RefferalListingAdapter refferalListingAdapter;
    /**
     * The six lists are parallel: index i in each holds one field of the same referral, and the
     * adapter is given all six.
     */
    ArrayList<String> nameArray = new ArrayList<>();
    ArrayList<String> mobileArray = new ArrayList<>();
    ArrayList<String> emailArray = new ArrayList<>();
    ArrayList<String> relationArray = new ArrayList<>();
    ArrayList<String> dateTimeArray = new ArrayList<>();
    ArrayList<String> referredByArray = new ArrayList<>();
    String categoryId, moduleValueStr;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    TeacherReferralListingAdapter teacherReferralListingAdapter;
    RequestQueue referralRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_referral_listing);
        // initialization must come first because it sets isInternetPresent and the dialogs that
        // the branch below uses.
        initialization();
        // Session values are needed before the request is built, since its headers read them.
        getAppPreferences();


        if (isInternetPresent) {
            dialogsUtils.progressDialog(this, "Loading....");
            dialogsUtils.showDialog();
            referralRequestQueue = getStudentReferraList();
        } else {
            dialogsUtils2.dismissProgressDialog();
            Toast.makeText(TeacherReferralListingActivity.this, getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
            showAlertDialog(getString(R.string.internet_error));
        }

        // The adapter is built after the request is queued. This works because Volley delivers the
        // response on the main thread, which cannot run the callback until onCreate has returned.
        teacherReferralListingAdapter = new TeacherReferralListingAdapter(this, nameArray, mobileArray, emailArray, relationArray, dateTimeArray, referredByArray);
        layoutManager = new LinearLayoutManager(TeacherReferralListingActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(teacherReferralListingAdapter);

    }

    /*
     * Method Name : getStudentReferraList
     * Description : Used to get the student referral list from the server
     * Parameters  : -
     * Return type : RequestQueue
     */
    private RequestQueue getStudentReferraList() {
        // No query parameters are sent; the server works out the scope from the session headers.
        String studentReferralUrl = partUrl + "StudentReferral";
        Log.d("studentReferralUrl", studentReferralUrl);
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, studentReferralUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            receiveStudentReferralList(response);
                            // The lists handed to the adapter in onCreate have just been refilled,
                            // so the adapter is told to redraw.
                            teacherReferralListingAdapter.notifyDataSetChanged();
                            dialogsUtils.dismissProgressDialog();
                            Log.d("response", String.valueOf(response));
                        } catch (JSONException | ParseException e) {
                            dialogsUtils.dismissProgressDialog();
                            e.printStackTrace();
                            teacherReferralListingAdapter.notifyDataSetChanged();
                            Toast.makeText(getApplicationContext(), "Unable to load referral data. Please try again later", Toast.LENGTH_SHORT).show();
                        }
                        Log.d("response", response);
                        // The progress dialog is dismissed again on every response, whether
                        // parsing succeeded or failed.
                        dialogsUtils.dismissProgressDialog();
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a request error only a toast is shown, and the user stays on the
                        // empty list.
                        Log.e("error", error.toString());
                        dialogsUtils.dismissProgressDialog();
                        Toast.makeText(getApplicationContext(), "Unable to connect to internet. Please try again later", Toast.LENGTH_SHORT).show();
                    }
                }) {
            /*
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-UserId", userIdString);
                headers.put("X-RX", roleId);
                headers.put("X-ContextID", contextId);
                return headers;
            }
        };

        // Initial 120000 ms timeout with 3 retries and backoff multiplier 2, so the attempts wait
        // 120 s, 360 s, 1080 s and 3240 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 3, 2.0F));
        requestQueue.add(stringRequest);
        return requestQueue;
    }

    /*
     * Method Name : receiveStudentReferralList
     * Description : Used to recive the student referral list
     * Parameters  : String
     * Return type : Void
     */
    private void receiveStudentReferralList(String response) throws JSONException, ParseException {
        nameArray.clear();
        mobileArray.clear();
        emailArray.clear();
        relationArray.clear();
        dateTimeArray.clear();
        // A body that is not a JSON array throws JSONException, which the request callback
        // catches.
        JSONArray jsonArray = new JSONArray(response);
        if (jsonArray.length() == 0) {
            // An empty array shows the alert whose Close button leaves for
            // StudentReferralActivity.
            showAlertDialog("Referral data not exist.");
        } else {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Each text field falls back to "-" when empty or when org.json renders a JSON
                // null as the text "null".
                String enquirer = jsonObject.getString("enquirer");
                if (enquirer.equals("") || enquirer.equals("null")) enquirer = "-";
                String phoneNumber = jsonObject.getString("phoneNumber");
                if (phoneNumber.equals("") || phoneNumber.equals("null")) phoneNumber = "-";
                String email = jsonObject.getString("email");
                if (email.equals("") || email.equals("null")) email = "-";
                String customData = jsonObject.getString("customData");
                if (customData.equals("") || customData.equals("null")) customData = "-";
                String referredBy = jsonObject.getString("referredBy");
                if (referredBy.equals("") || referredBy.equals("null")) referredBy = "-";
                String dateTimeStamp = jsonObject.getString("dateTimeStampIns");
                String finalDateTime = "-";

                // Only an empty or null timestamp keeps the "-" placeholder; any other text must
                // match the server pattern or ParseException aborts the loop.
                if (!dateTimeStamp.equals("") && !dateTimeStamp.equals("null")) {
                    SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                    Date finalDate = formater.parse(dateTimeStamp);
                    // The display is day, short month name and year, then " / " and 12-hour time
                    // with an AM/PM marker. These two formatters use the device's default locale,
                    // so month names follow it.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
                    String date = sdf.format(finalDate);
                    SimpleDateFormat sdf2 = new SimpleDateFormat("h:mm a");
                    date += " / " + sdf2.format(finalDate);
                    finalDateTime = date;
                }

                // All six lists are appended in the same order, keeping the index of each referral
                // the same across them.
                nameArray.add(enquirer);
                mobileArray.add(phoneNumber);
                emailArray.add(email);
                relationArray.add(customData);
                dateTimeArray.add(finalDateTime);
                referredByArray.add(referredBy);

                Log.d("finalDate", finalDateTime);

            }
        }
    }

    /*
     * Method Name : showAlertDialog
     * Description : Used to show an alert dialog that closes this screen and opens the student referral screen
     * Parameters  : -
     * Return type : -
     */
    private void showAlertDialog(String errorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(errorMessage)
                .setCancelable(false)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Both actions run on Close: this screen finishes and
                        // StudentReferralActivity opens in its place.
                        finish();
                        Intent referalIntent = new Intent(getApplicationContext(), StudentReferralActivity.class);
                        startActivity(referalIntent);
                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle("Alert");
        alert.show();

    }


    /*
     * Method Name : initialization
     * Description : Used to get initialize the values
     * Parameters  : -
     * Return type :-
     */
    private void initialization() {
        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();
        cd = new InternetDetector(getApplicationContext());
        // Connectivity is checked once here; onCreate uses this snapshot and does not check again.
        isInternetPresent = cd.isConnectingToInternet();
        dialogsUtils = new DialogsUtils();
        dialogsUtils2 = new DialogsUtils();
        toolbar_Name = (TextView) findViewById(R.id.toolbar_name);
        toolbar_Name.setText("Referral Record");
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_refferal);
    }

  /*
   * Method Name : getAppPreferences
   * Description : Used to Get the Values of AppPreferenceHandler
   * Parameters  : -
   * Return type : -
   */

    private void getAppPreferences() {
        userIdString = AppPreferenceHandler.getUserId(this);
        accessToken = AppPreferenceHandler.getAccessToken(this);
        contextId = AppPreferenceHandler.getContextId(this);
        roleId = AppPreferenceHandler.getRoleId(this);
        schoolName = AppPreferenceHandler.getSchoolName(this);
        logoId = AppPreferenceHandler.getLogoId(this);
        categoryId = AppPreferenceHandler.getCategoryId(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (referralRequestQueue != null) {
            referralRequestQueue.stop();
        }
    }

}
