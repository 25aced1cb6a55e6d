/*
 * Shows the student referrals returned by the server in a RecyclerView. onCreate reads the session
 * from preferences. When a connection is present, it shows a progress dialog and sends one GET
 * request, whose reply is parsed into five parallel string lists, one entry per referral, before
 * the adapter is told to redraw. An empty list or a missing connection shows a dialog whose Close
 * button finishes this screen and opens StudentReferralActivity. The request queue is kept so that
 * onDestroy can stop it.
 */
package com.norvetia.android.maplepre.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.norvetia.android.maplepre.adapter.RefferalListingAdapter;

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

public class RefferalListingActivity extends BaseClassActivity {
    ImageView backBtn;
    Button addReferal;
    TextView toolbar_Name;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    RefferalListingAdapter refferalListingAdapter;
    /**
     * Parallel lists: index i of each one describes the same referral. They are cleared and
     * refilled together on every reply.
     */
    ArrayList<String>nameArray=new ArrayList<>();
    ArrayList<String>mobileArray=new ArrayList<>();
    ArrayList<String>emailArray=new ArrayList<>();
    ArrayList<String>relationArray=new ArrayList<>();
    ArrayList<String>dateTimeArray=new ArrayList<>();
    String userIdString,accessToken,moduleValueStr,contextId,categoryId,schoolName,roleId;
    /**
     * dialogsUtils shows and hides the loading dialog; dialogsUtils2 is only dismissed on the
     * offline path.
     */
    DialogsUtils dialogsUtils,dialogsUtils2;
    Boolean isInternetPresent = false;
    Integer logoId;
    InternetDetector cd;
    String partUrl;
    Url apiUrl;
    /**
     * Null until a request is sent, which happens only when a connection was found.
     */
    RequestQueue referralQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refferal_listing);
        // initialization also sets the connection flag, the base URL and the dialog helpers, so it
        // must run before the check below.
        initialization();
        getAppPreferences();
        if(isInternetPresent){
            dialogsUtils.progressDialog(RefferalListingActivity.this, "Loading....");
            dialogsUtils.showDialog();
            // Volley delivers replies on the main thread, so the listener cannot run before
            // onCreate returns. The adapter set up below therefore exists by the time the listener
            // uses it.
            referralQueue = getStudentReferraList();
        }
        else {
            dialogsUtils2.dismissProgressDialog();
            Toast.makeText(RefferalListingActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
            // With no connection the lists stay empty, and the dialog's Close button leads to
            // StudentReferralActivity.
            showAlertDialog(getString(R.string.internet_error));
        }
        addRefferal();
        selectBack();
        // The adapter receives the five lists that the reply fills; the listener only calls
        // notifyDataSetChanged afterwards.
        refferalListingAdapter =new RefferalListingAdapter(RefferalListingActivity.this,nameArray,mobileArray,emailArray,relationArray,dateTimeArray);
        layoutManager = new LinearLayoutManager(RefferalListingActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(refferalListingAdapter);
    }

    private void selectBack() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back opens the referral form and finishes this screen, rather than returning to
                // whatever started it.
                Intent intent = new Intent(RefferalListingActivity.this, StudentReferralActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void addRefferal() {
        addReferal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This list is not finished, so it stays underneath the form.
                Intent intent = new Intent(getApplicationContext(), StudentReferralActivity.class);
                startActivity(intent);
            }
        });

    }
    private RequestQueue getStudentReferraList() {
        // The request has no parameters; user, role and context are sent only as headers.
        String studentReferralUrl = partUrl+"StudentReferral";
        Log.d("studentReferralUrl",studentReferralUrl);
        RequestQueue student_referral = Volley.newRequestQueue(RefferalListingActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,studentReferralUrl,  new Response.Listener<String>() {
            public void onResponse(String response) {

                try {
                    // A reply that is not a JSON array, lacks a key or holds an unreadable date
                    // throws. The catch still refreshes the adapter, which then shows the
                    // referrals read before the failure.
                    receiveStudentReferralList(response);
                    refferalListingAdapter.notifyDataSetChanged();
                    dialogsUtils.dismissProgressDialog();
                    Log.d("response", String.valueOf(response));
                } catch ( JSONException | ParseException e) {
                    dialogsUtils.dismissProgressDialog();
                    refferalListingAdapter.notifyDataSetChanged();
                    Toast.makeText(getApplicationContext(),"Unable to load referral data. Please try again later", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

               
                // Runs after both branches, so the dismiss is repeated whether parsing succeeded
                // or not.
                Log.d("response",response);
                dialogsUtils.dismissProgressDialog();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the lists keep their previous contents and no dialog follows; only
                // the toast reports the failure.
                Log.e("error", error.toString());
                dialogsUtils.dismissProgressDialog();
                Toast.makeText(getApplicationContext(),"Unable to connect to internet. Please try again later", Toast.LENGTH_SHORT).show();

            }

        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> header = new HashMap<>();
                header.put("Authorization", "Bearer " + accessToken);
                header.put("X-UserId", userIdString);
                header.put("X-RX",roleId);
                header.put("X-ContextID", contextId);
                return header;
            }
        };
        // Timeout 120000 ms, 3 retries, multiplier 2. Volley raises the wait per retry to 360000,
        // 1080000 and then 3240000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                3,
                2f
        ));
        student_referral.add(stringRequest);
        return student_referral;
    }

    private void receiveStudentReferralList(String response) throws JSONException, ParseException {
        // Clearing first makes each reply replace the rows instead of adding to them.
        nameArray.clear();
        mobileArray.clear();
        emailArray.clear();
        relationArray.clear();
        dateTimeArray.clear();
        JSONArray referralArray=new JSONArray(response);
        // An empty array shows the dialog whose Close button leaves this screen.
        if(referralArray.length()==0){
            showAlertDialog("Refferal data not exist.");

        }
        else {

            for (int i=0;i<referralArray.length();i++) {
                JSONObject refferalObject =referralArray.getJSONObject(i);
                // Every key must be present or getString throws. Empty text becomes "-"; only the
                // email also turns the text "null" into "-".
                String enquirer=refferalObject.getString("enquirer");
                if(enquirer.equals(""))
                    enquirer="-";
                String phoneNumber=refferalObject.getString("phoneNumber");
                if(phoneNumber.equals("")){
                    phoneNumber="-";
                }
                String email=refferalObject.getString("email");
                if(email.equals("")||email.equals("null")) {
                    email = "-";
                }
                String customData=refferalObject.getString("customData");
                if(customData.equals("")){
                    customData="-";
                }
                // Parsed with Locale.US as yyyy-MM-dd'T'HH:mm:ss in the device time zone, and
                // parse ignores anything after the seconds. The output is "dd MMM yyyy / h:mm a"
                // in the device's default locale, so a time of 14:30:00 ends as ".../ 2:30 PM" in
                // an English locale. Empty or "null" gives "-".
                String dateTimeStampIns=refferalObject.getString("dateTimeStampIns");
               String finalDate="-";
                if(!dateTimeStampIns.equals("") && !dateTimeStampIns.equals("null")) {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                    Date date = formatter.parse(dateTimeStampIns);
                    SimpleDateFormat newFormat = new SimpleDateFormat("dd MMM yyyy");
                    final String formattedDate = newFormat.format(date);
                    SimpleDateFormat newFormat1 = new SimpleDateFormat("h:mm a");
                    String finalTime = newFormat1.format(date);
                    finalDate= formattedDate + " / " + finalTime;

                }
                // All five values are added together at the end. An exception part way through an
                // entry therefore leaves the lists the same length.
                nameArray.add(enquirer);
                mobileArray.add(phoneNumber);
                emailArray.add(email);
                relationArray.add(customData);
                dateTimeArray.add(finalDate);
                Log.d("finalDate",finalDate);
            }
        }

    }
    private void showAlertDialog(String alertMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(RefferalListingActivity.this);
        builder
                .setMessage(alertMessage)
                .setCancelable(false)
                .setPositiveButton("Close",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // Finishing before starting the next screen takes this list off
                                // the back stack.
                                finish();
                                Intent intent = new Intent(getApplicationContext(), StudentReferralActivity.class);
                                startActivity(intent);

                            }
                        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setTitle("Alert");
        alertDialog.show();
    }
    @Override
    protected void onDestroy() {
        if (referralQueue != null) {
            // Stops the queue's dispatchers so that its request is not processed after the screen
            // is gone.
            referralQueue.stop();
        }
        super.onDestroy();
    }

    private void initialization() {
        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();
        cd = new InternetDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        dialogsUtils = new DialogsUtils();
        dialogsUtils2 = new DialogsUtils();
        toolbar_Name = (TextView) findViewById(R.id.toolbar_name);
        toolbar_Name.setText("Referral Record");
        backBtn = (ImageView) findViewById(R.id.base_activity_back);
        recyclerView=(RecyclerView) findViewById(R.id.recycler_view_refferal);
        addReferal = (Button) findViewById(R.id.add_referral);
    }

    private void getAppPreferences() {
        userIdString = AppPreferenceHandler.getUserId(RefferalListingActivity.this);
        accessToken = AppPreferenceHandler.getAccessToken(RefferalListingActivity.this);
        contextId = AppPreferenceHandler.getContextId(RefferalListingActivity.this);
        roleId = AppPreferenceHandler.getRoleId(RefferalListingActivity.this);
        schoolName = AppPreferenceHandler.getSchoolName(RefferalListingActivity.this);
        logoId = AppPreferenceHandler.getLogoId(RefferalListingActivity.this);
        categoryId = AppPreferenceHandler.getCategoryId(RefferalListingActivity.this);
    }
}
