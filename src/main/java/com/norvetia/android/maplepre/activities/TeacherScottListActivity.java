/*
 * Shows a teacher the escort contacts of a chosen student by chaining three GET calls to the
 * school API. onCreate reads the session values from preferences, gives the batch and student
 * spinners a placeholder first entry and, if a connection is found, fetches the batches. Picking a
 * batch fetches that batch's students, and picking a student fetches the escorts, whose name,
 * relation, mobile and blob id lists feed the RecyclerView. These parallel lists are shared by
 * index between the parsers, the spinner listeners and the adapters, so each stage clears and
 * refills its lists as a group. Every request sends a bearer token and id headers built from the
 * stored preferences.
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
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.norvetia.android.maplepre.InternetDetector;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.Util.AppPreferenceHandler;
import com.norvetia.android.maplepre.Util.DialogsUtils;
import com.norvetia.android.maplepre.adapter.TeacherScottListAdapter;
import com.norvetia.android.maplepre.adapter.TeacherScottListBatchSpinnerAdapter;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherScottListActivity extends BaseClassActivity {

    /**
     * Built in onCreate and checked only once there, so a connection lost later shows up as a
     * Volley error rather than through this detector.
     */
    InternetDetector cd;
    Boolean isInternetPresent = false;

    RecyclerView recyclerView;
    Spinner batchSpinner;
    Spinner studentNameSpinner;

    TeacherScottListAdapter teacherScottListAdapter;

    RecyclerView.LayoutManager layoutManager;
    TeacherScottListBatchSpinnerAdapter teacherScottListBatchSpinnerAdapter;

    TextView toolbar_Name;

    /**
     * One progress dialog per stage: the batch load, the student load and the escort load, each
     * dismissed only by its own request's callbacks.
     */
    DialogsUtils dialogsUtils, dialogsUtils2, dialogsUtils3;

    /**
     * Base address that every request URL in this class is appended to, read once from Url in
     * onCreate.
     */
    String partUrl;

    //Preference
    String userIdString,accessToken,contextId,roleId,schoolName,categoryId;
    /**
     * Read with the other preference values but not used by any request built in this class.
     */
    Integer logoId;

    Url apiUrl;

    /**
     * Four parallel lists in which index j describes the same escort; the list adapter holds these
     * same instances, so clearing and adding to them and then calling notifyDataSetChanged is
     * enough to redraw the list.
     */
    ArrayList<String> personNameArray = new ArrayList<>();
    ArrayList<String> relationArray = new ArrayList<>();
    ArrayList<String> mobileArray = new ArrayList<>();
    ArrayList<Integer> blobIdArray = new ArrayList<>();

    /**
     * Index 0 always holds the "-Select Batch-" placeholder with id "0", which the listener treats
     * as no selection.
     */
    ArrayList<String> batchNameArray = new ArrayList<>();
    ArrayList<String> batchIdArray = new ArrayList<>();
    /**
     * batchIdIndexStr holds the chosen batch id and is set to "" when the placeholder is chosen;
     * getStudentName puts it into its URL path.
     */
    String batchNameStr,batchIdIndexStr;

    /**
     * Same layout as the batch lists: index 0 is the "-Select Student-" placeholder with id "0".
     */
    ArrayList<String> studentNameArray = new ArrayList<>();
    ArrayList<String> studentIdArray = new ArrayList<>();
    /**
     * studentNameIndexStr is the chosen student's userId and becomes the userId query value in
     * getScottListDetails.
     */
    String studentNameStr,studentNameIndexStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_scott_list);

        // partUrl must be set before any request is built, because every request URL starts with
        // it.
        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();

        // initialization runs first because selectBatch and selectStudent attach adapters to the
        // spinner fields it fills, and getAppPreferences runs before getBatch so the request
        // headers have the token and ids.
        initialization();
        getAppPreferences();
        selectBatch();
        selectStudent();

        cd = new InternetDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        dialogsUtils = new DialogsUtils();
        dialogsUtils2 = new DialogsUtils();
        dialogsUtils3 = new DialogsUtils();

        // Only the batch request starts here; the student and escort requests start from the
        // spinner listeners once a real entry is picked.
        if (isInternetPresent) {
            dialogsUtils.progressDialog(TeacherScottListActivity.this, "Loading....");
            dialogsUtils.showDialog();
            getBatch();
        } else {
            dialogsUtils.dismissProgressDialog();
            Toast.makeText(this, R.string.internet_error, Toast.LENGTH_SHORT).show();
        }

        // The adapter is given the same list objects that receiveScottList fills later, so later
        // notifyDataSetChanged calls show the escorts without building a new adapter.
        teacherScottListAdapter = new TeacherScottListAdapter(TeacherScottListActivity.this, personNameArray, relationArray, mobileArray, blobIdArray);
        layoutManager = new LinearLayoutManager(TeacherScottListActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(teacherScottListAdapter);

    }

    /**
     * Seeds the student spinner with its placeholder so it has an entry before any batch is
     * chosen, and wires the listener that loads escorts.
     */
    private void selectStudent() {
        studentNameArray.add("-Select Student-");
        studentIdArray.add("0");
        teacherScottListBatchSpinnerAdapter = new TeacherScottListBatchSpinnerAdapter(this, studentNameArray, studentIdArray);
        studentNameSpinner.setAdapter(teacherScottListBatchSpinnerAdapter);
        studentNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A Spinner reports its first position once it is laid out, so the placeholder
                // check keeps that first report from sending a request with id "0".
                if (!studentIdArray.get(i).equals("0")) {
                    studentNameIndexStr = studentIdArray.get(i);
                    studentNameStr = studentNameArray.get(i);
                    Log.d("studentNameIndexStr",studentNameIndexStr);
                    Log.d("studentNameStr",studentNameStr);
                    dialogsUtils3.progressDialog(TeacherScottListActivity.this, "Loading...");
                    dialogsUtils3.showDialog();
                    // Old escort rows are dropped before the new request so they do not stay
                    // attached to the newly chosen student.
                    personNameArray.clear();
                    relationArray.clear();
                    mobileArray.clear();
                    blobIdArray.clear();
                    teacherScottListAdapter.notifyDataSetChanged();
                    getScottListDetails();
                } else {
                    studentNameIndexStr = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Seeds the batch spinner with its placeholder and wires the listener that starts the student
     * request.
     */
    private void selectBatch() {
        batchNameArray.add("-Select Batch-");
        batchIdArray.add("0");
        teacherScottListBatchSpinnerAdapter = new TeacherScottListBatchSpinnerAdapter(this, batchNameArray, batchIdArray);
        batchSpinner.setAdapter(teacherScottListBatchSpinnerAdapter);
        batchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // As with students, the first report at position 0 hits the placeholder and only
                // resets batchIdIndexStr to "".
                if (!batchIdArray.get(i).equals("0")) {
                    batchIdIndexStr = batchIdArray.get(i);
                    batchNameStr = batchNameArray.get(i);
                    Log.d("batchIdIndexStr",batchIdIndexStr);
                    Log.d("batchNameStr",batchNameStr);
                    dialogsUtils2.progressDialog(TeacherScottListActivity.this, "Loading Student Name...");
                    dialogsUtils2.showDialog();
                    // Student and escort lists are emptied together, because both belong to the
                    // previously chosen batch; receiveStudent puts the placeholder back at index 0
                    // when the response arrives.
                    studentNameArray.clear();
                    studentIdArray.clear();
                    ((TeacherScottListBatchSpinnerAdapter) studentNameSpinner.getAdapter()).notifyDataSetChanged();
                    personNameArray.clear();
                    relationArray.clear();
                    mobileArray.clear();
                    blobIdArray.clear();
                    teacherScottListAdapter.notifyDataSetChanged();
                    getStudentName();
                } else {
                    batchIdIndexStr = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Requests the escorts of the chosen student; for an id "42" the URL is partUrl followed by
     * "StudentEscort?userId=42". A new request queue is made on every call.
     */
    private RequestQueue getScottListDetails() {
        String studentEscortUrl = partUrl+"StudentEscort?userId="+ studentNameIndexStr;
        Log.d("visitorExitUrl",studentEscortUrl);
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, studentEscortUrl, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                requestQueue.stop();
                try {
                    // Parsing comes before notifyDataSetChanged so the list redraws from the
                    // filled arrays; a JSON error leaves whatever entries were added before the
                    // failing element.
                    receiveScottList(response);
                    teacherScottListAdapter.notifyDataSetChanged();
                    dialogsUtils3.dismissProgressDialog();
                    Log.d("response", String.valueOf(response));
                } catch (JSONException | ParseException e) {
                    dialogsUtils3.dismissProgressDialog();
                    e.printStackTrace();
                    teacherScottListAdapter.notifyDataSetChanged();
                    Toast.makeText(getApplicationContext(), "Unable to load escort details. Please try again later", Toast.LENGTH_SHORT).show();
                }
                Log.d("response", response);
                dialogsUtils3.dismissProgressDialog();
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                Log.e("error", error.toString());
                dialogsUtils3.dismissProgressDialog();
                Toast.makeText(getApplicationContext(), "Unable to connect to internet. Please try again later", Toast.LENGTH_SHORT).show();
            }
        }) {

            // Passing some request headers
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-UserId", userIdString);
                headers.put("X-RX", roleId);
                headers.put("X-ContextID",contextId);
                return headers;
            }
        };

        // With Volley's DefaultRetryPolicy, each retry adds the current timeout times the
        // multiplier 2, so three retries wait up to 120 s, 360 s, 1080 s and 3240 s.
        int socketTimeout = 120000;//120 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 2);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
        return requestQueue;
    }

    /**
     * Clears the escort lists again because the response may arrive after other changes, then
     * refills all four lists in step so their indexes stay aligned.
     */
    private void receiveScottList(String response) throws JSONException, ParseException {

        personNameArray.clear();
        relationArray.clear();
        mobileArray.clear();
        blobIdArray.clear();

        JSONArray jsonArray = new JSONArray(response);
        // An empty array shows both a toast and a dialog that only closes, leaving the user on
        // this screen to pick another student.
        if (jsonArray.length() == 0) {
            Toast.makeText(this, "Data not found!", Toast.LENGTH_SHORT).show();
            showAlertDialogWithoutIntent("Data not found!");
        }
        else {
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject jsonObject = jsonArray.getJSONObject(j);

                // getString throws JSONException when "name" is missing, and that ends the loop
                // early; an empty value is shown as "-".
                String personName = jsonObject.getString("name");
                if (personName.equals(""))
                    personName = "-";

                String relation = jsonObject.getString("relation");
                if (relation.equals(""))
                    relation = "-";

                String mobile = jsonObject.getString("mobile");
                if (mobile.equals(""))
                    mobile = "-";

                // getInt throws when blobId is absent or not numeric, so each escort needs a
                // numeric blobId.
                int blobId = jsonObject.getInt("blobId");

                personNameArray.add(personName);
                relationArray.add(relation);
                mobileArray.add(mobile);
                blobIdArray.add(blobId);
            }
        }
    }

    /**
     * Non-cancelable dialog whose Close button only dismisses it, unlike showAlertDialog, which
     * also leaves for the dashboard.
     */
    private void showAlertDialogWithoutIntent(String msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(msg).setCancelable(false).setPositiveButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setTitle("Alert");

        alertDialog.show();
    }

    /**
     * Fetches the batches mapped to the signed-in user; the request names no batch or user in its
     * URL, so it relies only on the headers to identify them.
     */
    private RequestQueue getBatch(){
        String batchUrl = partUrl+"EmployeeBatchMappingApp";
        final RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, batchUrl, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                requestQueue.stop();
                try {
                    receiveBatch(response);
                    // A size of 1 means only the placeholder is left after parsing, i.e. no
                    // batches, so the user is sent to the dashboard through showAlertDialog.
                    if (batchNameArray.size() == 1) {
                        dialogsUtils.dismissProgressDialog();
                        showAlertDialog("Sorry no batch is allotted to you");
                    }
                    ((TeacherScottListBatchSpinnerAdapter) batchSpinner.getAdapter()).notifyDataSetChanged();
                    dialogsUtils.dismissProgressDialog();
                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                    dialogsUtils.dismissProgressDialog();
                }
                Log.d("response", response);
                dialogsUtils.dismissProgressDialog();
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                dialogsUtils.dismissProgressDialog();
                Log.e("error", error.toString());
                Toast.makeText(getApplicationContext(), "Unable to connect to internet. Please try again later", Toast.LENGTH_SHORT).show();
            }
        }) {

            // Passing some request headers
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-UserId", userIdString);
                headers.put("X-RX", roleId);
                headers.put("X-ContextID",contextId);
                return headers;
            }
        };
        int socketTimeout = 120000;//120 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 2);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
        return requestQueue;
    }

    /**
     * Rebuilds the batch lists from scratch and puts the placeholder back at index 0, so spinner
     * position 0 always means no selection.
     */
    private void receiveBatch(String response) throws JSONException, ParseException {
        batchNameArray.clear();
        batchIdArray.clear();
        batchNameArray.add("-Select Batch-");
        batchIdArray.add("0");
        JSONArray jsonArray = new JSONArray(response);

        if (jsonArray.length() != 0) {
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject jsonObject = jsonArray.getJSONObject(j);

                String batchName = jsonObject.getString("batchName");
                // getString returns the text "null" for a JSON null, so both that and an empty
                // name are shown as "-".
                if (batchName.equals("") || batchName.equals("null"))
                    batchName = "-";

                // getString also converts a numeric id to text, so a batchId of 7 is stored as "7"
                // and later compared with the placeholder "0" as a string.
                String batchId = jsonObject.getString("batchId");
                batchNameArray.add(batchName);
                batchIdArray.add(batchId);
                Log.d("batchName",batchName);
            }
        }
    }

    private RequestQueue getStudentName() {
        // For batch "7" the URL is partUrl followed by
        // "User/GetStudentByBatch/7?studentByBatch=0".
        String studentByBatchUrl = partUrl + "User/GetStudentByBatch/" + batchIdIndexStr + "?studentByBatch=" + 0;
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, studentByBatchUrl, new com.android.volley.Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                requestQueue.stop();
                try {
                    receiveStudent(response);
                    // Only the "-Select Student-" placeholder is present
                    if (studentNameArray.size() == 1) {
                        showAlertDialog("Students are not Available");
                        dialogsUtils2.dismissProgressDialog();
                    } else
                        dialogsUtils2.dismissProgressDialog();
                    teacherScottListBatchSpinnerAdapter.notifyDataSetChanged();
                    dialogsUtils2.dismissProgressDialog();
                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                    dialogsUtils2.dismissProgressDialog();
                }
                Log.d("response", response);
                dialogsUtils2.dismissProgressDialog();
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                Log.e("error", error.toString());
                Toast.makeText(getApplicationContext(), "Unable to connect to internet. Please try again later", Toast.LENGTH_SHORT).show();
                dialogsUtils2.dismissProgressDialog();
            }
        }) {
            // Passing some request headers
            @Override
            public Map<String, String> getHeaders() {
                // These header names differ in case from the other requests ("X-contextID"); HTTP
                // header names are matched without regard to case.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("Content-type", "application/json");
                headers.put("X-contextID", contextId);
                headers.put("X-UserId", userIdString);
                headers.put("X-RX", roleId);

                return headers;
            }

        };
        int socketTimeout = 120000;//120 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 2);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
        return requestQueue;
    }

    /**
     * Rebuilds the student lists with the placeholder at index 0 and adds one display name and
     * userId per array element.
     */
    private void receiveStudent(String response) throws JSONException, ParseException {

        studentNameArray.clear();
        studentIdArray.clear();
        studentNameArray.add("-Select Student-");
        studentIdArray.add("0");
        JSONArray jsonArray = new JSONArray(response);

        if (jsonArray.length() != 0) {
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject jsonObject = jsonArray.getJSONObject(j);

                String studentFirstName;
                // Each name part depends on whether its own key is present; an absent one
                // becomes "-".
                if (jsonObject.has("firstName")) {
                    studentFirstName = jsonObject.getString("firstName");
                    if (studentFirstName.equals("") || studentFirstName.equals("null"))
                        studentFirstName = "";
                } else {
                    studentFirstName = "-";
                }

                String studentMiddleName;
                if (jsonObject.has("middleName")) {
                    studentMiddleName = jsonObject.getString("middleName");
                    if (studentMiddleName.equals("") || studentMiddleName.equals("null"))
                        studentMiddleName = "";
                } else {
                    studentMiddleName = "-";
                }

                String studentLastName;
                if (jsonObject.has("lastName")) {
                    studentLastName = jsonObject.getString("lastName");
                    if (studentLastName.equals("") || studentLastName.equals("null"))
                        studentLastName = "";
                } else {
                    studentLastName = "-";
                }

                String studentId = jsonObject.getString("userId");

                // Parts are joined with single spaces and a cleared part stays in place, so first
                // name "A", middle "null" and last "B" give "A  B" with two spaces.
                String studentName = studentFirstName + " " + studentMiddleName + " " + studentLastName;
                studentNameArray.add(studentName);
                studentIdArray.add(studentId);
            }
        }
    }

    /**
     * Non-cancelable dialog used when a stage returns nothing; pressing Close dismisses it and
     * starts DashboardActivityStudent.
     */
    private void showAlertDialog(String msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(msg).setCancelable(false).setPositiveButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                startActivity(intent);
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setTitle("Alert");

        alertDialog.show();
    }

    /**
     * Looks up the views that the spinner setup and adapter code rely on, so it must run before
     * selectBatch, selectStudent and the RecyclerView setup.
     */
    private void initialization() {
        toolbar_Name = (TextView) findViewById(R.id.toolbar_name);
        toolbar_Name.setText("Escort");
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_visitor_exit);
        batchSpinner = (Spinner) findViewById(R.id.scott_batch_spinner);
        studentNameSpinner = (Spinner) findViewById(R.id.scott_student_name_spinner);
    }

    /**
     * Values are read once in onCreate; the header builders use these copies, so preference
     * changes made while this screen is open are not picked up.
     */
    private void getAppPreferences() {
        userIdString = AppPreferenceHandler.getUserId(TeacherScottListActivity.this);
        accessToken = AppPreferenceHandler.getAccessToken(TeacherScottListActivity.this);
        contextId = AppPreferenceHandler.getContextId(TeacherScottListActivity.this);
        roleId = AppPreferenceHandler.getRoleId(TeacherScottListActivity.this);
        schoolName = AppPreferenceHandler.getSchoolName(TeacherScottListActivity.this);
        logoId = AppPreferenceHandler.getLogoId(TeacherScottListActivity.this);
        categoryId = AppPreferenceHandler.getCategoryId(TeacherScottListActivity.this);
    }

    /**
     * Sets the toolbar title again whenever the screen returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        toolbar_Name.setText("Escort");
    }

}
