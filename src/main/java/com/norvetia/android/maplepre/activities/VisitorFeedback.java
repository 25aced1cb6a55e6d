/*
 * Collects a visitor's feedback (name, mobile, optional email, a rating, whether they want
 * admission, an expected date and remarks) and posts it as JSON to the server. On creation it
 * finds the views, attaches the date, submit and spinner listeners, and reads session values from
 * app preferences. If a connection exists, it then fetches a module setting; a value of "1" shows
 * a blocking dialog that leads back to the student dashboard. The spinner listeners store the
 * chosen labels in visitorRatingIndex and admYesNoIndex and set yesNo, which the submit check and
 * postVisitorFeedback both read. Both requests go through one lazily created Volley queue, which
 * is stopped in onDestroy.
 */
package com.norvetia.android.maplepre.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.api.client.util.DateTime;
import com.norvetia.android.maplepre.InternetDetector;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.Util.AppPreferenceHandler;
import com.norvetia.android.maplepre.Util.DialogsUtils;
import com.norvetia.android.maplepre.adapter.AdmYesNoAdapter;
import com.norvetia.android.maplepre.adapter.VisitorRatingAdapter;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VisitorFeedback extends BaseClassActivity {
    Spinner visitorRaiting,adm_yes_no;
    LinearLayout selectDate;
    EditText  visitorName, visitorMobile, visitorEmail, remark;
    TextView toolbar_Name,showDate,hideDate;
    Toolbar toolbar;
    Button submit;
    VisitorRatingAdapter visitorRatingAdapter;
    AdmYesNoAdapter admYesNoAdapter;
    /**
     * Parallel to visitorRatingIdArray: the label at position i pairs with the id at i, and id "0"
     * marks the placeholder row.
     */
    ArrayList<String> visitorRatingArray = new ArrayList<>();
    ArrayList<String> visitorRatingIdArray = new ArrayList<>();
    String visitorRatingIndex=""; /* by default no value selected*/
    /**
     * Parallel to admYesNoIdArray in the same way, with id "0" as the placeholder.
     */
    ArrayList<String> admYesNoArray = new ArrayList<>();
    ArrayList<String> admYesNoIdArray = new ArrayList<>();
    String admYesNoIndex="";   /* by default no value selected*/
    /**
     * Starts true to match the date row being visible; the admission answer sets it.
     */
    Boolean yesNo = true;
    /**
     * newDate holds the picked date as year-month-day and is sent as "expectedate". moduleValueStr
     * is filled by receiveSetting and stays null until a setting arrives.
     */
    String categoryId,userIdString, accessToken, contextId, roleId, schoolName, moduleValueStr,newDate;
    Integer logoId;
    /**
     * dialogsUtils shows progress while feedback is sent; dialogsUtils2 shows progress while the
     * setting is loaded, so each request dismisses only its own dialog.
     */
    DialogsUtils dialogsUtils, dialogsUtils2;
    Boolean isInternetPresent = false;
    // Connection detector class
    InternetDetector cd;
    Url apiUrl;
    String partUrl;
    DateTime date;
    Date dateSet;
    DatePickerDialog picker;
    /**
     * Created on first use by getVolleyQueue and shared by both requests.
     */
    RequestQueue volleyQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor_feedback);
        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();
        initialization();

        getAppPreferences();
        selectCalandar();
        submitVisitorFeedback();
        selectRating();
        selectAdmissionSpinner();
        cd = new InternetDetector(getApplicationContext());
        // Connectivity is checked only once, at creation; submitting later does not check it
        // again.
        isInternetPresent = cd.isConnectingToInternet();
        dialogsUtils = new DialogsUtils();
        dialogsUtils2 = new DialogsUtils();
        if (isInternetPresent) {
            dialogsUtils2.progressDialog(this, "Loading....");
            dialogsUtils2.showDialog();
            checkSetting();
        } else {
            dialogsUtils2.dismissProgressDialog();
            Toast.makeText(this, R.string.internet_error, Toast.LENGTH_SHORT).show();
            // Offline, the dashboard is started without finish(), so this screen stays on the back
            // stack.
            Intent intent = new Intent(this, DashboardActivityStudent.class);
            startActivity(intent);
        }

    }

    /**
     * Fills the admission spinner with a placeholder plus "Yes" and "No". The listener also shows
     * or hides the date row, which the submit check and the JSON body both depend on.
     */
    private void selectAdmissionSpinner() {
        /* for admission interest */
        admYesNoArray = new ArrayList<>();
        admYesNoIdArray = new ArrayList<>();
        admYesNoArray.add("-Would be interested to go ahead for the admissions*-");
        admYesNoArray.add("Yes");
        admYesNoArray.add("No");
        admYesNoIdArray.add("0");
        admYesNoIdArray.add("1");
        admYesNoIdArray.add("2");

        admYesNoAdapter = new AdmYesNoAdapter(VisitorFeedback.this, admYesNoArray, admYesNoIdArray);
        adm_yes_no.setAdapter(admYesNoAdapter);
        adm_yes_no.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 (id "0") resets admYesNoIndex to "" so submit treats the question as
                // unanswered; yesNo and the date row's visibility keep their last values in that
                // case.
                if (!admYesNoIdArray.get(position).equals("0")) {
                    admYesNoIndex = admYesNoArray.get(position);
                    // For example, choosing position 1 stores "Yes", sets yesNo true and shows the
                    // date row; position 2 stores "No", sets it false and hides the row.
                    if (admYesNoIndex.equals("Yes")){
                        yesNo = true;
                       Log.d("yesNo", String.valueOf(yesNo));
                        selectDate.setVisibility(View.VISIBLE);
                        hideDate.setVisibility(View.VISIBLE);
                    }
                    else{
                        yesNo = false;
                        Log.d("yesNo", String.valueOf(yesNo));
                        selectDate.setVisibility(View.GONE);
                        hideDate.setVisibility(View.GONE);
                    }
                } else {
                    admYesNoIndex = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Fills the rating spinner with a placeholder and five labels whose ids run from "0" to "5".
     */
    private void selectRating() {
        /* for rating */
        visitorRatingArray = new ArrayList<>();
        visitorRatingIdArray = new ArrayList<>();
        visitorRatingArray.add("-Visitor Feedback / Rating*-");
        visitorRatingArray.add("Impressed");
        visitorRatingArray.add("Satisfactory");
        visitorRatingArray.add("Neutral");
        visitorRatingArray.add("Average");
        visitorRatingArray.add("Didn\u2019t Like it");
        visitorRatingIdArray.add("0");
        visitorRatingIdArray.add("1");
        visitorRatingIdArray.add("2");
        visitorRatingIdArray.add("3");
        visitorRatingIdArray.add("4");
        visitorRatingIdArray.add("5");

        visitorRatingAdapter = new VisitorRatingAdapter(VisitorFeedback.this, visitorRatingArray, visitorRatingIdArray);
        visitorRaiting.setAdapter(visitorRatingAdapter);
        visitorRaiting.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The stored value is the label, not the id: position 2 stores "Satisfactory", and
                // that text is sent as "visiterRating".
                if (!visitorRatingIdArray.get(position).equals("0")) {
                    visitorRatingIndex = visitorRatingArray.get(position);
                   Log.d("visitorRatingIndex", visitorRatingIndex);
                } else {
                    visitorRatingIndex = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Checks in order: name, mobile and both spinners must be set; then, only for a "Yes" answer,
     * a date must be picked. Only after that are the progress dialog and the POST started. Email
     * and remarks are optional here.
     */
    private void submitVisitorFeedback() {
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = visitorName.getText().toString().trim();
                String mobileNo = visitorMobile.getText().toString().trim();
                // This is the display text written by the date picker, and it is empty until a
                // date is chosen.
                String date = showDate.getText().toString().trim();

                // The indexes start as "" and are reset to "" on the placeholder, so an unchosen
                // spinner fails this test.
                if (name.equals("")  || mobileNo.equals("")|| visitorRatingIndex.equals("") || admYesNoIndex.equals("")){
                    Toast.makeText(VisitorFeedback.this, "All Field are mandatory*", Toast.LENGTH_SHORT).show();
                }
                //position 0 (DefaultIndex)
                else if(visitorRatingIndex.equals("-Visitor Feedback / Rating*-") || admYesNoIndex.equals("-Would be interested to go ahead for the admissions*")){
                }
                else{
                    // Any other answer takes the no-date branch below.
                    if (admYesNoIndex.equals("Yes")) {
                        // The date is required only when admission interest is "Yes", because the
                        // date row is hidden otherwise.
                        if (date.equals("")) {
                            Toast.makeText(VisitorFeedback.this, "All Field are mandatory*", Toast.LENGTH_SHORT).show();
                        } else {
                            dialogsUtils.progressDialog(VisitorFeedback.this, "Sending Details....");
                            dialogsUtils.showDialog();
                            // The request is asynchronous; its reply is reported by the request
                            // listeners.
                            postVisitorFeedback();
                        }
                    }
                    else{
                        dialogsUtils.progressDialog(VisitorFeedback.this, "Sending Details....");
                        dialogsUtils.showDialog();
                        postVisitorFeedback();
                    }

                }
            }
        });
    }

    /**
     * Opens a date dialog that starts on the current day and writes the chosen date into two
     * forms: one for display and one to send.
     */
    private void selectCalandar() {

        selectDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                int mDay = c.get(Calendar.DAY_OF_MONTH);
                int mMonth = c.get(Calendar.MONTH);
                int mYear = c.get(Calendar.YEAR);
                picker = new DatePickerDialog(VisitorFeedback.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, so 1 is added: day 5 with month index 2 shows
                        // as "5-3-" followed by the year.
                        showDate.setText(dayOfMonth + "-" +
                                (monthOfYear + 1) + "-" + year);

                        // Same picked date in year-month-day order, without zero padding; this
                        // string is what postVisitorFeedback sends.
                        newDate = year + "-" +
                                (monthOfYear + 1) + "-" + dayOfMonth;
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy",Locale.US);
                        try {
                            dateSet=dateFormat.parse(newDate);
                            System.out.println("DATE"+dateSet );
                            System.out.println("Formated"+ dateFormat.format(dateSet));
                        }
                        catch (Exception e){
                            System.out.println("Excep"+e);
                        }
                        // Shows newDate, the value that will be posted.
                        Toast.makeText(getApplicationContext(), newDate, Toast.LENGTH_SHORT).show();
                    }
                }, mYear, mMonth, mDay);
                picker.show();
            }

        });
    }

    /**
     * Looks up every view the other methods use; each lookup must succeed before any listener is
     * set on it.
     */
    private void initialization() {
        toolbar_Name = (TextView) findViewById(R.id.toolbar_name);
        toolbar_Name.setText("Feedback");
        visitorRaiting = (Spinner) findViewById(R.id.spinner_feedback);
        adm_yes_no = (Spinner) findViewById(R.id.spinner_adm_yes_no);
        selectDate = (LinearLayout) findViewById(R.id.select_date);
        hideDate = (TextView)findViewById(R.id.date_hide);
        submit = (Button) findViewById(R.id.submit_visitor_feedback);
        showDate = (TextView) findViewById(R.id.show_date);
        visitorName = (EditText) findViewById(R.id.visitor_name);
        visitorMobile = (EditText) findViewById(R.id.visitor_mobile_no);
        visitorEmail = (EditText) findViewById(R.id.visitor_email);
        remark = (EditText) findViewById(R.id.remark_content);


    }

    /**
     * These session values feed the URL and the four request headers of both network calls.
     */
    private void getAppPreferences() {
        userIdString = AppPreferenceHandler.getUserId(this);
        accessToken = AppPreferenceHandler.getAccessToken(this);
        contextId = AppPreferenceHandler.getContextId(this);
        roleId = AppPreferenceHandler.getRoleId(this);
        schoolName = AppPreferenceHandler.getSchoolName(this);
        logoId = AppPreferenceHandler.getLogoId(this);
        categoryId = AppPreferenceHandler.getCategoryId(this);
    }

    /**
     * Sends a GET for the "disableVisitorFeedbackSetting" module of the current organization. For
     * example, a contextId of 12 yields
     * "...OrganizationModuleSetting?organizationId=12&moduleValue=disableVisitorFeedbackSetting".
     * A reply of "1" blocks the form; a failed request sends the user to the dashboard.
     */
    private RequestQueue checkSetting() {
        String url = partUrl + "OrganizationModuleSetting?organizationId=" + contextId + "&moduleValue=" + "disableVisitorFeedbackSetting";

        Log.d("checkSettingApiUrl", url);

        RequestQueue requestQueue = getVolleyQueue();
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    receiveSetting(response);
                    /***** Check module setting status ***/
                    if ("1".equals(moduleValueStr)) {

                        Log.d("response", String.valueOf(response));
                        showAlertDialog();
                    }
                    // The loading dialog is dismissed on every successful reply, whether or not
                    // the setting blocks the form.
                    dialogsUtils2.dismissProgressDialog();

                    Log.d("response", String.valueOf(response));
                } catch (JSONException | ParseException e) {
                    dialogsUtils2.dismissProgressDialog();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                dialogsUtils2.dismissProgressDialog();
                Intent intent = new Intent(VisitorFeedback.this, DashboardActivityStudent.class);
                startActivity(intent);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-contextID", contextId);
                headers.put("X-UserId", userIdString);
                headers.put("X-RX", roleId);

                return headers;
            }
        };
        // The timeout starts at 120000 ms with up to 3 retries; Volley's backoff multiplier of 2
        // raises the timeout after each try, from 120000 to 360000 and then to 1080000 ms.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(2 * 60000, 3, (float) 2.0));
        // Adds the JSON object request to the request queue
        requestQueue.add(jsObjRequest);
        return requestQueue;
    }

    /**
     * Because the dialog cannot be cancelled, the only way out is "Close", which finishes this
     * screen and opens the dashboard.
     */
    private void showAlertDialog() {
        AlertDialog.Builder alertDialog;
        alertDialog = new AlertDialog.Builder(this);

        alertDialog.setMessage("Seems service is deactivated, please contact to you administrator")
                .setCancelable(false)
                .setPositiveButton("Close",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                                Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                                startActivity(intent);
                            }
                        });
        AlertDialog alert = alertDialog.create();
        // Title for AlertDialog
        alert.setTitle("Alert");

        alert.show();
    }

    /**
     * An empty reply leaves moduleValueStr unchanged. A reply without "moduleValue" throws
     * JSONException, which the caller catches before dismissing the progress dialog.
     */
    private void receiveSetting(JSONObject jsonObject) throws JSONException, ParseException {
        JSONObject object = new JSONObject(String.valueOf(jsonObject));
        if (object.length() != 0) {
            moduleValueStr = object.getString("moduleValue");
            Log.d("moduleValueInt", moduleValueStr);
        }
    }

    /**
     * Reads the fields again at send time, builds the JSON body and queues a POST whose body is
     * written from that object.
     */
    private RequestQueue postVisitorFeedback() {
        String url = partUrl + "VisitorFeedback";
        RequestQueue requestQueue = getVolleyQueue();
        String visitorNameStr, mobileNoStr, emailStr, admDateStr, remarkStr;

        visitorNameStr = visitorName.getText().toString().trim();
        mobileNoStr = visitorMobile.getText().toString().trim();
        emailStr = visitorEmail.getText().toString().trim();
        admDateStr = showDate.getText().toString().trim();
        remarkStr = remark.getText().toString().trim();

        final JSONObject obj = new JSONObject();
        try {
            // Which keys are sent depends on the branch: no email omits "email"; not interested
            // omits "expectedate"; interested with an empty remark omits "remarks".
            if(emailStr.equals("")){
                obj.put("vistorName", visitorNameStr);
                obj.put("mobileNumber", mobileNoStr);
                obj.put("visiterRating", visitorRatingIndex);
                // Sent as a JSON boolean, not as the "Yes"/"No" label.
                obj.put("interestedForAdmission", yesNo);
                if (yesNo) {
                    obj.put("expectedate", newDate);
                }
                obj.put("remarks", remarkStr);
            }
            else  if(!yesNo) {
                obj.put("vistorName", visitorNameStr);
                obj.put("mobileNumber", mobileNoStr);
                obj.put("email", emailStr);
                obj.put("visiterRating", visitorRatingIndex);
                obj.put("interestedForAdmission", yesNo);
                obj.put("remarks", remarkStr);
            }
            else {
                obj.put("vistorName", visitorNameStr);
                obj.put("mobileNumber", mobileNoStr);
                obj.put("email", emailStr);
                obj.put("visiterRating", visitorRatingIndex);
                obj.put("interestedForAdmission", yesNo);
                obj.put("expectedate", newDate);
                if(!remarkStr.equals("")) {
                    obj.put("remarks", remarkStr);
                }
            }
            Log.d("object",obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A StringRequest is used with getBody and getBodyContentType overridden, so the JSON is
        // sent as the body and the reply is treated as plain text.
        StringRequest strPostRequest = new StringRequest(Request.Method.POST,
                url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // On success the progress dialog closes, a toast confirms, and the
                        // dashboard is started.
                        dialogsUtils.dismissProgressDialog();

                        Log.d("strPostRequest response", String.valueOf(response));

                        Toast.makeText(VisitorFeedback.this, R.string.success, Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent(VisitorFeedback.this, DashboardActivityStudent.class);
                        startActivity(intent);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Logs the HTTP status code when the server answered, otherwise the error
                        // text.
                        Log.d("st", error.networkResponse != null ? String.valueOf(error.networkResponse.statusCode) : error.toString());
                        dialogsUtils.dismissProgressDialog();

                        Toast.makeText(VisitorFeedback.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(VisitorFeedback.this, DashboardActivityStudent.class);
                        startActivity(intent);
                        Log.e("error", error.toString());
                    }
                }
        ) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // UTF-8 keeps non-ASCII names and remarks intact; the content type below
                    // declares the same charset.
                    return obj.toString().getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    uee.printStackTrace();
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-contextID", contextId);
                headers.put("X-UserId", userIdString);
                headers.put("X-RX", roleId);

                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // Same 120000 ms timeout as the setting check, but sent only once, so a slow server
        // cannot get the same feedback twice.
        strPostRequest.setRetryPolicy(new DefaultRetryPolicy(2 * 60000, 0, (float) 2.0));
        requestQueue.add(strPostRequest);
        return requestQueue;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set again on every resume, not only in initialization.
        toolbar_Name.setText("Feedback");
    }

    @Override
    public void onDestroy() {
        // Stops the shared queue only if a request ever created it.
        if (volleyQueue != null) {
            volleyQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Creating the queue once here lets checkSetting and postVisitorFeedback share it and lets
     * onDestroy stop it.
     */
    private RequestQueue getVolleyQueue() {
        if (volleyQueue == null) {
            volleyQueue = Volley.newRequestQueue(this);
        }
        return volleyQueue;
    }
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem changePasswordIcon = menu.findItem(R.id.action_change_password);
        // The leading "*" (characters 0 to 1) is replaced by the icon through ImageSpan, and the
        // spaces leave a gap before the text; the logout item below is built the same way.
        SpannableStringBuilder builder = new SpannableStringBuilder("*     Change Password");
        builder.setSpan(new ImageSpan(this, R.drawable.change_password), 0, 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        changePasswordIcon.setTitle(builder);

        MenuItem iconLogout = menu.findItem(R.id.action_logout);
        SpannableStringBuilder builder2 = new SpannableStringBuilder("*     Logout");
        builder2.setSpan(new ImageSpan(this, R.drawable.logout_icon), 0, 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        iconLogout.setTitle(builder2);


        return true;
    }

}
