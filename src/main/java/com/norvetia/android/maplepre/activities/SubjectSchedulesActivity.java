/*
 * Lets a signed-in user pick one of their allotted batches and see that batch's subjects alongside
 * today's absence entries per subject. On create it reads the stored session values and, if
 * online, asks the server whether the subject-schedule module is disabled. If it is not, it
 * fetches the user's batch ids, then the organization's batch catalog, which it filters to those
 * ids to fill the spinner. Picking a real batch fetches the subject mapping, then the subject-wise
 * absence records, keeps only today's, and hands all the parallel lists to the list adapter. Every
 * request sends the same bearer token and context headers, and a network error sends the user to
 * the student dashboard.
 */
package com.norvetia.android.maplepre.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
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
import com.norvetia.android.maplepre.adapter.SubjectSchedulesAttendanceListAdapter;
import com.norvetia.android.maplepre.adapter.SubjectSchedulesBatchSpinnerAdapter;
import com.norvetia.android.maplepre.dialog.EmptyBatchDialog;

import java.io.File;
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

public class SubjectSchedulesActivity extends BaseActivity {
    /**
     * Filled by getAppPreferences, except date, which UiInitialization sets to today as yyyy-MM-dd
     * for the on-screen label.
     */
    String contextId, accessToken, roleId, userIdString, date, schoolName;
    Url apiUrl;
    String partUrl;
    InternetDetector cd;
    Boolean isInternetPresent;
    DialogsUtils dialogsUtils;
    DialogsUtils dialogsUtils2;
    Spinner batchSpinner;
    LinearLayout hideLayout, batchLayout, currentDateLayout, parent;
    /**
     * These lists are parallel by index: allBatch and allBatchId follow spinner positions;
     * sub_Batch, subjectIdArray, subName, reasonSubjectArray and isDeletedSubjectArray hold one
     * entry per subject; subjectId, isDeletedarray and reasonArray hold one entry per absence
     * record dated today.
     */
    ArrayList<String> sub_Batch, allBatchId, allottedBatchId, allBatch, subjectId, reasonSubjectArray,
            subjectIdArray, absentDateArray, reasonArray, subName;
    TextView toolbarName;
    ListView subjectSchedulesList;
    String moduleValueSubSchedual, batchId;
    SubjectSchedulesBatchSpinnerAdapter subjectSchedualBatchSpinnerAdapter;
    TextView currentDate;
    /**
     * Id of the batch chosen in the spinner; empty until a real batch is picked, then used as the
     * batch query parameter by getSubjectDetails and getNoCountAbsentDay.
     */
    String batchIdIndex = "";
    SubjectSchedulesAttendanceListAdapter subjectSchedulesAttendanceListAdapter;
    private static RequestQueue subjectQueue;
    ArrayList<Boolean> isDeletedSubjectArray, isDeletedarray;
    Boolean isDeletedBoolean = false;
    /**
     * logoId becomes part of the cached logo file name in getSchoolLogo; batchInt holds the
     * numeric form of the chosen batch id.
     */
    int logoId, batchInt = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_schedual);
        // Must run first, because it finds batchSpinner, which selectBatch below needs, and
        // because it allocates the batch lists.
        UiInitialization();
        // Must come before getSchoolLogo and checkSetting, which read schoolName, logoId,
        // contextId and the header values loaded here.
        getAppPreferences();
        // Two separate dialog helpers let the batch-loading and subject-loading progress dialogs
        // be shown and dismissed independently.
        dialogsUtils = new DialogsUtils();
        dialogsUtils2 = new DialogsUtils();
        getSchoolLogo();
        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();
        cd = new InternetDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            dialogsUtils.progressDialog(SubjectSchedulesActivity.this, "Loading Batch....");
            dialogsUtils.showDialog();
            // Only starts an asynchronous request; every later step of the batch chain runs from
            // its response callback.
            checkSetting();
        } else {
            Toast.makeText(getApplicationContext(), "Unable to connect to internet. Please try again later",
                    Toast.LENGTH_SHORT).show();
            dialogsUtils.dismissProgressDialog();
            Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
            startActivity(intent);
        }
        // Runs right away on both paths, before any response arrives, so the spinner first holds
        // only the placeholder. receiveBatchData later appends to the same list objects handed to
        // the adapter here.
        selectBatch();
    }

    /**
     * Asks the organization-module setting endpoint for disableTSubScheduleModuleSetting. A
     * moduleValue of "1" shows a blocking alert; any other value continues to getAllottedBatch.
     * The returned queue is not used by the caller.
     */
    private RequestQueue checkSetting() {
        String checkSettingApiUrl = partUrl + "OrganizationModuleSetting?organizationId=" + contextId
                + "&moduleValue=disableTSubScheduleModuleSetting";
        Log.d("checkSettingApiUrl", checkSettingApiUrl);
        com.android.volley.RequestQueue queue = Volley.newRequestQueue(this);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, checkSettingApiUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        if (!response.equals("null")) {

                            try {
                                receiveSetting(response);
                                // "1" is read as the disabled flag; any other string lets the
                                // screen load.
                                if ("1".equals(moduleValueSubSchedual)) {
                                    Log.d("response", String.valueOf(response));
                                    // A screen the user has left has no window for the alert.
                                    if (!isFinishing()) {
                                        showAlertDialog("Seems service is deactivated");
                                    }
                                    Toast.makeText(getApplicationContext(), "Seems service is deactivated",
                                            Toast.LENGTH_SHORT).show();
                                    dialogsUtils.dismissProgressDialog();
                                } else {
                                    // Next link of the chain: allotted batch ids, then batch
                                    // details.
                                    getAllottedBatch();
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
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("error", error.toString());
                        dialogsUtils.dismissProgressDialog();
                        Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                        startActivity(intent);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-contextID", contextId);
                params.put("X-UserId", userIdString);
                params.put("X-RX", roleId);
                return params;
            }
        };
        // The initial timeout here is 120000 ms instead of VOLLEY_TIMEOUT. With DefaultRetryPolicy
        // each retry adds the current timeout times the multiplier, so the timeouts run 120000,
        // 360000, 1080000 and 3240000 ms over one attempt and three retries.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(120000, VOLLEY_MAX_RETRIES,
                VOLLEY_BACKUP_MULTI));
        queue.add(jsonObjectRequest);
        return queue;
    }

    /**
     * The dialog cannot be cancelled, so the only way out is Close, which opens the student
     * dashboard.
     */
    private void showAlertDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(SubjectSchedulesActivity.this);
        builder.setMessage(message).setCancelable(false)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                        startActivity(intent);
                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle("Alert");
        alert.show();
    }

    /**
     * Converts the response to text and parses it again, then reads moduleValue as a string. An
     * empty object leaves moduleValueSubSchedual as it was.
     */
    private void receiveSetting(JSONObject response) throws JSONException, ParseException {
        JSONObject jsonObject = new JSONObject(String.valueOf(response));
        if (jsonObject.length() != 0) {
            moduleValueSubSchedual = jsonObject.getString("moduleValue");
            Log.d("moduleValueSubSchedual", moduleValueSubSchedual);
        }
    }

    /**
     * Rebuilds the spinner lists with a placeholder at index 0 whose id is "0", replacing the
     * lists from UiInitialization. Later batches are appended after it, so spinner position i
     * always maps to allBatchId.get(i).
     */
    private void selectBatch() {
        allBatchId = new ArrayList<>();
        allBatch = new ArrayList<>();
        allBatch.add(" Select Batch");
        allBatchId.add("0");
        subjectSchedualBatchSpinnerAdapter = new SubjectSchedulesBatchSpinnerAdapter(getApplicationContext(), allBatch, allBatchId);
        dialogsUtils.dismissProgressDialog();
        batchSpinner.setAdapter(subjectSchedualBatchSpinnerAdapter);
        batchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Id "0" marks the placeholder, so selecting it, including the Spinner's initial
                // selection when the adapter is set, never starts a request.
                if (!allBatchId.get(i).equals("0")){
                    batchIdIndex = allBatchId.get(i);
                    // Integer.parseInt throws NumberFormatException if a batch id is not a plain
                    // decimal string, so server ids must be numeric.
                    batchInt = Integer.parseInt(batchIdIndex);
                    dialogsUtils2.progressDialog(SubjectSchedulesActivity.this, "Loading Subject....");
                    dialogsUtils2.showDialog();
                    // Each new selection starts a fresh request chain and rebuilds the subject
                    // list for that batch.
                    getSubjectDetails();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Fetches the subjects mapped to this user within the chosen batch. On success it parses them
     * and then chains to getNoCountAbsentDay, so the list appears only after the second response.
     */
    private RequestQueue getSubjectDetails() {
        String getSubjectApiUrl = partUrl + "EmployeeSubjectMapping?userid=" + userIdString + "&batchid="+batchIdIndex;
        if (subjectQueue == null) {
            subjectQueue = Volley.newRequestQueue(getApplicationContext());
        }
        RequestQueue queue = subjectQueue;
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                getSubjectApiUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            receiveSubjectData(response);
                            getNoCountAbsentDay();
                            // Dismissed as soon as the second request is queued, not when its
                            // response arrives.
                            dialogsUtils2.dismissProgressDialog();
                        } catch (JSONException | ParseException e) {
                            dialogsUtils2.dismissProgressDialog();
                            e.printStackTrace();
                        }
                        Log.d("response", response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("error", error.toString());
                        Toast.makeText(getApplicationContext(), "Unable to connect to internet. Please try again later", Toast.LENGTH_SHORT).show();
                        dialogsUtils2.dismissProgressDialog();
                        Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                        startActivity(intent);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-contextID", contextId);
                params.put("X-UserId", userIdString);
                params.put("X-RX", roleId);
                params.put("Content-type", "application/json");
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(VOLLEY_TIMEOUT, VOLLEY_MAX_RETRIES, VOLLEY_BACKUP_MULTI));
        queue.add(stringRequest);
        return queue;
    }

    /**
     * Builds the five per-subject lists in step, one entry per array element. For example,
     * [{"subjectName":"","batchId":"7","subjectId":"3"}] gives sub_Batch ["7"], subjectIdArray
     * ["3"], subName ["-"], reasonSubjectArray [""] and isDeletedSubjectArray [true].
     */
    private void receiveSubjectData(String response) throws JSONException, ParseException {
        Boolean isInABatchbool = false;
        sub_Batch = new ArrayList<>();
        subjectIdArray = new ArrayList<>();
        subName = new ArrayList<>();
        reasonSubjectArray = new ArrayList<>();
        isDeletedSubjectArray = new ArrayList<>();
        JSONArray subArray = new JSONArray(response);
        if (subArray.length() != 0) {
            for (int i = 0; i < subArray.length(); i++) {
                JSONObject subjectObject = subArray.getJSONObject(i);
                String subjectName = subjectObject.getString("subjectName");
                // An empty name, or the literal text "null" that getString returns for a JSON
                // null, is shown as "-".
                if (subjectName.equals("") || subjectName.equals("null")) {
                    subjectName = "-";
                }
                String subBatchId = subjectObject.getString("batchId");
                String subjectId = subjectObject.getString("subjectId");
                sub_Batch.add(subBatchId);
                subjectIdArray.add(subjectId);
                subName.add(subjectName);
                // Defaults for subjects with no absence entry: an empty reason and a true flag,
                // kept at the same index as the subject.
                reasonSubjectArray.add("");
                isDeletedSubjectArray.add(true);
                Log.d("subjectName", subjectName);
            }
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(SubjectSchedulesActivity.this);
            alertDialog.setTitle("Alert");
            alertDialog.setMessage("Sorry no subject is allotted to you. Try another batch");
            alertDialog.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            alertDialog.show();
        }
    }

    /**
     * Fetches the subject-wise absence records for the chosen batch. Its success handler binds the
     * list, using the subject lists from receiveSubjectData together with today's records.
     */
    private RequestQueue getNoCountAbsentDay() {
        String getCountApiUrl = partUrl + "AttendanceSubjectWiseNoCountAbsentDay?batchId=" + batchIdIndex;
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                getCountApiUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            receiveResponse(response);
                            // A new adapter is built on every batch change, so the list always
                            // shows only the latest batch's data.
                            subjectSchedulesAttendanceListAdapter = new SubjectSchedulesAttendanceListAdapter(SubjectSchedulesActivity.this, sub_Batch, subjectIdArray,
                                    subName, accessToken, contextId, roleId, userIdString, subjectId, isDeletedarray, reasonArray, reasonSubjectArray, isDeletedSubjectArray);
                            subjectSchedulesList.setAdapter(subjectSchedulesAttendanceListAdapter);
                            // The list header is shown only once both responses have been parsed.
                            hideLayout.setVisibility(View.VISIBLE);
                        } catch (JSONException | ParseException e) {
                            dialogsUtils2.dismissProgressDialog();
                            e.printStackTrace();
                        }
                        Log.d("response", response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("error", error.toString());
                        Toast.makeText(getApplicationContext(), "Unable to connect to internet. Please try again later", Toast.LENGTH_SHORT).show();
                        dialogsUtils2.dismissProgressDialog();
                        Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                        startActivity(intent);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-contextID", contextId);
                params.put("X-UserId", userIdString);
                params.put("X-RX", roleId);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(VOLLEY_TIMEOUT, VOLLEY_MAX_RETRIES, VOLLEY_BACKUP_MULTI));
        queue.add(stringRequest);
        return queue;
    }

    /**
     * Keeps only records dated today. Today is formatted as yyyy-MM-dd followed by the literal
     * text T00:00:00, and each absentDate must equal that string exactly. A record with any other
     * time, fractional seconds or a zone suffix is dropped.
     */
    private void receiveResponse(String response) throws JSONException, ParseException {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat("yyyy-MM-dd'T'00:00:00", Locale.ENGLISH);
        String date = simpleDateFormat.format(calendar.getTime());
        Log.d("date", date);
        subjectId = new ArrayList<>();
        absentDateArray = new ArrayList<>();
        isDeletedarray = new ArrayList<>();
        reasonArray = new ArrayList<>();
        JSONArray batchArray = new JSONArray(response);
        if (batchArray.length() != 0) {
            for (int i = 0; i < batchArray.length(); i++) {
                JSONObject batchObject = batchArray.getJSONObject(i);
                // This local variable hides the field of the same name; only the record's own flag
                // is stored.
                Boolean isDeletedBoolean = batchObject.getBoolean("isDeleted");
                String absentDate = batchObject.getString("absentDate");
                String subjectIdValue = batchObject.getString("subjectId");
                String reason = batchObject.getString("reason");
                // All three lists are appended together so that index k describes the same record
                // in each.
                if (date.equals(absentDate)) {
                    subjectId.add(subjectIdValue);
                    isDeletedarray.add(isDeletedBoolean);
                    reasonArray.add(reason);
                }
                Log.d("reason", reason);
            }
        }
    }

    /**
     * Fetches the batch ids assigned to this user and passes them to getBatchDetails, which turns
     * them into spinner entries.
     */
    private RequestQueue getAllottedBatch() {
        String allottedBatchApiUrl = partUrl + "EmployeeBatchMapping?userId=" + userIdString;
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, allottedBatchApiUrl
                ,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            receiveAllottedBatchData(response);
                            getBatchDetails(allottedBatchId);
                            dialogsUtils.dismissProgressDialog();
                        } catch (JSONException | ParseException e) {
                            e.printStackTrace();
                            dialogsUtils.dismissProgressDialog();
                        }
                        Log.d("response", response);
                        dialogsUtils.dismissProgressDialog();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("error", error.toString());
                        Toast.makeText(getApplicationContext(), "Unable to connect to internet. Please try again later", Toast.LENGTH_SHORT).show();
                        dialogsUtils.dismissProgressDialog();
                        Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                        startActivity(intent);
                    }
                }) {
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
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(VOLLEY_TIMEOUT, VOLLEY_MAX_RETRIES, VOLLEY_BACKUP_MULTI));
        queue.add(stringRequest);
        return queue;
    }

    /**
     * Starts a fresh list on every call and keeps ids as the server gives them, duplicates
     * included. An empty array leaves it empty, so no catalog batch will match later.
     */
    private void receiveAllottedBatchData(String response) throws JSONException, ParseException {
        allottedBatchId = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(response);
        if (jsonArray.length() != 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                String batchId = obj.getString("batchId");
                allottedBatchId.add(batchId);
                Log.d("allottedBatchId", String.valueOf(allottedBatchId));
            }
        }
    }

    /**
     * Fetches every batch of the organization named by contextId, grouped by course. Only batches
     * whose id appears in allottedBatchId are added to the spinner.
     */
    private RequestQueue getBatchDetails(final ArrayList<String> allottedBatchId) {
        String batchApiUrl = partUrl + "Batch/" + contextId + "?y=0";
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        final StringRequest stringRequest = new StringRequest(Request.Method.GET,
                batchApiUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            receiveBatchData(response, allottedBatchId);
                            subjectSchedualBatchSpinnerAdapter.notifyDataSetChanged();

                            // A size of 1 means only the placeholder is present: no batch in the
                            // catalog matched an allotted id.
                            if (allBatch.size() == 1) {
                                EmptyBatchDialog emptyBatchDialog = new EmptyBatchDialog();
                                emptyBatchDialog.showDialog(SubjectSchedulesActivity.this, 1);
                            }
                            dialogsUtils.dismissProgressDialog();
                        } catch (JSONException | ParseException e) {
                            dialogsUtils.dismissProgressDialog();
                            e.printStackTrace();
                        }
                        Log.d("response", response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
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
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-UserId", userIdString);
                params.put("X-RX", roleId);
                params.put("X-ContextID", contextId);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(VOLLEY_TIMEOUT, VOLLEY_MAX_RETRIES, VOLLEY_BACKUP_MULTI));
        queue.add(stringRequest);
        return queue;
    }

    /**
     * Appends to allBatch and allBatchId without clearing them, so the placeholder stays at index
     * 0. Ids are matched by exact string equality. For example, course "X" holding batch
     * {"id":"12","batchName":"A"} with allotted ids ["12"] gives allBatch [" Select Batch","X(A)"]
     * and allBatchId ["0","12"].
     */
    private void receiveBatchData(String response, ArrayList<String> allottedBatchId2) throws JSONException, ParseException {
        JSONArray courseArray = new JSONArray(response);
        if (courseArray.length() != 0) {
            for (int i = 0; i < courseArray.length(); i++) {
                JSONObject courseObject = courseArray.getJSONObject(i);
                String courseName = courseObject.getString("courseName");
                JSONArray batchsArray = courseObject.getJSONArray("batchs");
                if (batchsArray.length() != 0) {
                    for (int j = 0; j < batchsArray.length(); j++) {
                        JSONObject batchsObject = batchsArray.getJSONObject(j);
                        // getString also accepts a numeric id and returns its decimal text, which
                        // keeps the comparison with the allotted string ids working.
                        String batchIdString = batchsObject.getString("id");
                        if (allottedBatchId2.contains(batchIdString)) {
                            // The spinner label is the course name followed by the batch name in
                            // parentheses.
                            String batchNAme = courseName + "(" + batchsObject.getString("batchName") + ")";
                            allBatch.add(batchNAme);
                            allBatchId.add(batchIdString);
                            Log.d("allBatchId", String.valueOf(allBatch));
                            Log.d("allBatchId", String.valueOf(allBatchId));
                        }
                    }
                }
            }
        } else {
            // An empty catalog shows this alert, whose OK button opens the dashboard. Because
            // allBatch then still has size 1, the caller also shows EmptyBatchDialog.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(SubjectSchedulesActivity.this);
            alertDialog.setTitle("Alert");
            alertDialog.setMessage("Sorry no batch is allotted to you.");
            alertDialog.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(SubjectSchedulesActivity.this, DashboardActivityStudent.class);
                            startActivity(intent);
                        }
                    });
            alertDialog.show();
        }
    }

    /**
     * Passes the school name to the base class, then loads the cached logo from
     * Pictures/saved_images/schoolImage<logoId>.jpg in public storage. If that file is missing, no
     * logo is set.
     */
    private void getSchoolLogo() {
        super.setSchoolName(schoolName);
        File imageStorageDir;
        String root = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).toString();
        imageStorageDir = new File(root + "/saved_images");
        String logoName = "schoolImage" + logoId + ".jpg";
        File logoFile = new File(imageStorageDir, logoName);
        if (logoFile.exists()) {
            String logoPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES).getAbsolutePath() +
                    "/saved_images/" + logoName;
