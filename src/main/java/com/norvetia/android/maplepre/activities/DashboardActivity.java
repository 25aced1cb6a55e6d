/*
 * Shows a tile menu screen that, right after it is created, also starts DashboardActivityStudent
 * on top of itself. It then loads session values saved in preferences and puts them into the
 * Authorization, X-UserId, context and X-RX headers of each request it sends. The school logo
 * comes from a cached JPEG in the public Pictures/saved_images folder or, when that file is
 * absent, from a LoadImage download that saveImageToExternalStorage then writes to that folder.
 * When a connection is reported, onCreate sends a version check, a user lookup, an unread
 * assignment count and an organization lookup. The user lookup chains into device-token upload and
 * migration checks, and its 401 path removes the current account and either restores another saved
 * one or returns to login.
 */
package com.norvetia.android.maplepre.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.norvetia.android.maplepre.InternetDetector;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.Util.AppPreferenceHandler;
import com.norvetia.android.maplepre.Util.DialogsUtils;
import com.norvetia.android.maplepre.data.DatabaseHelper;
import com.norvetia.android.maplepre.model.UserDetails;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Builds on BaseActivity, whose setSchoolName, setSchoolLogo and fireBaseEvents are reached
 * through super, including from the inner listeners via DashboardActivity.super.
 */
