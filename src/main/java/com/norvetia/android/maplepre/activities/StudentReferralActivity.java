/*
 * Collects a student referral (the referred parent's name, mobile number, optional email and a
 * relation) and posts it as JSON to the server's StudentReferral endpoint with Volley. onCreate
 * binds the views and loads the user's credentials from preferences, then attaches the click
 * handlers that feed the form: contact picking fills the mobile field, the spinner sets the
 * relation string and the calendar fills the date view. On submit the fields are checked in order,
 * a progress dialog is shown and the request is sent. The response callbacks clear the form and
 * show a confirmation dialog, or show an error toast and open the dashboard.
 */
package com.norvetia.android.maplepre.activities;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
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
import com.google.api.client.util.DateTime;
import com.norvetia.android.maplepre.InternetDetector;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.Util.AppPreferenceHandler;
import com.norvetia.android.maplepre.Util.DialogsUtils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the spinner's item listener, so relationStr is written through
 * onItemSelected, and cleared only after a referral is sent.
 */
public class StudentReferralActivity extends BaseClassActivity implements AdapterView.OnItemSelectedListener {

    TextView toolbar_Name;
    ImageView backBtn;

    EditText enquirerEt;
    EditText mobileEt;
    EditText emailEt;
    EditText remarkEt;
    TextView dateTv;
    Button submitBt;
    Button listReferal;
    ImageView contact;

    Spinner relationSp;
    ArrayAdapter<CharSequence> relationAdapter;

    /**
     * Request code passed to startActivityForResult; onActivityResult ignores any result that does
     * not carry this code.
     */
    private static final int RESULT_PICK_CONTACT = 1001;

    Url apiUrl;
    String partUrl;
    private RequestQueue requestQueue;
    DialogsUtils dialogsUtils;
    DialogsUtils dialogsUtils2;
    InternetDetector cd;
    /**
     * Set once in onCreate from the connectivity check, so every submit uses that single reading
     * rather than checking again.
     */
    Boolean isInternetPresent = false;

    String userIdString;
    String accessToken;
    String contextId;
    String roleId;

    /**
     * Empty until a real relation is chosen, and submit refuses to send while it is empty.
     */
    String relationStr = "";
    /**
     * The spinner adapter is built from this array, so a spinner position is a direct index into
     * it, and index 0 is the placeholder.
     */
    String[] relationArray = {"-Select-", "Colleague", "Friends", "neighbor", "others"};

    DatePickerDialog picker;
    DateTime date;
    Date dateSet;
    String newDate;

