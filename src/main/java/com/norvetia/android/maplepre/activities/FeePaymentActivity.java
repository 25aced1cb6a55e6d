/*
 * Shows the fee screen, which has three tabs (fees due, fee history and fee bill) that swap
 * fragments into one container, but only after a server setting confirms the fee module is not
 * disabled. onCreate reads the session values from preferences and, on Android M and later, asks
 * for storage read permission. When online it sends a GET for the organization's module setting
 * with auth headers; when offline it sends the user to the student dashboard. A setting of "1"
 * shows a blocking alert that leads to the dashboard; any other value installs the tab listeners
 * and shows the due tab. Three Boolean flags record the visible tab and drive the toolbar title on
 * resume.
 */
package com.norvetia.android.maplepre.activities;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.norvetia.android.maplepre.InternetDetector;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.Util.AppPreferenceHandler;
import com.norvetia.android.maplepre.Util.DialogsUtils;
import com.norvetia.android.maplepre.fragments.PaymentDueFragment;
import com.norvetia.android.maplepre.fragments.PaymentFeeBillFragment;
import com.norvetia.android.maplepre.fragments.PaymentHistoryFragment;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

public class FeePaymentActivity extends BaseClassActivity {

    InternetDetector cd;
    Boolean isInternetPresent = false;
    /**
     * Each click handler sets its own flag and clears the other two, so once a tab is chosen at
     * most one flag is true; a tap on the tab already showing does nothing.
     */
    Boolean isClickedPaymentDue = false;
    Boolean isClickedPaymentHistory = false;
    Boolean isDemandGeneration = false;
    /**
     * When non-null, this listener handles back presses instead of the default behaviour;
     * onDestroy clears it.
     */
    protected OnBackPressedListener onBackPressedListener;
    /**
     * Passed as the arguments of every tab fragment this activity creates.
     */
    Bundle bundle;
    TextView toolbarName;
    /**
     * Base API address from Url.volleyApi(); endpoint paths are appended to it.
     */
    String partUrl;
    Button payDue;
    Button payHistory;
    Button demandGeneration;
    /**
     * contextId, accessToken, userIdString and roleId come from preferences and are sent as
     * request headers; contextId is also the organizationId query value.
     */
    String contextId;
    String accessToken;
    String userIdString;
    String roleId;
    String schoolName;
    Integer logoId;
    Url apiUrl;
    /**
     * Setting value returned by the server; "1" means the fee module is disabled.
     */
    String moduleValueFee;
    DialogsUtils dialogsUtils;
    /**
     * Kept so onDestroy can cancel and stop the settings request.
     */
    private RequestQueue settingQueue;
    /**
     * Matched in onRequestPermissionsResult to recognise this activity's storage permission
     * request.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_activity);
        // Views must be bound before anything sets titles or button colours, and preferences must
        // be read before checkSetting builds its URL and headers.
        initializationUi();
        getAppPregerences();
        cd = new InternetDetector(getApplicationContext());
        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();
        dialogsUtils = new DialogsUtils();

        // requesting permissions if not provided.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkPermission()) {
                requestPermission();
            }
        }

        // Connectivity is checked once; the fee tabs are set up only from the settings response.
        isInternetPresent = cd.isConnectingToInternet();
        dialogsUtils.progressDialog(FeePaymentActivity.this, "Loading...");
        dialogsUtils.showDialog();

        /*
          Without internet go back to the dashboard
         */

        if (isInternetPresent) {
            // The request is asynchronous, so the tabs appear later in the response callback; the
            // queue is stored so onDestroy can cancel it.
            settingQueue = checkSetting();
            dialogsUtils.dismissProgressDialog();
        } else  {
            Toast.makeText(FeePaymentActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
            dialogsUtils.dismissProgressDialog();
            // Offline, no request is made and the user is sent to the student dashboard.
            Intent startPage = new Intent(FeePaymentActivity.this, DashboardActivityStudent.class);
            startActivity(startPage);
        }
    }

