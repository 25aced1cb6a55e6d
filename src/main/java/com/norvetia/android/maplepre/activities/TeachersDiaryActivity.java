/*
 * Shows a diary screen with two tabs, a homework view and an assignment history view, but only if
 * a server-side organization setting allows it. Start-up reads the session values from stored
 * preferences, checks connectivity, shows a progress dialog and sends one authenticated GET for
 * the module setting. A value of "1" produces a blocking alert that leads to the student
 * dashboard. Any other value puts the homework fragment into the diary container and wires the two
 * tab buttons to swap fragments. The tab flags are shared by the click handlers so that tapping
 * the tab already showing does nothing.
 */
package com.norvetia.android.maplepre.activities;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.norvetia.android.maplepre.fragments.DiaryFragment;
import com.norvetia.android.maplepre.fragments.DiaryHistoryFragment;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TeachersDiaryActivity extends BaseClassActivity {

    /**
     * Holds the most recent DiaryFragment built by DiaryLayout. The history fragment is kept only
     * in a local variable and never stored here.
     */
    Fragment fragment;
    Integer logoId;
    String assignmentName, contextId, accessToken, schoolName, userIdString,
            partUrl, moduleValueDiary, roleId;
    Url apiUrl;
    Button buttonDiary, buttonDiaryHistory;
    LinearLayout linearLayout;
    /**
     * The two click flags work as a toggle guard. After any tab switch exactly one of them is
     * true, and a tap on the tab whose flag is already true is ignored.
     */
    Boolean isInternetPresent = false, isClickedDiary = false, isClickedDiaryHistory = false;
    InternetDetector cd;
    DialogsUtils dialogsUtils;
    /**
     * Set through setOnBackPressedListener and cleared in onDestroy. onBackPressed in this class
     * never calls it.
     */
    protected OnBackPressedListener onBackPressedListener;
    TextView toolbarName;
    Bundle bundle;


    public interface OnBackPressedListener {
        public void doBack();
    }

    public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diary_activity);
        toolbarName = (TextView) findViewById(R.id.toolbar_name);
        toolbarName.setText("Diary");
        linearLayout = (LinearLayout) findViewById(R.id.buttons_layout);
        cd = new InternetDetector(getApplicationContext());
        // Must run before the button text and the request URL are built, because it fills
        // assignmentName, contextId and the header values.
        getAppPregerences();
        dialogsUtils = new DialogsUtils();
        apiUrl = new Url();
        // Base prefix that checkSetting joins with the endpoint path and query string.
        partUrl = apiUrl.volleyApi();
        buttonDiary = (Button) findViewById(R.id.button_diary);
        buttonDiaryHistory = (Button) findViewById(R.id.button_diaryHistory);
        buttonDiary.setText(assignmentName);
        buttonDiaryHistory.setText("Assignment History");

            isInternetPresent = cd.isConnectingToInternet();
            dialogsUtils.progressDialog(this, "Loading Attendance....");
            dialogsUtils.showDialog();
            // Offline, no request is sent; the dialog is closed, a toast is shown and the student
            // dashboard replaces this screen.
            if (isInternetPresent) {
                checkSetting();
            } else {
                dialogsUtils.dismissProgressDialog();
                Toast.makeText(this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(TeachersDiaryActivity.this, DashboardActivityStudent.class);
                startActivity(intent);
                finish();
            }

    }

    /**
     * Builds the setting URL from partUrl and contextId, then queues a GET on a new Volley queue.
     * The response arrives asynchronously on the main thread, so the fragments appear only after
     * the server answers. The queue is returned, but onCreate ignores it.
     */
    private RequestQueue checkSetting(){
        String checkSettingApiUrl = partUrl +"OrganizationModuleSetting?organizationId="+
                contextId+"&moduleValue=disableTDiaryModuleSetting";
        Log.d("checkSettingApiUrl", checkSettingApiUrl);
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        JsonObjectRequest volleyRequest = new JsonObjectRequest(Request.Method.GET
                , checkSettingApiUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!response.equals("null")){
                    try {
                        receiveSetting(response);
                        // receiveSetting has just copied the server's moduleValue into
                        // moduleValueDiary. "1" routes to the disabled alert; any other string
                        // shows the tabs.
                        if ("1".equals(moduleValueDiary)){
                            Log.d("response",String.valueOf(response));
                            showAlertDialog("Seems service is deactivated");
                            Toast.makeText(getApplicationContext(),"Seems service is deactivated",Toast.LENGTH_SHORT).show();
                            dialogsUtils.dismissProgressDialog();
                        }else {
                            setFragment();
                            dialogsUtils.dismissProgressDialog();
                        }
                        dialogsUtils.dismissProgressDialog();
                        Log.d("response",String.valueOf(response));
                    } catch (JSONException | ParseException e) {
                        dialogsUtils.dismissProgressDialog();
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network, timeout or HTTP failure closes the progress dialog and sends the
                // user to the student dashboard.
                Log.e("error", error.toString());
                dialogsUtils.dismissProgressDialog();
                Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                startActivity(intent);
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-contextID",contextId);
                headers.put("X-UserId", userIdString);
                headers.put("X-RX", roleId);

                return headers;
            }
        };


        // A 120000 ms first timeout with 3 retries and a 2.0 multiplier: Volley grows the timeout
        // by timeout times multiplier, giving 120 s, 360 s, then 1080 s across the four attempts.
        volleyRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 3, 2.0F));
        // Adds the JsonObject request you built to the RequestQueue to send it to the server
        requestQueue.add(volleyRequest);
        return requestQueue;

    }

    /**
     * Called only after a non-disabled setting arrives, so the buttons do nothing until then. The
     * homework tab is shown first, and DiaryLayout marks it active.
     */
    private void setFragment(){

            DiaryLayout();

        buttonDiary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isClickedDiary) {
                    isClickedDiary = true;
                    isClickedDiaryHistory = false;
                    DiaryLayout();
                }
            }
        });

        // Switches the toolbar title and the highlighted button, then puts a new
        // DiaryHistoryFragment into the same container that the homework fragment uses.
        buttonDiaryHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isClickedDiaryHistory) {
                    toolbarName.setText("Assignment History");
                    isClickedDiary = false;
                    isClickedDiaryHistory = true;
                    buttonDiaryHistory.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_rounded));
                    buttonDiary.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.text_view_round));
                    Fragment fragment = new DiaryHistoryFragment();
                    fragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.diary_layout, fragment);
                    // Each switch is added to the back stack, but onBackPressed finishes the
                    // activity, so the back key never pops these entries.
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            }
        });
    }

    /**
     * Parses a copy of the response made through its string form. An empty object leaves
     * moduleValueDiary unchanged, and an absent key reads as empty, so the tabs are shown.
     */
    private void receiveSetting(JSONObject response) throws JSONException, ParseException {
        JSONObject object = new JSONObject(String.valueOf(response));
        if (object.length()!=0){
            moduleValueDiary = object.optString("moduleValue");
            Log.d("moduleValueDiary",moduleValueDiary);
        }
    }

    /**
     * setCancelable(false) means the dialog cannot be dismissed by back or an outside tap; only
     * the Close button leaves it, and that button opens the student dashboard.
     */
    private void showAlertDialog(String message) {
        // Build an AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(TeachersDiaryActivity.this);
        // Set a message for alert dialog
        builder.setMessage(message)
                .setCancelable(false)
        // Set a positive button and its click listener on alert dialog
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                        startActivity(intent);
                    }
                });
        AlertDialog dialog = builder.create();
        // Setting the title manually
        dialog.setTitle("Alert");
        dialog.show();
    }

    /**
     * Each field comes from AppPreferenceHandler with this activity as context. Nothing here
     * checks whether a value was ever stored.
     */
    private void getAppPregerences() {
        contextId = AppPreferenceHandler.getContextId(this);
        accessToken = AppPreferenceHandler.getAccessToken(this);
        userIdString = AppPreferenceHandler.getUserId(this);
        assignmentName = AppPreferenceHandler.getAssignmentModuleName(this);
        schoolName = AppPreferenceHandler.getSchoolName(this);
        logoId = AppPreferenceHandler.getLogoId(this);
        roleId = AppPreferenceHandler.getRoleId(this);
    }

    /**
     * Finishes directly instead of calling super, so fragment back-stack entries are skipped and
     * the activity closes at once.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Drops the listener reference when the activity is destroyed.
        onBackPressedListener = null;
        super.onDestroy();
    }

    /**
     * Shared by the first display and by the homework button. It sets isClickedDiary itself but
     * does not clear isClickedDiaryHistory, and the button handler does that before calling it.
     */
    private void DiaryLayout() {
        isClickedDiary = true;
        toolbarName.setText("HomeWork");
        buttonDiary.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.button_rounded));
        buttonDiaryHistory.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.text_view_round));
        // A new fragment instance is created on every switch rather than reusing the one in the
        // field.
        fragment = new DiaryFragment();
        fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.diary_layout, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        toolbarName.setText(isClickedDiaryHistory ? "Assignment History" : "HomeWork");
        buttonDiary.setText(assignmentName);
        buttonDiaryHistory.setText("Assignment History");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem changePassword = menu.findItem(R.id.action_change_password);
        SpannableStringBuilder builder = new SpannableStringBuilder("*     Change Password");
        builder.setSpan(new ImageSpan(this, R.drawable.change_password),0,1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        changePassword.setTitle(builder);
        MenuItem logout = menu.findItem(R.id.action_logout);
        SpannableStringBuilder builder1 = new SpannableStringBuilder("*     Logout");
        builder1.setSpan(new ImageSpan(this, R.drawable.logout_icon),0,1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        logout.setTitle(builder1);
        return true;
    }
}
