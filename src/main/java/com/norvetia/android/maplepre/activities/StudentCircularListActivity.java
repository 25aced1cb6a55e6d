/*
 * Loads the circulars for the current organisation and shows them in an expandable list. Each
 * group row holds a title, date and author, and each child holds the content. onCreate builds the
 * views and reads the stored credentials, then, when a connection is reported, shows a progress
 * dialog and requests OrgNews for the stored context id. receiveCircularList turns the JSON array
 * into TeacherCircularListModel objects and then into parallel group and child lists. The response
 * listener attaches StudentCircularExpAdapter over those lists, checking storage write permission
 * first on Android 6.0 and later, and at most one group stays expanded at a time.
 */
package com.norvetia.android.maplepre.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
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
import com.norvetia.android.maplepre.adapter.StudentCircularExpAdapter;
import com.norvetia.android.maplepre.model.CircularChild;
import com.norvetia.android.maplepre.model.TeacherCircularListGroup;
import com.norvetia.android.maplepre.model.TeacherCircularListModel;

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

public class StudentCircularListActivity extends BaseClassActivity {

    TextView toolbarName;
    private ExpandableListView expandList;
    ImageView backBtn, addCircular;
    String userIdString, accessToken, roleId, contextId;
    /**
     * Index of the open group, or -1 before any group has been expanded. Each expand listener uses
     * it to collapse the previous group.
     */
    private int lastExpandedPosition = -1;
    StudentCircularExpAdapter studentCircularExpAdapter;
    Url apiUrl;
    String partUrl;
    InternetDetector cd;
    Boolean isInternetPresent = false;
    DialogsUtils dialogsUtils;
    String instituteType = "";
    /**
     * listGroup, ch_list and circular_list are index-aligned: position i in each comes from the
     * i-th object of the response, and the adapter receives all three.
     */
    ArrayList<TeacherCircularListGroup> listGroup = new ArrayList<>();
    ArrayList<CircularChild> ch_list = new ArrayList<>();
    ArrayList<ArrayList<String>> blobIds=new ArrayList<>();
    ArrayList<String> blobsId = new ArrayList<>();
    ArrayList<String> circularIdArray, addedById;

