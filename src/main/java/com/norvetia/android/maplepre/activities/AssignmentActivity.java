/*
 * Shows a signed-in user's assignments for one month in an expandable list, with one header row
 * per assignment. onCreate reads stored credentials and shows a progress dialog, then checks
 * connectivity. checkSetting then asks the server whether the module is disabled; if it is not,
 * getOrganizationData loads the institute type. After that, getAssignmentsData fetches the month's
 * assignments, and getAssignments parses them into AssignmentModel objects, orders them and builds
 * the index-aligned Group and Child lists that ExpandListAdapter displays. Every step runs in
 * Volley callbacks and passes data through fields, so the chain must run in this order. The month
 * picker and onResume restart the chain from the middle.
 */
package com.norvetia.android.maplepre.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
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
import com.norvetia.android.maplepre.Interface.ContextPass;
import com.norvetia.android.maplepre.InternetDetector;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.Util.AppPreferenceHandler;
import com.norvetia.android.maplepre.Util.DialogsUtils;
import com.norvetia.android.maplepre.Util.Utils;
import com.norvetia.android.maplepre.adapter.ExpandListAdapter;
import com.norvetia.android.maplepre.dialog.AssignmentSubmitDialog;
import com.norvetia.android.maplepre.model.AssignmentModel;
import com.norvetia.android.maplepre.model.Child;
import com.norvetia.android.maplepre.model.Group;
import com.twinkle94.monthyearpicker.picker.YearMonthPickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

@SuppressWarnings({"ForLoopReplaceableByForEach", "unused", "deprecation", "OctalInteger"})
public class AssignmentActivity extends BaseClassActivity implements ContextPass {

