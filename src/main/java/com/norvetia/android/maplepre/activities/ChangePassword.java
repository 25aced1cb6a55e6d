/*
 * Lets a signed-in user replace their password. The three form fields are checked when the update
 * button is pressed or when enter is pressed in the confirm field, and then a Volley POST sends
 * the change with bearer-token and context headers read from stored preferences. onCreate runs
 * initializationUi and getAppPregerences before attaching listeners, because the listeners and the
 * request read the views and identity fields those two methods fill. A reply that Volley cannot
 * parse as JSON is handled as success: the local account row is removed, preferences are refilled
 * from the last remaining row, and the login screen opens. Other failures return to a dashboard or
 * only close the progress dialog.
 */
package com.norvetia.android.maplepre.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.norvetia.android.maplepre.InternetDetector;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.Util.AppPreferenceHandler;
import com.norvetia.android.maplepre.Util.DialogsUtils;
import com.norvetia.android.maplepre.data.DatabaseHelper;
import com.norvetia.android.maplepre.model.UserDetails;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends BaseClassActivity {

    TextView toolbarName;
    InternetDetector cd;
    /**
     * Refreshed from cd on every submit, just before a request would be sent, not once at startup.
     */
    Boolean isInternetPresent = false;
    /**
     * The identity fields are filled once by getAppPregerences. The password fields are refilled
     * on each submit, and password holds the stored value that the request body sends as
     * oldPassword.
     */
    String userIdString, accessToken, contextId, partUrl, roleId, oldPassword, newPassword, password, confirmPassword,schoolName;
    EditText oldPassET, newPassET, confirmPassET;
    Button update, cancel;
    Url apiUrl;
    DialogsUtils dialogsUtils;
    Integer logoId;
    /**
     * Created on the first submit and reused for later ones, so repeated presses share one set of
     * dispatcher threads; onDestroy stops it.
     */
    private RequestQueue requestQueue;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);
        dialogsUtils = new DialogsUtils();
       initializationUi();
        getAppPregerences();

        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();
        cd = new InternetDetector(getApplicationContext());
        // Only sets up the dialog and its message here; the submit paths call showDialog just
        // before changePassword, and the rejection and response branches dismiss it.
        dialogsUtils.progressDialog(this, "Please wait while we reset your password");
        // Pressing enter or the D-pad centre in the confirm field submits the same way as the
        // update button, with its own toast strings and a dismiss call on every rejection.
        confirmPassET.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

                // Only ACTION_DOWN is handled, so one key press submits once instead of again on
                // key up.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {

                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER: {


                            oldPassword = oldPassET.getText().toString();
                            newPassword = newPassET.getText().toString();
                            confirmPassword = confirmPassET.getText().toString();
                            password = AppPreferenceHandler.getPassword(getApplicationContext());

                            // The match against the stored password is checked first, so an empty
                            // old-password field is reported as wrong unless the stored password
                            // is also empty. The literal text "null" is rejected together with
                            // empty text in each field.
                            if (!oldPassword.equals(password)) {
                                dialogsUtils.dismissProgressDialog();
                                Toast.makeText(ChangePassword.this, R.string.enter_correct_password, Toast.LENGTH_SHORT).show();
                            } else if (oldPassword.equals("") || oldPassword.equals("null")) {
                                dialogsUtils.dismissProgressDialog();
                                Toast.makeText(ChangePassword.this, R.string.enter_current_password, Toast.LENGTH_SHORT).show();
                            } else if (newPassword.equals("") || newPassword.equals("null")) {
                                dialogsUtils.dismissProgressDialog();
                                Toast.makeText(ChangePassword.this, R.string.enter_new_password, Toast.LENGTH_SHORT).show();
                            } else if (confirmPassword.equals("") || confirmPassword.equals("null")) {
                                dialogsUtils.dismissProgressDialog();
                                Toast.makeText(ChangePassword.this, R.string.please_confirm_password, Toast.LENGTH_SHORT).show();
                            } else if (!newPassword.equals(confirmPassword)) {
                                dialogsUtils.dismissProgressDialog();
                                Toast.makeText(ChangePassword.this, R.string.password_should_match, Toast.LENGTH_SHORT).show();
                            } else {
                                isInternetPresent = cd.isConnectingToInternet();
                                if (!isInternetPresent) {
                                    dialogsUtils.dismissProgressDialog();
                                    Toast.makeText(getApplicationContext(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                                } else {
                                    dialogsUtils.showDialog();
                                    changePassword();
                                }
                            }
                            // Consuming the event even when validation fails keeps enter from also
                            // reaching the field's default key handling.
                            return true;
                        }
                        default:
                            break;
                    }
                }
                // Key-up events and every other key return false, so ordinary typing still reaches
                // the EditText.
                return false;
            }
        });
        // Runs the same checks in the same order as the key listener, but it dismisses the
        // progress dialog only when there is no connection.
        update.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                oldPassword = oldPassET.getText().toString();
                newPassword = newPassET.getText().toString();
                confirmPassword = confirmPassET.getText().toString();
                password = AppPreferenceHandler.getPassword(getApplicationContext());

                if (!oldPassword.equals(password)) {
                    Toast.makeText(ChangePassword.this, R.string.enter_correct_old_password, Toast.LENGTH_SHORT).show();
                } else if (oldPassword.equals("") || oldPassword.equals("null")) {
                    Toast.makeText(ChangePassword.this, R.string.old_password_should_not_blank, Toast.LENGTH_SHORT).show();
                } else if (newPassword.equals("") || newPassword.equals("null")) {
                    Toast.makeText(ChangePassword.this, R.string.please_enter_new_password, Toast.LENGTH_SHORT).show();
                } else if (confirmPassword.equals("") || confirmPassword.equals("null")) {
                    Toast.makeText(ChangePassword.this, R.string.please_confirm_new_password, Toast.LENGTH_SHORT).show();
                } else if (!newPassword.equals(confirmPassword)) {
                    Toast.makeText(ChangePassword.this, R.string.password_should_match, Toast.LENGTH_SHORT).show();
                } else {
                    isInternetPresent = cd.isConnectingToInternet();
                    if (!isInternetPresent) {
                        dialogsUtils.dismissProgressDialog();
                        Toast.makeText(getApplicationContext(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                    } else {
                        dialogsUtils.showDialog();
                        changePassword();
                    }
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the student dashboard whatever the role is, and this activity is not
                // finished, so it stays on the back stack.
                startActivity(new Intent(ChangePassword.this, DashboardActivityStudent.class));
            }
        });
    }

    private void initializationUi() {
        toolbarName = (TextView) findViewById(R.id.toolbar_name);
        toolbarName.setText("Change Password");

        oldPassET = (EditText) findViewById(R.id.old_password);
        newPassET = (EditText) findViewById(R.id.new_password_one);
        confirmPassET = (EditText) findViewById(R.id.new_password_two);
        update = (Button) findViewById(R.id.update);
        cancel = (Button) findViewById(R.id.cancel);
    }

    /**
     * Values are read once at creation. Request headers use these copies, so later preference
     * changes are not seen until the activity is created again.
     */
    private void getAppPregerences() {

        contextId = AppPreferenceHandler.getContextId(this);
        Log.d("contextId", contextId);
        accessToken = AppPreferenceHandler.getAccessToken(this);
        userIdString = AppPreferenceHandler.getUserId(this);
        roleId = AppPreferenceHandler.getRoleId(this);
        schoolName=AppPreferenceHandler.getSchoolName(this);
        logoId=AppPreferenceHandler.getLogoId(this);

    }

    /**
     * Builds and queues the request and returns the queue; neither submit path uses the return
     * value.
     */
    private RequestQueue changePassword() {

        // The endpoint path is appended straight to the base from Url.volleyApi with no separator
        // added.
        String changePasswordUrl = partUrl + "ChangePassword/changepassword";

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        RequestQueue queue = requestQueue;

        JSONObject jsonBody = new JSONObject();

        // A JSONException here is only printed, and the request still goes out with whatever
        // fields were already added.
        try {

            jsonBody.put("oldPassword", password);
            jsonBody.put("newPassword", newPassword);
            jsonBody.put("repeatNewPassword", confirmPassword);
            jsonBody.put("userId", userIdString);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The success listener only closes the dialog. Completion work happens in the error
        // listener's ParseError branch, which runs when the server's reply is not a JSON object.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, changePasswordUrl, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dialogsUtils.dismissProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


                Log.e("error", error.toString());
                // A successful response without a JSON body means the change is done and the stored account is replaced
                if (error instanceof ParseError) {
                    dialogsUtils.dismissProgressDialog();
                    // The row is matched only by the id passed to UserDetails, so the current
                    // account's stored entry is removed.
                    DatabaseHelper db = new DatabaseHelper(ChangePassword.this);
                    UserDetails userDetails = new UserDetails(userIdString);
                    db.deleteContact(userDetails);
                    // When rows remain, the most recent entry becomes the active session and its
                    // fields overwrite every preference used elsewhere.
                    boolean hasUsers = db.getTableCount();
                    if (hasUsers) {
                        UserDetails lastUser = db.getLastEntry();
                        AppPreferenceHandler.setIsLoggedIn(ChangePassword.this, "true");
                        AppPreferenceHandler.setUserId(ChangePassword.this, lastUser.getUserId());
                        AppPreferenceHandler.setPassword(ChangePassword.this, lastUser.getPassword());
                        AppPreferenceHandler.setUserName(ChangePassword.this, lastUser.getUserName());
                        AppPreferenceHandler.setUserFullName(ChangePassword.this, lastUser.getUserFullName());
                        AppPreferenceHandler.setRoleId(ChangePassword.this, lastUser.getRoleId());
                        AppPreferenceHandler.setContextId(ChangePassword.this, lastUser.getContextId());
                        AppPreferenceHandler.setAccessToken(ChangePassword.this, lastUser.getAccessToken());
                        AppPreferenceHandler.setBatchIdStr(ChangePassword.this, lastUser.getBatchId());
                        // parseInt needs a decimal batch id: "12" stores 12, while an empty or
                        // non-numeric value throws NumberFormatException inside this callback.
                        AppPreferenceHandler.setBatchIdInt(ChangePassword.this, Integer.parseInt(lastUser.getBatchId()));
                        AppPreferenceHandler.setSchoolName(ChangePassword.this, lastUser.getSchoolname());
                        AppPreferenceHandler.setLogoId(ChangePassword.this, lastUser.getLogoId());
                    }

                    Toast.makeText(ChangePassword.this, R.string.password_changed_successfully, Toast.LENGTH_SHORT).show();
                    // Login opens whether or not rows remained; the logged-in flag is set only in
                    // the branch above.
                    Intent intent = new Intent(ChangePassword.this, LoginActivity.class);
                    startActivity(intent);

                } else if (roleId.equals("1")) {
                    dialogsUtils.dismissProgressDialog();
                    Toast.makeText(ChangePassword.this, R.string.internet_error, Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(ChangePassword.this, DashboardActivityStudent.class);
                    startActivity(intent);

                } else if (roleId.equals("2")) {
                    dialogsUtils.dismissProgressDialog();

                    Toast.makeText(ChangePassword.this, R.string.internet_error, Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(ChangePassword.this, DashboardActivityStudent.class);
                    startActivity(intent);
                } else {
                    dialogsUtils.dismissProgressDialog();
                }

            }


        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-UserId", userIdString);
                headers.put("X-ContextId", contextId);
                headers.put("X-RX", roleId);


                return headers;
            }

        };

        // 120 s first timeout, up to 3 retries, multiplier 2: Volley adds timeout × 2 after each
        // try, giving 120 s, 360 s, 1080 s, then 3240 s, so a POST can be sent up to four times.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(120000,3,2));
        queue.add(jsonRequest);

        return queue;

    }



    @Override
    protected void onDestroy() {
        // Stopping halts the dispatcher threads, so nothing queued is processed after the activity
        // is gone.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem item = menu.findItem(R.id.action_change_password);


        // The leading "*" at index 0–1 is covered by the ImageSpan and drawn as the icon; the
        // spaces pad the gap before the label.
        SpannableStringBuilder str = new SpannableStringBuilder("*     Change Password");
        str.setSpan(new ImageSpan(this, R.drawable.change_password), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        item.setTitle(str);


        MenuItem logoutItem = menu.findItem(R.id.action_logout);
        SpannableStringBuilder logout = new SpannableStringBuilder("*       Logout");
        logout.setSpan(new ImageSpan(this, R.drawable.logout_icon), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        logoutItem.setTitle(logout);

        // Returning true makes the inflated menu display.
        return true;
    }
}
