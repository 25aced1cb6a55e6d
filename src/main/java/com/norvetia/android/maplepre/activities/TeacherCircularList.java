/*
 * Loads the circulars for the stored organization and shows them as an expandable list, where each
 * group row has a title, date and author and each child row has the full content. onCreate reads
 * the saved session values, shows a progress dialog and, if online, calls getCircularlist. That
 * method sends one authenticated GET with Volley, and its listener passes the JSON text to
 * receiveCircularList. receiveCircularList fills three lists whose index i always describes the
 * same circular, and sets len. The listener then attaches the adapter directly or through
 * requestPermission, and each path dismisses the dialog.
 */
package com.norvetia.android.maplepre.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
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
import com.norvetia.android.maplepre.adapter.TeacherCircularExpAdapter;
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

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class TeacherCircularList extends BaseClassActivity {

    /**
     * Index of the group that is open now, or -1 before any group has been expanded. Every expand
     * listener reads it and overwrites it.
     */
    private int lastExpandedPosition = -1;

    /**
     * Request code passed with the storage permission request in requestPermission.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    ExpandableListView expandList;

    TeacherCircularExpAdapter teacherCircularExpAdapter;

    /**
     * Set by getAppPreferences. contextId is used twice: as the orgId query value in the URL and
     * as the X-ContextId header. The other values go into the request headers or the adapter.
     */
    String contextId, accessToken, roleId, userIdString, schoolName;

    /**
     * Number of circulars in the last parsed response. It stays null until receiveCircularList
     * runs, and the response listener reads it right after that call.
     */
    Integer logoId, len;
    TextView no_Circular, toolbarName;
    ImageView addCircular, backBtn;
    DialogsUtils dialogsUtils;
    InternetDetector cd;
    Boolean isInternetPresent = false;
    Url apiUrl;
    String partUrl, instituteType = "";

    /**
     * listGroup, ch_list and circular_list are cleared and refilled together in response order.
     * The adapter receives all three and matches them by index.
     */
    ArrayList<TeacherCircularListGroup> listGroup = new ArrayList<>();
    ArrayList<CircularChild> ch_list = new ArrayList<>();
    ArrayList<ArrayList<String>> blobIds = new ArrayList<>();
    ArrayList<String> blobsId = new ArrayList<>(), circularIdArray, addedById;
    ArrayList<TeacherCircularListModel> circular_list = new ArrayList<>();
    /**
     * Holds the formatted date of the circular being converted; it is overwritten on each pass of
     * the second loop in receiveCircularList.
     */
    String dateStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_circular_list);

        toolbarName = findViewById(R.id.toolbar_name);
        toolbarName.setText("Circular List");
        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();
        cd = new InternetDetector(getApplicationContext());
        dialogsUtils = new DialogsUtils();
        // Must run after setContentView, because initialization looks up views in that layout.
        // getAppPreferences must run before getCircularlist, which builds its URL and headers from
        // those values.
        initialization();
        getAppPreferences();

        backBtn = findViewById(R.id.base_activity_back);
        backBtn.setOnClickListener(this);

        // Replaces the listener set on the line above, so a click opens TeachersCircularActivity.
        // finish() removes this screen, so Back from there does not return here.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), TeachersCircularActivity.class);
                startActivity(i);
                finish();
            }
        });


        // The dialog stays up until a path dismisses it: the offline branch, the error listener,
        // an empty result, a parse failure, adapter attachment or requestPermission.
        dialogsUtils.progressDialog(TeacherCircularList.this, "Loading Details....");
        dialogsUtils.showDialog();

        // Checked only once, at creation; a request that fails later is handled by the Volley
        // error listener.
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            getCircularlist();
        } else {
            Toast.makeText(TeacherCircularList.this, R.string.internet_error,
                    Toast.LENGTH_SHORT).show();

            // With no connection, the request is never sent, so the progress dialog shown above is
            // dismissed here.
            startActivity(new Intent(this, DashboardActivityStudent.class));
            dialogsUtils.dismissProgressDialog();
            finish();
        }

    }

    private void initialization() {
        no_Circular = findViewById(R.id.no_circulars);
        no_Circular.setVisibility(View.INVISIBLE);

        expandList = findViewById(R.id.circular_exp_list);
        ch_list = new ArrayList<>();
        circularIdArray = new ArrayList<>();
        listGroup = new ArrayList<>();
    }

    private void getAppPreferences() {
        contextId = AppPreferenceHandler.getContextId(this);
        accessToken = AppPreferenceHandler.getAccessToken(this);
        roleId = AppPreferenceHandler.getRoleId(this);
        userIdString = AppPreferenceHandler.getUserId(this);
        schoolName = AppPreferenceHandler.getSchoolName(this);
        logoId = AppPreferenceHandler.getLogoId(this);
    }

    // GET Circular List

    private RequestQueue getCircularlist() {

        // For contextId "42" the request goes to the base from Url.volleyApi() followed by
        // "OrgNews?orgId=42".
        String url = partUrl + "OrgNews?" + "orgId=" + contextId;
        final RequestQueue requestQueue;
        // A new queue is built for this single request. Both listeners stop it once a reply or
        // final error arrives, which ends its dispatcher threads.
        requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        requestQueue.stop();
                        try {

                            receiveCircularList(response);
                            // len is set inside receiveCircularList. When it is 0, that method has
                            // already shown the "No circular exists" text and dismissed the
                            // dialog, so nothing more is done here.
                            if (len != 0) {
                                expandList.setVisibility(View.VISIBLE);
                                // From API 23 storage access is a runtime permission, so it is
                                // checked before the adapter is attached. Older versions grant it
                                // at install and take the else branch.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                                    if (checkPermission()) {

                                        teacherCircularExpAdapter = new TeacherCircularExpAdapter(TeacherCircularList.this, listGroup, ch_list, circular_list, userIdString);
                                        expandList.setAdapter(teacherCircularExpAdapter);
                                        dialogsUtils.dismissProgressDialog();

                                        // Keeps one group open at a time. Expanding 0 records 0.
                                        // Expanding 2 then collapses 0 and records 2. Expanding 2
                                        // again collapses nothing, because i equals the recorded
                                        // index.
                                        expandList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                                            @Override
                                            public void onGroupExpand(int i) {
                                                if (lastExpandedPosition != -1 && i != lastExpandedPosition) {
                                                    expandList.collapseGroup(lastExpandedPosition);
                                                }
                                                lastExpandedPosition = i;

                                            }
                                        });

                                    } else {
                                        // Without the permission, the adapter is attached from
                                        // requestPermission.
                                        requestPermission();
                                    }
                                } else {
                                    teacherCircularExpAdapter = new TeacherCircularExpAdapter(TeacherCircularList.this, listGroup, ch_list, circular_list, userIdString);
                                    expandList.setAdapter(teacherCircularExpAdapter);
                                    dialogsUtils.dismissProgressDialog();

                                    expandList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                                        @Override
                                        public void onGroupExpand(int i) {
                                            if (lastExpandedPosition != -1 && i != lastExpandedPosition) {
                                                expandList.collapseGroup(lastExpandedPosition);
                                            }
                                            lastExpandedPosition = i;

                                        }
                                    });
                                }
                            }

                        } catch (JSONException | ParseException e) {
                            e.printStackTrace();
                            dialogsUtils.dismissProgressDialog();
                            Toast.makeText(TeacherCircularList.this, "Unable to load circulars", Toast.LENGTH_SHORT).show();
                        }
                        Log.d("response", response);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley calls this only after the retry policy is exhausted, or on a
                        // non-retryable failure such as an error status.
                        requestQueue.stop();
                        Log.e("error", error.toString());
                        Toast.makeText(TeacherCircularList.this, R.string.internet_error,
                                Toast.LENGTH_SHORT).show();
                        dialogsUtils.dismissProgressDialog();

                        Intent in = new Intent(TeacherCircularList.this, DashboardActivityStudent.class);
                        startActivity(in);
                    }
                }
        ) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-UserId", userIdString);
                headers.put("X-ContextId", contextId);
                headers.put("X-RX", roleId);
                return headers;
            }
        };
        // Volley's DefaultRetryPolicy adds timeout × multiplier after each failure. With a 120000
        // ms start, three retries and a multiplier of 2, the timeouts are 120 s, 360 s, 1080 s and
        // 3240 s over up to four attempts.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                3,
                (float) 2));
        requestQueue.add(stringRequest);

        return requestQueue;
    }

    /**
     * Clears the three display lists first, so a second response replaces the items instead of
     * being added after them.
     */
    private void receiveCircularList(String response) throws org.json.JSONException, ParseException {
        listGroup.clear();
        ch_list.clear();
        circular_list.clear();
        String title, content;


        JSONArray circularArray = new JSONArray(response);

        // Set before the branch, so the caller sees 0 for an empty array and the full count
        // otherwise.
        len = circularArray.length();
        if (len == 0) {
            no_Circular.setText("No circular exists");
            no_Circular.setVisibility(View.VISIBLE);
            expandList.setVisibility(View.INVISIBLE);
            dialogsUtils.dismissProgressDialog();
        } else {

            for (int i = 0; i < circularArray.length(); i++) {
                ArrayList<String> circularBlob = new ArrayList<String>();
                TeacherCircularListModel model = new TeacherCircularListModel();
                JSONObject circularObject = circularArray.getJSONObject(i);


                // Publish Date
                String publishingDate = circularObject.getString("startDate");

                // The time zone is not in the pattern, so the text is read in the device's default
                // zone. DateFormat.parse reads from the start of the string and ignores anything
                // after the seconds, such as a fraction.
                Date startDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(publishingDate);
                // Content
                content = circularObject.getString("content");
                // On Android, org.json getString turns a JSON null into the text "null", so both
                // an empty value and null are shown as "-".
                if (content.equals("") || content.equals("null")) {
                    content = "-";
                }
                // Topic
                title = circularObject.getString("title");

                if (title.equals("") || title.equals("null")) {
                    title = "-";
                }

                // Added By
                String addedBy = circularObject.getString("addedBy");

                // Circular Id
                String circularId = circularObject.getString("newsId");

                // Attachments Array
                if (!circularObject.isNull("attachments")) {
                    JSONArray attachments = circularObject.getJSONArray("attachments");
                    for (int j = 0; j < attachments.length(); j++) {
                        JSONObject attachmentObject = attachments.getJSONObject(j);

                        // Circular Blob
                        circularBlob.add(attachmentObject.getString("blobId"));
                        Log.d("blob", String.valueOf(circularBlob));
                    }

                }
                // Each circular gets its own list, made fresh at the top of the loop, so
                // attachments never carry over from one item to the next.
                model.setBlobIdList(circularBlob);


                model.setAddedBy(addedBy);

                model.setCircularIdArray(circularId);

                model.setContent(content);
                model.setStartDate(startDate);
                model.setTitle(title);
                model.setBlob("");

                circular_list.add(model);

            }

            // Turns each parsed model into one child row and one group row, adding both at the
            // same index so the adapter's lists stay in step.
            for (int i = 0; i < circular_list.size(); i++) {

                TeacherCircularListModel circular = circular_list.get(i);
                // Keeps only the day part, reordered from year-month-day to day-month-year; the
                // time is dropped from the group row.
                dateStr = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(circular.getStartDate());

                final CircularChild child = new CircularChild();
                child.setTitle(circular.getTitle());
                child.setContent(circular.getContent());

                child.setAddedBy(circular.getAddedBy());
                ch_list.add(child);

                blobsId.add(circular.getBlob());

                circularIdArray.add(circular.getCircularIdArray());

                final TeacherCircularListGroup group = new TeacherCircularListGroup();
                group.setTitle(circular.getTitle());
                group.setDate(dateStr);

                group.setAddedBy(circular.getAddedBy());
                listGroup.add(group);

            }

        }

    }

    /**
     * True only when WRITE_EXTERNAL_STORAGE has already been granted.
     */
    private boolean checkPermission() {
        if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Called only after receiveCircularList has filled the lists. The dialog is dismissed first,
     * because the system permission prompt or the toast appears above this screen. The adapter is
     * attached in both branches whatever the user answers, so the list shows either way.
     */
    private void requestPermission() {
        dialogsUtils.dismissProgressDialog();
        // True when the user has denied the permission before without choosing not to be asked
        // again; only a toast is shown instead of a new system request.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(TeacherCircularList.this, R.string.required_permissions, Toast.LENGTH_LONG).show();
            teacherCircularExpAdapter = new TeacherCircularExpAdapter(TeacherCircularList.this, listGroup, ch_list, circular_list, userIdString);
            expandList.setAdapter(teacherCircularExpAdapter);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
            teacherCircularExpAdapter = new TeacherCircularExpAdapter(TeacherCircularList.this, listGroup, ch_list, circular_list, userIdString);
            expandList.setAdapter(teacherCircularExpAdapter);
            expandList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int i) {
                    if (lastExpandedPosition != -1 && i != lastExpandedPosition) {
                        expandList.collapseGroup(lastExpandedPosition);
                    }
                    lastExpandedPosition = i;

                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the toolbar title again each time the activity returns to the foreground.
        toolbarName.setText("Circular List");
    }

    @Override
    public void onBackPressed() {
        // Uses the framework FragmentManager. With nothing on its back stack the activity
        // finishes; otherwise one entry is popped and the activity stays open.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            this.finish();
        } else {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem changePasswordItem = menu.findItem(R.id.action_change_password);
        // The spaces after "*" put a gap between the icon drawn over index 0 and the label.
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text added at either edge outside the span.
        SpannableStringBuilder changePasswordText = new SpannableStringBuilder("*     " + "Change Password");
        // replace "*" with icon
        changePasswordText.setSpan(new ImageSpan(this, R.drawable.change_password), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        changePasswordItem.setTitle(changePasswordText);


        // Uses the same one-character icon span as the change-password item.
        MenuItem logoutItem = menu.findItem(R.id.action_logout);
        SpannableStringBuilder logoutText = new SpannableStringBuilder("*     " + "Logout");
        // replace "*" with icon
        logoutText.setSpan(new ImageSpan(this, R.drawable.logout_icon), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        logoutItem.setTitle(logoutText);

        // Returning true makes the inflated menu visible.
        return true;

    }
}