    final int THUMBNAIL_SIZE = 2048;
    int blobIdNew = 0;
    String accessToken;
    List<AssignmentModel> getReverseSortedList;
    Url apiUrl;
    String partUrl;
    Context context;
    // Entry count of the most recent assignments response, set by getAssignments; zero selects the
    // empty-state message instead of binding the adapter.
    Integer len;
    Bitmap bitmap2;
    Uri uri;
    String myBase64Image;
    String assignmentName;
    Boolean isInternetPresent = false;
    InternetDetector cd;
    String contextId;
    Integer logoId;
    String batchId;
    String schoolName;
    String assignmentModuleValue;
    LinearLayout calendarlayout;
    Intent intent;
    String roleId;
    String userIdString;
    String content = "";
    Date newDate;
    String dueDate;
    String dateStr = "";
    Date newAssignmentDate;
    String assignmentDate;
    String assignmentDatestr = "";
    // One Group per displayed assignment, rebuilt on every non-empty fetch in the same order as
    // ch_list and the sorted assignments list.
    ArrayList<Group> listGroup;
    ArrayList<Group> listDate;
    String instituteType = "";
    String displayName = "";
    DialogsUtils dialogsUtils;
    private String pictureImagePath = "";
    private ExpandListAdapter ExpAdapter;
    // One list of attachment ids per displayed assignment, appended in sorted order by
    // getAssignments.
    ArrayList<ArrayList<String>> blobIds = new ArrayList<>();
    TextView datePicker;
    ArrayList<Date> assignDate;
    ArrayList<AssignmentModel> assignments = new ArrayList<>();
    ArrayList<Child> ch_list;
    ArrayList<ArrayList<String>> blobIdsUnsorted = new ArrayList<>();
    ArrayList<Date> onlyDatesUnsorted;
    ArrayList<String> subjectIdArray;
    ArrayList<String> subjectIdArrayUnsorted;
    ArrayList<String> subjectNameArray;
    ArrayList<String> subjectNameArrayUnsorted;
    ArrayList<String> contents;
    ArrayList<String> onlyDates;
    ArrayList<String> titles;
    ArrayList<String> statusArray;
    ArrayList<String> onlySubjects;
    TextView fileNametv;
    // Text shown on the month label before the user picks a month.
    String defaultDate;
    // Date string sent as the date query parameter; the picker later replaces it with a yyyy-MM-dd
    // value.
    String defaultFormattedDate;
    private ExpandableListView ExpandList;
    // Index of the group currently expanded, or -1 before any group has been opened; lets the
    // expand listener keep at most one group open.
    private int lastExpandedPosition = -1;
    private static final int SELECT_IMAGE = 1;
    private static final int CAMERA_PIC_REQUEST = 1337;
    // Request code matched in onRequestPermissionsResult for the storage permission request.
    private static final int PERMISSION_REQUEST_CODE = 1;
    TextView no_assign;
    TextView toolbarName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assignment_activity);
        dialogsUtils = new DialogsUtils();
        toolbarName = findViewById(R.id.toolbar_name);
        toolbarName.setText("Assignment");
        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();
        context = AssignmentActivity.this;
        cd = new InternetDetector(getApplicationContext());
        // Preferences must be read before any request is built, because every URL and header uses
        // contextId, accessToken, roleId and userIdString; initialiseUi must run before the
        // listeners below are attached to its views.
        getAppPreferences();
        initialiseUi();
        // The progress dialog shown here is dismissed by whichever callback ends the request
        // chain, including the error paths that return to the dashboard.
        dialogsUtils.progressDialog(this, "Loading Details....");
        dialogsUtils.showDialog();

        // Both the month label and the layout around it open the same month-year picker, so the
        // whole area reacts to a tap.
        datePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDialogWithoutDateField().show();
            }
        });

        calendarlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDialogWithoutDateField().show();
            }
        });

        // Both the label text and the query date start from values computed by Utils, and the
        // month picker later replaces them together.
        defaultDate = Utils.dateFormatmmyyyy();
        defaultFormattedDate = Utils.dateFormatyymmdd();
        datePicker.setText(defaultDate);

        // Without a connection the request chain never starts; the user sees a toast and is sent
        // to the student dashboard.
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            checkSetting();
        } else {
            Toast.makeText(this, R.string.internet_error, Toast.LENGTH_SHORT).show();
            startActivity(new Intent(AssignmentActivity.this, DashboardActivityStudent.class));
        }
    }
    // Asks the server for the module setting of this organization. A moduleValue of "1" blocks the
    // screen with a non-cancelable alert; any other value continues to getOrganizationData. The
    // returned queue is not used by the caller.
    private RequestQueue checkSetting() {
        String checkApiUrl = partUrl + "OrganizationModuleSetting?organizationId=" + contextId + "&moduleValue=disableAssignmentModuleSetting";
        Log.d("checkSettingApiUrl", checkApiUrl);
        // Each request in this class creates its own RequestQueue, so the requests do not share a
        // queue.
        RequestQueue requestQueue = Volley.newRequestQueue(AssignmentActivity.this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, checkApiUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!response.equals("null")) {
                    try {
                        //Calling a Function to Receive Setting Values
                        receiveSetting(response);
                        // assignmentModuleValue is only assigned by receiveSetting when the
                        // response object has at least one key.
                        if ("1".equals(assignmentModuleValue)) {
                            Log.d("response", String.valueOf(response));
                            // A screen the user has left has no window for the alert.
                            if (!isFinishing()) {
                                showAlertDialog("Seems service is deactivated");
                            }
                            Toast.makeText(getApplicationContext(), "Seems service is deactivated", Toast.LENGTH_SHORT).show();
                            dialogsUtils.dismissProgressDialog();
                        } else {
                            getOrganizationData();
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
        }, new Response.ErrorListener() {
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
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-contextID", contextId);
                headers.put("X-UserId", userIdString);
                headers.put("X-RX", roleId);
                return headers;

            }
        };
        // With Volley's DefaultRetryPolicy each retry grows the timeout by timeout times the
        // multiplier, so the four attempts wait up to 120 s, 360 s, 1080 s and 3240 s.
        int MY_SOCKET_TIMEOUT_MS = 120000;
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 3, 2.0F));
        requestQueue.add(jsonObjectRequest);
        return requestQueue;
    }
    // Re-parses the response from its string form and copies moduleValue; an empty object leaves
    // assignmentModuleValue as it was, which is null before the first successful read.
    private void receiveSetting(JSONObject response) throws JSONException, ParseException {
        JSONObject jsonObject = new JSONObject(String.valueOf(response));
        if (jsonObject.length() != 0) {
            assignmentModuleValue = jsonObject.getString("moduleValue");
            Log.d("assignmentModuleValue", assignmentModuleValue);
        }
    }
    // The dialog cannot be dismissed by tapping outside or pressing back, so Close is the only way
    // out, and it always opens the dashboard.
    private void showAlertDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(AssignmentActivity.this);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Close",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                Intent intent = new Intent(AssignmentActivity.this.getApplicationContext(), DashboardActivityStudent.class);
                                startActivity(intent);
                            }
                        });
        AlertDialog alert = builder.create();
        alert.setTitle("Alert");
        alert.show();
    }

    // Looks up the views used by the request callbacks; the empty-state text starts invisible so
    // that it only shows after an empty response.
    private void initialiseUi() {
        no_assign = findViewById(R.id.no_assign);
        no_assign.setVisibility(View.INVISIBLE);
        ExpandList = findViewById(R.id.exp_list);
        datePicker = findViewById(R.id.datePicker);
        calendarlayout = findViewById(R.id.calendarlayout);
        fileNametv = findViewById(R.id.assignment_file_name);
    }

    // Copies the stored session and school values into fields once, in onCreate; later requests
    // read these fields, not the preferences.
    private void getAppPreferences() {
        contextId = AppPreferenceHandler.getContextId(this);
        accessToken = AppPreferenceHandler.getAccessToken(this);
        roleId = AppPreferenceHandler.getRoleId(this);
        userIdString = AppPreferenceHandler.getUserId(this);
        assignmentName = AppPreferenceHandler.getAssignmentModuleName(this);
        batchId = AppPreferenceHandler.getBatchIdStr(this);
        schoolName = AppPreferenceHandler.getSchoolName(this);
        logoId = AppPreferenceHandler.getLogoId(this);
    }

    // The picker callback sets only the year and month on a Calendar for the current moment, so
    // the other fields keep their current values, with the day limited to the picked month's
    // length; Calendar months are 0-based, so a picked month index of 4 formats as "05" in the
    // query date.
    private YearMonthPickerDialog createDialogWithoutDateField() {
        YearMonthPickerDialog yearMonthPickerDialog = new YearMonthPickerDialog(this, new YearMonthPickerDialog.OnDateSetListener() {
            public void onYearMonthSet(int year, int month) {
                Calendar mCalendar = Calendar.getInstance();
                int day = mCalendar.get(Calendar.DAY_OF_MONTH);
                mCalendar.set(Calendar.DAY_OF_MONTH, 1);
                mCalendar.set(Calendar.YEAR, year);
                mCalendar.set(Calendar.MONTH, month);
                mCalendar.set(Calendar.DAY_OF_MONTH, Math.min(day, mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat monthYearFormat = new SimpleDateFormat("MMM-yyyy");
                defaultFormattedDate = sdf.format(mCalendar.getTime());
                // Both the list and the empty-state text are hidden while the new month loads, so
                // rows from the previous month do not stay on screen.
                ExpandList.setVisibility(View.INVISIBLE);
                no_assign.setVisibility(View.INVISIBLE);
                // The fetch is sent before the label changes, but the label is set in the same
                // call, so the user sees the new month right away while the request is in flight.
                getAssignmentsData(defaultFormattedDate);
                datePicker.setText(monthYearFormat.format(mCalendar.getTime()));
            }
        });
        return yearMonthPickerDialog;
    }

    // True until the first onResume after onCreate, which already started the chain.
    private boolean firstResume = true;

    // Restarts the chain from the setting check each time the activity returns to the
    // foreground; the first resume right after onCreate is skipped because onCreate already
    // started the chain. It reloads the month held in defaultFormattedDate.
    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
        } else if (cd.isConnectingToInternet()) {
            checkSetting();
        }
        toolbarName.setText("Assignment");
    }

    // Finishes the activity when the fragment back stack is empty; otherwise only the top fragment
    // entry is popped.
    @Override
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() == 0)
            this.finish();
        else
            getFragmentManager().popBackStack();
    }

    // Fetches the assignments for one date; selectedMonth and selectedYear are always sent as 0,
    // so the date parameter alone picks the period. The response body is expected to be a JSON
    // array.
    private RequestQueue getAssignmentsData(String defaultDate) {
        String assignmentsUrl = partUrl + "StudentAssignment?date=" + defaultDate + "&selectedMonth=0&selectedYear=0";
        final RequestQueue requestQueue = Volley.newRequestQueue(AssignmentActivity.this);
        final StringRequest stringRequest = new StringRequest(Request.Method.GET, assignmentsUrl, new Response.Listener<String>() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.N)
            public void onResponse(String response) {
                requestQueue.stop();
                try {
                    getAssignments(response);
                    // len is non-zero only after getAssignments has rebuilt listGroup and ch_list,
                    // so the adapter is only created from freshly built lists.
                    if (len != 0) {

                        ExpandList.setVisibility(View.VISIBLE);
                        // On API 23 and later, the adapter is bound right away only when storage
                        // permission is already granted; otherwise requestPermission decides
                        // whether it is bound.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (checkPermission()) {
                                ExpAdapter = new ExpandListAdapter(AssignmentActivity.this, listGroup, ch_list, assignments, batchId, contextId);
                                ExpandList.setAdapter(ExpAdapter);
                                dialogsUtils.dismissProgressDialog();
                                // Keeps one group open at a time: if group 0 is open and group 2
                                // is expanded, group 0 is collapsed and lastExpandedPosition
                                // becomes 2.
                                ExpandList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                                    @Override
                                    public void onGroupExpand(int groupPosition) {
                                        if (lastExpandedPosition != -1
                                                && groupPosition != lastExpandedPosition) {
                                            ExpandList.collapseGroup(lastExpandedPosition);
                                        }
                                        lastExpandedPosition = groupPosition;
                                    }
                                });
                            } else {
                                requestPermission();
                            }
                        } else {
                            ExpAdapter = new ExpandListAdapter(AssignmentActivity.this, listGroup, ch_list, assignments, batchId, contextId);
                            ExpandList.setAdapter(ExpAdapter);
                            dialogsUtils.dismissProgressDialog();
                            ExpandList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                                @Override
                                public void onGroupExpand(int groupPosition) {
                                    if (lastExpandedPosition != -1
                                            && groupPosition != lastExpandedPosition) {
                                        ExpandList.collapseGroup(lastExpandedPosition);
                                    }
                                    lastExpandedPosition = groupPosition;
                                }
                            });
                        }
                    }
                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                    Toast.makeText(AssignmentActivity.this, "Unable to load assignments", Toast.LENGTH_SHORT).show();
                    dialogsUtils.dismissProgressDialog();
                }
                Log.d("response", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                Log.e("error", error.toString());
                Toast.makeText(AssignmentActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                dialogsUtils.dismissProgressDialog();
                Intent intent = new Intent(AssignmentActivity.this, DashboardActivityStudent.class);
                startActivity(intent);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-UserId", userIdString);
                headers.put("X-ContextId", contextId);
                headers.put("X-RX", roleId);
                return headers;

            }

        };
        int MY_SOCKET_TIMEOUT_MS = 120000;
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 3, 2.0F));
        requestQueue.add(stringRequest);
        return requestQueue;
    }

    // Turns the JSON array into display data. An empty array shows the empty-state message.
    // Otherwise every entry becomes an AssignmentModel, the models are sorted and reversed, and
    // then one Group and one Child per model are added at matching indices.
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void getAssignments(String response) throws JSONException, ParseException {
        JSONArray jsonArray = new JSONArray(response);
        len = jsonArray.length();
        if (len == 0) {
            // Both branches set the same text; instituteType comes from the organization request,
            // which runs before this one in the chain.
            if (instituteType.equals("College")) {
                no_assign.setText("Dear Parent, the " + instituteType + " has not posted any assignment for your ward. Please check month and year");
                System.out.println("instituteType" + instituteType);
            } else {
                no_assign.setText("Dear Parent, the " + instituteType + " has not posted any assignment for your ward. Please check month and year");
                System.out.println("instituteType" + instituteType);
            }
            no_assign.setVisibility(View.VISIBLE);
            ExpandList.setVisibility(View.INVISIBLE);
            dialogsUtils.dismissProgressDialog();
        } else {
            // New lists are created on each non-empty fetch so that rows from the previous month
            // do not carry over; assignments is cleared in place instead of being replaced.
            ch_list = new ArrayList<>();
            listDate = new ArrayList<>();
            subjectIdArray = new ArrayList<>();
            subjectNameArray = new ArrayList<>();
            onlyDates = new ArrayList<>();
            titles = new ArrayList<>();
            contents = new ArrayList<>();
            statusArray = new ArrayList<>();
            onlyDatesUnsorted = new ArrayList<>();
            subjectIdArrayUnsorted = new ArrayList<>();
            subjectNameArrayUnsorted = new ArrayList<>();
            assignDate = new ArrayList<>();
            listGroup = new ArrayList<>();
            assignments.clear();
            blobIds.clear();

            for (int i = 0; i < jsonArray.length(); ++i) {
                AssignmentModel assignmentModel = new AssignmentModel();
                JSONObject object = jsonArray.getJSONObject(i);

                dueDate = object.getString("dueDate");
                // The pattern has no fraction or zone, but SimpleDateFormat.parse(String) stops at
                // the end of the pattern and ignores trailing text, so a value like
                // 2020-01-05T10:00:00.123 still parses; a value that does not match throws
                // ParseException, which aborts the whole response.
                SimpleDateFormat inputParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                newDate = inputParser.parse(dueDate);

                assignmentDate = object.getString("dateTimeStampIns");
                newAssignmentDate = inputParser.parse(assignmentDate);

                content = object.getString("content");
                // Android's JSONObject.getString returns "null" for a JSON null, so both an empty
                // and a null content are shown as "-".
                if (content.equals("") || content.equals("null")) {
                    content = "-";
                }

                String title = object.getString("title");
                if (title.equals("") || title.equals("null")) {
                    title = "-";
                }

                String blobId = object.getString("blobId");

                String assignmentId = object.getString("assignmentId");

                // getInt also accepts a numeric string; a missing or non-numeric subjectId throws
                // JSONException and aborts the response.
                String subjectId = Integer.valueOf(object.getInt("subjectId")).toString();

                String subjectName = object.getString("subjectName");

                Integer submissionStatus = Integer.valueOf(object.getInt("submissionStatus"));
                String status;
                // 1 maps to PENDING, 2 to ANSWERED and 3 to REJECTED; every other value, including
                // 0, is shown as ACCEPTED.
                if (submissionStatus == 1)
                    status = "PENDING";
                else if (submissionStatus == 2)
                    status = "ANSWERED";
                else if (submissionStatus == 3)
                    status = "REJECTED";
                else
                    status = "ACCEPTED";

                // By default the model's id list holds the raw blobId string itself, so "null", ""
                // or "[]" are kept as one raw entry.
                final ArrayList<String> blobIdList = new ArrayList<>();
                blobIdList.add(blobId);

                assignmentModel.setBlobIdList(blobIdList);
                // For any other value the same list object, already set on the model, is cleared
                // and refilled from the objects' "id" fields, for example [{"id":"7"},{"id":"9"}]
                // gives ["7","9"]; if parsing fails after the clear, the model keeps an empty
                // list.
                if (!blobId.equals("null") && !blobId.equals("") && !blobId.equals("[]")) {
                    try {
                        blobIdList.clear();
                        JSONArray blobIdArray = new JSONArray(blobId);
                        if (blobIdArray.length() != 0) {
                            for (int j = 0; j < blobIdArray.length(); ++j) {
                                JSONObject blobIdObject = blobIdArray.getJSONObject(j);
                                blobId = blobIdObject.getString("id");
                                blobIdList.add(blobId);
                            }
                            assignmentModel.setBlobIdList(blobIdList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                assignmentModel.setAssignmentId(assignmentId);
                assignmentModel.setContent(content);
                assignmentModel.setDueDate(newDate);
                assignmentModel.setAssignDate(newAssignmentDate);
                assignmentModel.setTitle(title);
                assignmentModel.setStatusArray(status);
                assignmentModel.setSubjectIdArray(subjectId);
                assignmentModel.setSubjectNameArray(subjectName);
                assignments.add(assignmentModel);
            }

            // The order comes from AssignmentModel's compareTo, and the reverse that follows turns
            // it into descending order.
            Collections.sort(assignments);
            Collections.reverse(assignments);
            for (int i = 0; i < assignments.size(); i++) {
                AssignmentModel assignmentModel = assignments.get(i);
                SimpleDateFormat formatter;
                // Locale.US keeps the digits and separators the same whatever the device locale
                // is.
                formatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                dateStr = formatter.format(assignmentModel.getDueDate());

                assignmentDatestr = formatter.format(assignmentModel.getAssignDate());

                // Each Child carries the due date as its submission date, while its Group carries
                // the subject name and the date the assignment was posted. Two assignments of the
                // same subject therefore get two separate headers.
                Child child = new Child();
                child.setTitle(assignmentModel.getTitle());
                child.setContent(assignmentModel.getContent());
                child.setStatus(assignmentModel.getStatusArray());
                child.setSubmissionDate(dateStr);
                ch_list.add(child);
                blobIds.add(assignmentModel.getBlobIdList());
                subjectIdArray.add(assignmentModel.getSubjectIdArray());
                subjectNameArray.add(assignmentModel.getSubjectNameArray());
                Group group = new Group();
                group.setName(assignmentModel.getSubjectNameArray());
                group.setDate(assignmentDatestr);
                listGroup.add(group);
            }
        }
    }

    // Loads the organization record to learn the institute type, then requests the assignments for
    // defaultFormattedDate. The assignments are fetched only after this response, because the
    // empty-state message includes the institute type. A failure is only logged, so no assignment
    // request follows.
    private RequestQueue getOrganizationData() {
        String organizationUrl = partUrl + "Organization/GetByOrganizationId/" + contextId;
        RequestQueue requestQueue = Volley.newRequestQueue(AssignmentActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, organizationUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    receiveInstituteType(response);
                    // If receiveInstituteType throws, this call is skipped, so a malformed
                    // organization response leaves the assignments unloaded.
                    getAssignmentsData(defaultFormattedDate);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("response", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-RX", roleId);
                headers.put("X-UserId", userIdString);
                headers.put("X-ContextId", contextId);
                return headers;
            }

        };
        int MY_SOCKET_TIMEOUT_MS = 120000;
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 3, 2.0F));
        requestQueue.add(stringRequest);
        return requestQueue;
    }

    // getString throws JSONException when the key is missing; the caller catches it, and
    // instituteType keeps its previous value, which is "" at first.
    private void receiveInstituteType(String response) throws JSONException {
        JSONObject jObject = new JSONObject(response);
        instituteType = jObject.getString("instituteType");
    }

    // Reports whether write access to external storage has already been granted, without asking
    // the user.
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(AssignmentActivity.this, WRITE_EXTERNAL_STORAGE);

        return result == PackageManager.PERMISSION_GRANTED;
    }

    // When the system says a rationale should be shown, a toast appears. Otherwise the
    // permission dialog is started. In both cases, since requestPermissions is asynchronous, the
    // list is bound right away without waiting for the user's answer.
    private void requestPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, R.string.required_permissions, Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
        ExpAdapter = new ExpandListAdapter(AssignmentActivity.this, listGroup, ch_list, assignments, batchId, contextId);
        ExpandList.setAdapter(ExpAdapter);
        dialogsUtils.dismissProgressDialog();
        ExpandList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                if (lastExpandedPosition != -1
                        && groupPosition != lastExpandedPosition) {
                    ExpandList.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
            }
        });
    }

    // The result is only logged; a grant or a denial does not rebind or reload the list.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("value", "Permission Granted, Now you can use local drive .");
                } else {
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                break;
        }
    }

    // The leading "*" of each title is replaced by the icon through an ImageSpan over index 0 to
    // 1, and the spaces after it separate the icon from the text.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_assignment, menu);
        MenuItem item1 = menu.findItem(R.id.action_change_password);
        SpannableStringBuilder builder1 = new SpannableStringBuilder("*     Change Password");
        ImageSpan imageSpan = new ImageSpan(this, R.drawable.change_password);
        builder1.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        item1.setTitle(builder1);

        MenuItem item2 = menu.findItem(R.id.action_logout);
        SpannableStringBuilder builder2 = new SpannableStringBuilder("*     Logout");
        ImageSpan imageSpan1 = new ImageSpan(this, R.drawable.logout_icon);
        builder2.setSpan(imageSpan1, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        item2.setTitle(builder2);
        return true;
    }

    // Only the refresh item is handled here; every other item, including change password and
    // logout, goes to the superclass.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_refresh) {
            refresh();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Restarts the activity with its own intent. Transitions are disabled both before finishing
    // and before starting, so the reload shows no animation, and the whole chain runs again in the
    // new instance.
    private void refresh() {
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    // Implements the ContextPass callback by creating a new AssignmentSubmitDialog on each call
    // and passing all arguments on unchanged.
    @Override
    public void showDialog(Context context, String submissionYes, String submissionNo, String submissionnSeek, String FileNameChange, String newFileName, String yes) {
        AssignmentSubmitDialog assignmentSubmitDialog = new AssignmentSubmitDialog();
        assignmentSubmitDialog.showDialogs(context, submissionYes, submissionNo, submissionnSeek, FileNameChange, newFileName, yes);
    }

}