    ArrayList<TeacherCircularListModel> circular_list = new ArrayList<>();
    /**
     * Length of the last parsed response array. receiveCircularList sets it, and the response
     * listener reads it to decide whether to attach the list.
     */
    Integer len;
    /**
     * Overwritten with each circular's formatted start date while the group rows are built.
     */
    String dateStr = "";
    /**
     * Request code passed with the storage permission request.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    private RequestQueue requestQueue;
    TextView no_Circular;
    String schoolName;
    Integer logoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_circular_list);

        // Both setup calls must run before the fetch. initialization creates partUrl, cd and
        // dialogsUtils, and getAppPreferences supplies the contextId used in the URL and the
        // header values.
        initialization();
        getAppPreferences();

        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            dialogsUtils.progressDialog(this, "Loading Details....");
            dialogsUtils.showDialog();
            getCircularlist();

        } else {
            Toast.makeText(this, R.string.internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void initialization() {
        toolbarName = (TextView) findViewById(R.id.toolbar_name);
        toolbarName.setText("Circular List");

        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();
        cd = new InternetDetector(getApplicationContext());
        dialogsUtils = new DialogsUtils();

        no_Circular = (TextView) findViewById(R.id.no_circulars);
        no_Circular.setVisibility(View.INVISIBLE);
        expandList = (ExpandableListView) findViewById(R.id.circular_exp_list);
        ch_list = new ArrayList<>();
        // circularIdArray is created only here, so initialization must run before
        // receiveCircularList appends to it.
        circularIdArray = new ArrayList<>();
        listGroup = new ArrayList<>();
    }

    private void getAppPreferences() {
        contextId = AppPreferenceHandler.getContextId(StudentCircularListActivity.this);
        accessToken = AppPreferenceHandler.getAccessToken(StudentCircularListActivity.this);
        roleId = AppPreferenceHandler.getRoleId(StudentCircularListActivity.this);
        userIdString = AppPreferenceHandler.getUserId(StudentCircularListActivity.this);
        schoolName = AppPreferenceHandler.getSchoolName(this);
        logoId = AppPreferenceHandler.getLogoId(this);
    }

    private RequestQueue getCircularlist() {
        // The organisation is taken from the stored contextId, which is also sent as a header.
        String url = partUrl + "OrgNews?orgId=" + contextId;
        // The new queue goes into both the local variable and the field, so onDestroy can stop it.
        RequestQueue queue = requestQueue = Volley.newRequestQueue(this);
        StringRequest myReq = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            receiveCircularList(response);
                            // len is set by receiveCircularList before this check. When it is 0,
                            // receiveCircularList has already shown the "no circular" text and
                            // dismissed the dialog.
                            if (len != 0) {
                                expandList.setVisibility(View.VISIBLE);
                                // On API 23 and later the storage permission is checked before
                                // attaching. Without the permission, requestPermission asks for it
                                // and attaches the list anyway.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (checkPermission()) {
                                        studentCircularExpAdapter = new StudentCircularExpAdapter(StudentCircularListActivity.this, listGroup, ch_list, circular_list, userIdString);
                                        expandList.setAdapter(studentCircularExpAdapter);
                                        dialogsUtils.dismissProgressDialog();
                                        expandList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                                            @Override
                                            public void onGroupExpand(int groupPosition) {
                                                // Example: with group 0 open, expanding group 3
                                                // collapses 0 and records 3. Re-expanding group 3
                                                // after the user closes it collapses nothing,
                                                // because it matches lastExpandedPosition.
                                                if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
                                                    expandList.collapseGroup(lastExpandedPosition);
                                                }
                                                lastExpandedPosition = groupPosition;
                                            }
                                        });
                                    } else {
                                        requestPermission();
                                    }
                                } else {
                                    // Below API 23, permissions are granted at install time, so
                                    // the adapter is attached directly.
                                    studentCircularExpAdapter = new StudentCircularExpAdapter(StudentCircularListActivity.this, listGroup, ch_list, circular_list, userIdString);
                                    expandList.setAdapter(studentCircularExpAdapter);
                                    dialogsUtils.dismissProgressDialog();
                                    expandList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                                        @Override
                                        public void onGroupExpand(int groupPosition) {
                                            if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
                                                expandList.collapseGroup(lastExpandedPosition);
                                            }
                                            lastExpandedPosition = groupPosition;
                                        }
                                    });
                                }
                            }
                        } catch (JSONException | ParseException e) {
                            e.printStackTrace();
                            dialogsUtils.dismissProgressDialog();
                            Toast.makeText(StudentCircularListActivity.this, "Unable to load circulars", Toast.LENGTH_SHORT).show();
                        }
                        Log.d("response", response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("error", error.toString());
                Toast.makeText(StudentCircularListActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                dialogsUtils.dismissProgressDialog();

                // On a network or server error, the user is sent to the student dashboard after
                // the toast.
                Intent intent = new Intent(StudentCircularListActivity.this, DashboardActivityStudent.class);
                startActivity(intent);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                // Same header set as the other student screens: a bearer token plus user, context
                // and role values from preferences.
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-UserId", userIdString);
                params.put("X-ContextId", contextId);
                params.put("X-RX", roleId);

                return params;
            }
        };
        // 120 s first timeout and up to three retries, each retry adding twice the current timeout
        // (120 s, 360 s, 1080 s, 3240 s).
        myReq.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                3,
                2));
        queue.add(myReq);

        return queue;
    }

    private void receiveCircularList(String response) throws JSONException, ParseException{
        // Only the three lists the adapter reads are cleared here, so a new response replaces
        // their contents instead of extending them.
        listGroup.clear();
        ch_list.clear();
        circular_list.clear();
        JSONArray jsonArray = new JSONArray(response);
        len = jsonArray.length();

        // An empty array shows the placeholder text, hides the list and dismisses the dialog. The
        // listener then skips attaching because len is 0.
        if (len == 0) {
            no_Circular.setText("No circular exists");
            no_Circular.setVisibility(View.VISIBLE);
            expandList.setVisibility(View.INVISIBLE);
            dialogsUtils.dismissProgressDialog();


        } else {
            for (int i = 0; i < jsonArray.length(); i++) {
                ArrayList<String> blobIdList = new ArrayList<>();
                TeacherCircularListModel circularModel = new TeacherCircularListModel();
                JSONObject jObject = jsonArray.getJSONObject(i);

                // startDate has no empty or null placeholder, so any value that does not fit the
                // pattern throws ParseException and aborts the whole parse.
                String start_date = jObject.getString("startDate");
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                Date finalDate = format.parse(start_date);
                String content = jObject.getString("content");

                if (content.equals("") || content.equals("null")) {
                    content = "-";
                }
                String title = jObject.getString("title");

                if (title.equals("") || title.equals("null")) {
                    title = "-";
                }
                String addedBy = jObject.getString("addedBy");
                String newsId = jObject.getString("newsId");
                // isNull is true both for a missing key and for a JSON null, so circulars without
                // attachments get an empty blob id list.
                if(!jObject.isNull("attachments")){
                    JSONArray attachments = jObject.getJSONArray("attachments");
                    for(int jIndex = 0; jIndex < attachments.length(); jIndex++){
                        JSONObject attachment = attachments.getJSONObject(jIndex);
                        String blobIdTemp = attachment.getString("blobId");
                        blobIdList.add(blobIdTemp);
                        Log.d("blob",String.valueOf(blobIdList));
                    }
                }
                circularModel.setBlobIdList(blobIdList);
                circularModel.setAddedBy(addedBy);
                circularModel.setCircularIdArray(newsId);
                circularModel.setContent(content);
                circularModel.setStartDate(finalDate);
                circularModel.setTitle(title);
                // The blob field is always set to an empty string here; the blob ids are carried
                // in blobIdList instead.
                circularModel.setBlob("");
                circular_list.add(circularModel);
            }

            // The second pass builds display rows from the models in the same order. For example,
            // a startDate of 2021-07-09T10:30:00 becomes the group date 09-07-2021.
            for (int r = 0; r < circular_list.size(); r++) {
                TeacherCircularListModel element = circular_list.get(r);
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                dateStr = sdf.format(element.getStartDate());

                CircularChild circularChild = new CircularChild();
                circularChild.setTitle(element.getTitle());
                circularChild.setContent(element.getContent());
                circularChild.setAddedBy(element.getAddedBy());
                ch_list.add(circularChild);
                // blobsId and circularIdArray grow by one entry per circular, in the same order as
                // the group and child lists.
                blobsId.add(element.getBlob());
                circularIdArray.add(element.getCircularIdArray());

                TeacherCircularListGroup circularGroup = new TeacherCircularListGroup();
                circularGroup.setTitle(element.getTitle());
                circularGroup.setDate(dateStr);
                circularGroup.setAddedBy(element.getAddedBy());
                listGroup.add(circularGroup);
            }
        }
    }

    private boolean checkPermission() {
        // Only reports whether WRITE_EXTERNAL_STORAGE is already granted; it never asks for it.
        int writePermissionResult = ContextCompat.checkSelfPermission(StudentCircularListActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return writePermissionResult == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        // If rationale should be shown, a toast appears. Otherwise the permission is requested.
        // In both cases the list is attached without waiting for the result and the dialog is
        // dismissed.
        if (ActivityCompat.shouldShowRequestPermissionRationale(StudentCircularListActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // shouldShowRequestPermissionRationale is true when the user has denied the permission
            // before without choosing not to be asked again.
            Toast.makeText(StudentCircularListActivity.this, R.string.required_permissions, Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(StudentCircularListActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }

        studentCircularExpAdapter = new StudentCircularExpAdapter(StudentCircularListActivity.this, listGroup, ch_list, circular_list, userIdString);
        expandList.setAdapter(studentCircularExpAdapter);
        dialogsUtils.dismissProgressDialog();

        expandList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
                    expandList.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
            }
        });
    }
    @Override
    public void onDestroy() {
        // Stops the queue's dispatchers so pending requests are not processed after the activity
        // is destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the title again each time the activity returns to the foreground.
        toolbarName.setText("Circular List");
    }

}
