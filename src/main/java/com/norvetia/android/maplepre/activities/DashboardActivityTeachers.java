/*
 * Runs the teacher dashboard. It loads the session values saved in preferences and binds each menu
 * tile to a handler that logs an analytics event and opens a feature screen. When the device is
 * online it sends four independent requests that may finish in any order: a version check, a user
 * lookup that handles an expired token, a module-setting lookup that decides which attendance
 * screen to open, and an organization lookup that reveals the subject-schedule tile for colleges.
 * The school logo comes from a cached JPEG in the public Pictures folder, or it is downloaded and
 * cached on first use. Preferences must be read before any request is built, because URLs and
 * headers are made from those fields.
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
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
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
import java.io.OutputStream;
import java.net.URL;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Activity for a teacher session; the shared school name, logo and analytics helpers are inherited
 * from BaseActivity, and each tile's behaviour lives in its own private method.
 */
public class DashboardActivityTeachers extends BaseActivity implements View.OnClickListener {
    /**
     * Menu tiles are looked up in initializeUiElements and get click listeners in onCreate, so
     * they are null until the layout is inflated and bound.
     */
    LinearLayout profile, attendance, diary, sms, gallery, circular, applyStudentLeave;
    LinearLayout teacherApplyLeave, event, visitorsPass, subjectSchedules, transportAttendance, transportLayout;
    LinearLayout qrScannerLayout, visitorFeedback, inventoryLayout, socialMediaLayout, visitorExitLayout;
    /**
     * The toolbar title is set in onCreate and set again in onResume, so it reads "Dashboard"
     * whenever the screen returns to the front.
     */
    TextView toolbarName, assignment;

    Url url;
    /**
     * Base address returned by Url.volleyApi; every endpoint path and the logo blob path is
     * appended straight onto it with no separator added.
     */
    String partUrl;
    DialogsUtils dialogsUtils;

    InternetDetector cd;
    /**
     * Sampled only once, in onCreate, so a connection that comes back later does not re-run the
     * startup requests.
     */
    Boolean isInternetPresent = false;

    Menu menu;

    private FirebaseAnalytics mFirebaseAnalytics;

    //Shared preferences values;
    String schoolName, categoryId, accessToken, contextIdValue, userIdValueString, roleId, userFullName;

    /**
     * Used both in the cached file name and in the download URL, so each logo id maps to its own
     * cached file.
     */
    Integer logoId;

    /**
     * Holds the most recent stored account after a 401 response, and its values are copied back
     * into preferences.
     */
    UserDetails lastUser = null;

    String instituteType, currentInstituteType;
    /**
     * Starts empty, so until the module setting arrives (or if that request fails) the attendance
     * tile opens the standard attendance screen; only "1" selects the NDIM screen.
     */
    String moduleValueInt = "";

    Boolean diarySetting = false, smsSetting = false, attendanceSetting = false, gallerySetting = false;

    /**
     * Set in onCreate before any logo load starts, because saveImageToExternalStorage writes to
     * this name.
     */
    String fileName;