// Set options
            Bitmap btmap;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.outHeight = 50;
            options.outWidth = 50;
            // A sample size of 4 decodes at a quarter of the width and height, so a 400x400 image
            // becomes 100x100 and uses one sixteenth of the pixels.
            options.inSampleSize = 4;
// Specify ARGB_8888 as the configuration
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            try {
                // decodeFile returns null if the file cannot be decoded, and that null is passed
                // on to setSchoolLogo unchanged.
                btmap = BitmapFactory.decodeFile(logoPath, options);
                System.out.println("0000 : " + btmap);
                super.setSchoolLogo(btmap);
            } catch (OutOfMemoryError e) {
                // Decode with inSampleSize
                try {
                    // A second attempt after running out of memory uses the default pixel config
                    // instead of ARGB_8888, plus the purgeable flag, at the same sample size.
                    BitmapFactory.Options options1 = new BitmapFactory.Options();
                    options1.inPurgeable = true;
                    options1.outHeight = 50;
                    options1.outWidth = 50;
                    options1.inSampleSize = 4;
                    btmap = BitmapFactory.decodeFile(logoPath, options1);
                    super.setSchoolLogo(btmap);
                } catch (Exception e1) {
                    Log.e("error", e1.toString());
                }

            }
        }
    }

    /**
     * Loads the stored session values; every URL and header built later reads these fields.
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
     * Binds the views, shows today's date, and allocates empty batch lists so the fields are never
     * null before selectBatch replaces them.
     */
    private void UiInitialization() {

        toolbarName = (TextView) findViewById(R.id.toolbar_name);
        toolbarName.setText("Subject Schedules");
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        date = simpleDateFormat.format(calendar.getTime());
        Log.d("date", date);
        // These helpers are replaced again in onCreate right after this method returns.
        dialogsUtils = new DialogsUtils();
        dialogsUtils2 = new DialogsUtils();

        allottedBatchId = new ArrayList<String>();
        allBatch = new ArrayList<String>();
        allBatchId = new ArrayList<String>();

        batchLayout = (LinearLayout) findViewById(R.id.subject_schedules_batch);
        currentDateLayout = (LinearLayout) findViewById(R.id.subject_schedules_date);
        batchSpinner = (Spinner) findViewById(R.id.subject_schedules_batch_spinner);
        currentDate = (TextView) findViewById(R.id.subject_schedules_date_tv);
        currentDate.setText(date);
        subjectSchedulesList = (ListView) findViewById(R.id.subject_schedules_list_view);
        hideLayout = (LinearLayout) findViewById(R.id.subject_schedules_hide_header);

        //for set dynamic minimum height using for compatible with all devices
        parent = (LinearLayout) findViewById(R.id.parent_lt);
        /*Setting dynamic Height using display Matrix*/
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        // Sets the root layout's minimum height to the full display height in pixels, so the
        // screen fills the display on any device.
        parent.setMinimumHeight(height);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the toolbar title again each time the screen comes back to the foreground.
        toolbarName.setText("Subject Schedules");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem changePassoword = menu.findItem(R.id.action_change_password);
        SpannableStringBuilder passwordText = new SpannableStringBuilder("*     Change Password");
        // The span covers only the first character, so the leading "*" is drawn as the icon and
        // the spaces after it separate the icon from the label.
        passwordText.setSpan(new ImageSpan(this, R.drawable.change_password), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        changePassoword.setTitle(passwordText);

        MenuItem logoutItem = menu.findItem(R.id.action_logout);
        SpannableStringBuilder logoutText = new SpannableStringBuilder("*     Logout");
        logoutText.setSpan(new ImageSpan(this, R.drawable.logout_icon), 0, 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        logoutItem.setTitle(logoutText);

        return true;
    }

    /**
     * Initial request timeout in milliseconds. With 3 retries and a multiplier of 2,
     * DefaultRetryPolicy uses timeouts of 30000, 90000, 270000 and 810000 ms across the four
     * attempts.
     */
    public static final int VOLLEY_TIMEOUT = 30000;
    /**
     * Maximum number of retries for Volley.
     */
    public static final int VOLLEY_MAX_RETRIES = 3;
    /**
     * Retry multiplier for Volley to calculate timeout on retry.
     */
    public static final float VOLLEY_BACKUP_MULTI = 2;
}
