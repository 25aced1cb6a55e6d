/*
 * Shows the signed-in student's leave requests as a list and offers a button that opens
 * StudentLeaveActivity to create a new one. onCreate first loads the stored credentials and builds
 * the views. If a connection is reported, it then shows a progress dialog and sends one GET to the
 * StudentLeave endpoint. receiveReport parses the response into four parallel lists (reason, start
 * date, end date, status), which the adapter reads by shared index, and the dialog is dismissed
 * once the list is bound or parsing fails. The request queue is kept in a field so onDestroy can
 * stop it.
 */
package com.norvetia.android.maplepre.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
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
import com.norvetia.android.maplepre.adapter.StudentLeaveReportAdapter;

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

public class StudentApplyLeaveReportActivity extends BaseClassActivity {

    //Views
    TextView toolbarName;
    Button  createLeave;

    RecyclerView recyclerView;

    //Global variables
    Url apiUrl;
    String partUrl;
    Integer logoId;
    InternetDetector cd;
    Boolean isInternetPresent = false;
    DialogsUtils dialogsUtils;
    RequestQueue requestQueue;
    /**
     * Read from AppPreferenceHandler in getAppPreferences and sent as request header values, so
     * they must be loaded before getLeaveReport builds the request.
     */
    String userIdString, accessToken, roleId, contextId, batchId;
    String schoolName;

    /**
     * Parallel lists: entry i of each list describes the same leave record, which is why
     * receiveReport appends to all four together in every loop pass.
     */
    ArrayList<String> reasonArray = new ArrayList<>();
    ArrayList<String> startDateArray = new ArrayList<>();
    ArrayList<String> endDateArray = new ArrayList<>();
    ArrayList<String> statusArray = new ArrayList<>();