    /**
     * Matched in onRequestPermissionsResult; the storage request in onCreate uses code 101, so its
     * result falls outside that switch.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    private RequestQueue requestQueue;

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(DashboardActivityTeachers.this);
        }
        return requestQueue;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initializeUiElements and the findViewById calls
        // below, or every view lookup would return null.
        setContentView(R.layout.dashboard_teachers);

        startActivity(new Intent(DashboardActivityTeachers.this,DashboardActivityStudent.class));

        // Views first, then preferences; the preference fields must be filled before the network
        // calls below build their URLs and headers.
        initializeUiElements();
        getSavedSharedPreferences();
        // initialization of Url Class
        url = new Url();

        partUrl = url.volleyApi();

        dialogsUtils = new DialogsUtils();

        cd = new InternetDetector(getApplicationContext());

        isInternetPresent = cd.isConnectingToInternet();

        // The progress dialog is dismissed by the checkSetting and doWhenTokenExpires callbacks,
        // so it is shown only when those requests are actually sent.
        if (isInternetPresent) {

            dialogsUtils.progressDialog(this, "Loading...");
            dialogsUtils.showDialog();

            // Each call adds to the shared request queue and returns at once; the responses come back
            // later on the main thread, in no fixed order.
            forceUpdate();
            doWhenTokenExpires();
            checkSetting();
            getOrganizationData();
        } else {
            Toast.makeText(this, R.string.internet_error, Toast.LENGTH_SHORT).show();
        }
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Asks for read access through EasyPermissions with request code 101; onCreate does not
        // wait for the answer and carries on with the logo file checks.
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "Access for storage", 101, perms);
        }

        toolbarName = (TextView) findViewById(R.id.toolbar_name);

        // Setting Dashboard to ToolBar Name
        toolbarName.setText("Dashboard");

        assignment = (TextView) findViewById(R.id.assignment_teacher);
        // The label text is inherited; the fixed 18sp size is applied only when that label is
        // exactly "Diary".
        assignment.setText(assignmentName);

        if (assignment.getText().toString().equals("Diary")) {
            assignment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }

        // Example: logo id 42 gives "schoolImage42.jpg"; a null Integer joins as the text "null",
        // giving "schoolImagenull.jpg".
        fileName = "schoolImage" + logoId + ".jpg";

        // setting the School name and Logo
        super.setSchoolName(schoolName);

        File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/saved_images");

        File file = new File(directory, fileName);

        // A cached file is decoded locally; when it is absent the logo is downloaded and then
        // written to this same path.
        if (file.exists()) {
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/saved_images/" + fileName;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.outHeight = 50;
            options.outWidth = 50;
            // inSampleSize 4 is what reduces the image: an 800x600 file decodes to 200x150, one
            // sixteenth of the pixels. The decoder fills in outHeight and outWidth itself.
            options.inSampleSize = 4;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            try {
                Bitmap b = BitmapFactory.decodeFile(path, options);

                super.setSchoolLogo(b);

            } catch (OutOfMemoryError e) {
                // retry decoding with purgeable options
                try {

                    // The second attempt uses inPurgeable and keeps the default pixel config; if
                    // it also fails, the error is only logged and no logo is set.
                    BitmapFactory.Options bfOptions = new BitmapFactory.Options();
                    bfOptions.inPurgeable = true;
                    bfOptions.outHeight = 50;
                    bfOptions.outWidth = 50;
                    bfOptions.inSampleSize = 4;

                    Bitmap imageBitMap = BitmapFactory.decodeFile(path, bfOptions);
                    super.setSchoolLogo(imageBitMap);

                } catch (Exception ex) {
                    Log.e("error", ex.toString());
                }
            }
        } else {
            // Downloads from partUrl + "fileblob/" + logoId; LoadImage caches the result under
            // fileName and then shows it.
            schoolPicUrl = partUrl + "fileblob/" + logoId;
            new LoadImage().execute(schoolPicUrl);
        }

        // Each tile listener below calls a private method that sends one analytics event with the
        // user's full name and then starts the matching screen.
        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                teacherProfile();
            }
        });

        attendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                attendanceModule();

            }
        });

        diary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                teacherDiary();
            }
        });

        sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                teacherSms();
            }
        });

        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                teacherGallery();
            }
        });

        circular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                teacherCircular();
            }
        });

        event.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                event();
            }
        });

        applyStudentLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                studentApplyLeave();
            }
        });

        teacherApplyLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                teacherApplyLeave();
            }
        });

        visitorsPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                visitorsPass();
            }
        });

        subjectSchedules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                subjectSchedule();
            }
        });

        transportAttendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                transportAttendance();
            }
        });

        transportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                transport();
            }
        });


        qrScannerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                qrScanner();
            }
        });

        visitorFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                visitorsFeedback();
            }
        });

        inventoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inventory();
            }
        });

        socialMediaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                socialMedia();
            }
        });

        visitorExitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                visitorExit();
            }
        });
    }


    /**
     * This and the other navigation methods share one pattern: an event name and item id are
     * passed to fireBaseEvents, then an explicit Intent starts the target activity with no extras.
     */
    private void visitorExit() {
        String nameForEvent = userFullName;
        String eventName = "visitor_exit_button_click";
        String itemIds = "teacher_visitor_exit_key";

        super.fireBaseEvents(nameForEvent, eventName, itemIds);

        Intent in = new Intent(DashboardActivityTeachers.this, VisitorExitActivity.class);
        startActivity(in);
    }

    private void socialMedia() {

        String nameForEvent = userFullName;
        String eventName = "social_layout_button_click";
        String itemIds = "teacher_social_media";

        super.fireBaseEvents(nameForEvent, eventName, itemIds);

        Intent in = new Intent(DashboardActivityTeachers.this, SocialMediaActivity.class);
        startActivity(in);

    }

