/*
 * Shows the signed-in student's escort list. onCreate reads the stored user credentials, checks
 * connectivity once and, if online, sends one authenticated GET for the escort records behind a
 * progress dialog. The JSON reply is unpacked into five index-aligned lists, the same lists handed
 * to the RecyclerView adapter, and the adapter is then told to redraw. The add button opens the
 * escort entry screen, and back navigation always returns to the student dashboard.
 */
package com.norvetia.android.maplepre.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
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
import com.norvetia.android.maplepre.adapter.StudentScottListAdapter;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentScottListActivity extends BaseClassActivity {

    Url apiUrl;
    String partUrl;
    RecyclerView recyclerView;
    TextView toolbar_Name;
    RecyclerView.LayoutManager layoutManager;
    StudentScottListAdapter studentScottListAdapter;
    InternetDetector cd;
    DialogsUtils dialogsUtils,dialogsUtils2,dialogsUtils3;
    Boolean isInternetPresent = false;
    Button addPerson;
    String userIdString, accessToken, contextId, roleId, schoolName,
            categoryId;
    Integer logoId;

    /**
     * These five lists are filled in step, so index i in each one describes the same escort row.
     * They are created once and only ever cleared and refilled, never replaced, because these
     * instances are the ones passed to the adapter.
     */
    ArrayList<String> personNameArray = new ArrayList<>();
    ArrayList<String> relationArray = new ArrayList<>();
    ArrayList<String> mobileArray = new ArrayList<>();
    ArrayList<Integer> blobIdArray = new ArrayList<>();
    ArrayList<String> studentEscortIdArray = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_scott_list);
        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();
        // Views must be bound before anything else touches them, and preferences must be loaded
        // before the adapter is built, since the adapter receives the token and IDs read here.
        initialization();
        getAppPreferences();
        cd = new InternetDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        dialogsUtils = new DialogsUtils();
        dialogsUtils2 = new DialogsUtils();
        dialogsUtils3 = new DialogsUtils();
        // Connectivity is checked only here, so an offline start leaves the list empty until the
        // activity is created again.
        if (isInternetPresent) {
            dialogsUtils3.progressDialog(StudentScottListActivity.this,
                    "Loading....");
            dialogsUtils3.showDialog();
            // The request runs asynchronously and Volley delivers its reply on the main thread
            // after onCreate returns, so the adapter built below already exists when onResponse
            // calls notifyDataSetChanged.
            getScottListDetails();
        } else {
            dialogsUtils.dismissProgressDialog();
            Toast.makeText(StudentScottListActivity.this,
                    R.string.internet_error, Toast.LENGTH_SHORT).show();
        }
        studentScottListAdapter = new StudentScottListAdapter(this, personNameArray, relationArray, mobileArray, blobIdArray,
                studentEscortIdArray, accessToken, userIdString, contextId, roleId);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(studentScottListAdapter);
        // Runs after initialization, so the listener set here replaces the one registered on the
        // same button there.
        selectAddPersonBtn();
    }

    private void selectAddPersonBtn() {
        addPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StudentScottListActivity.this, StudentScottActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initialization() {
        toolbar_Name = (TextView) findViewById(R.id.toolbar_name);
        toolbar_Name.setText("Escort");
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_scott);
        addPerson = (Button) findViewById(R.id.add_person);
        addPerson.setOnClickListener(this);
    }

    private void getAppPreferences() {
        userIdString = AppPreferenceHandler.getUserId(this);
        accessToken = AppPreferenceHandler.getAccessToken(this);
        contextId = AppPreferenceHandler.getContextId(this);
        roleId = AppPreferenceHandler.getRoleId(this);
        schoolName = AppPreferenceHandler.getSchoolName(this);
        logoId = AppPreferenceHandler.getLogoId(this);
        categoryId = AppPreferenceHandler.getCategoryId(this);
    }

    private RequestQueue getScottListDetails() {
        String studentEscortUrl =
                partUrl + "StudentEscort?userId=" + userIdString;
        Log.d("visitorExitUrl", studentEscortUrl);
        // A new queue is built on every call rather than shared, and it is returned to the caller.
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest postRequest = new StringRequest(
                Request.Method.GET,
                studentEscortUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A parse failure still redraws the list and shows a message; if it
                            // happens partway through the loop, the rows added before it stay in
                            // the lists.
                            receiveScottList(response);
                            studentScottListAdapter.notifyDataSetChanged();
                            dialogsUtils3.dismissProgressDialog();
                            Log.d("response", String.valueOf(response));
                        } catch (JSONException | ParseException e) {
                            dialogsUtils3.dismissProgressDialog();
                            e.printStackTrace();
                            studentScottListAdapter.notifyDataSetChanged();
                            Toast.makeText(StudentScottListActivity.this,
                                    "Unable to load escort list. Please try again later",
                                    Toast.LENGTH_SHORT).show();
                        }
                        Log.d("response", response);
                        // The progress dialog is dismissed here whether parsing succeeded or
                        // threw, so the earlier dismiss calls only repeat it.
                        dialogsUtils3.dismissProgressDialog();
                        requestQueue.stop();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("error", error.toString());
                        dialogsUtils3.dismissProgressDialog();
                        requestQueue.stop();
                        Toast.makeText(
                                getApplicationContext(),
                                "Unable to connect to internet. Please try again later",
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                // Every request carries the bearer access token together with the user, role and
                // context IDs read from preferences.
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-UserId", userIdString);
                params.put("X-RX", roleId);
                params.put("X-ContextID", contextId);
                return params;
            }
        };
        // The first attempt waits 120000 ms, and each retry grows the timeout by the 2.0
        // multiplier, giving 120000, then 360000, then 1080000, then 3240000 ms. That is up to
        // four attempts before the error listener runs.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                3,
                2.0f));
        requestQueue.add(postRequest);
        return requestQueue;
    }

    /**
     * The lists are cleared before parsing, so a reply that is an empty array or fails to parse
     * never leaves the previous rows mixed with new ones.
     */
    private void receiveScottList(String response) throws JSONException, ParseException {
        personNameArray.clear();
        relationArray.clear();
        mobileArray.clear();
        blobIdArray.clear();
        studentEscortIdArray.clear();

        JSONArray jsonArray = new JSONArray(response);
        // An empty array shows both a toast and a modal alert, and the list stays empty.
        if (jsonArray.length() == 0) {
            Toast.makeText(this, "Data not found!", Toast.LENGTH_SHORT).show();
            showAlertDialogWithoutIntent("Data not found!");
        } else {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String name = jsonObject.getString("name");
                // A blank name, relation or mobile is shown as "-". For example,
                // {"name":"","relation":"Uncle","mobile":""} becomes the row "-", "Uncle", "-". A
                // missing key makes getString throw instead.
                if (name.equals("")) {
                    name = "-";
                }
                String relation = jsonObject.getString("relation");
                if (relation.equals("")) {
                    relation = "-";
                }
                String mobile = jsonObject.getString("mobile");
                if (mobile.equals("")) {
                    mobile = "-";
                }
                // blobId must be present and numeric, or getInt throws and parsing stops at this
                // row.
                int blobId = jsonObject.getInt("blobId");
                String studentEscortId = jsonObject.getString("studentEscortId");

                personNameArray.add(name);
                relationArray.add(relation);
                mobileArray.add(mobile);
                blobIdArray.add(blobId);
                studentEscortIdArray.add(studentEscortId);
            }
        }
    }

    private void showAlertDialogWithoutIntent(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                StudentScottListActivity.this);
        // Because the dialog is not cancelable, back presses and outside taps do not close it;
        // only the Close button dismisses it.
        alertDialogBuilder.setMessage(message).setCancelable(false)
                .setPositiveButton("Close",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setTitle("Alert");
        alertDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Setting the toolbar title again keeps it correct when the user comes back from the
        // add-escort screen.
        toolbar_Name.setText("Escort");
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the dashboard is started explicitly and this activity
        // finished, so back always lands on the student dashboard.
        super.onBackPressed();
        this.startActivity(new Intent(StudentScottListActivity.this, DashboardActivityStudent.class));
        this.finish();
    }

    /**
     * Performs the same dashboard navigation as onBackPressed but without the default back
     * handling.
     */
    private void selectBack() {
        this.startActivity(new Intent(StudentScottListActivity.this, DashboardActivityStudent.class));
        this.finish();
    }
}