    String schoolName;
    String categoryId;
    Integer logoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_referral);

        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();
        dialogsUtils = new DialogsUtils();
        dialogsUtils2 = new DialogsUtils();
        cd = new InternetDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();

        // Must run first because every later call uses the views it binds. It attaches this class
        // as click listener, and submit, selectContact and selectCalandar then replace those
        // listeners, because a view keeps only one click listener.
        initialization();
        // Loads the token and ids that getHeaders sends with every referral request.
        getAppPreferences();
        submit();
        selectContact();
        selectCalandar();
        selectSpinner();
        selectList();

        //Back Button Pressed
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the dashboard and finishes this screen so it is removed from the back
                // stack.
                Intent i = new Intent(StudentReferralActivity.this, DashboardActivityStudent.class);
                startActivity(i);
                finish();
            }
        });

    }

    private void selectList() {

        listReferal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i;
                // Starts the listing screen without finishing this one, so going back returns to
                // the form.
                i = new Intent(getApplicationContext(), RefferalListingActivity.class);
                startActivity(i);

            }
        });

    }

    private void selectSpinner() {

        // The adapter wraps relationArray, so the positions reported to onItemSelected line up
        // with the array indexes.
        relationAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, relationArray);
        relationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        relationSp.setAdapter(relationAdapter);
    }

    private void selectCalandar() {

        dateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // calender class's instance and get current date , month and year from calender
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR); // current year
                int mMonth = c.get(Calendar.MONTH); // current month
                int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
                // date picker dialog
                picker = new DatePickerDialog(StudentReferralActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // set day of month , month and year value in the date view
                                dateTv.setText(dayOfMonth + "-"
                                        + (monthOfYear + 1) + "-" + year);

                                newDate = dayOfMonth + "-"
                                        + (monthOfYear + 1) + "-" + year;

                                // Parsing "dd-MM-yyyy" also accepts one-digit day and month fields
                                // such as "7-1-…", because numeric fields are not held to the
                                // pattern's width when parsing.
                                SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                                try {

                                    // A parse failure is only printed, and dateSet keeps its
                                    // earlier value or stays null.
                                    dateSet = formatter.parse(newDate);
                                    System.out.println("DATE" + dateSet);
                                    System.out.println("Formated" + formatter.format(dateSet));

                                } catch (Exception e) {
                                    System.out.println("Excep" + e);
                                }


                                Toast.makeText(getApplicationContext(), newDate,
                                        Toast.LENGTH_SHORT).show();


                            }
                        }, mYear, mMonth, mDay);
                picker.show();
            }
        });

    }

    private void selectContact() {

        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks from phone-number rows, not whole contacts, so the returned URI points at
                // a row that has a NUMBER column.
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(intent, RESULT_PICK_CONTACT);

            }
        });
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        if (resultCode == RESULT_OK && reqCode == RESULT_PICK_CONTACT) {
            Cursor c = null;
            try {
                Uri contactData = data.getData();
                // Reads the first row of the picked phone entry. A null intent, null cursor or
                // empty cursor throws inside the try and is only printed, so the mobile field
                // stays as it was.
                c = getContentResolver().query(contactData, null, null, null, null);
                c.moveToFirst();
                int phoneNumberindex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                int nameindex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                String phoneNumber = c.getString(phoneNumberindex);
                c.getString(nameindex);
                // Only the number is written to the form; the enquirer field is not filled from
                // the contact.
                mobileEt.setText(phoneNumber);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    private void submit() {

        submitBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String enquirerStr = enquirerEt.getText().toString();
                String mobileStr = mobileEt.getText().toString();
                String emailStr = emailEt.getText().toString();
                remarkEt.getText().toString();
                String dateStr = dateTv.getText().toString();

                // Checked in order name, mobile, relation; the first empty one shows its toast and
                // nothing is sent. Email and date may be empty.
                if (enquirerStr.equals("")) {
                    Toast.makeText(StudentReferralActivity.this, "Please enter Referred Parent Name.", Toast.LENGTH_SHORT).show();
                } else if (mobileStr.equals("")) {
                    Toast.makeText(StudentReferralActivity.this, "Please enter mobile number", Toast.LENGTH_SHORT).show();
                } else if (relationStr.equals("")) {
                    Toast.makeText(StudentReferralActivity.this, "Please Select relation", Toast.LENGTH_SHORT).show();
                } else {

                    // Shows the progress dialog before sending; both response callbacks dismiss
                    // it.
                    if (isInternetPresent) {
                        dialogsUtils.progressDialog(StudentReferralActivity.this, "Please wait...");
                        dialogsUtils.showDialog();
                        postStudentReferal(enquirerStr, mobileStr, emailStr, dateStr );
                    } else {
                        // With no connection at startup the user is sent to the dashboard; this
                        // activity is not finished, so going back returns to it.
                        dialogsUtils.dismissProgressDialog();
                        Toast.makeText(StudentReferralActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(StudentReferralActivity.this, DashboardActivityStudent.class);
                        startActivity(i);
                    }
                }

            }
        });
    }

    /**
     * Builds the JSON body and a POST request with auth headers, queues it on the screen's one
     * RequestQueue and returns that queue. Success clears the form; failure goes to the dashboard.
     */
    private RequestQueue postStudentReferal(String enquirerStr, String mobileStr, String emailStr, String dateStr) {
        String url = partUrl + "StudentReferral";
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        RequestQueue queue = requestQueue;

        JSONObject object = new JSONObject();
        try {
            // The "email" key is sent only when the field has text; otherwise the body has just
            // enquirer, phoneNumber and CustomData.
            if (emailStr.equals("")){
                object.put("enquirer", enquirerStr);
                object.put("phoneNumber", mobileStr);
                object.put("CustomData", relationStr);

            }else {
                object.put("enquirer", enquirerStr);
                object.put("phoneNumber", mobileStr);
                object.put("email", emailStr);
                object.put("CustomData", relationStr);
            }

            Log.d("object", object.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringRequest strPostRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialogsUtils.dismissProgressDialog();
                        // Clears the form so another referral can be entered from the dialog's
                        // "Add more" button.
                        enquirerEt.setText("");
                        mobileEt.setText("");
                        emailEt.setText("");
                        dateTv.setText("");
                        // Sets the spinner back to the placeholder. onItemSelected ignores
                        // position 0, so relationStr is cleared here.
                        relationSp.setSelection(0);
                        relationStr = "";

                        Log.d("strPostRequest response", String.valueOf(response));
                        showDialogs();
                        Toast.makeText(StudentReferralActivity.this, R.string.success, Toast.LENGTH_SHORT).show();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // networkResponse is null when no HTTP reply arrived, such as a timeout or
                        // a dropped connection, so the status code is logged only when the server
                        // answered.
                        if (error.networkResponse != null) {
                            Log.d("st", String.valueOf(error.networkResponse.statusCode));
                        }
                        dialogsUtils.dismissProgressDialog();
                        Toast.makeText(StudentReferralActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(StudentReferralActivity.this, DashboardActivityStudent.class);
                        startActivity(i);

                        Log.e("error", error.toString());
                    }
                }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // Sends the JSONObject built above as UTF-8 bytes. If the encoding were
                    // missing, null would be returned and Volley would send no body.
                    return object.toString().getBytes("utf-8");
                } catch (UnsupportedEncodingException error) {
                    error.printStackTrace();
                }
                return null;
            }

            @Override
            public Map<String, String> getHeaders() {
                // Every request carries the bearer token plus the context, user and role ids
                // loaded in getAppPreferences.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-contextID", contextId);
                headers.put("X-UserId", userIdString);
                headers.put("X-RX", roleId);

                return headers;
            }


        };

        // Volley grows the timeout by timeout times the multiplier on each retry: 120000 ms, then
        // 360000, 1080000 and 3240000, so up to four attempts in all.
        strPostRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                3,
                2.0f));
        queue.add(strPostRequest);

        return queue;
    }

    //Show dialog after a referral is submitted successfully
    private void showDialogs() {
        // Shown after a successful post. "Add more" only closes the dialog and leaves the cleared
        // form open; the negative button opens the dashboard.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setPositiveButton("Add more",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent i = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                startActivity(i);

            }
        });

        builder.setTitle("Confirm Your Action").setMessage("Thank You.");
        AlertDialog dialog = builder.create();


        // Not cancelable, so the user must press one of the two buttons to close it.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showAlertDialog(String messages) {
        // A single "Close" button both dismisses the dialog and opens the dashboard, and the
        // dialog cannot be dismissed any other way.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(messages)
                .setCancelable(false)
                .setPositiveButton("Close",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.dismiss();
                                Intent i = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                                startActivity(i);
                            }
                        });

        AlertDialog alert = builder.create();
        alert.setTitle("Alert");
        alert.show();
    }

    private void getAppPreferences() {

        // Read once at creation; the request headers use these values as they were when the screen
        // opened.
        userIdString = AppPreferenceHandler.getUserId(this);
        accessToken = AppPreferenceHandler.getAccessToken(this);
        contextId = AppPreferenceHandler.getContextId(this);
        roleId = AppPreferenceHandler.getRoleId(this);
        schoolName = AppPreferenceHandler.getSchoolName(this);
        logoId = AppPreferenceHandler.getLogoId(this);
        categoryId = AppPreferenceHandler.getCategoryId(this);
    }


    private void initialization() {
        toolbar_Name = (TextView) findViewById(R.id.toolbar_name);
        toolbar_Name.setText("Referral");
        backBtn = (ImageView) findViewById(R.id.base_activity_back);

        enquirerEt = (EditText) findViewById(R.id.sf_enquirer);
        mobileEt = (EditText) findViewById(R.id.sf_mobile_no);
        emailEt = (EditText) findViewById(R.id.sf_email);
        remarkEt = (EditText) findViewById(R.id.sf_remark_content);
        dateTv = (TextView) findViewById(R.id.sf_date);
        relationSp = (Spinner) findViewById(R.id.relation);
        relationSp.setOnItemSelectedListener(this);
        listReferal = (Button) findViewById(R.id.list_referral);
        submitBt = (Button) findViewById(R.id.sf_submit);
        contact = (ImageView) findViewById(R.id.sf_contact);
        // These click listeners are replaced in onCreate by the ones set in submit, selectContact
        // and selectCalandar.
        contact.setOnClickListener(this);
        submitBt.setOnClickListener(this);
        dateTv.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the toolbar title again each time the screen comes back to the foreground.
        toolbar_Name.setText("Referral");
    }

    @Override
    public void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        //Relation Spinner
        if (position != 0) {
            if (parent.getId() == R.id.relation) {
                relationStr = relationArray[position];
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
