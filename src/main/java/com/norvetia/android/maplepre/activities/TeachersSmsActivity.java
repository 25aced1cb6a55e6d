/*
 * Shows a teacher's SMS screen, but first asks the server whether the SMS module is switched off
 * for the organization. onCreate reads identity and token values from preferences and binds the
 * toolbar and three tab buttons. When a connection exists, it shows a progress dialog and sends
 * one GET request through Volley. If the returned moduleValue is "1", a non-cancelable alert leads
 * back to DashboardActivityStudent. Otherwise the batch fragment is shown, and the three buttons
 * swap batch, student and department fragments into the sms_layout container. No connection, a
 * request error or a JSON failure each start DashboardActivityStudent, and the isClicked flags
 * track which tab is currently showing.
 */
package com.norvetia.android.maplepre.activities;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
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
import com.norvetia.android.maplepre.fragments.SmsBatchFragment;
import com.norvetia.android.maplepre.fragments.SmsDepartmentFragment;
import com.norvetia.android.maplepre.fragments.SmsStudentFragment;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TeachersSmsActivity extends BaseClassActivity {

    LinearLayout linearLayout;
    Button buttonBatch, buttonStudent,buttonDepartment;
    Bundle bundle;

    String contextId, accessToken, partUrl, userIdString,roleId;
    /**
     * Each tab handler sets its own flag and clears the other two, so after setFragment exactly
     * one flag is true. A tap on the tab already marked true does nothing.
     */
    Boolean isInternetPresent=false, isClickedBatch=false, isClickedStudent=false,isClickedDepartment=false;
    InternetDetector cd;
    DialogsUtils dialogsUtils;
    Url apiUrl;
    TextView toolbarName;
    String schoolName,moduleValueSms;
    Integer logoId;
    /**
     * Lets a fragment take over the back key. A fragment registers itself through
     * setOnBackPressedListener, and onBackPressed calls doBack instead of the default handling.
     */
    public interface OnBackPressedListener {
        public void doBack();
    }



    protected OnBackPressedListener onBackPressedListener;

    public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }

    @Override
    public void onBackPressed() {
        // While a listener is registered, the default back handling (popping the fragment back
        // stack or finishing) is skipped entirely, so doBack must do all navigation itself.
        if (onBackPressedListener != null) {
            onBackPressedListener.doBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Dropping the listener stops the destroyed activity from holding on to whatever object
        // registered itself.
        onBackPressedListener = null;
        super.onDestroy();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_activity);
        // Order matters: preferences must be loaded before checkSetting builds the URL and
        // headers, and initializationUi must run before setFragment touches the buttons and
        // toolbar.
        getAppPregerences();
        initializationUi();
        cd=new InternetDetector(getApplicationContext());
        dialogsUtils=new DialogsUtils ();
        apiUrl=new Url();
        partUrl=apiUrl.volleyApi();
        // Connectivity is checked once here; when offline, no request is sent and the dashboard is
        // started instead.
        isInternetPresent=cd.isConnectingToInternet();
        if ((isInternetPresent)) {
            dialogsUtils.progressDialog(TeachersSmsActivity.this, "Loading....");
            dialogsUtils.showDialog();
            checkSetting();
        }else {
            Toast.makeText(TeachersSmsActivity.this,R.string.internet_error,Toast.LENGTH_SHORT).show();
            startActivity(new Intent(TeachersSmsActivity.this,DashboardActivityStudent.class));
        }
    }

    private RequestQueue checkSetting(){
        // With contextId 12, the URL becomes partUrl +
        // "OrganizationModuleSetting?organizationId=12&moduleValue=disableTSmsModuleSetting".
        String checkSettingsApiUrl=partUrl+"OrganizationModuleSetting?organizationId="+contextId+"&moduleValue=disableTSmsModuleSetting";
        Log.d("checkSettingApiUrl",checkSettingsApiUrl);
        // A new queue is created on each call; onCreate ignores the returned queue.
        RequestQueue requestQueue = Volley.newRequestQueue(TeachersSmsActivity.this);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, checkSettingsApiUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(!response.equals("null")){
                    try {
                        receiveSetting(response);
                        // Putting the literal first makes this null-proof: if the response had no
                        // keys, moduleValueSms stays null and the else branch shows the fragments.
                        if("1".equals(moduleValueSms)){
                            Log.d("response",String.valueOf(response));
                            showAlertDialog("Seems service is deactivated");
                            Toast.makeText(getApplicationContext(),"Seems service is deactivated",Toast.LENGTH_SHORT).show();
                            dialogsUtils.dismissProgressDialog();
                        }else{
                            setFragment();
                            dialogsUtils.dismissProgressDialog();
                        }
                        dialogsUtils.dismissProgressDialog();
                        Log.d("response",String.valueOf(response));
                    } catch (JSONException | ParseException e) {
                        dialogsUtils.dismissProgressDialog();
                        e.printStackTrace();
                        startActivity(new Intent(getApplicationContext(), DashboardActivityStudent.class));
                    }


                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error",error.toString());
                dialogsUtils.dismissProgressDialog();
                Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                startActivity(intent);
            }
        })
         {
            // The four headers use the preference values read in onCreate and are sent on the
            // first attempt and on every retry.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-contextID",contextId);
                headers.put("X-UserId",userIdString);
                headers.put("X-RX",roleId);
                return headers;
            }
        };
        // Volley grows the timeout by timeout times multiplier after each failure. That gives up
        // to four attempts, with timeouts of 120, 360, 1080 and 3240 seconds.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(120000, 3, 2.0f);
        jsonRequest.setRetryPolicy(policy);
        requestQueue.add(jsonRequest);
        return requestQueue;
    }
    /**
     * Called only once, after the setting check passes. It shows the batch tab first and then
     * wires the three buttons.
     */
    private void setFragment() {
        BatchLayout();

        buttonBatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // BatchLayout sets the batch flag again itself; the two lines below clear the
                // others so those tabs can be reopened.
                if(!isClickedBatch) {
                    isClickedBatch = true;
                    isClickedStudent = false;
                    isClickedDepartment=false;
                    BatchLayout();
                }
            }
        });
        buttonStudent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isClickedStudent) {
                    toolbarName.setText("SMS");
                    isClickedBatch=false;
                    isClickedStudent=true;
                    isClickedDepartment=false;
                    // The selected tab gets the rounded button drawable and the other two the
                    // plain rounded text drawable, the same styling that BatchLayout applies.
                    buttonStudent.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_rounded));
                    buttonBatch.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.text_view_round));
                    buttonDepartment.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.text_view_round));
                    Fragment fragment = new SmsStudentFragment();
                    fragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.sms_layout, fragment);
                    // Each tab switch adds a back stack entry, so back returns to the previous tab
                    // before leaving the activity, unless an OnBackPressedListener is registered.
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            }
        });
        buttonDepartment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isClickedDepartment) {
                    toolbarName.setText("SMS");
                    isClickedBatch=false;
                    isClickedStudent=false;
                    isClickedDepartment=true;
                    buttonDepartment.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_rounded));
                    buttonBatch.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.text_view_round));
                    buttonStudent.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.text_view_round));
                    Fragment fragment = new SmsDepartmentFragment();
                    fragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.sms_layout, fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            }
        });
    }


    private void receiveSetting(JSONObject response) throws JSONException, ParseException {
        // Parses the response's string form into a new JSONObject. An empty object leaves
        // moduleValueSms unchanged, and a missing key makes getString throw JSONException.
        JSONObject jsonObject = new JSONObject(String.valueOf(response));
        if (jsonObject.length() != 0) {
            moduleValueSms = jsonObject.getString("moduleValue");
            Log.d("moduleValueSms",moduleValueSms);
        }
    }

    private void showAlertDialog(String finalMessage) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // Because the dialog is not cancelable, only the Close button dismisses it, and that
        // button always starts the dashboard.
        alertDialogBuilder.setMessage(finalMessage)
                .setCancelable(false)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                        startActivity(intent);
                    }
                });
        AlertDialog alert = alertDialogBuilder.create();
        alert.setTitle("Alert");
        alert.show();
    }
    private void initializationUi() {
        toolbarName=(TextView)findViewById(R.id.toolbar_name);
        toolbarName.setText("SMS");
        linearLayout=(LinearLayout)findViewById(R.id.buttons_layout);
        buttonBatch=(Button)findViewById(R.id.button_batch);
        buttonStudent=(Button)findViewById(R.id.button_student);
        buttonDepartment=(Button)findViewById(R.id.button_department);
    }

    /**
     * These values are read once per onCreate; later preference changes do not reach the request
     * headers of this instance.
     */
    private void getAppPregerences() {
        contextId = AppPreferenceHandler.getContextId(TeachersSmsActivity.this);
        accessToken = AppPreferenceHandler.getAccessToken(TeachersSmsActivity.this);
        userIdString = AppPreferenceHandler.getUserId(TeachersSmsActivity.this);
        schoolName= AppPreferenceHandler.getSchoolName(TeachersSmsActivity.this);
        logoId= AppPreferenceHandler.getLogoId(TeachersSmsActivity.this);
        roleId= AppPreferenceHandler.getRoleId(TeachersSmsActivity.this);
    }

    /**
     * Sets only the batch flag; callers are responsible for clearing the student and department
     * flags.
     */
    private void BatchLayout() {
        isClickedBatch=true;
        toolbarName.setText("SMS");
        buttonBatch.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_rounded));
        buttonStudent.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.text_view_round));
        buttonDepartment.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.text_view_round));
        Fragment fragment = new SmsBatchFragment();
        fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.sms_layout, fragment);
        fragmentTransaction.addToBackStack(null);
        // This runs from the network callback, which may arrive after the activity has saved its
        // state. commitAllowingStateLoss still applies the transaction there, where commit would
        // throw IllegalStateException.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the toolbar title each time the activity returns to the foreground.
        toolbarName.setText("SMS");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem change_password = menu.findItem(R.id.action_change_password);
        // The leading "*" is a placeholder that the ImageSpan over range 0 to 1 draws as the icon;
        // the spaces separate the icon from the label.
        SpannableStringBuilder ssbChangePassword = new SpannableStringBuilder("*     Change Password");
        ssbChangePassword.setSpan(new ImageSpan(this, R.drawable.change_password), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        change_password.setTitle(ssbChangePassword);

        MenuItem log_out = menu.findItem(R.id.action_logout);
        SpannableStringBuilder ssbLogout = new SpannableStringBuilder("*     Logout");
        ssbLogout.setSpan(new ImageSpan(this, R.drawable.logout_icon), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        log_out.setTitle(ssbLogout);


        // Returning true makes the inflated menu visible.
        return true;
    }
}
