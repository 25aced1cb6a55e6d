/*
 * Runs the sign-in screen: it checks the user name and password fields, posts them to a token
 * endpoint with Volley, and then drives a chain of dependent GET requests that end on a
 * role-specific dashboard. receive fills the shared session fields (accessToken, userid, roleId,
 * contextId) from the token response, and every later request reads them for its headers, so no
 * request in the chain may start before that response is parsed. getSchoolData checks the
 * organisation and saves the session to AppPreferenceHandler, then starts the module-setting,
 * dashboard and profile requests. sendValueProfile stores the user in the local database and
 * navigates. JSON failures are posted back to the server through exceptionLogger.
 */
package com.norvetia.android.maplepre.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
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
import com.norvetia.android.maplepre.data.DatabaseHelper;
import com.norvetia.android.maplepre.dialog.IncorrectLoginDialog;
import com.norvetia.android.maplepre.model.UserDetails;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
    /**
     * The two input fields are read again each time a request body, a preference or a stored user
     * row is built, rather than being captured once when the login starts.
     */
    EditText userId, password;
    Button bLogin;
    /**
     * The keyboard Enter path shows pDialog1 and the sign-in button shows pDialog2. The handlers
     * that end the chain dismiss both, so they work whichever one is on screen.
     */
    ProgressDialog pDialog1, pDialog2;
    /**
     * Set only by the keyboard path. The button path reads the fields into locals instead.
     */
    String id;
    String pass;
    String name;
    TextView forgotPassword;
    AppCompatCheckBox checkboxShowPassword;
    InternetDetector cd = null;
    TextInputLayout userNameTil, passwordTil;
    Boolean isInternetPresent = false;
    Context context;
    /**
     * Base address for every GET endpoint and for the exception logger. The token request uses
     * apiUrl.volleyLoginApi() instead.
     */
    String partUrl;
    TextView newUser;
    Url apiUrl;
    /**
     * userid, roleId, accessToken and contextId stay empty until receive fills them, and they are
     * sent as the X-UserId, X-RX, Authorization and X-ContextId headers. roleId starts as ""
     * rather than null, so the roleId.equals(...) checks cannot throw before a token response
     * arrives.
     */
    String userid = null;
    String roleId = "";
    String accessToken = null;
    String contextId = null;
    /**
     * Filled by receiveName from the organisation response. getSchoolData and sendValueProfile
     * compare it with a fixed GUID to decide whether login may continue.
     */
    String multiOrganizationGuid = "";
    String stringBatch;
    String schoolName;
    Integer logoId;
    /**
     * Integer form of userid. Its String.valueOf form is the key for the stored preference and for
     * the local database row.
     */
    Integer X_UserId = null;
    String assignmentName;
    /**
     * Set only for role "2" by receiveProfile. A value of 0 means the profile gave no usable
     * categoryId, and sendValueProfile then refuses the login.
     */
    int categoryId;
    /**
     * Created lazily by getRequestQueue and shared by every request in this activity. onDestroy
     * stops it and clears it.
     */
    private RequestQueue requestQueue;

    /**
     * Request code for the single storage-permission request made in requestPermission.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;


    /**
     * Request code for the combined camera and storage request. It is the only code
     * onRequestPermissionsResult handles.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 7;


    /**
     * Becomes true only for role "2" when the local database exists and reports a teacher already
     * signed in. When true, the chain stops before the school data is fetched.
     */
    Boolean checkMultiTeachers = false;
    Boolean tableExists = false;
    /**
     * Derived from the dashboard response by receiveDashBoardDetails and mirrored into
     * preferences.
     */
    Boolean isVisitor = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        // Runtime permission requests exist only from API 23 (M). Older versions grant them at
        // install, so the check is skipped there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermissions();
        }

        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();
        // context must be assigned before the two ProgressDialogs are built, because both are
        // constructed with it.
        context = this;
        pDialog1 = new ProgressDialog(context);
        pDialog2 = new ProgressDialog(context);
        userId = (EditText) findViewById(R.id.editText_email);
        password = (EditText) findViewById(R.id.editText_password);
        bLogin = (Button) findViewById(R.id.button_signIn);
        forgotPassword = (TextView) findViewById(R.id.textView_forgotPassword);
        newUser = (TextView) findViewById(R.id.textView_newUser);
        userNameTil = (TextInputLayout) findViewById(R.id.usernameWrapper);
        passwordTil = (TextInputLayout) findViewById(R.id.passwordWrapper);
        checkboxShowPassword = (AppCompatCheckBox) findViewById(R.id.checkbox_show_password);
        cd = new InternetDetector(getApplicationContext());
        // Unchecked applies PasswordTransformationMethod, which masks the text. Checked applies
        // HideReturnsTransformationMethod, which shows the password as typed.
        checkboxShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });


        // Lets Enter or D-pad centre on the password field start the same checks and login as the
        // button. Returning true consumes the key so no other handler sees it. Other keys and
        // key-up events return false.
        password.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                pDialog1.setMessage("Logging in...");
                pDialog1.setCancelable(false);

                // Only ACTION_DOWN is acted on. A single key press delivers both a down and an up
                // event, and handling both would start two logins.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)) {

                        isInternetPresent = cd.isConnectingToInternet();

                        if (isInternetPresent) {
                            pDialog2.setMessage("Logging in...");
                            pDialog2.setCancelable(false);
                            id = userId.getText().toString();
                            pass = password.getText().toString();
                            // The combined empty check must come first. If the single-field checks
                            // ran first, one of them would match and the "enter both" message
                            // could never appear.
                            if (id.equals("") && pass.equals("")) {

                                pDialog1.dismiss();
                                Toast.makeText(getApplicationContext(), R.string.enter_username_password, Toast.LENGTH_SHORT).show();
                                return true;
                            } else if (id.equals("")) {

                                pDialog1.dismiss();
                                Toast.makeText(getApplicationContext(), R.string.enter_username, Toast.LENGTH_SHORT).show();
                                return true;
                            } else if (pass.equals("")) {

                                pDialog1.dismiss();
                                Toast.makeText(getApplicationContext(), R.string.enter_password, Toast.LENGTH_SHORT).show();
                                return true;
                            } else {

                                // The dialog stays up until a response or error handler later in
                                // the chain dismisses it.
                                pDialog1.show();
                                getLoginData();
                            }
                        } else {
                            pDialog1.hide();
                            Toast.makeText(getApplicationContext(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                        }
                        // Reached both after a login starts and when offline, so Enter is consumed
                        // in either case.
                        return true;
                    }
                }
                return false;
            }
        });

        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ForgotPassword.class);
                startActivity(intent);
            }
        });

        // Same three-way empty check as the keyboard path. This path also puts error text on both
        // the EditText and its TextInputLayout, so the wrapper shows a message under the field.
        bLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String user_Id = userId.getText().toString();
                String user_pass = password.getText().toString();

                isInternetPresent = cd.isConnectingToInternet();

                if (isInternetPresent) {

                    if (user_Id.equals("") && (user_pass.equals(""))) {
                        pDialog2.dismiss();
                        Toast.makeText(getApplicationContext(), R.string.enter_username_password, Toast.LENGTH_SHORT).show();
                        userId.setError("Enter User Name");
                        password.setError("Enter Password");
                        userNameTil.setError("You need to enter a User Name");
                        passwordTil.setError("You need to enter a Password");
                    } else if (user_Id.equals("")) {
                        pDialog2.dismiss();
                        userId.setError("Enter User Name");
                        userNameTil.setError("You need to enter a User Name");
                        Toast.makeText(getApplicationContext(), R.string.enter_username, Toast.LENGTH_SHORT).show();
                    } else if (user_pass.equals("")) {
                        pDialog2.dismiss();
                        password.setError("Enter Password");
                        passwordTil.setError("You need to enter a Password");
                        Toast.makeText(getApplicationContext(), R.string.enter_password, Toast.LENGTH_SHORT).show();
                    } else {
                        // The dialog is configured just before showing, because on this path
                        // nothing earlier has set its message.
                        pDialog2.setMessage("Logging in...");
                        pDialog2.setCancelable(false);
                        pDialog2.show();
                        getLoginData();
                    }
                } else {
                    pDialog2.dismiss();
                    Toast.makeText(getApplicationContext(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
        newUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, FranchiseActivity.class);
                startActivity(intent);
            }
        });
    }


    /**
     * Reads the installed versionName and hands it, together with the current contextId, to
     * ForceUpdate. contextId is null until a token response has been parsed.
     */
    public void forceUpdate() {
        PackageManager packageManager = this.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String currentVersion = packageInfo.versionName;
        new ForceUpdate(contextId, currentVersion, this).execute();

    }

    /**
     * super is not called, so Back never closes this screen. When the local database reports
     * stored data, roles "1" and "2" go to the student dashboard and any other role does nothing.
     * Otherwise the home screen is brought up.
     */
    @Override
    public void onBackPressed() {
        DatabaseHelper db = new DatabaseHelper(this);
        if (db.getTableCount()) {
            // This local shadows the field and comes from preferences saved at an earlier login,
            // not from the current attempt.
            String roleId = AppPreferenceHandler.getRoleId(this);
            if (roleId.equals("1")) {
                startActivity(new Intent(this, DashboardActivityStudent.class));
            } else if (roleId.equals("2")) {
                startActivity(new Intent(this, DashboardActivityStudent.class));
            }
        } else {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        }
    }

    /**
     * One queue is built on the application context the first time it is needed and reused by
     * every later request. After onDestroy clears it, a later call builds a new one.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            // Stopping the queue halts its dispatchers, so requests still waiting in it are not
            // sent.
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    /**
     * Posts a password-grant form to the token endpoint and returns the shared queue. On success,
     * receive fills the session fields. For role "2" the local database is then checked for
     * another signed-in teacher, and otherwise the chain continues with getSchoolData. Any Volley
     * error, including a rejected password, goes to the error listener.
     */
    public RequestQueue getLoginData() {
        Log.d("getLoginData", userId.getText().toString());
        String url = apiUrl.volleyLoginApi();

        RequestQueue queue = getRequestQueue();
        StringRequest myReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // receive has to run before the checks below, because it is what sets accessToken,
                // roleId and contextId.
                receive(response);
                // Null when the body was not JSON or, on a first attempt, had no access_token key.
                // The login is then treated as failed and the dialogs are closed.
                if (accessToken == null) {
                    pDialog1.dismiss();
                    pDialog2.dismiss();
                    Toast.makeText(LoginActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                    return;
                }

                DatabaseHelper db = new DatabaseHelper(LoginActivity.this);
                tableExists = db.doesDatabaseExist(LoginActivity.this);

                // Only role "2" is checked for an existing teacher, and only when the local
                // database exists.
                if (roleId.equals("2")) {
                    if (tableExists) {
                        checkMultiTeachers = db.CheckIfTeacherLoggedInorNot();
                    }
                }
                // With another teacher present, the next screen is chosen from the role saved in
                // preferences at the earlier login, not from the role just received. "3" opens the
                // admin dashboard.
                if (checkMultiTeachers) {
                    Toast.makeText(LoginActivity.this, R.string.one_teacher_login_only, Toast.LENGTH_SHORT).show();
                    String roleId = AppPreferenceHandler.getRoleId(LoginActivity.this);
                    if (roleId.equals("1")) {
                        Intent intent = new Intent(LoginActivity.this, DashboardActivityStudent.class);
                        startActivity(intent);
                    } else if (roleId.equals("2")) {
                        Intent intent = new Intent(LoginActivity.this, DashboardActivityStudent.class);
                        startActivity(intent);
                    } else if (roleId.equals("3")) {
                        Intent intent = new Intent(LoginActivity.this, DashboardActivityAdmin.class);
                        startActivity(intent);
                    }
                } else {


                    // Passes the organisation id that came in the token response.
                    getSchoolData(contextId);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Covers timeouts, no connection and HTTP errors alike, all shown through
                // IncorrectLoginDialog. If showing the dialog throws, the exception text is posted
                // to exceptionLogger, with the entered user name appended unless it is empty or
                // the literal "null".
                Log.e("error", error.toString());
                pDialog1.dismiss();
                pDialog2.dismiss();
                IncorrectLoginDialog incorrectLoginDialog = new IncorrectLoginDialog();
                try {
                    incorrectLoginDialog.showDialog(LoginActivity.this, getResources().getString(R.string.no_internet_popup));
                } catch (Exception e) {
                    System.out.print("Exceptiion -->" + e);
                    String strException = String.valueOf(e);
                    String strMessage = "";
                    String userId_Value = userId.getText().toString();
                    if (userId_Value.equals("") == false && !userId_Value.equals("null")) {
                        strMessage = "error message " + strException + " Line : 433" + " method name : getLoginData" + " userId : " + userId_Value;
                    } else {
                        strMessage = "error message " + strException + " Line : 433" + " method name : getLoginData";
                    }
                    String strModule = "Login Activity";
                    exceptionLogger(strMessage, strModule);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("grant_type", "password");
                params.put("username", userId.getText().toString());
                params.put("password", password.getText().toString());
                return params;
            }
        };

        // Starts at a 120000 ms timeout and allows 3 retries. DefaultRetryPolicy adds timeout ×
        // multiplier each retry, so with 2.0 the attempts wait 120 s, 360 s, 1080 s and 3240 s.
        myReq.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                3,
                2.0F));
        queue.add(myReq);
        return queue;
    }


    /**
     * Fetches the organisation's changeassignmentNameOnApp setting. A body that is the literal
     * text "null" means no setting, and the default "Assignment" is stored. Otherwise receiveData
     * parses it, and a parse failure is posted to exceptionLogger while the stored name stays as
     * it was.
     */
    private RequestQueue getAssignmentName(String contextId) {
        String url = partUrl + "OrganizationModuleSetting?moduleValue=changeassignmentNameOnApp&organizationId=" + contextId;

        RequestQueue queue = getRequestQueue();
        StringRequest myReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                if (!response.equals("null")) {
                    try {
                        receiveData(response);
                    } catch (JSONException | ParseException e) {
                        e.printStackTrace();
                        String strException = String.valueOf(e);
                        String strMessage;
                        String userId_Value = userId.getText().toString();
                        if (userId_Value.equals("") == false && !userId_Value.equals("null")) {
                            strMessage = "error message " + strException + " Line : 479" + " method name : getAssignmentName" + " userId : " + userId_Value;
                        } else {
                            strMessage = "error message " + strException + " Line : 479" + " method name : getAssignmentName";
                        }

                        String strModule = "Login Activity";
                        exceptionLogger(strMessage, strModule);
                    }
                    Log.d("response", response);
                } else {
                    AppPreferenceHandler.setAssignmentModuleName(LoginActivity.this, "Assignment");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                Toast.makeText(getApplicationContext(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        }) {
            // Volley calls this at send time, so the headers carry whatever session values receive
            // last stored.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("Content-type", "application/json");
                headers.put("X-RX", roleId);
                headers.put("X-UserId", userid);
                headers.put("X-ContextId", LoginActivity.this.contextId);
                return headers;
            }
        };
        myReq.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                3,
                2.0F));
        queue.add(myReq);
        return queue;
    }

    // The teacher's drawer opens the subject-wise attendance screen when the organisation's
    // atdDisableDefaultPresent setting is "1" (pref attendanceModuleValue, read by the dashboards)
    private RequestQueue getAttendanceModuleValue(String contextId) {
        // Same endpoint as getAssignmentName, but asking for a different module key. On a JSON or
        // network failure the stored preference keeps its previous value, and the failure is only
        // logged.
        String url = partUrl + "OrganizationModuleSetting?moduleValue=atdDisableDefaultPresent&organizationId=" + contextId;
        RequestQueue queue = getRequestQueue();
        StringRequest myReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A body that is not a JSON object, including the literal "null", throws
                    // JSONException here and skips the write.
                    AppPreferenceHandler.setAttendanceModuleValue(LoginActivity.this, new JSONObject(response).getString("moduleValue"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-RX", roleId);
                headers.put("X-UserId", userid);
                headers.put("X-ContextId", LoginActivity.this.contextId);
                return headers;
            }
        };
        myReq.setRetryPolicy(new DefaultRetryPolicy(120000, 3, 2.0F));
        queue.add(myReq);
        return queue;
    }

    /**
     * getString throws when moduleValue is missing, and the caller reports that. For example
     * {"moduleValue":"Homework"} stores "Homework", while {"moduleValue":""} falls back to
     * "Assignment".
     */
    private void receiveData(String data) throws JSONException, ParseException {
        JSONObject object = new JSONObject(data);
        assignmentName = object.getString("moduleValue");

        // Use the organisation's own name for the module when one is set
        if (!assignmentName.isEmpty()) {
            AppPreferenceHandler.setAssignmentModuleName(LoginActivity.this, assignmentName);
        } else {
            AppPreferenceHandler.setAssignmentModuleName(LoginActivity.this, "Assignment");
        }
    }

    /**
     * Parses the token response in two stages. A body that is not JSON nulls accessToken so
     * getLoginData sees a failure. The fields are then read in order, so a missing key throws at
     * that point, leaves the later fields at their earlier values, and is reported. For example,
     * "X-UserId":"42" gives userid "42" and X_UserId 42.
     */
    private void receive(String data) {
        JSONObject object = null;
        try {
            object = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
            accessToken = null;
            return;
        }
        try {
            accessToken = object.getString("access_token");
            userid = object.getString("X-UserId");
            X_UserId = Integer.parseInt(userid);
            contextId = object.getString("X-ContextId");
            roleId = object.getString("X-RX");
        } catch (JSONException e) {
            e.printStackTrace();
            String strException = String.valueOf(e);
            String strMessage;
            String userId_Value = userId.getText().toString();
            if (userId_Value.equals("") == false && !userId_Value.equals("null")) {
                strMessage = "error message " + strException + " Line : 560" + " method name : getLoginData response" + " userId : " + userId_Value;
            } else {
                strMessage = "error message " + strException + " Line : 560" + " method name : getLoginData response";
            }
            String strModule = "Login Activity";
            exceptionLogger(strMessage, strModule);
        }
    }

    /**
     * Loads the organisation record. receiveName stores its name, logo and GUID, and the GUID must
     * match before the session is saved. Each of roles "1", "2" and "3" then stores the session
     * and requests the assignment name. Role "2" also requests the attendance setting and
     * dashboard details. Any other role stores the logged-in flag as "false".
     */
    private RequestQueue getSchoolData(String contextId) {
        String url = partUrl + "Organization/GetByOrganizationId/" + contextId;

        RequestQueue queue = getRequestQueue();
        StringRequest myReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    receiveName(response);
                    // Fixed GUID that the organisation's multiOrganizationGuid must equal exactly,
                    // compared case-sensitively with String.equals, for login to go on.
                    String multiOrganizationid = "bee95a88-ed09-4c02-819e-9526885a7abf";
                    if (multiOrganizationid.equals(multiOrganizationGuid)) {
                        Log.d("multiOrganizationGuid", multiOrganizationGuid);
                        Log.d("multiOrganizationid", multiOrganizationid);
                        if (response != null) {
                            if (roleId.equals("1")) {
                                // The session goes into preferences before the profile request, so
                                // the dashboard opened at the end of sendValueProfile can read it.
                                // The password and user name are taken from the fields at this
                                // moment.
                                AppPreferenceHandler.setIsLoggedIn(LoginActivity.this, "true");
                                AppPreferenceHandler.setAccessToken(LoginActivity.this, accessToken);
                                AppPreferenceHandler.setUserId(LoginActivity.this, String.valueOf(X_UserId));
                                AppPreferenceHandler.setContextId(LoginActivity.this, contextId);
                                AppPreferenceHandler.setRoleId(LoginActivity.this, roleId);
                                AppPreferenceHandler.setPassword(LoginActivity.this, password.getText().toString());
                                AppPreferenceHandler.setUserName(LoginActivity.this, userId.getText().toString());
                                getAssignmentName(contextId);
                            } else if (roleId.equals("2")) {
                                AppPreferenceHandler.setIsLoggedIn(LoginActivity.this, "true");
                                AppPreferenceHandler.setAccessToken(LoginActivity.this, accessToken);
                                AppPreferenceHandler.setUserId(LoginActivity.this, String.valueOf(X_UserId));
                                AppPreferenceHandler.setContextId(LoginActivity.this, contextId);
                                AppPreferenceHandler.setRoleId(LoginActivity.this, roleId);
                                AppPreferenceHandler.setPassword(LoginActivity.this, password.getText().toString());
                                AppPreferenceHandler.setUserName(LoginActivity.this, userId.getText().toString());
                                getAssignmentName(contextId);
                                getAttendanceModuleValue(contextId);
                                // Only role "2" asks for the attendance setting and the dashboard
                                // details that decide visitor status.
                                getDashBoardDetails();
                            } else if (roleId.equals("3")) {
                                AppPreferenceHandler.setIsLoggedIn(LoginActivity.this, "true");
                                AppPreferenceHandler.setAccessToken(LoginActivity.this, accessToken);
                                AppPreferenceHandler.setUserId(LoginActivity.this, String.valueOf(X_UserId));
                                AppPreferenceHandler.setContextId(LoginActivity.this, contextId);
                                AppPreferenceHandler.setRoleId(LoginActivity.this, roleId);
                                AppPreferenceHandler.setPassword(LoginActivity.this, password.getText().toString());
                                AppPreferenceHandler.setUserName(LoginActivity.this, userId.getText().toString());
                                getAssignmentName(contextId);
                            } else {
                                AppPreferenceHandler.setIsLoggedIn(LoginActivity.this, "false");
                                Toast.makeText(LoginActivity.this, R.string.please_enter_username_password, Toast.LENGTH_LONG).show();
                                pDialog1.dismiss();
                                pDialog2.dismiss();
                            }
                        }
                        Log.d("response", response);
                    } else {
                        Log.d("multiOrganizationGuid", multiOrganizationGuid);
                        Log.d("multiOrganizationid", multiOrganizationid);
                        pDialog1.dismiss();
                        pDialog2.dismiss();
                        Toast.makeText(getApplicationContext(), "You are not register in this organization", Toast.LENGTH_LONG).show();
                    }
                    // Called after both branches. On a GUID mismatch, its own comparison fails the
                    // same way and it stops without navigating.
                    sendValueProfile(multiOrganizationGuid);
                } catch (JSONException e) {
                    e.printStackTrace();
                    String strException = String.valueOf(e);
                    String strMessage;
                    String userId_Value = userId.getText().toString();
                    if (userId_Value.equals("") == false && !userId_Value.equals("null")) {
                        strMessage = "error message " + strException + " Line : 670" + " method name : getSchoolData" + " userId : " + userId_Value;
                    } else {
                        strMessage = "error message " + strException + " Line : 670" + " method name : getSchoolData";
                    }
                    String strModule = "Login Activity";
                    exceptionLogger(strMessage, strModule);
                    pDialog1.dismiss();
                    pDialog2.dismiss();
                    Toast.makeText(getApplicationContext(), "Unable to load school details. Please try again later", Toast.LENGTH_LONG).show();
                }


                Log.d("response", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                pDialog1.dismiss();
                pDialog2.dismiss();
                Toast.makeText(getApplicationContext(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-RX", roleId);
                headers.put("X-UserId", userid);
                headers.put("X-ContextId", LoginActivity.this.contextId);
                return headers;
            }
        };
        myReq.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                3,
                2.0F));
        queue.add(myReq);
        return queue;
    }

    /**
     * getInt throws if logoId is absent or not numeric. instituteType is optional, and optString
     * yields "" when it is missing. The school name and logo are written before the GUID check, so
     * they are stored even when the organisation is then refused.
     */
    private void receiveName(String data) throws JSONException {
        JSONObject obj = new JSONObject(data);
        schoolName = obj.getString("name");
        logoId = obj.getInt("logoId");
        multiOrganizationGuid = obj.getString("multiOrganizationGuid");
        AppPreferenceHandler.setSchoolName(this, schoolName);
        AppPreferenceHandler.setLogoId(this, logoId);
        AppPreferenceHandler.setInstituteType(this, obj.optString("instituteType"));
    }


    /**
     * Last step of the chain. It repeats the GUID check on the value passed in, then has
     * receiveProfile store the user. Role "1" opens the student dashboard and role "3" opens the
     * admin dashboard. Role "2" opens the student dashboard only when categoryId is non-zero. A
     * network error here is only logged.
     */
    private void sendValueProfile(String multiOrganization) {
        String url = partUrl + "User/GetByUserId/" + userid + "?y=0";

        RequestQueue queue = getRequestQueue();
        StringRequest myReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("multiOrganizationGuid", multiOrganizationGuid);
                String multiOrganizationid = "bee95a88-ed09-4c02-819e-9526885a7abf";
                Log.d("multiOrganizationid", multiOrganizationid);
                if (multiOrganizationid.equals(multiOrganization)) {

                    Log.d("multiOrganizationGuid", multiOrganizationGuid);
                    Log.d("multiOrganizationid", multiOrganizationid);
                    if (roleId.equals("1")) {
                        try {
                            receiveProfile(response);
                            Toast.makeText(getApplicationContext(), "logged in as " + name, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(LoginActivity.this, DashboardActivityStudent.class);
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            String strException = String.valueOf(e);
                            String strMessage;
                            String userId_Value = userId.getText().toString();
                            if (userId_Value.equals("") == false && !userId_Value.equals("null")) {
                                strMessage = "error message " + strException + " Line : 750" + " method name : sendValueProfile" + " userId : " + userId_Value;
                            } else {
                                strMessage = "error message " + strException + " Line : 750" + " method name : sendValueProfile";
                            }
                            String strModule = "Login Activity";
                            exceptionLogger(strMessage, strModule);
                        }
                        Log.d("response", response);
                    } else if (roleId.equals("2")) {
                        try {
                            receiveProfile(response);
                            if (roleId.equals("1")) {
                                Toast.makeText(getApplicationContext(), "logged in as " + name, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(LoginActivity.this, DashboardActivityStudent.class);
                                startActivity(intent);
                            }

                            if (roleId.equals("2")) {
                                // When categoryId is 0, the no_category dialog is shown and the
                                // local row for this user id is deleted. That keeps a refused
                                // teacher from being stored as signed in.
                                if (categoryId != 0) {
                                    Toast.makeText(getApplicationContext(), "logged in as " + name, Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(LoginActivity.this, DashboardActivityStudent.class);
                                    startActivity(intent);
                                } else {
                                    IncorrectLoginDialog incorrectLoginDialog = new IncorrectLoginDialog();
                                    incorrectLoginDialog.showDialog(LoginActivity.this, getResources().getString(R.string.no_category));
                                    DatabaseHelper db = new DatabaseHelper(LoginActivity.this);
                                    db.deleteContact(new UserDetails(String.valueOf(X_UserId)));

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            String strException = String.valueOf(e);
                            String strMessage;
                            String userId_Value = userId.getText().toString();
                            if (userId_Value.equals("") == false && !userId_Value.equals("null")) {
                                strMessage = "error message " + strException + " Line : 790" + " method name : sendProfileValue" + " userId : " + userId_Value;
                            } else {
                                strMessage = "error message " + strException + " Line : 790" + " method name : sendProfileValue";
                            }
                            String strModule = "Login Activity";
                            exceptionLogger(strMessage, strModule);
                        }

                        Log.d("response", response);
                    } else if (roleId.equals("3")) {
                        try {
                            receiveProfile(response);
                            Toast.makeText(getApplicationContext(), "logged in as " + name, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(LoginActivity.this, DashboardActivityAdmin.class);
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Unlike roles "1" and "2", a profile parse failure for role "3" is
                            // shown to the user instead of being posted to exceptionLogger.
                            Toast.makeText(getApplicationContext(), "Unable to load profile. Please try again later", Toast.LENGTH_LONG).show();
                        }
                        Log.d("response", response);
                    }
                    // Runs after any role branch, including roles with no match, so the dialogs
                    // close even when nothing opens next.
                    pDialog1.dismiss();
                    pDialog2.dismiss();
                    Log.d("response", response);
                } else {
                    pDialog1.dismiss();
                    pDialog2.dismiss();
                    Toast.makeText(getApplicationContext(), "You are not register in this organization", Toast.LENGTH_LONG).show();
                }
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
                headers.put("X-UserId", userid);
                headers.put("X-ContextId", contextId);
                return headers;
            }
        };
        myReq.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                3,
                2.0F));
        queue.add(myReq);
    }


    /**
     * Only role "2" calls this. The response decides whether the teacher is stored as a visitor.
     */
    private RequestQueue getDashBoardDetails() {
        String url = partUrl + "MobileAppDashboard";
        Log.d("checkSettingApiUrl", url);
        RequestQueue queue = getRequestQueue();
        StringRequest myReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    receiveDashBoardDetails(response);
                    Log.d("response", response);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.d("response", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                Toast.makeText(getApplicationContext(), "Unable to connect to internet. Please try again later", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-UserId", userid);
                headers.put("X-RX", roleId);
                // HTTP header names are case-insensitive, so X-ContextID is the same header the
                // other requests send as X-ContextId.
                headers.put("X-ContextID", contextId);
                return headers;
            }
        };
        myReq.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                3,
                2.0F));
        queue.add(myReq);
        return queue;
    }


    /**
     * The flag becomes true only for an array of exactly one element whose id is 7 while the role
     * is "2". Each element writes the flag in turn, so the last write wins. For example [{"id":7}]
     * gives true, [{"id":7},{"id":3}] gives false, and an empty array leaves the preference
     * untouched.
     */
    private void receiveDashBoardDetails(String data) throws JSONException, ParseException, IOException {
        JSONArray arrClasses = new JSONArray(data);
        if (arrClasses.length() != 0) {
            for (int i = 0; i < arrClasses.length(); i++) {
                JSONObject obj = arrClasses.getJSONObject(i);

                if (arrClasses.length() == 1 && obj.getInt("id") == 7 && roleId.equals("2")) {
                    isVisitor = true;
                    AppPreferenceHandler.setIsVisitor(this, isVisitor);
                } else {
                    isVisitor = false;
                    AppPreferenceHandler.setIsVisitor(this, isVisitor);
                }
            }
        }
    }


    /**
     * batchId is required, and getInt throws without it, which aborts the whole step. A name key
     * that is absent becomes "-", and one that is empty or "null" becomes "". For example
     * firstName "Sam" with no lastName gives "SAM -". The user row is added only if this user id
     * is not already stored.
     */
    private void receiveProfile(String data) throws JSONException {
        JSONObject object = new JSONObject(data);
        Integer batchId = object.getInt("batchId");
        stringBatch = String.valueOf(batchId);
        String firstName;
        if (object.has("firstName")) {

            firstName = object.getString("firstName");
            if (firstName.equals("") || firstName.equals("null")) {
                firstName = "";
            }
        } else {
            firstName = "-";
        }
        String lastName;
        if (object.has("lastName")) {
            lastName = object.getString("lastName");
            if (lastName.equals("") || lastName.equals("null")) {
                lastName = "";
            }
        } else {
            lastName = "-";
        }
        name = firstName + " " + lastName;
        name = name.toUpperCase();
        if (name.equals("") || name.equals("null")) {
            name = "-";
        }

        // Any failure reading categoryId, such as a missing or non-integer value, stores 0, and
        // sendValueProfile treats 0 as no category.
        if (roleId.equals("2")) {

            try {

                categoryId = object.getInt("categoryId");

                AppPreferenceHandler.setCategoryId(LoginActivity.this, String.valueOf(categoryId));
            } catch (Exception e) {
                categoryId = 0;

                AppPreferenceHandler.setCategoryId(LoginActivity.this, String.valueOf(categoryId));
            }

        }

        AppPreferenceHandler.setUserFullName(LoginActivity.this, name);
        AppPreferenceHandler.setBatchIdStr(LoginActivity.this, stringBatch);
        AppPreferenceHandler.setBatchIdInt(LoginActivity.this, batchId);
        DatabaseHelper db = new DatabaseHelper(LoginActivity.this);
        // This local shadows the EditText field named userId, which is why the stored user name
        // below is read through this.userId.
        String userId = String.valueOf(X_UserId);
        boolean alreadyPresent = db.CheckIfDataAlreadyPresentorNot(userId);
        if (alreadyPresent) {
            Toast.makeText(this, "You are already logged In", Toast.LENGTH_SHORT).show();
        } else {
            // The row bundles the entered credentials, the school data from receiveName, the
            // session fields from receive and assignmentName as they stand when the profile
            // response arrives.
            db.addStudent(new UserDetails(userId, password.getText().toString(), stringBatch, this.userId.getText().toString(), roleId, schoolName, logoId, contextId, accessToken, assignmentName, name));
        }
    }

    /**
     * When Android says a rationale should be shown, only a toast appears and no request is made
     * in that call.
     */
    private void requestPermission() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, R.string.required_permissions, Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Collects whichever of write storage, camera and read storage are not yet granted and asks
     * for them in one system prompt. It returns true only when none were missing. The user's
     * answer arrives later in onRequestPermissionsResult under REQUEST_ID_MULTIPLE_PERMISSIONS.
     */
    private boolean checkAndRequestPermissions() {
        int cameraPermission = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CAMERA);
        int WDPermission = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int RDPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();
        if (WDPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.CAMERA);
        }
        if (RDPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        }


        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("in fragment on request", "Permission callback called-------");
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS: {

                // Each permission is pre-filled as granted, so one absent from this particular
                // request counts as granted in the check below.
                Map<String, Integer> perms = new HashMap<>();
                // Initialize the map with all three permissions
                perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                // Fill with actual results from user
                if (grantResults.length > 0) {
                    // Android supplies permissions and grantResults as parallel arrays, so index i
                    // of each refers to the same permission. An empty grantResults, as when the
                    // prompt is interrupted, skips the check entirely.
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // Check for all three permissions
                    if (perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        Log.d("in fragment on request", "CAMERA & WRITE_EXTERNAL_STORAGE READ_EXTERNAL_STORAGE permission granted");
                    } else {
                        Log.d("in fragment on request", "Some permissions are not granted ask again ");
                        // Denied without "never ask again": explain and ask again
                        if (ActivityCompat.shouldShowRequestPermissionRationale(LoginActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(LoginActivity.this, android.Manifest.permission.CAMERA) || ActivityCompat.shouldShowRequestPermissionRationale(LoginActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            // OK re-runs checkAndRequestPermissions, which asks again only for
                            // what is still missing. Cancel shares the listener but passes
                            // BUTTON_NEGATIVE, which matches no case and does nothing.
                            showDialogOK("Camera and Storage Permission required for this app",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    checkAndRequestPermissions();
                                                    break;
                                            }
                                        }
                                    });
                        }
                        // Denied with "never ask again": the user has to enable them in settings
                        else {
                            Toast.makeText(getApplicationContext(), "Go to settings and enable permissions", Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Both buttons get the same listener, so the caller must tell them apart by the which
     * argument.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(LoginActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();
    }


    // Reports an exception message to the server
    private RequestQueue exceptionLogger(String strExceptionMessage, final String strModuleName) {
        // Builds a {"message", "module"} JSON object and posts it as the raw body. The object is
        // final because the anonymous getBody reads it when the request is sent. The headers use
        // the current session fields, which may still be null if this runs before a token has been
        // received. Success and failure are only logged.
        String url = partUrl + "ExceptionLogger";
        RequestQueue queue = getRequestQueue();
        final JSONObject object = new JSONObject();
        try {
            object.put("message", strExceptionMessage);
            object.put("module", strModuleName);
            Log.d("object", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringRequest strPostRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("strPostRequest response", String.valueOf(response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // networkResponse is null when no HTTP reply arrived, such as on a timeout or no
                // connection, so a status code is logged only when the server actually answered.
                if (error.networkResponse != null) {
                    Log.d("st", String.valueOf(error.networkResponse.statusCode));
                }
                Log.e("error", error.toString());
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // Overriding getBody, together with getBodyContentType, makes Volley send this
                // JSON text instead of form parameters.
                try {
                    return object.toString().getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    uee.printStackTrace();
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                String auth = "Bearer " + accessToken;
                headers.put("Authorization", auth);
                headers.put("X-RX", roleId);
                headers.put("X-UserId", userid);
                headers.put("X-ContextId", contextId);
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        strPostRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                3,
                2.0F));
        queue.add(strPostRequest);
        return queue;
    }
}