    // Checks whether the fee module is disabled for the organization
    private RequestQueue checkSetting() {
        // For contextId 42 the path appended to partUrl is
        // OrganizationModuleSetting?organizationId=42&moduleValue=disableFeeModuleSetting.
        String checkSettingApiUrl =  partUrl + "OrganizationModuleSetting?organizationId=" + contextId + "&moduleValue=" + "disableFeeModuleSetting";

        Log.d("checkSettingApiUrl", checkSettingApiUrl);
        RequestQueue queue = Volley.newRequestQueue(FeePaymentActivity.this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, checkSettingApiUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!response.equals("null")) {

                    try {
                        // A non-empty object without "moduleValue" makes receiveSetting throw
                        // JSONException; the catch below then shows an alert whose Close button
                        // leads to the dashboard.
                        receiveSetting(response);
                        // moduleValueFee is only set when the response has keys. An empty JSON
                        // object leaves it null, which is treated as not disabled.
                        if ("1".equals(moduleValueFee)) {
                            Log.d("response", String.valueOf(response));
                            showAlertDialog("Seems service is deactivated");
                            Toast.makeText(getApplicationContext(), "Seems service is deactivated", Toast.LENGTH_SHORT).show();
                            dialogsUtils.dismissProgressDialog();
                        } else {
                            setFragments();
                            dialogsUtils.dismissProgressDialog();
                        }

                        dialogsUtils.dismissProgressDialog();
                        Log.d("response", String.valueOf(response));
                    } catch (JSONException | ParseException e) {
                        dialogsUtils.dismissProgressDialog();
                        e.printStackTrace();
                        showAlertDialog("Unable to load fee details");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or HTTP failure, including a timeout after all retries, returns the
                // user to the dashboard without an alert.
                Log.e("error", error.toString());
                dialogsUtils.dismissProgressDialog();
                Intent startPage = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                startActivity(startPage);

            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                // For a token "abc" the Authorization header is "Bearer abc"; the other three
                // headers carry the context, user and role ids.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer" + " " + accessToken);
                headers.put("X-contextID", contextId);
                headers.put("X-UserId", userIdString);
                headers.put("X-RX", roleId);
                return headers;
            }
        };
        // Under Volley's DefaultRetryPolicy each retry grows the timeout by timeout × 2, so the
        // attempts wait 120 s, 360 s, 1080 s and 3240 s before onErrorResponse runs.
        int socketTimeout = 120000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 2f);
        jsonObjectRequest.setRetryPolicy(policy);
        // The tag lets cancelAll(this) in onDestroy find this request.
        jsonObjectRequest.setTag(this);
        queue.add(jsonObjectRequest);
        return queue;
    }

    /**
     * Shows the due tab at once, then installs the three tab listeners; this runs only when the
     * fee module is not disabled.
     */
    private void setFragments() {
        paymentDueLayout();

        payDue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard stops repeated taps on the visible tab from stacking duplicate
                // fragments on the back stack.
                if (!isClickedPaymentDue) {
                    isClickedPaymentDue = true;
                    isClickedPaymentHistory = false;
                    isDemandGeneration = false;
                    paymentDueLayout();
                }
            }
        });

        payHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isClickedPaymentHistory) {
                    toolbarName.setText("Fee History");
                    isClickedPaymentDue = false;
                    isClickedPaymentHistory = true;
                    isDemandGeneration = false;

                    // The selected tab gets bg_new_ui_button with white text; the other two get
                    // gradient with black text.
                    payHistory.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_new_ui_button));
                    payHistory.setTextColor(getResources().getColor(R.color.white));

                    payDue.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.gradient));
                    payDue.setTextColor(getResources().getColor(R.color.black));

                    demandGeneration.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.gradient));
                    demandGeneration.setTextColor(getResources().getColor(R.color.black));


                    Fragment myFragment = new PaymentHistoryFragment();
                    myFragment.setArguments(bundle);

                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.payment_layout, myFragment);
                    // Adding the transaction to the back stack lets the default back press undo
                    // the tab switch.
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }

            }
        });

        demandGeneration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDemandGeneration) {
                    toolbarName.setText("Fee Bill");
                    isClickedPaymentDue = false;
                    isDemandGeneration = true;
                    isClickedPaymentHistory = false;

                    payHistory.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.gradient));
                    payHistory.setTextColor(getResources().getColor(R.color.black));

                    payDue.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.gradient));
                    payDue.setTextColor(getResources().getColor(R.color.black));

                    demandGeneration.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_new_ui_button));
                    demandGeneration.setTextColor(getResources().getColor(R.color.white));

                    Fragment myFragment = new PaymentFeeBillFragment();
                    myFragment.setArguments(bundle);

                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.payment_layout, myFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            }
        });
    }

    /**
     * Re-parses the response through its string form. An empty object leaves moduleValueFee
     * unchanged. getString turns a numeric 1 into "1", so {"moduleValue":1} and
     * {"moduleValue":"1"} both disable the module.
     */
    private void receiveSetting(JSONObject response) throws JSONException, ParseException {
        JSONObject jsonObject = new JSONObject((String.valueOf(response)));
        if (jsonObject.length() != 0) {
            moduleValueFee = jsonObject.getString("moduleValue");
            Log.d("moduleValueFee", moduleValueFee);
        }

    }

    /**
     * The dialog is not cancelable, so only Close dismisses it, and Close always opens the student
     * dashboard.
     */
    private void showAlertDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(FeePaymentActivity.this);
        builder.setMessage(message).setCancelable(
                false).setPositiveButton("Close",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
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
     * The toolbar reads "Fee" until a tab is shown.
     */
    private void initializationUi() {
        toolbarName = (TextView) findViewById(R.id.toolbar_name);
        toolbarName.setText("Fee");
        payDue = (Button) findViewById(R.id.button_paymentDue);
        payHistory = (Button) findViewById(R.id.button_paymentHistory);
        demandGeneration = (Button) findViewById(R.id.fee_demand_slip);
    }

    private void getAppPregerences() {
        contextId = AppPreferenceHandler.getContextId(this);
        accessToken = AppPreferenceHandler.getAccessToken(this);
        userIdString = AppPreferenceHandler.getUserId(this);
        roleId = AppPreferenceHandler.getRoleId(this);
        schoolName = AppPreferenceHandler.getSchoolName(this);
        logoId = AppPreferenceHandler.getLogoId(this);

    }
    /**
     * Lets a fragment take over back presses through setOnBackPressedListener.
     */
    public interface OnBackPressedListener {
        void doBack();
    }

    @Override
    public void onBackPressed() {
        if(onBackPressedListener != null)
            onBackPressedListener.doBack();
        else
            super.onBackPressed();
    }

    /**
     * Volley does not deliver responses for cancelled requests, so cancelling the tagged request
     * keeps its callbacks from touching this destroyed activity's views; stop() then halts the
     * queue's dispatchers.
     */
    @Override
    protected void onDestroy() {
        onBackPressedListener = null;
        if (settingQueue != null) {
            settingQueue.cancelAll(this);
            settingQueue.stop();
        }
        super.onDestroy();
    }

    public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }

    /**
     * Serves both the first display and the Fee Due button; it sets isClickedPaymentDue itself
     * because the first call does not pass through a click handler.
     */
    private void paymentDueLayout() {
        isClickedPaymentDue = true;
        toolbarName.setText("Fee Due");
        payDue.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_new_ui_button));
        payDue.setTextColor(getResources().getColor(R.color.white));
        payHistory.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.gradient));
        payHistory.setTextColor(getResources().getColor(R.color.black));
        demandGeneration.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.gradient));
        demandGeneration.setTextColor(getResources().getColor(R.color.black));

        Fragment myFragment = new PaymentDueFragment();
        myFragment.setArguments(bundle);

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.payment_layout, myFragment);
        fragmentTransaction.addToBackStack(null);
        // This runs from a network callback that can arrive after the activity state is saved;
        // commit() would throw IllegalStateException there, while commitAllowingStateLoss does
        // not.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * The flags are checked in the order due, history, bill; if all are false, as before the
     * settings response arrives, the title is "Fee".
     */
    private String tabTitle() {
        return isClickedPaymentDue ? "Fee Due" : isClickedPaymentHistory ? "Fee History" : isDemandGeneration ? "Fee Bill" : "Fee";
    }

    @Override
    public void onResume(){
        super.onResume();
        // This runs after onCreate and on every return to the screen, so it sets the title of
        // the tab that is showing, or "Fee" before any tab is shown.
        toolbarName.setText(tabTitle());


    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem itemChangePassword = menu.findItem(R.id.action_change_password);
        // The "*" at index 0 is covered by the icon through the span over 0 to 1; the five spaces
        // separate the icon from the label.
        SpannableStringBuilder changePasswordTitle = new SpannableStringBuilder("*" + "     " + "Change Password");

        ImageSpan changePasswordIcon = new ImageSpan(this, R.drawable.change_password);
        changePasswordTitle.setSpan(changePasswordIcon, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        itemChangePassword.setTitle(changePasswordTitle);

        MenuItem itemlogout = menu.findItem(R.id.action_logout);
        SpannableStringBuilder logoutTitle = new SpannableStringBuilder("*" + "     " + "Logout");

        ImageSpan logoutIcon = new ImageSpan(this, R.drawable.logout_icon);
        logoutTitle.setSpan(logoutIcon, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        itemlogout.setTitle(logoutTitle);

        return true;
    }

    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(FeePaymentActivity.this, READ_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED){
            return true;
        } else {
            return false;
        }
    }
    private void requestPermission() {
        // After an earlier denial that the system flags for a rationale, only a toast is shown and
        // no request is made this time.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, READ_EXTERNAL_STORAGE)){
            Toast.makeText(FeePaymentActivity.this, R.string.required_permissions, Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // grantResults can be empty when the request is interrupted, which is treated as
            // denied; either outcome is only logged.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                Log.e("value", "Permission Granted, Now you can use local drive .");
            } else {
                Log.e("value", "Permission Denied, You cannot use local drive .");
            }
        }
    }
}