    private void inventory() {

        String nameForEvent = userFullName;
        String eventName = "inventory_layout_button_click";
        String itemIds = "teacher_inventory";

        super.fireBaseEvents(nameForEvent, eventName, itemIds);

        Intent in = new Intent(DashboardActivityTeachers.this, InventoryActivity.class);
        startActivity(in);
    }


    private void visitorsFeedback() {

        String nameForEvent = userFullName;
        String eventName = "visitors_feedback_button_click";
        String itemIds = "teacher_visitor_feedback";

        super.fireBaseEvents(nameForEvent, eventName, itemIds);

        Intent in = new Intent(DashboardActivityTeachers.this, VisitorFeedback.class);
        startActivity(in);
    }


    private void qrScanner() {

        String nameForEvent = userFullName;
        String eventName = "qr_scanner_button_click";
        String itemIds = "teacher_qr_scanner";

        super.fireBaseEvents(nameForEvent, eventName, itemIds);

        Intent in = new Intent(DashboardActivityTeachers.this, QRScannerActivity.class);
        startActivity(in);
    }


    private void transport() {

        String nameForEvent = userFullName;
        String eventName = "teacher_transport_button_click";
        String itemIds = "teacher_transport_schedual";

        // The event and item id strings are the keys reported to analytics, so renaming them
        // splits existing reports across old and new names.
        super.fireBaseEvents(nameForEvent, eventName, itemIds);

        Intent in = new Intent(DashboardActivityTeachers.this, TeacherTransportActivity.class);
        startActivity(in);
    }


    private void subjectSchedule() {

        String nameForEvent = userFullName;
        String eventName = "subject_schedule_button_click";
        String itemIds = "subject_schedule";

        super.fireBaseEvents(nameForEvent, eventName, itemIds);

        Intent in = new Intent(DashboardActivityTeachers.this, SubjectSchedulesActivity.class);
        startActivity(in);
    }

    private void transportAttendance() {

        String nameForEvent = userFullName;
        String eventName = "transport_attendance_button_click";
        String itemIds = "transport_attendance";

        super.fireBaseEvents(nameForEvent, eventName, itemIds);

        Intent in = new Intent(DashboardActivityTeachers.this, TransportAttendanceActivity.class);
        startActivity(in);
    }

    /**
     * Routes by moduleValueInt: "1" opens TeacherNdimAttendance. Any other value, including the
     * initial "", opens TeachersAttendanceActivity. A tap made before checkSetting answers
     * therefore always gets the standard screen.
     */
    private void attendanceModule() {

        if (moduleValueInt.equals("1")) {
                NDIMTeacherAttendance();
        } else {
            teacherAttendance();
        }
    }


    /**
     * Opens the teacher's own profile screen after recording a "profile" click event.
     */
    private void teacherProfile() {

        String nameForEvent = userFullName;
        String eventName = "profile_button_click";
        String itemIds = "profile";

        super.fireBaseEvents(nameForEvent, eventName, itemIds);

        Intent in = new Intent(DashboardActivityTeachers.this, MyProfileActivityTeachers.class);
        startActivity(in);
    }


    private void teacherAttendance() {

        String nameForEvent = userFullName;
        String eventName = "attendance_button_click";
        String itemIds = "attendance";

        super.fireBaseEvents(nameForEvent, eventName, itemIds);

        Intent in = new Intent(DashboardActivityTeachers.this, TeachersAttendanceActivity.class);
        startActivity(in);

    }

    /**
     * Reached only through attendanceModule when the organization's attendance module value is
     * "1".
     */
    private void NDIMTeacherAttendance() {

        String nameForEvent = userFullName;
        String eventName = "attendance_ndim_button_click";
        String itemIds = "attendance_ndim";

        super.fireBaseEvents(nameForEvent, eventName, itemIds);

        Intent in = new Intent(DashboardActivityTeachers.this, TeacherNdimAttendance.class);
        startActivity(in);
    }

    /**
     * The event name keeps the spelling "dairy_button_click" while the item id is "diary"; both
     * are sent as written.
     */
    private void teacherDiary() {

        String nameForEvent = userFullName;
        String eventName = "dairy_button_click";
        String itemIds = "diary";

        super.fireBaseEvents(nameForEvent, eventName, itemIds);

        Intent in = new Intent(DashboardActivityTeachers.this, TeachersDiaryActivity.class);
        startActivity(in);

    }