    private StudentLeaveReportAdapter studentLeaveReportAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_apply_leave_report);

        // getAppPreferences and initializationUi both have to finish before getLeaveReport runs,
        // because it needs partUrl, cd and dialogsUtils from initializationUi and the tokens for
        // its headers.
        getAppPreferences();
        initializationUi();

        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            dialogsUtils.progressDialog(this, "Loading....");
            dialogsUtils.showDialog();
            getLeaveReport();
        } else {
            dialogsUtils.dismissProgressDialog();
            Toast.makeText(this, R.string.internet_error, Toast.LENGTH_SHORT).show();
        }

        // This runs after the fetch has started. The listener it sets replaces the one set in
        // initializationUi, because a View keeps only one click listener.
        selectForCreateLeave();
    }

    private void selectForCreateLeave(){
        createLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StudentApplyLeaveReportActivity.this, StudentLeaveActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds the URL from the base API prefix and sends an authenticated GET on a new queue.
     * Volley delivers the result later, on the main thread, to one of the two listeners.
     */
    private RequestQueue getLeaveReport() {
        String url = partUrl + "StudentLeave";
        RequestQueue queue = Volley.newRequestQueue(this);
        requestQueue = queue;
        StringRequest myReq = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            // The four lists are filled first, and the adapter is then created
                            // over those same list objects, so it shows whatever receiveReport
                            // appended. A JSON or date error skips binding the list but still
                            // dismisses the dialog.
                            receiveReport(response);
                            studentLeaveReportAdapter = new StudentLeaveReportAdapter(StudentApplyLeaveReportActivity.this, reasonArray, startDateArray, endDateArray, statusArray);
                            LinearLayoutManager mLayoutManager = new LinearLayoutManager(StudentApplyLeaveReportActivity.this);
                            recyclerView.setLayoutManager(mLayoutManager);
                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                            recyclerView.setAdapter(studentLeaveReportAdapter);
                            studentLeaveReportAdapter.notifyDataSetChanged();

                            dialogsUtils.dismissProgressDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dialogsUtils.dismissProgressDialog();
                        }catch (ParseException e) {
                            e.printStackTrace();
                            dialogsUtils.dismissProgressDialog();
                        }

                        // Runs on every path through onResponse, after success or after a caught
                        // exception, so the dialog is dismissed either way.
                        Log.d("response", response);
                        dialogsUtils.dismissProgressDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("error", error.toString());
                dialogsUtils.dismissProgressDialog();

                Toast.makeText(StudentApplyLeaveReportActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                // Every request carries the stored access token as a bearer credential, plus the
                // role, user and context values read in getAppPreferences.
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-RX", roleId);
                params.put("X-UserId", userIdString);
                params.put("X-ContextId", contextId);

                return params;
            }
        };
        // 120 s first timeout and up to three retries. Each retry adds twice the current timeout,
        // so the attempts wait 120 s, 360 s, 1080 s and 3240 s.
        myReq.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                3,
                2));
        queue.add(myReq);

        return queue;
    }

    /**
     * Expects a JSON array of objects with reason, startDate, endDate and status keys; getString
     * throws JSONException if any key is missing. An empty array adds nothing, so the list is
     * bound empty.
     */
    private void receiveReport(String response) throws JSONException, ParseException {
        JSONArray jsonArray = new JSONArray(response);
        if (jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jObject = jsonArray.getJSONObject(i);
                String reason = jObject.getString("reason");
                // getString returns a JSON null as the text "null", so that value and an empty
                // string both become an empty reason.
                if (reason.equals("") || reason.equals("null")) {
                    reason = "";
                }
                String startDate = jObject.getString("startDate");
                String endDate = jObject.getString("endDate");
                String status = jObject.getString("status");


                // Dates default to "-" when the field is empty or null. Otherwise a value such as
                // "2020-03-05T00:00:00" is reformatted to "05 Mar 2020". Locale.US keeps the month
                // abbreviation in English regardless of the device locale.
                String strStartDate = "-";
                String strEndDate = "-";
                if (!startDate.equals("") && !startDate.equals("null")) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                    // A value that does not match the input pattern throws ParseException, which
                    // ends the loop. Records appended in earlier passes stay in the lists.
                    Date finalStartDate = format.parse(startDate);
                    SimpleDateFormat fmtOut = new SimpleDateFormat("dd MMM yyyy", Locale.US);

                    strStartDate = fmtOut.format(finalStartDate);
                }
                if (!endDate.equals("") && !endDate.equals("null")) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                    Date finalEndDate = format.parse(endDate);
                    SimpleDateFormat fmtOut = new SimpleDateFormat("dd MMM yyyy", Locale.US);

                    strEndDate = fmtOut.format(finalEndDate);
                }


                reasonArray.add(reason);
                startDateArray.add(strStartDate);
                endDateArray.add(strEndDate);
                // status is stored exactly as received, with no placeholder for an empty or null
                // value.
                statusArray.add(status);

            }

        }
    }

    private void initializationUi() {
        toolbarName = (TextView)findViewById(R.id.toolbar_name);
        toolbarName.setText("Leave Report");


        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();
        cd = new InternetDetector(getApplicationContext());
        dialogsUtils = new DialogsUtils();

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_atd_report);
        createLeave = (Button) findViewById(R.id.create_leave);
        // Passes the activity itself as the listener. selectForCreateLeave later sets its own
        // listener on the same button.
        createLeave.setOnClickListener(this);
    }

    private void getAppPreferences() {
        batchId = AppPreferenceHandler.getBatchIdStr(this);
        userIdString = AppPreferenceHandler.getUserId(StudentApplyLeaveReportActivity.this);
        accessToken = AppPreferenceHandler.getAccessToken(StudentApplyLeaveReportActivity.this);
        contextId = AppPreferenceHandler.getContextId(StudentApplyLeaveReportActivity.this);
        roleId = AppPreferenceHandler.getRoleId(StudentApplyLeaveReportActivity.this);
        schoolName = AppPreferenceHandler.getSchoolName(this);
        logoId = AppPreferenceHandler.getLogoId(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the title again each time the activity returns to the foreground.
        toolbarName.setText("Leave Report");
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers so pending requests are not processed after the activity
        // is destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }
}
