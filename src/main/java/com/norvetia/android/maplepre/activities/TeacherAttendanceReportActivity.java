/*
 * Shows a list of absent dates in a RecyclerView, fetched by GET requests on one lazily created
 * Volley queue. When online, onCreate first asks the server whether a module setting disables the
 * report. A moduleValue of "1" shows a blocking alert that leads back to the student dashboard;
 * any other value fetches the report. The report JSON fills two parallel lists, holding a
 * formatted date and the label "Absent" for each row, which the adapter displays. Both requests
 * send the same session headers read from preferences, and onDestroy stops the queue.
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
import com.norvetia.android.maplepre.adapter.TeacherAttendanceReportAdapter;
import com.roomorama.caldroid.CaldroidFragment;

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

public class TeacherAttendanceReportActivity extends BaseClassActivity {
    Url apiUrl;
    String partUrl,userIdString,accessToken,contextId,roleId,schoolName,batchId,moduleValueStr;
    DialogsUtils dialogsUtils;
    TextView toolbarName;
    Integer logoId;
    InternetDetector cd;
    Boolean isInternetPresent = false;
    /**
     * Parallel lists: index i of absentDateArray pairs with index i of absenttxtArray, and the
     * adapter reads both, so they must grow together.
     */
    ArrayList<String> absentDateArray = new ArrayList<>();
    ArrayList<String> absenttxtArray = new ArrayList<>();
    RecyclerView recyclerView;
    private TeacherAttendanceReportAdapter teacherAttendanceReportAdapter;
    private CaldroidFragment caldroidFragment;
    /**
     * Created by the first request, shared by both requests, and stopped in onDestroy.
     */
    private RequestQueue requestQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_attendance_report);
        getAppPreferences();
        initializationUi();
        // cd is created in initializationUi, so that call must come before this one.
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            checkSetting();

        }else {
            Toast.makeText(TeacherAttendanceReportActivity.this,R.string.internet_error,Toast.LENGTH_SHORT).show();
        }
        // Binding here, after the request is queued, works because Volley posts responses to the
        // main thread, which cannot run them until onCreate returns; the list starts out empty.
        teacherAttendanceReportAdapter = new TeacherAttendanceReportAdapter(this,absentDateArray,absenttxtArray);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(teacherAttendanceReportAdapter);
    }
    /**
     * check setting for disable setting code
     */
    private RequestQueue checkSetting() {
        // For example, contextId 12 appends
        // OrganizationModuleSetting?organizationId=12&moduleValue=disableTeacherAttendanceReportSetting
        // to the base URL from Url.volleyApi.
        String urlJsonObj = partUrl + "OrganizationModuleSetting?organizationId=" + contextId+"&moduleValue=disableTeacherAttendanceReportSetting";
        Log.d("checkSettingApiUrl",urlJsonObj);
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        RequestQueue queue = requestQueue;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, urlJsonObj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A response without a moduleValue key throws JSONException, which
                            // skips the report fetch and only dismisses the progress dialog.
                            receiveSetting(response);
                            // If the response was empty, receiveSetting leaves moduleValueStr
                            // null, and the report is treated as not disabled.
                            if("1".equals(moduleValueStr)){
                                Log.d("response", String.valueOf(response));
                                // A screen the user has left has no window for the alert.
                                if (!isFinishing()) {
                                    showAlertDialog("Seems service is deactivated, please contact to you administrator");
                                }
                                dialogsUtils.dismissProgressDialog();
                            }else {dialogsUtils.dismissProgressDialog();
                                // Any value other than "1", including null, counts as enabled and
                                // starts the report request.
                                getAttendanceReport();}
                            dialogsUtils.dismissProgressDialog();
                            Log.d("response", String.valueOf(response));
                        } catch (JSONException | ParseException e) {
                            dialogsUtils.dismissProgressDialog();
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                dialogsUtils.dismissProgressDialog();
                Toast.makeText(TeacherAttendanceReportActivity.this,"Something went wrong*, please try after sometimes.",Toast.LENGTH_SHORT).show();
            }



        }





        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                // HTTP header names are case-insensitive, so X-contextID here and X-ContextId in
                // getAttendanceReport reach the server as the same header.
                headers.put("Authorization", "Bearer "+accessToken);
                headers.put("X-contextID", contextId);
                headers.put("X-UserId", userIdString);
                headers.put("X-RX", roleId);
                return headers;
            }

        };

        // Timeout 120 s, 3 retries, multiplier 2: Volley adds timeout times 2 on each retry, so
        // the four attempts wait 120 s, 360 s, 1080 s and 3240 s before the error listener runs.
        request.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                3,
                2.0f));
        queue.add(request);
        return queue;
    }

    private void showAlertDialog(String msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TeacherAttendanceReportActivity.this);
        // Not cancelable, so Back and outside taps leave it open; only Close dismisses it.
        alertDialogBuilder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("Close",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                    // Finishing first takes this screen off the stack, so Back
                                    // from the dashboard does not return to the disabled report.
                                    finish();
                                    Intent intent = new Intent(getApplicationContext(),DashboardActivityStudent.class);
                                    startActivity(intent);

                            }
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setTitle("Alert");
        alertDialog.show();
    }



    private void receiveSetting(JSONObject response) throws JSONException, ParseException {
        // Parses a copy of the response; an empty object leaves moduleValueStr at its previous
        // value, which is null on first use.
        JSONObject jobj=new JSONObject(String.valueOf(response));
        if (jobj.length()!=0) {

            moduleValueStr = jobj.getString("moduleValue");
            Log.d("moduleValueInt", moduleValueStr);
        }
    }

    /***
     * <p/>
     * fetches the absent dates of the attendance report
     *
     * @return Volley request
     */
    private RequestQueue getAttendanceReport() {
        // The request carries no query string; the user and context are sent only in the headers.
        String urlJsonObj = partUrl + "StudentAttendanceRpt";
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        RequestQueue queue = requestQueue;
        StringRequest request = new StringRequest(Request.Method.GET,
                urlJsonObj, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    // receiveReport appends to the shared lists, and a fresh adapter over those
                    // same lists is then attached.
                    receiveReport(response);
                    teacherAttendanceReportAdapter = new TeacherAttendanceReportAdapter(TeacherAttendanceReportActivity.this,absentDateArray,absenttxtArray);
                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(TeacherAttendanceReportActivity.this);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setAdapter(teacherAttendanceReportAdapter);
                    teacherAttendanceReportAdapter.notifyDataSetChanged();
                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                    // Rows parsed before the failing element stay in the lists, so this shows that
                    // partial result.
                    teacherAttendanceReportAdapter.notifyDataSetChanged();
                    Toast.makeText(TeacherAttendanceReportActivity.this, "Something went wrong*, please try after sometimes..", Toast.LENGTH_SHORT).show();
                }

                Log.d("response", response);


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                Toast.makeText(TeacherAttendanceReportActivity.this, "Something went wrong*, please try after sometimes..", Toast.LENGTH_SHORT).show();

            }

        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-RX", roleId);
                headers.put("X-UserId", userIdString);
                headers.put("X-ContextId", contextId);

                return headers;
            }

        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                3,
                2.0f));
        queue.add(request);
        return queue;
    }

    private void receiveReport(String response) throws JSONException, ParseException {
        // The body must be a JSON array; an object or a non-JSON body throws JSONException.
        JSONArray jsonArray = new JSONArray(response);
        if(jsonArray.length()>0) {
            // The lists are not cleared first, so each call appends after any earlier rows.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jobj = jsonArray.getJSONObject(i);
                String attendenceAbsentDate = jobj.getString("absentDate");
                String newdate = "-";

                // An empty absentDate shows as "-". Otherwise the yyyy-MM-dd'T'HH:mm:ss text is
                // re-rendered as a two-digit day, a short month name and the year, so month 03 and
                // day 05 become "05 Mar" followed by the year. DateFormat.parse(String) ignores
                // any text after the seconds.
                if (!attendenceAbsentDate.equals("")) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                    Date absentDate = sdf.parse(attendenceAbsentDate);
                    // This formatter uses the device's default locale, so month names follow the
                    // device language.
                    sdf = new SimpleDateFormat("dd MMM yyyy");
                    newdate = sdf.format(absentDate);
                }
                Log.d("newDAteStr", newdate);
                Log.d("responseArray", String.valueOf(jobj));
                absentDateArray.add(newdate);
                // Each row gets the fixed label Absent, keeping both lists the same length.
                absenttxtArray.add("Absent");
            }
        }
    }
    private void initializationUi() {
        toolbarName = (TextView) findViewById(R.id.toolbar_name);
        toolbarName.setText("Attendance Report");
        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();
        cd = new InternetDetector(getApplicationContext());
        dialogsUtils = new DialogsUtils();
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view_atd_report);
    }
    private void getAppPreferences(){
        batchId = AppPreferenceHandler.getBatchIdStr(TeacherAttendanceReportActivity.this);
        userIdString = AppPreferenceHandler.getUserId(TeacherAttendanceReportActivity.this);
        accessToken = AppPreferenceHandler.getAccessToken(TeacherAttendanceReportActivity.this);
        contextId = AppPreferenceHandler.getContextId(TeacherAttendanceReportActivity.this);
        roleId =  AppPreferenceHandler.getRoleId(TeacherAttendanceReportActivity.this);
        schoolName = AppPreferenceHandler.getSchoolName(TeacherAttendanceReportActivity.this);
        logoId = AppPreferenceHandler.getLogoId(TeacherAttendanceReportActivity.this);

    }

    @Override
    public void onResume(){
        super.onResume();
        toolbarName.setText("Attendance Report");
    }

    @Override
    public void onDestroy(){
        if (requestQueue != null) {
            // stop() halts the queue's dispatcher threads, so no further queued requests are
            // processed once the screen is gone.
            requestQueue.stop();
        }
        super.onDestroy();
    }
}