    private void teacherSms() {

        String nameForEvent = userFullName;
        String eventName = "sms_button_click";
        String itemIds = "sms";

        super.fireBaseEvents(nameForEvent, eventName, itemIds);

        Intent in = new Intent(DashboardActivityTeachers.this, TeachersSmsActivity.class);
        startActivity(in);

    }

    /**
     * Both the event name and the item id use the spelling "gallary".
     */
    private void teacherGallery() {

        String nameForEvent = userFullName;
        String eventName = "gallary_button_click";
        String itemIds = "gallary";

        super.fireBaseEvents(nameForEvent, eventName, itemIds);

        Intent in = new Intent(DashboardActivityTeachers.this, TeachersGalleryActivity.class);
        startActivity(in);

    }

    private void teacherCircular() {

        String nameForEvent = userFullName;
        String eventName = "circular_button_click";
        String itemIds = "circular";

        super.fireBaseEvents(nameForEvent, eventName, itemIds);

        Intent in = new Intent(DashboardActivityTeachers.this, TeachersCircularActivity.class);
        startActivity(in);

    }


    private void studentApplyLeave() {

        String nameForEvent = userFullName;
        String eventName = "apply_student_leave_button_click";
        String itemIds = "apply_student_leave";

        super.fireBaseEvents(nameForEvent, eventName, itemIds);

        Intent in = new Intent(DashboardActivityTeachers.this, TeachersApplyStudentLeave.class);
        startActivity(in);

    }

    private void event() {

        String nameForEvent = userFullName;
        String eventName = "event_button_click";
        String itemIds = "event";

        super.fireBaseEvents(nameForEvent, eventName, itemIds);

        Intent in = new Intent(DashboardActivityTeachers.this, TeachersEventActivity.class);
        startActivity(in);

    }

    private void visitorsPass() {

        String nameForEvent = userFullName;
        String eventName = "visitors_pass_button_click";
        String itemIds = "visitors_pass";

        super.fireBaseEvents(nameForEvent, eventName, itemIds);

        Intent in = new Intent(DashboardActivityTeachers.this, VisitorsPassActivity.class);
        startActivity(in);

    }

    private void teacherApplyLeave() {

        String nameForEvent = userFullName;
        String eventName = "teacher_apply_leave_button_click";
        String itemIds = "teacher_apply_leave";

        super.fireBaseEvents(nameForEvent, eventName, itemIds);

        Intent in = new Intent(DashboardActivityTeachers.this, TeacherApplyLeave.class);
        startActivity(in);

    }