public class DashboardActivity extends BaseActivity {
    /**
     * Menu tiles bound by initializeUiElements; that method has to run before the listener wiring
     * in onCreate, since every setOnClickListener call dereferences these fields.
     */
    LinearLayout noticeBoard, attendance, profile, fee, transport, assignment, examination, timetable,
            calendar, leaveApp, gallery, syllabus, socialMediaLayout, facultyFeedback, inventoryLayout, iCard,dashboardUI;
    /**
     * Session values copied from preferences once, in getSavedSharedPreferences; the request
     * header builders read these fields when each request is sent, so they keep the onCreate
     * values even if preferences are rewritten later.
     */
    String userName, userFullName, schoolName, roleId, contextIdValue, userIdValueString, accessToken,
            instituteType;
    /**
     * Part of both the cached file name and the logo download URL.
     */
    Integer logoId;
    TextView toolbarName, tvAssignment, tvAssignmentContent, assignmentCount;
    InternetDetector cd;
    /**
     * Set once in onCreate; later connectivity changes are not re-checked.
     */
    Boolean isInternetPresent = false;
    /**
     * partUrl is the base address that every endpoint path is appended to; count keeps the last
     * raw body of the unread-count response.
     */
    String partUrl, assignmentname, fileName, count, icardSetting;
    /**
     * Request code matched in onRequestPermissionsResult; only requestPermission uses it, while
     * the storage request in onCreate uses 101.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    Menu menu;
    DialogsUtils dialogsUtils;
    Url url;
    /**
     * Holds the account restored from the local database after a 401, so its values can be copied
     * into preferences.
     */
    UserDetails lastUser = null;
    /**
     * Created lazily and reused by each getAssignmentCount call, unlike the other methods, which
     * build a new queue per call.
     */
    RequestQueue assignmentQueue;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard);
        // The student dashboard is started before any setup here, but this activity is not
        // finished, so it keeps running the rest of onCreate underneath.
        Intent i = new Intent(this, DashboardActivityStudent.class);
        startActivity(i);

        dialogsUtils = new DialogsUtils();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Storage access lets the logo be cached in the public Pictures folder; the request is
        // asynchronous, so setup continues without waiting for the answer.
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "Access for storage",
                    101, perms);
        }
        // Views are bound before preferences are read, and both happen before fileName and the
        // listeners, which depend on them.
        initializeUiElements();
        getSavedSharedPreferences();
        toolbarName = (TextView) findViewById(R.id.toolbar_name);
        toolbarName.setText("Dashboard");
        url = new Url();
        // Every URL below is built as partUrl plus an endpoint path.
        partUrl = url.volleyApi();

        // Depends on logoId having been loaded first; for a logo id of 7 the name is
        // "schoolImage7.jpg", and an unset id would give "schoolImagenull.jpg" through string
        // concatenation.
        fileName = "schoolImage" + logoId + ".jpg";

        super.setSchoolName(schoolName);
        // Cached logo location is Pictures/saved_images/<fileName>; saveImageToExternalStorage
        // builds the same path, so both must change together.
        String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        final File myDir = new File(root + "/saved_images");
        File file = new File(myDir, fileName);
        if (file.exists()) {
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/saved_images" + "/" + fileName;
            // outHeight and outWidth are output fields that decoding overwrites, so the size is
            // reduced only by inSampleSize: 4 decodes at a quarter of the width and height, e.g.
            // 800x600 becomes 200x150.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.outHeight = 50;
            options.outWidth = 50;
            options.inSampleSize = 4;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            try {
                Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                super.setSchoolLogo(bitmap);
            } catch (OutOfMemoryError oom) {
                oom.printStackTrace();
                try {
                    BitmapFactory.Options options1 = new BitmapFactory.Options();
                    options1.inPurgeable = true;
                    options1.outHeight = 50;
                    options1.outWidth = 50;
                    options1.inSampleSize = 4;
                    Bitmap bitmap = BitmapFactory.decodeFile(path, options1);
                    super.setSchoolLogo(bitmap);
                } catch (Exception e) {
                    Log.e("error", e.toString());
                } catch (OutOfMemoryError ooo) {
                    ooo.printStackTrace();
                }
            }
        } else {
            // No cached file yet, so the logo is fetched from partUrl + "fileblob/" + logoId;
            // LoadImage downloads it off the main thread and then caches and shows it.
            schoolPicUrl = partUrl + "fileblob" + "/" + logoId;
            LoadImage loadImage = new LoadImage();
            loadImage.execute(schoolPicUrl);
        }
        tvAssignment.setText(assignmentName);

        // The module name is lowercased for the sentence, so a name of "Assignment" reads "Have a
        // look at your current and previous assignment".
        String content = "Have a look at your current and previous " + assignmentName.toLowerCase();
        tvAssignmentContent.setText(content);


        // Connectivity is sampled once; when none is reported, no request is sent here and no
        // progress dialog is shown, though onResume still asks for the count.
        cd = new InternetDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        // The requests are sent only when a connection is reported. The progress dialog shown here
        // is closed by the token check's response or by its error handler.
        if (isInternetPresent) {
            dialogsUtils.progressDialog(this, "Loading");
            dialogsUtils.showDialog();
            // The four requests run asynchronously on separate queues, so their responses can
            // arrive in any order; only the user lookup closes the dialog.
            forceUpdate();
            doWhenTokenExpires();
            getAssignmentCount();
            getOrganizationData();
        }

        // Each tile follows the same pattern: log an analytics event with the user's full name, an
        // event key and a label, then start the feature activity.
        attendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DashboardActivity.super.fireBaseEvents(userFullName, "attendance_button_click", "Student attendance");
                // The institute type is saved by receiveInstituteType when the organization
                // response arrives; a tap before then uses whatever value an earlier run stored.
                // Only the exact value "College" opens the college screen.
                if (AppPreferenceHandler.getInstituteType(DashboardActivity.this).equals("College")) {
                    Intent i = new Intent(DashboardActivity.this, AttendanceCollegeActivity.class);
                    startActivity(i);
                } else {
                    Intent i = new Intent(DashboardActivity.this, AttendanceActivity.class);
                    startActivity(i);
                }
            }
        });

        noticeBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DashboardActivity.super.fireBaseEvents(userFullName, "noticeboard_button_click", "Student notice board");
                Intent i = new Intent(DashboardActivity.this, NoticeBoardActivity.class);
                startActivity(i);
            }
        });

        fee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DashboardActivity.super.fireBaseEvents(userFullName, "fee_button_click", "Student fee");
                Intent i = new Intent(DashboardActivity.this, FeePaymentActivity.class);
                startActivity(i);

            }
        });

        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DashboardActivity.super.fireBaseEvents(userFullName, "profile_button_click", "Student profile");
                Intent i = new Intent(DashboardActivity.this, MyProfileActivity.class);
                startActivity(i);
            }
        });

        transport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DashboardActivity.super.fireBaseEvents(userFullName, "transport_button_click", "Student transport");
                Intent i = new Intent(DashboardActivity.this, TransportActivity.class);
                startActivity(i);
            }
        });

        assignment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DashboardActivity.super.fireBaseEvents(userFullName, "assignment_button_click", "Student assignment");
                Intent i = new Intent(DashboardActivity.this, AssignmentActivity.class);
                startActivity(i);
            }
        });

        examination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DashboardActivity.super.fireBaseEvents(userFullName, "examination_button_click", "Student exam");
                Intent i = new Intent(DashboardActivity.this, ExaminationActivity.class);
                startActivity(i);
            }
        });

        timetable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DashboardActivity.super.fireBaseEvents(userFullName, "timetable_button_click", "Student timetable");
                Intent i = new Intent(DashboardActivity.this, TimeTableActivity.class);
                startActivity(i);
            }
        });

        leaveApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DashboardActivity.super.fireBaseEvents(userFullName, "leave_button_click", "Student leave");
                Intent i = new Intent(DashboardActivity.this, StudentLeaveActivity.class);
                startActivity(i);
            }
        });

        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DashboardActivity.super.fireBaseEvents(userFullName, "gallery_button_click", "Student gallery");
                Intent i = new Intent(DashboardActivity.this, GalleryActivity.class);
                startActivity(i);
            }
        });

        calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DashboardActivity.super.fireBaseEvents(userFullName, "calendar_button_click", "Student calendar");
                Intent i = new Intent(DashboardActivity.this, CalendarActivity.class);
                startActivity(i);
            }
        });

        syllabus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DashboardActivity.super.fireBaseEvents(userFullName, "syllabus_button_click", "Student syllabus");
                Intent i = new Intent(DashboardActivity.this, SyllabusActivity.class);
                startActivity(i);
            }
        });

        // The feedback target is chosen once here from the context id read in onCreate: "58"
        // selects NDIMFacultyFeedbackActivity and any other value selects FacultyFeedbackActivity.
        if (contextIdValue.equals("58")) {
            facultyFeedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DashboardActivity.super.fireBaseEvents(userFullName, "faculty_feedback_button_click", "Student faculty feedback");
                    Intent i = new Intent(DashboardActivity.this, NDIMFacultyFeedbackActivity.class);
                    startActivity(i);
                }
            });
        } else {
            facultyFeedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DashboardActivity.super.fireBaseEvents(userFullName, "faculty_feedback_button_click", "Student faculty feedback");
                    Intent i = new Intent(DashboardActivity.this, FacultyFeedbackActivity.class);
                    startActivity(i);
                }
            });
        }

        inventoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DashboardActivity.super.fireBaseEvents(userFullName, "inventory_layout_button_click", "Student inventory");
                Intent i = new Intent(DashboardActivity.this, InventoryActivity.class);
                startActivity(i);
            }
        });

        socialMediaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DashboardActivity.super.fireBaseEvents(userFullName, "social_layout_button_click", "Student Social Meadia");
                Intent i = new Intent(DashboardActivity.this, SocialMediaActivity.class);
                startActivity(i);
            }
        });

        // Opens the same student dashboard that onCreate started automatically.
        dashboardUI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DashboardActivity.super.fireBaseEvents(userFullName, "dashboard_ui_click", "Student dashboard ui");
                Intent i = new Intent(DashboardActivity.this, DashboardActivityStudent.class);
                startActivity(i);
            }
        });
    }

    /**
     * Sends the device token and user id as a JSON POST to PushNotificationData; the success body
     * is ignored and failures are only logged. Each call creates its own request queue and returns
     * it.
     */
    private RequestQueue postDeviceId(final String deviceId, final String userId) {
        String url = partUrl + "PushNotificationData";
        RequestQueue queue = Volley.newRequestQueue(this);
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("deviceId", deviceId);
            jsonBody.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
            }
        }) {
            // Header names are sent with differing case across requests (X-ContextId here,
            // X-contextID elsewhere); HTTP treats header names case-insensitively.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> header = new HashMap<String, String>();
                header.put("Authorization", "Bearer " + accessToken);
                header.put("X-UserId", userIdValueString);
                header.put("X-ContextId", contextIdValue);
                header.put("X-RX", roleId);
                return header;
            }
        };
        // Volley's DefaultRetryPolicy grows the timeout by the multiplier times its current value
        // on each retry, so the attempts wait 120 s, 360 s, 1080 s and 3240 s before giving up.
        int socketTimeout = 120 * 1000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 2.0f);
        jr.setRetryPolicy(policy);

        // Add the request to the RequestQueue.
        queue.add(jr);
        return queue;
    }

    /**
     * Binds every tile and label from the dashboard layout, so setContentView must already have
     * run.
     */
    private void initializeUiElements() {
        attendance = (LinearLayout) findViewById(R.id.menu_attendance);
        profile = (LinearLayout) findViewById(R.id.menu_profile);
        noticeBoard = (LinearLayout) findViewById(R.id.menu_notice);
        gallery = (LinearLayout) findViewById(R.id.menu_gallery);
        fee = (LinearLayout) findViewById(R.id.menu_fee);
        transport = (LinearLayout) findViewById(R.id.menu_transport);
        assignment = (LinearLayout) findViewById(R.id.menu_assignment);
        examination = (LinearLayout) findViewById(R.id.menu_examination);
        timetable = (LinearLayout) findViewById(R.id.menu_timetable);
        leaveApp = (LinearLayout) findViewById(R.id.student_leave);
        calendar = (LinearLayout) findViewById(R.id.menu_calendar);
        tvAssignment = (TextView) findViewById(R.id.assignment);
        tvAssignmentContent = (TextView) findViewById(R.id.assignment_content);
        syllabus = (LinearLayout) findViewById(R.id.menu_syllabus);
        assignmentCount = (TextView) findViewById(R.id.count_assignment);
        facultyFeedback = (LinearLayout) findViewById(R.id.menu_faculty_feedback);
        inventoryLayout = (LinearLayout) findViewById(R.id.menu_inventory);
        socialMediaLayout = (LinearLayout) findViewById(R.id.menu_social_media);
        dashboardUI = (LinearLayout) findViewById(R.id.menu_dashboard_ui);
    }

    /**
     * Reads the stored session into fields; this must run before the headers, file name and
     * download URL are built.
     */
    private void getSavedSharedPreferences() {
        schoolName = AppPreferenceHandler.getSchoolName(this);
        logoId = AppPreferenceHandler.getLogoId(this);
        userFullName = AppPreferenceHandler.getUserFullName(this);
        accessToken = AppPreferenceHandler.getAccessToken(this);
        contextIdValue = AppPreferenceHandler.getContextId(this);
        userIdValueString = AppPreferenceHandler.getUserId(this);
        assignmentname = AppPreferenceHandler.getAssignmentModuleName(this);
        roleId = AppPreferenceHandler.getRoleId(this);
    }

    /**
     * Reads this app's installed versionName and passes it, with contextId, to a ForceUpdate task
     * that runs asynchronously.
     */
    public void forceUpdate() {
        PackageManager packageManager = this.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // packageInfo stays null when the lookup of this app's own package fails, and versionName
        // is then read from it.
        String currentVersion = packageInfo.versionName;
        new ForceUpdate(contextId, currentVersion, this).execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Refreshes the unread badge on every return to this screen; because onResume also follows
        // onCreate, the count is requested twice on a first start with a connection.
        super.onResume();
        toolbarName.setText("Dashboard");
        getAssignmentCount();
    }

    //This method will check that if the access token expires the user will be redirect to login screen
    private RequestQueue doWhenTokenExpires() {
        // Looks up the current user by id, with the query flag y=0; the response or error here
        // decides whether the session is still valid.
        String url = partUrl + "User/GetByUserId/" + userIdValueString + "?y=0";
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A literal "null" body means no user record came back; the dialog is closed
                // either way, but only a real record is parsed further by receive.
                if (!response.equals("null")) {
                    try {
                        receive(response);
                        dialogsUtils.dismissProgressDialog();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    dialogsUtils.dismissProgressDialog();
                }
                Log.d("response", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());

                // Only an HTTP 401 with a network response changes the session; timeouts and
                // errors without a response are just logged.
                if (error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 401) {
                        // Removes the expired account from the local database, then checks whether
                        // any saved accounts are left.
                        DatabaseHelper db = new DatabaseHelper(DashboardActivity.this);
                        db.deleteContact(new UserDetails(userIdValueString));
                        boolean hasUsers = db.getTableCount();
                        // With no saved accounts left, every stored session value is cleared, the
                        // module name is reset to "Assignment" and the login screen opens.
                        if (!hasUsers) {
                            Intent i = new Intent(DashboardActivity.this,
                                    LoginActivity.class);
                            Toast.makeText(DashboardActivity.this, "Your session has expired please login again for " + userFullName, Toast.LENGTH_SHORT).show();
                            AppPreferenceHandler.setIsLoggedIn(DashboardActivity.this, "false");
                            AppPreferenceHandler.setUserId(DashboardActivity.this, "");
                            AppPreferenceHandler.setPassword(DashboardActivity.this, "");
                            AppPreferenceHandler.setUserName(DashboardActivity.this, "");
                            AppPreferenceHandler.setUserFullName(DashboardActivity.this, "");
                            AppPreferenceHandler.setRoleId(DashboardActivity.this, "");
                            AppPreferenceHandler.setContextId(DashboardActivity.this, "");
                            AppPreferenceHandler.setAccessToken(DashboardActivity.this, "");
                            AppPreferenceHandler.setBatchIdStr(DashboardActivity.this, "");
                            AppPreferenceHandler.setBatchIdInt(DashboardActivity.this, 0);
                            AppPreferenceHandler.setSchoolName(DashboardActivity.this, "");
                            AppPreferenceHandler.setLogoId(DashboardActivity.this, 0);
                            AppPreferenceHandler.setAssignmentModuleName(DashboardActivity.this, "Assignment");
                            AppPreferenceHandler.setAdmissionNumber(DashboardActivity.this, "");
                            startActivity(i);
                        } else {
                            // Another saved account exists, so the most recent entry is copied
                            // into preferences and the user is switched to it without logging in
                            // again.
                            DatabaseHelper db1 = new DatabaseHelper(DashboardActivity.this);
                            lastUser = db1.getLastEntry();
                            AppPreferenceHandler.setIsLoggedIn(DashboardActivity.this, "true");
                            AppPreferenceHandler.setUserId(DashboardActivity.this, lastUser.getUserId());
                            AppPreferenceHandler.setPassword(DashboardActivity.this, lastUser.getPassword());
                            AppPreferenceHandler.setUserName(DashboardActivity.this, lastUser.getUserName());
                            AppPreferenceHandler.setUserFullName(DashboardActivity.this, lastUser.getUserFullName());
                            AppPreferenceHandler.setRoleId(DashboardActivity.this, lastUser.getRoleId());
                            AppPreferenceHandler.setContextId(DashboardActivity.this, lastUser.getContextId());
                            AppPreferenceHandler.setAccessToken(DashboardActivity.this, lastUser.getAccessToken());
                            AppPreferenceHandler.setBatchIdStr(DashboardActivity.this, lastUser.getBatchId());
                            // The saved batch id must be numeric text, since Integer.parseInt
                            // throws on anything else, e.g. "12" becomes 12.
                            AppPreferenceHandler.setBatchIdInt(DashboardActivity.this, Integer.parseInt(lastUser.getBatchId()));
                            AppPreferenceHandler.setSchoolName(DashboardActivity.this, lastUser.getSchoolname());
                            AppPreferenceHandler.setLogoId(DashboardActivity.this, lastUser.getLogoId());
                            AppPreferenceHandler.setAssignmentModuleName(DashboardActivity.this, lastUser.getAssignmentModuleName());
                            // Roles "1" and "2" both open the student dashboard; any other role
                            // opens nothing new and the user stays on this screen.
                            if (lastUser.getRoleId().equals("1")) {
                                Intent intentStudent = new Intent(DashboardActivity.this, DashboardActivityStudent.class);
                                startActivity(intentStudent);
                            }
                            // This check also uses the restored account's role.
                            if (lastUser.getRoleId().equals("2")) {
                                Intent intentStudent = new Intent(DashboardActivity.this, DashboardActivityStudent.class);
                                startActivity(intentStudent);
                            }
                            Toast.makeText(DashboardActivity.this, "Your session has expired please login again for  " + lastUser.getUserFullName(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // This dismisses the progress dialog shown in onCreate, whatever the error.
                dialogsUtils.dismissProgressDialog();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> header = new HashMap<String, String>();
                header.put("Authorization", "Bearer " + accessToken);
                header.put("X-UserId", userIdValueString);
                header.put("X-contextID", contextIdValue);
                header.put("X-RX", roleId);
                return header;
            }
        };

        // Same 120-second, three-retry, doubling policy as the other lookups.
        int socketTimeout = 120 * 1000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 2.0f);
        sr.setRetryPolicy(policy);
        queue.add(sr);
        return queue;
    }

    /**
     * Handles a successful user record: stores the admission number when present, syncs the push
     * token with the server copy, then always requests the migration status.
     */
    private void receive(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        if (jsonObject.has("admissionNumber")) {
            AppPreferenceHandler.setAdmissionNumber(this, jsonObject.getString("admissionNumber"));
        }
        if (jsonObject.has("deviceId")) {
            String deviceId = jsonObject.getString("deviceId");
            String savedDeviceId = AppPreferenceHandler.getDeviceId(this);
            // A blank or "null" server value becomes "-", so a stored token never matches it and
            // an upload follows, e.g. server "null" against saved token "abc" triggers
            // postDeviceId.
            if (deviceId.equals("") || deviceId.equals("null")) {
                deviceId = "-";
            }
            // With no token saved yet, the current Firebase token is fetched and stored before
            // comparing.
            if (savedDeviceId.isEmpty()) {
                savedDeviceId = FirebaseInstanceId.getInstance().getToken();
                AppPreferenceHandler.setDeviceId(this, savedDeviceId);
            }
            // The catch also covers the comparison itself, e.g. when no Firebase token is
            // available yet and savedDeviceId is null.
            try {
                if (!savedDeviceId.equals(deviceId)) {
                    postDeviceId(savedDeviceId, userIdValueString);
                }
            } catch (Exception e) {
                Log.e("error", String.valueOf(e));
            }
        }
        getMigrationStatus();
    }

    /**
     * Asks whether this user id has been migrated; only a non-"null" body is parsed, and failures
     * are just logged.
     */
    private RequestQueue getMigrationStatus() {
        String url = partUrl + "MigratedStudent/?userId=" + userIdValueString;
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!response.equals("null")) {
                    try {
                        receiveMigrationStatus(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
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
                Map<String, String> header = new HashMap<String, String>();
                header.put("Authorization", "Bearer " + accessToken);
                header.put("X-UserId", userIdValueString);
                header.put("X-contextID", contextIdValue);
                header.put("X-RX", roleId);
                return header;
            }
        };

        int socketTimeout = 120 * 1000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 2.0f);
        sr.setRetryPolicy(policy);
        queue.add(sr);
        return queue;
    }

    /**
     * When the server reports a different user id, the local database row is moved from the old id
     * to the new id and batch, and preferences are updated to match.
     */
    private void receiveMigrationStatus(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        if (jsonObject.has("userId")) {
            int userId = jsonObject.getInt("userId");
            int batchId = jsonObject.getInt("batchId");
            // Compares against preferences rather than userIdValueString, which stays on the old
            // id for requests this activity sends later.
            if (!AppPreferenceHandler.getUserId(getApplicationContext()).equals(String.valueOf(userId))) {
                DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
                databaseHelper.updateUserId(AppPreferenceHandler.getUserId(getApplicationContext()), String.valueOf(batchId), String.valueOf(userId));
                AppPreferenceHandler.setUserId(getApplicationContext(), String.valueOf(userId));
                AppPreferenceHandler.setBatchIdInt(getApplicationContext(), batchId);
                AppPreferenceHandler.setBatchIdStr(getApplicationContext(), String.valueOf(batchId));
            }
        }
    }

    /**
     * Downloads the school logo from the URL given as the first argument on a background thread
     * and hands the result to the main thread.
     */
    private class LoadImage extends AsyncTask<String, String, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Bitmap doInBackground(String... args) {
            try {
                // URL.getContent returns the response stream for an image address, which is
                // decoded into bitmap; the finally closes the stream even when decoding throws.
                InputStream in = (InputStream) new URL(args[0]).getContent();
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        /**
         * Runs on the main thread; the image is cached first and then shown as the logo, and it
         * can be null when the download failed.
         */
        @Override
        protected void onPostExecute(Bitmap image) {
            saveImageToExternalStorage(image);
            DashboardActivity.super.setSchoolLogo(image);
        }
    }

    //Saving image to local memory for future use of image when app runs offline
    private void saveImageToExternalStorage(Bitmap bitmap) {
        String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        final File myDir = new File(root + "/saved_images");
        File file = new File(myDir, fileName);
        // If the file already exists, the cached copy is decoded and shown with the same
        // quarter-scale options and out-of-memory fallback used in onCreate.
        if (file.exists()) {
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/saved_images" + "/" + fileName;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.outHeight = 50;
            options.outWidth = 50;
            options.inSampleSize = 4;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            try {
                Bitmap bp = BitmapFactory.decodeFile(path, options);
                super.setSchoolLogo(bp);
            } catch (OutOfMemoryError oom) {
                try {
                    BitmapFactory.Options options1 = new BitmapFactory.Options();
                    options1.inPurgeable = true;
                    options1.outHeight = 50;
                    options1.outWidth = 50;
                    options1.inSampleSize = 4;
                    Bitmap b = BitmapFactory.decodeFile(path, options1);
                    super.setSchoolLogo(b);
                } catch (Exception e) {
                    Log.e("error", e.toString());
                }
            }
        } else {
            try {
                // mkdirs creates Pictures/saved_images when it is absent; the given bitmap is then
                // written as a JPEG at quality 90.
                myDir.mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.flush();
                } finally {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The scan runs whether or not the write succeeded, and its callback only logs the scanned
        // path and uri.
        MediaScannerConnection.scanFile(this,
                new String[]{file.toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
    }

    /**
     * Finishes this activity after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    //this will prevent activity from destroying
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            moveTaskToBack(true);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Fetches the unread assignment count on the shared assignmentQueue; no retry policy is set,
     * so Volley's default of 2500 ms with one retry applies.
     */
    private RequestQueue getAssignmentCount() {
        String url = partUrl + "UserAssignmentReadStatus/GetUnreadAssignment";
        if (assignmentQueue == null) {
            assignmentQueue = Volley.newRequestQueue(this);
        }
        RequestQueue queue = assignmentQueue;
        StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    receiveCountResponse(response);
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
                Map<String, String> header = new HashMap<String, String>();
                header.put("Authorization", "Bearer " + accessToken);
                header.put("X-UserId", userIdValueString);
                header.put("X-ContextId", contextIdValue);
                header.put("X-RX", roleId);
                return header;
            }

        };
        // Add the request to the RequestQueue.
        queue.add(sr);
        return queue;
    }

    /**
     * Parses the raw body as a number: 0 hides the badge but keeps its space, anything above 99
     * shows "99+", and other values show the text as received, e.g. "5" shows 5 and "150" shows
     * 99+.
     */
    private void receiveCountResponse(String response) throws JSONException {
        count = response;
        try {
            long actualCount = Long.valueOf(count);
            if (actualCount == 0) {
                assignmentCount.setVisibility(View.INVISIBLE);
            } else {
                assignmentCount.setVisibility(View.VISIBLE);
                if (actualCount > 99) {
                    assignmentCount.setText("99+");
                } else assignmentCount.setText(count);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the organization for the current context id so its institute type can decide which
     * attendance screen opens.
     */
    private RequestQueue getOrganizationData() {
        String url = partUrl + "Organization/GetByOrganizationId" + "/" + contextIdValue;
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    receiveInstituteType(response);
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
                Map<String, String> header = new HashMap<String, String>();
                header.put("Authorization", "Bearer " + accessToken);
                header.put("X-RX", roleId);
                header.put("X-UserId", userIdValueString);
                header.put("X-ContextId", contextIdValue);
                return header;
            }
        };
        int socketTimeout = 120 * 1000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 2.0f);
        sr.setRetryPolicy(policy);
        queue.add(sr);
        return queue;
    }

    /**
     * getString throws JSONException when instituteType is missing; the caller then only logs it,
     * and the stored type stays as it was.
     */
    private void receiveInstituteType(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);
        instituteType = jsonObject.getString("instituteType");
        AppPreferenceHandler.setInstituteType(this, instituteType);

    }

    /**
     * Inflates the menu and puts an icon before the change-password and logout titles; returning
     * true shows the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem itemChangePassword = menu.findItem(R.id.action_change_password);
        // The leading "*" is a placeholder that the ImageSpan over index 0 to 1 draws as the icon,
        // and the spaces leave a gap before the label.
        SpannableStringBuilder builder = new SpannableStringBuilder(
                "*     Change Password");
        builder.setSpan(new ImageSpan(DashboardActivity.this, R.drawable.change_password),
                0,
                1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        itemChangePassword.setTitle(builder);

        MenuItem itemLogout = menu.findItem(R.id.action_logout);
        SpannableStringBuilder builder1 = new SpannableStringBuilder(
                "*     Logout");
        builder1.setSpan(new ImageSpan(DashboardActivity.this, R.drawable.logout_icon),
                0,
                1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        itemLogout.setTitle(builder1);
        return true;
    }

    /**
     * Checks only write access to external storage, not read access.
     */
    private boolean checkPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * When a rationale should be shown, only a toast appears and no request is made; otherwise
     * write access is requested with PERMISSION_REQUEST_CODE.
     */
    private void requestPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, R.string.required_permissions, Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Only results for PERMISSION_REQUEST_CODE are handled, and they are just logged; the result
     * of the 101 request from onCreate falls through the switch.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty result array, which Android can deliver when a request is interrupted,
                // counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("value", "Permission Granted, Now you can use local drive .");
                } else {
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                break;
        }
    }
}