    /**
     * Sends a GET to Organization/GetByOrganizationId/{contextId} and reads the body as a string.
     * On success instituteType is stored and the schedule tile is shown for colleges. On failure
     * only a log entry is written, so the tile keeps the visibility set in the layout. This
     * request never dismisses the progress dialog.
     */
    private RequestQueue getOrganizationData() {

        String repoUrl = partUrl + "Organization/GetByOrganizationId/" + contextIdValue;

        RequestQueue rQueue = getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, repoUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            // A body without "instituteType" makes getString throw, and the catch
                            // below skips the visibility change.
                            receiveInstituteType(response);

                            // Showing subject schedule only for colleges

                            if(instituteType.equals("College")){
                                // Only the exact value "College" reveals the tile; the tile is
                                // never hidden here, so its default visibility comes from the
                                // layout.
                                subjectSchedules.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Log.d("response", response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("error", error.toString());

                    }

                }) {

            @Override
            public Map<String, String> getHeaders() {
                // Every request in this class sends the bearer token together with role, user and
                // context ids taken from the preference fields.
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-RX", roleId);
                params.put("X-UserId", userIdValueString);
                params.put("X-ContextId", contextIdValue);
                return params;
            }
        };
        int socketTimeout = 120000;
        // Volley waits 120 s on the first attempt and retries up to 3 times, each time adding
        // timeout times 2.0 to the timeout: 120 s, 360 s, 1080 s, 3240 s. A dead server can keep
        // the dialog up for well over an hour.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 2.0f);
        stringRequest.setRetryPolicy(policy);
        rQueue.add(stringRequest);
        return rQueue;
    }

    /**
     * Parses the organization body, keeps instituteType in the field for the visibility check, and
     * saves it to preferences for other screens.
     */
    private void receiveInstituteType(String response) throws JSONException {

        JSONObject json = new JSONObject(response);

        instituteType = json.getString("instituteType");

        AppPreferenceHandler.setInstituteType(this, instituteType);
    }

    /**
     * Asks for the organization's "atdDisableDefaultPresent" module setting. The success path, the
     * parse-failure path and the error path all dismiss the progress dialog, so this request alone
     * ends the loading state even when doWhenTokenExpires fails without a 401.
     */
    private RequestQueue checkSetting() {
        String repoUrl = partUrl + "OrganizationModuleSetting?organizationId=" + contextIdValue + "&moduleValue=atdDisableDefaultPresent";

        Log.d("checkSettingApiUrl", repoUrl);

        RequestQueue rQueue = getRequestQueue();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, repoUrl,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (!jsonObject.equals("null")) {

                            try {

                                // Saves moduleValueInt before the dialog closes, so the attendance
                                // tile routes correctly from the moment the screen becomes usable.
                                receiveSetting(jsonObject);

                                dialogsUtils.dismissProgressDialog();

                                Log.d("response", String.valueOf(jsonObject));

                            } catch (JSONException | ParseException e) {
                                dialogsUtils.dismissProgressDialog();
                                e.printStackTrace();
                            }

                        } else {
                            dialogsUtils.dismissProgressDialog();

                            Log.d("response", String.valueOf(jsonObject));

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("error", error.toString());

                        dialogsUtils.dismissProgressDialog();
                    }

                }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-contextID", contextIdValue);
                params.put("X-UserId", userIdValueString);
                params.put("X-RX", roleId);
                return params;
            }
        };
        int socketTimeout = 120000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 2.0f);
        jsonObjectRequest.setRetryPolicy(policy);
        rQueue.add(jsonObjectRequest);
        return rQueue;
    }

    /**
     * Re-parses the object from its string form. An empty object {} leaves moduleValueInt at its
     * previous value. A non-empty object without "moduleValue" throws JSONException, which the
     * caller catches before dismissing the dialog.
     */
    private void receiveSetting(JSONObject jsonObject) throws JSONException, ParseException {

        JSONObject json = new JSONObject(String.valueOf(jsonObject));

        if (json.length() != 0) {

            moduleValueInt = json.getString("moduleValue");

            // Also saved to preferences, so other screens can read the same attendance module
            // choice.
            AppPreferenceHandler.setAttendanceModuleValue(this, moduleValueInt);

            Log.d("moduleValueInt", moduleValueInt);
        }
    }


    /**
     * POSTs {"deviceId": ..., "userId": ...} to PushNotificationData so the server can hold this
     * device's push token. The response body is ignored and failures are only logged, so a failed
     * post is tried again the next time receive finds the ids different.
     */
    private RequestQueue postDeviceId(final String deviceIdpost, final String userIdpost) {

        String repoUrl = partUrl + "PushNotificationData";


        RequestQueue rQueue = getRequestQueue();
        JSONObject information = new JSONObject();
        try {
            // A JSONException here only logs, and the request is still sent with whatever fields
            // were added.
            information.put("deviceId", deviceIdpost);
            information.put("userId", userIdpost);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        JsonObjectRequest postReq = new JsonObjectRequest(Request.Method.POST, repoUrl, information,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("error", error.toString());
                    }

                }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-UserId", userIdValueString);
                params.put("X-ContextId", contextIdValue);
                params.put("X-RX", roleId);
                return params;
            }
        };
        int socketTimeout = 120000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 2.0f);
        postReq.setRetryPolicy(policy);
        rQueue.add(postReq);
        return rQueue;
    }


    /**
     * Must run after setContentView; an id missing from dashboard_teachers leaves a null field,
     * and the setOnClickListener calls in onCreate would then throw.
     */
    private void initializeUiElements() {
        profile = (LinearLayout) findViewById(R.id.menu_profile);
        attendance = (LinearLayout) findViewById(R.id.menu_attendance);
        diary = (LinearLayout) findViewById(R.id.menu_Diary);
        sms = (LinearLayout) findViewById(R.id.menu_sms);
        gallery = (LinearLayout) findViewById(R.id.menu_gallery);
        circular = (LinearLayout) findViewById(R.id.menu_circular);
        applyStudentLeave = (LinearLayout) findViewById(R.id.menu_Apply_Student_Leave);
        teacherApplyLeave = (LinearLayout) findViewById(R.id.menu_teacher_apply_leave);
        event = (LinearLayout) findViewById(R.id.menu_event);
        visitorsPass = (LinearLayout) findViewById(R.id.menu_visitors_pass);
        subjectSchedules = (LinearLayout) findViewById(R.id.menu_subject_schedules);
        transportAttendance = (LinearLayout) findViewById(R.id.menu_transport_attendance);
        transportLayout = (LinearLayout) findViewById(R.id.menu_teacher_transport);
        qrScannerLayout = (LinearLayout) findViewById(R.id.menu_qr_scanner);
        visitorFeedback = (LinearLayout) findViewById(R.id.menu_visitors_feedback);
        inventoryLayout = (LinearLayout) findViewById(R.id.menu_inventory);
        socialMediaLayout = (LinearLayout) findViewById(R.id.menu_social_media);
        visitorExitLayout = (LinearLayout) findViewById(R.id.menu_visitor_exit);

    }

    /**
     * Loads the cached session into fields; nothing here checks for empty values, so a logged-out
     * state yields empty ids in the URLs and headers.
     */
    private void getSavedSharedPreferences() {

        schoolName = AppPreferenceHandler.getSchoolName(this);

        logoId = AppPreferenceHandler.getLogoId(this);

        categoryId = AppPreferenceHandler.getCategoryId(this);

        userFullName = AppPreferenceHandler.getUserFullName(this);

        // getting access token and context value from Shared Preferences for the Api calls
        accessToken = AppPreferenceHandler.getAccessToken(this);

        contextIdValue = AppPreferenceHandler.getContextId(this);

        userIdValueString = AppPreferenceHandler.getUserId(this);

        roleId = AppPreferenceHandler.getRoleId(this);
    }


    //Force update code
    public void forceUpdate() {

        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String currentVersion = info.versionName;
        new ForceUpdate(contextIdValue, currentVersion, DashboardActivityTeachers.this).execute();
    }

    /**
     * GETs User/GetByUserId/{userId}?y=0. On success receive handles the push token and the dialog
     * closes. A 401 means the stored token has expired: the current account row is removed from
     * the local database, and the app either logs out or switches to the most recent remaining
     * stored account.
     */
    private RequestQueue doWhenTokenExpires() {

        String repoUrl = partUrl + "User/GetByUserId/" + userIdValueString + "?y=0";
        RequestQueue rQueue = getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, repoUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            receive(response);

                            dialogsUtils.dismissProgressDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Log.d("response", response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("error", error.toString());

                        // networkResponse is null for timeouts and connection failures, so only a
                        // real HTTP 401 clears the session; other errors are only logged.
                        if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                            DatabaseHelper databaseHelper = new DatabaseHelper(DashboardActivityTeachers.this);

                            // Removes the expired account from the local store first, so
                            // getLastEntry below cannot return that same account.
                            databaseHelper.deleteContact(new UserDetails(userIdValueString));

                            boolean databaseStatus = databaseHelper.getTableCount();

                            // A false count is treated as no stored accounts remaining, which
                            // leads to a full logout.
                            if (!databaseStatus) {

                                Intent logoutIntent = new Intent(DashboardActivityTeachers.this, LoginActivity.class);

                                Toast.makeText(DashboardActivityTeachers.this, "Your session has expired please login again for " + userFullName, Toast.LENGTH_SHORT).show();

                                // Every session key is blanked (the batch and logo ids are set to
                                // 0), so screens that read preferences no longer see the expired
                                // user.
                                AppPreferenceHandler.setIsLoggedIn(DashboardActivityTeachers.this, "false");
                                AppPreferenceHandler.setUserId(DashboardActivityTeachers.this, "");
                                AppPreferenceHandler.setPassword(DashboardActivityTeachers.this, "");
                                AppPreferenceHandler.setUserName(DashboardActivityTeachers.this, "");
                                AppPreferenceHandler.setUserFullName(DashboardActivityTeachers.this, "");
                                AppPreferenceHandler.setRoleId(DashboardActivityTeachers.this, "");
                                AppPreferenceHandler.setContextId(DashboardActivityTeachers.this, "");
                                AppPreferenceHandler.setAccessToken(DashboardActivityTeachers.this, "");
                                AppPreferenceHandler.setBatchIdStr(DashboardActivityTeachers.this, "");
                                AppPreferenceHandler.setBatchIdInt(DashboardActivityTeachers.this, 0);
                                AppPreferenceHandler.setSchoolName(DashboardActivityTeachers.this, "");
                                AppPreferenceHandler.setLogoId(DashboardActivityTeachers.this, 0);

                                startActivity(logoutIntent);

                            } else {

                                DatabaseHelper d1 = new DatabaseHelper(DashboardActivityTeachers.this);

                                // The newest remaining stored account becomes the active session;
                                // its values overwrite the preference keys that were just cleared
                                // for the expired user.
                                lastUser = d1.getLastEntry();

                                AppPreferenceHandler.setIsLoggedIn(DashboardActivityTeachers.this, "true");

                                AppPreferenceHandler.setUserId(DashboardActivityTeachers.this, lastUser.getUserId());
                                AppPreferenceHandler.setPassword(DashboardActivityTeachers.this, lastUser.getPassword());
                                AppPreferenceHandler.setUserName(DashboardActivityTeachers.this, lastUser.getUserName());
                                AppPreferenceHandler.setUserFullName(DashboardActivityTeachers.this, lastUser.getUserFullName());
                                AppPreferenceHandler.setRoleId(DashboardActivityTeachers.this, lastUser.getRoleId());
                                AppPreferenceHandler.setContextId(DashboardActivityTeachers.this, lastUser.getContextId());
                                AppPreferenceHandler.setAccessToken(DashboardActivityTeachers.this, lastUser.getAccessToken());
                                AppPreferenceHandler.setBatchIdStr(DashboardActivityTeachers.this, lastUser.getBatchId());
                                // The batch id is stored both as text and as a parsed int, so a
                                // stored batch id must be numeric text or parseInt throws here.
                                AppPreferenceHandler.setBatchIdInt(DashboardActivityTeachers.this, Integer.parseInt(lastUser.getBatchId()));
                                AppPreferenceHandler.setSchoolName(DashboardActivityTeachers.this, lastUser.getSchoolname());
                                AppPreferenceHandler.setLogoId(DashboardActivityTeachers.this, lastUser.getLogoId());


                                // A stored role id of "1" opens the student dashboard for that
                                // restored account.
                                if (lastUser.getRoleId().equals("1")) {
                                    Intent lastLoginAsStudent = new Intent(DashboardActivityTeachers.this, DashboardActivityStudent.class);
                                    startActivity(lastLoginAsStudent);
                                }
                                if (lastUser.getRoleId().equals("2")) {
                                    Intent lastLoginAsTeacher = new Intent(DashboardActivityTeachers.this, DashboardActivityStudent.class);
                                    startActivity(lastLoginAsTeacher);
                                }

                                Toast.makeText(DashboardActivityTeachers.this, "Your session has expired please login again for  " + lastUser.getUserFullName(), Toast.LENGTH_SHORT).show();

                            }

                            // Runs on both 401 paths; for other errors the dialog is left for
                            // checkSetting to dismiss.
                            dialogsUtils.dismissProgressDialog();
                        }
                    }

                }) {

            /** Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-UserId", userIdValueString);
                params.put("X-contextID", contextIdValue);
                params.put("X-RX", roleId);
                // Unlike the other requests, this one also sends a Content-type header.
                params.put("Content-type", "application/json");
                return params;
            }


        };
        int socketTimeout = 120000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 2.0f);
        stringRequest.setRetryPolicy(policy);
        rQueue.add(stringRequest);
        return rQueue;
    }


    /**
     * Compares the push token stored on this device with the one the server holds for the user,
     * and posts the local token when they differ. A body without "deviceId" skips the check
     * entirely.
     */
    private void receive(String response) throws JSONException {

        JSONObject json = new JSONObject(response);

        // Posts this device's push id when it differs from the one the server has

        if (json.has("deviceId")) {

            String deviceId = json.getString("deviceId");

            String deviceIdSharedPref = AppPreferenceHandler.getDeviceId(this);

            String deviceIdApi = "";

            // An empty or "null" server value becomes "-", which never matches a real token, so a
            // missing server value always triggers a post. Example: server "null", local "abc"
            // gives "-" versus "abc", so postDeviceId runs; server "abc", local "abc" sends
            // nothing.
            if (deviceId.equals("") || deviceId.equals("null")) {

                deviceIdApi = "-";
            } else {
                deviceIdApi = deviceId;
            }

            if (deviceIdSharedPref.isEmpty()) {

                // The token is fetched and saved only when no token was stored locally; later runs
                // compare against the saved copy.
                deviceIdSharedPref = FirebaseInstanceId.getInstance().getToken();
                AppPreferenceHandler.setDeviceId(this, deviceIdSharedPref);
            }

            // The catch also covers a null local token, whose equals call would otherwise throw
            // out of this method.
            try {
                if (!deviceIdSharedPref.equals(deviceIdApi)) {
                    postDeviceId(deviceIdSharedPref, userIdValueString);
                }
            } catch (Exception e) {
                Log.e("error", String.valueOf(e));
            }
        }
    }


    /* Start of  http requesting method for getting bitmap image from server**/
    private class LoadImage extends AsyncTask<String, String, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... args) {
            try {
                // Opens the URL, decodes the stream and closes it. On any failure the inherited
                // bitmap field is not reassigned and keeps its earlier value, which is then
                // returned.
                InputStream in = (InputStream) new URL(args[0]).getContent();
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap image) {
            // Writes the file before setting the logo, so the next onCreate finds it in the cache
            // and skips the download.
            saveImageToExternalStorage(image);
            DashboardActivityTeachers.super.setSchoolLogo(image);
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Restores the toolbar title after returning from a feature screen.
        toolbarName.setText("Dashboard");

    }


    /**
     * Creates Pictures/saved_images when needed and writes the bitmap as a JPEG at quality 90, but
     * only when no file with that name exists, so an existing cached logo is never replaced. The
     * file is then passed to the media scanner, which logs the scanned path and content URI.
     */
    private void saveImageToExternalStorage(Bitmap image) {

        String fullPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();

        OutputStream fOut = null;

        File file = new File(fullPath + "/saved_images", fileName);

        File dir = new File(fullPath + "/saved_images");

        dir.mkdirs();

        if (!file.exists()) {

            try {

                fOut = new FileOutputStream(file);

                // Any failure here, including a null bitmap, lands in the catch and leaves no
                // file; the media scan below still runs on that path.
                image.compress(Bitmap.CompressFormat.JPEG, 90, fOut);

                fOut.flush();

                fOut.close();


            } catch (Exception e) {

                e.printStackTrace();

                try {
                    if (fOut != null) {
                        fOut.close();
                    }
                } catch (Exception ignored) {
                }
                file.delete();

            }

        }
        MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String path, Uri uri) {

                        Log.i("ExternalStorage", "Scanned " + path + ":");

                        Log.i("ExternalStorage", "-> uri=" + uri);

                    }

                });

    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed already ends the activity by default; finish is called again right
        // after it.
        super.onBackPressed();
        this.finish();

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key sends the whole task to the background before the default handling runs;
        // the super result is returned in every case.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);

        }

        return super.onKeyDown(keyCode, event);
    }



    /**
     * Inflates menu_main and gives the change-password and logout items an icon drawn over the
     * first character of their titles.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu item for current activity to add actions to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem itemChangePassword = menu.findItem(R.id.action_change_password);
        SpannableStringBuilder builder = new SpannableStringBuilder("*     Change Password");
        ImageSpan imageSpan = new ImageSpan(this, R.drawable.change_password);
        // The span covers only index 0, the "*" placeholder, so the icon replaces it and the
        // following spaces keep the gap before the label.
        builder.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        itemChangePassword.setTitle(builder);


        MenuItem itemLogout = menu.findItem(R.id.action_logout);
        SpannableStringBuilder builder1 = new SpannableStringBuilder("*     Logout");
        ImageSpan imageSpan1 = new ImageSpan(this, R.drawable.logout_icon);
        builder1.setSpan(imageSpan1, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        itemLogout.setTitle(builder1);


        return true;
    }


    /**
     * True only when WRITE_EXTERNAL_STORAGE is granted to the application context.
     */
    private boolean checkPermission() {

        int result = ContextCompat.checkSelfPermission(getApplicationContext(), WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * When the system says a rationale should be shown, only a toast appears and no request is
     * made; otherwise the permission is requested with PERMISSION_REQUEST_CODE.
     */
    private void requestPermission() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(DashboardActivityTeachers.this, R.string.required_permissions, Toast.LENGTH_LONG).show();

        } else {

            ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);

        }
    }

    /**
     * Handles only PERMISSION_REQUEST_CODE and just logs the outcome.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:

                // An empty result array, as when the request is cancelled, is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.e("value", "Permission Granted, Now you can use local drive .");


                } else {

                    Log.e("value", "Permission Denied, You cannot use local drive .");

                }
                break;
        }
    }
}
