/*
 * Runs a visitor-pass desk screen: on start it checks over HTTP whether the pass service is
 * enabled for the organisation, then lets staff fill a visitor form, optionally prefilled by
 * searching a mobile number, attach a camera photo and submit it. Submitting POSTs the form, whose
 * reply carries an id and an OTP; an OTP dialog then lets the user type the code, which is
 * compared with the stored OTP before a PUT confirms the pass. Every request goes through one
 * lazily built Volley queue, sends bearer and id headers read from app preferences in onCreate,
 * and reports back through shared fields such as imageToString, id, otp, purposeOfIndex and the
 * two setting values.
 */
package com.norvetia.android.maplepre.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import com.norvetia.android.maplepre.InternetDetector;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.Util.AppPreferenceHandler;
import com.norvetia.android.maplepre.Util.DialogsUtils;
import com.norvetia.android.maplepre.adapter.VisitorPassPurposeOfSpinnerAdapter;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form fields and network results live in instance fields shared by the listeners, so the order in
 * which callbacks run decides what each request sends.
 */
public class VisitorsPassActivity extends BaseClassActivity {
    /**
     * Volley backoff multiplier used in every retry policy here; each retry grows the timeout by
     * this factor times the current timeout.
     */
    public static final float VOLLEY_BACKUP_MULTI = 2.0F;
    public static final int VOLLEY_MAX_RETRIES = 3;
    public static final int VOLLEY_TIMEOUT = 30000;
    /**
     * Request code for the camera intent; onActivityResult only handles results that carry this
     * value.
     */
    private final int requestCode = 20;
    TextView clickPic, take, reTake, toolbar_Name;
    Toolbar toolbar;
    EditText visitorName, personToVisit, numberOfPerson, address, contactNumber, reasonToVisit, otp_et, searchByEt;
    Button submit, resend_btn, verify_btn, cancel_btn;
    ImageView viewImage;
    /**
     * imageToString holds the Base64 text of the current photo, or an empty string when none is
     * attached; id and otp are filled from the submit reply.
     */
    String userIdString, accessToken, contextId, roleId, schoolName, imageToString = "", visitorReason, vistorName, personCount,
            phoneNumber, visitorAddress, contactPerson, id = "", otp = "";
    Dialog otpDialog;
    InternetDetector cd;
    Url apiUrl;
    String partUrl;
    /**
     * visitorPassSetting starts false and is only set true when the role-mapping reply has the
     * matching enabled entry.
     */
    Boolean isInternetPresent = false, visitorPassSetting = false;
    LinearLayout linearLayout;
    Spinner purposeSpinner;
    VisitorPassPurposeOfSpinnerAdapter visitorPassPurposeOfSpinnerAdapter;
    /**
     * The two lists are parallel: index i of the labels matches index i of the ids, and both
     * follow spinner positions.
     */
    ArrayList<String> purposeOfArray = new ArrayList<>();
    ArrayList<String> purposeOfIdArray = new ArrayList<>();
    /**
     * purposeOfIndex is the chosen spinner label or empty for the placeholder; purposeOfIdIndex
     * keeps the last non-placeholder id.
     */
    String purposeOfIndex = "", purposeOfIdIndex = "", moduleValueVisitiorPass, categoryId;
    /**
     * One dialog helper per flow: the first for the startup setting checks, the second for submit,
     * the third for the mobile search.
     */
    DialogsUtils dialogsUtils, dialogsUtils2, dialogsUtils3;
    Integer logoId;
    TextView searchByTv;
    /**
     * Created on first use by getRequestQueue and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound and preferences read before any listener or request below uses them.
        setContentView(R.layout.activity_visitors_pass);
        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();
        cd = new InternetDetector(getApplicationContext());
        // Connectivity is sampled once here; later requests do not re-check it.
        isInternetPresent = cd.isConnectingToInternet();
        dialogsUtils = new DialogsUtils();
        dialogsUtils2 = new DialogsUtils();
        dialogsUtils3 = new DialogsUtils();
        // initialization binds the views that selectPurposeOf and searchByMobileNo attach
        // listeners to, so it has to run first.
        initialization();
        getAppPreferences();
        selectPurposeOf();
        searchByMobileNo();
        if (isInternetPresent) {
            dialogsUtils.progressDialog(VisitorsPassActivity.this, "Please wait...");
            dialogsUtils.showDialog();
            // Starts the startup chain: checkSetting, then on success checkSettingValue, which
            // decides whether the deactivated alert appears.
            checkSetting();
        } else {
            // With no connection no request is sent, a toast is shown and the student dashboard is
            // opened.
            dialogsUtils.dismissProgressDialog();
            Toast.makeText(VisitorsPassActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(VisitorsPassActivity.this, DashboardActivityStudent.class);
            startActivity(intent);
        }
        // These replace the click listeners set in initialization, since a View keeps only one
        // click listener.
        pictureCaptured();
        submitVisitorPass();
    }

    /**
     * Attaches the search handler; input must be non-empty and at least 10 characters before a
     * lookup starts.
     */
    private void searchByMobileNo() {
        searchByTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String searchContact = searchByEt.getText().toString();
                Log.d("mobileNumber", searchContact);
                if (searchContact.equals("")) {
                    Toast.makeText(VisitorsPassActivity.this, "Enter mobile number. ", Toast.LENGTH_SHORT).show();
                } else if (searchContact.length() <= 9) {
                    Toast.makeText(VisitorsPassActivity.this, "Please enter 10 digit or valid mobile number! ", Toast.LENGTH_SHORT).show();
                } else {
                    dialogsUtils3.progressDialog(VisitorsPassActivity.this, "Please wait...");
                    dialogsUtils3.showDialog();
                    getDetailsBySearch(searchContact);
                }
            }
        });
    }

    /**
     * GETs the visitor record for a mobile number and fills the form through receiveDetails; the
     * third progress dialog is dismissed on every path.
     */
    private RequestQueue getDetailsBySearch(String mobileNo) {
        // The number is appended to the query string as typed, without URL encoding.
        String visitorByMobileUrl = partUrl + "VisitorPass/GetVisitorByMobile?mobileNo=" + mobileNo;
        Log.d("visitorExitUrl", visitorByMobileUrl);
        RequestQueue queue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, visitorByMobileUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The literal text null in the body means no record was found for that number.
                if (!response.equals("null")) {
                    try {
                        receiveDetails(response);
                        dialogsUtils3.dismissProgressDialog();
                        Log.d("response", String.valueOf(response));
                    } catch (JSONException | ParseException e) {
                        dialogsUtils3.dismissProgressDialog();
                        e.printStackTrace();
                    }
                } else {
                    dialogsUtils3.dismissProgressDialog();
                    Toast.makeText(VisitorsPassActivity.this, "Data not found!", Toast.LENGTH_SHORT).show();
                    showAlertDialogWithoutIntent("Data not found!");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                dialogsUtils3.dismissProgressDialog();
                Toast.makeText(VisitorsPassActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-UserId", userIdString);
                params.put("X-RX", roleId);
                params.put("X-ContextID", contextId);
                return params;
            }
        };
        // 120 s first timeout with 3 retries and multiplier 2, so a slow server is tried at 120 s,
        // 360 s, 1080 s and 3240 s, roughly 80 minutes in the worst case.
        int socketTimeout = 120000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, VOLLEY_MAX_RETRIES,
                VOLLEY_BACKUP_MULTI);
        stringRequest.setRetryPolicy(policy);
        queue.add(stringRequest);
        return queue;
    }

    /**
     * Copies a found visitor record into the form; getString throws JSONException if a key is
     * absent, which the caller catches.
     */
    private void receiveDetails(String response) throws JSONException, ParseException {
        JSONObject jsonObject = new JSONObject(response);
        if (jsonObject.length() != 0) {
            // The search box is cleared before the keys are read, so a record missing fileData
            // leaves the box empty while the form stays untouched.
            searchByEt.getText().clear();
            Log.d("jsonObject", String.valueOf(jsonObject));
            String searchVistorName = jsonObject.getString("vistorName");
            String searchNumberOfPerson = jsonObject.getString("personCount");
            String searchVisitorAddress = jsonObject.getString("visitorAddress");
            String searchPhoneNumber = jsonObject.getString("phoneNumber");
            String searchContactPerson = jsonObject.getString("contactPerson");
            String searchVisitorReason = jsonObject.getString("visitorReason");
            // The stored photo becomes the current attachment, so submitting after a search
            // resends it unless a new picture is taken.
            imageToString = jsonObject.getString("fileData");
            Log.d("fileData", imageToString);
            visitorName.setText(searchVistorName);
            numberOfPerson.setText(searchNumberOfPerson);
            address.setText(searchVisitorAddress);
            contactNumber.setText(searchPhoneNumber);
            personToVisit.setText(searchContactPerson);
            // Maps the stored reason to the spinner positions built in selectPurposeOf; an unknown
            // reason leaves the current selection, and setSelection also fires the spinner
            // listener that updates purposeOfIndex.
            switch (searchVisitorReason) {
                case "Visitor":
                    purposeSpinner.setSelection(1);
                    break;
                case "Admission":
                    purposeSpinner.setSelection(2);
                    break;
                case "Child Pickup/ Drop":
                    purposeSpinner.setSelection(3);
                    break;
                case "Vendor":
                    purposeSpinner.setSelection(4);
                    break;
                case "Other":
                    purposeSpinner.setSelection(5);
                    break;
            }
            // An empty fileData means no photo; the image view keeps whatever it showed before.
            if (!imageToString.equals("")) {
                stringToBitmap(imageToString);
            }
        } else {
            Toast.makeText(this, "none", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Decodes Base64 text into a bitmap for the image view; bad Base64 throws and is caught so the
     * view keeps its image, while bytes that are not an image yield a null bitmap that clears it.
     */
    public void stringToBitmap(String imageToString) {
        try {
            byte[] encodeByte = Base64.decode(imageToString, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            viewImage.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.getMessage();
        }

    }

    /**
     * Builds the fixed purpose list: position 0 is the placeholder with id 0, and Visitor,
     * Admission, Child Pickup/ Drop, Vendor and Other take ids 1 to 5.
     */
    private void selectPurposeOf() {
        purposeOfArray = new ArrayList<>();
        purposeOfIdArray = new ArrayList<>();
        purposeOfArray.add("-Select Visitor Type-");
        purposeOfArray.add("Visitor");
        purposeOfArray.add("Admission");
        purposeOfArray.add("Child Pickup/ Drop");
        purposeOfArray.add("Vendor");
        purposeOfArray.add("Other");
        purposeOfIdArray.add("0");
        purposeOfIdArray.add("1");
        purposeOfIdArray.add("2");
        purposeOfIdArray.add("3");
        purposeOfIdArray.add("4");
        purposeOfIdArray.add("5");
        visitorPassPurposeOfSpinnerAdapter = new VisitorPassPurposeOfSpinnerAdapter(this, purposeOfArray, purposeOfIdArray);
        purposeSpinner.setAdapter(visitorPassPurposeOfSpinnerAdapter);
        purposeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing the placeholder clears the label, which submit rejects, but leaves
                // purposeOfIdIndex at its last real value.
                if (!purposeOfIdArray.get(position).equals("0")) {
                    purposeOfIndex = purposeOfArray.get(position);
                    purposeOfIdIndex = purposeOfIdArray.get(position);
                    Log.d("classNameIndex", purposeOfIndex);
                } else {
                    purposeOfIndex = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * GETs the organisation's module setting for the visitor pass and, on success, chains to
     * checkSettingValue for the role check.
     */
    private RequestQueue checkSetting() {
        String checkSettingApiUrl = partUrl + "OrganizationModuleSetting?organizationId=" + contextId + "&moduleValue=" + "disableTVisitorPassModuleSetting";
        Log.d("checkSettingApiUrl", checkSettingApiUrl);
        RequestQueue queue = getRequestQueue();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, checkSettingApiUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!response.equals("null")) {
                    try {
                        // receiveSetting must finish before checkSettingValue so
                        // moduleValueVisitiorPass is set when the role reply is judged.
                        receiveSetting(response);
                        checkSettingValue();
                        // The progress dialog is dismissed here while the role-mapping request is
                        // still pending.
                        dialogsUtils.dismissProgressDialog();
                        Log.d("response", String.valueOf(response));
                    } catch (JSONException | ParseException e) {
                        dialogsUtils.dismissProgressDialog();
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                dialogsUtils.dismissProgressDialog();
                Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                startActivity(intent);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-contextID", contextId);
                params.put("X-UserId", userIdString);
                params.put("X-RX", roleId);
                return params;
            }
        };
        int socketTimeout = 120000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, VOLLEY_MAX_RETRIES,
                VOLLEY_BACKUP_MULTI);
        jsonObjectRequest.setRetryPolicy(policy);
        queue.add(jsonObjectRequest);
        return queue;
    }

    /**
     * Stores the moduleValue string; optString gives an empty string if the key is absent, and an
     * empty object leaves the field null.
     */
    private void receiveSetting(JSONObject response) throws JSONException, ParseException {
        JSONObject jsonObject = new JSONObject(String.valueOf(response));
        if (jsonObject.length() != 0) {
            moduleValueVisitiorPass = jsonObject.optString("moduleValue");
            Log.d("moduleValueVisitiorPass", moduleValueVisitiorPass);
        }
    }

    /**
     * Blocking alert whose Close button opens the student dashboard.
     */
    private void showAlertDialog(String errorMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(errorMsg)
                .setCancelable(false)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                        startActivity(intent);
                    }
                });
        final AlertDialog alert = builder.create();
        alert.setTitle("Alert");
        alert.show();
    }

    /**
     * Blocking alert whose Close button only dismisses it, keeping the user on this screen.
     */
    private void showAlertDialogWithoutIntent(String errorMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(errorMsg)
                .setCancelable(false)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.setTitle("Alert");
        alert.show();
    }

    /**
     * Reads the ids and token sent as headers and query values; must run before any request is
     * queued.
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
     * Binds every form view; the listeners set to this here are replaced by the dedicated handlers
     * attached later in onCreate.
     */
    private void initialization() {
        toolbar_Name = (TextView) findViewById(R.id.toolbar_name);
        toolbar_Name.setText("Visitor Pass");
        visitorName = (EditText) findViewById(R.id.visitor_name);
        numberOfPerson = (EditText) findViewById(R.id.number_of_person);
        address = (EditText) findViewById(R.id.person_address);
        contactNumber = (EditText) findViewById(R.id.person_contact_number);
        personToVisit = (EditText) findViewById(R.id.person_visit);
        reasonToVisit = (EditText) findViewById(R.id.reason_to_visit);
        clickPic = (TextView) findViewById(R.id.take_picture);
        viewImage = (ImageView) findViewById(R.id.img_view);
        submit = (Button) findViewById(R.id.submit);
        linearLayout = (LinearLayout) findViewById(R.id.main_linear);
        purposeSpinner = (Spinner) findViewById(R.id.visitor_purpose);
        searchByEt = (EditText) findViewById(R.id.visitor_pass_search);
        searchByTv = (TextView) findViewById(R.id.visitor_pass_search_by);
        searchByTv.setOnClickListener(this);
        clickPic.setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    /**
     * Opens the camera app; without an output location the camera returns a small thumbnail in the
     * data extra.
     */
    private void pictureCaptured() {
        clickPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, requestCode);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled captures and other request codes are ignored, so the previous photo stays
        // attached.
        if (this.requestCode == requestCode && resultCode == RESULT_OK) {
            // The thumbnail bitmap arrives under the data key of the result extras.
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            BitMapToString(bitmap);
            viewImage.setImageBitmap(bitmap);
        }
    }

    /**
     * Encodes a bitmap as PNG and stores its Base64 text in imageToString; PNG is lossless so the
     * quality value is ignored, and DEFAULT flags add line breaks to the text.
     */
    public void BitMapToString(Bitmap userImage) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        userImage.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        imageToString = Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * Validates the form in a fixed order and stops at the first failure; only when all pass does
     * it send the pass and open the OTP dialog.
     */
    private void submitVisitorPass() {
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactPerson = personToVisit.getText().toString();
                personCount = numberOfPerson.getText().toString();
                phoneNumber = contactNumber.getText().toString();
                visitorAddress = address.getText().toString();
                visitorReason = reasonToVisit.getText().toString();
                vistorName = visitorName.getText().toString();
                // The purpose check comes first because purposeOfIndex is empty while the
                // placeholder is selected.
                if (purposeOfIndex.equals("")) {
                    Toast.makeText(VisitorsPassActivity.this, "please select purpose of visit.", Toast.LENGTH_LONG).show();
                } else if (vistorName.equals("")) {
                    visitorName.setError("Enter Visitor Name");
                    visitorName.setError("You need to enter a Visitor Name");
                    Toast.makeText(VisitorsPassActivity.this, "please enter visitor's Name", Toast.LENGTH_LONG).show();
                } else if (personCount.equals("")) {
                    numberOfPerson.setError("Enter Number Of Person");
                    numberOfPerson.setError("You need to enter a Number Of Person");
                    Toast.makeText(VisitorsPassActivity.this, "please enter number of person", Toast.LENGTH_LONG).show();
                } else if (visitorAddress.equals("")) {
                    address.setError("Enter Visitor Address");
                    address.setError("You need to enter Visitor Address");
                    Toast.makeText(VisitorsPassActivity.this, "please enter address", Toast.LENGTH_LONG).show();
                } else if (phoneNumber.equals("") || phoneNumber.length() != 10) {
                    contactNumber.setError("Enter 10 digit Mobile Number");
                    contactNumber.setError("You need to enter 10 digit Mobile Number");
                    Toast.makeText(VisitorsPassActivity.this, "please enter 10 digit mobile number", Toast.LENGTH_LONG).show();
                } else if (contactPerson.equals("")) {
                    personToVisit.setError("Enter Person To Visit");
                    personToVisit.setError("You need to enter Person To Visit");
                    Toast.makeText(VisitorsPassActivity.this, "please enter dept./person to visit", Toast.LENGTH_LONG).show();
                } else {
                    dialogsUtils2.progressDialog(VisitorsPassActivity.this, "Sending OTP....");
                    dialogsUtils2.showDialog();
                    postVisitorPassData();
                    // The OTP dialog opens right after the POST is queued, before its reply has
                    // filled id and otp.
                    showOTPWindow();
                }
            }
        });
    }

    /**
     * POSTs the form as JSON; the reply's id and otp are stored by receiveResponse for the OTP
     * step, and resending calls this again.
     */
    private RequestQueue postVisitorPassData() {
        Calendar calendar = Calendar.getInstance();
        // Local time without a zone offset, formatted as year-month-day, a literal T, then hours,
        // minutes and seconds.
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        String date = simpleDate.format(calendar.getTime());
        Log.d("date", date);
        // Fields are reread from the views so a resend picks up edits made since submit.
        contactPerson = personToVisit.getText().toString();
        personCount = numberOfPerson.getText().toString();
        phoneNumber = contactNumber.getText().toString();
        visitorAddress = address.getText().toString();
        visitorReason = reasonToVisit.getText().toString();
        vistorName = visitorName.getText().toString();
        String submitVisiorPassUrl = partUrl + "VisitorPass";
        RequestQueue queue = getRequestQueue();
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("contactPerson", contactPerson);
            jsonBody.put("fileData", imageToString);
            jsonBody.put("organizationId", contextId);
            jsonBody.put("personCount", personCount);
            jsonBody.put("phoneNumber", phoneNumber);
            jsonBody.put("visitorAddress", visitorAddress);
            jsonBody.put("visitorDate", date);
            // The spinner label is sent as visitorReason; the reason text read above is not added
            // to the body.
            jsonBody.put("visitorReason", purposeOfIndex);
            jsonBody.put("vistorName", vistorName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, submitVisiorPassUrl, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A reply without id or otp throws here and leaves the earlier values in
                    // place.
                    receiveResponse(response);
                    dialogsUtils2.dismissProgressDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialogsUtils2.dismissProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed submit closes the progress dialog and opens the student dashboard.
                dialogsUtils2.dismissProgressDialog();
                Intent intent = new Intent(VisitorsPassActivity.this, DashboardActivityStudent.class);
                startActivity(intent);
                Log.e("error", error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-contextID", contextId);
                params.put("X-UserId", userIdString);
                params.put("X-RX", roleId);
                return params;
            }
        };
        int socketTimeout = 120000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, VOLLEY_MAX_RETRIES,
                VOLLEY_BACKUP_MULTI);
        jsonObjectRequest.setRetryPolicy(policy);
        queue.add(jsonObjectRequest);
        return queue;
    }

    /**
     * Stores id and otp from the submit reply; both are overwritten by each resend.
     */
    private void receiveResponse(JSONObject response) throws JSONException {
        JSONObject jsonObject = new JSONObject(String.valueOf(response));
        if (jsonObject.length() != 0) {
            id = jsonObject.getString("id");
            otp = jsonObject.getString("otp");
            Log.d("otp", id);

        }
    }

    /**
     * Builds the modal OTP dialog; it cannot be cancelled by back or touch outside, so its buttons
     * are the only way out.
     */
    private void showOTPWindow() {
        otpDialog = new Dialog(VisitorsPassActivity.this);
        otpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        otpDialog.setCancelable(false);
        otpDialog.setCanceledOnTouchOutside(false);
        otpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        final View otp_popup = inflater.inflate(R.layout.otp_popup, new LinearLayout(this), false);
        otp_et = (EditText) otp_popup.findViewById(R.id.input_otp);
        verify_btn = (Button) otp_popup.findViewById(R.id.btn_verify);
        // This listener and the one set on cancel_btn below are replaced by the anonymous handlers
        // that follow.
        verify_btn.setOnClickListener(this);
        resend_btn = (Button) otp_popup.findViewById(R.id.btn_resend);
        cancel_btn = (Button) otp_popup.findViewById(R.id.btn_cancel);
        cancel_btn.setOnClickListener(this);
        verify_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String otpEt = otp_et.getText().toString();
                // The typed code must match the otp from the latest submit reply before the PUT is
                // sent; a mismatch only shows a toast.
                if (otpEt.equals("")) {
                    Toast.makeText(VisitorsPassActivity.this, "please enter otp", Toast.LENGTH_LONG).show();
                } else if (!otpEt.equals(otp)) {
                    Toast.makeText(VisitorsPassActivity.this, "please enter valid otp", Toast.LENGTH_LONG).show();
                } else {
                    verifyOtp(otp_et);
                }
            }
        });
        resend_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resend posts the whole form again and gets a fresh id and otp from the reply.
                postVisitorPassData();
            }
        });
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks before leaving: OK clears the text fields and photo, while the negative
                // button keeps them; both close the OTP dialog.
                android.support.v7.app.AlertDialog.Builder alertUser = new android.support.v7.app.AlertDialog.Builder(VisitorsPassActivity.this);
                alertUser.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        visitorName.getText().clear();
                        numberOfPerson.getText().clear();
                        address.getText().clear();
                        contactNumber.getText().clear();
                        personToVisit.getText().clear();
                        reasonToVisit.getText().clear();
                        // Resource id 0 removes the image from the view; the spinner selection is
                        // not reset on this path.
                        viewImage.setImageResource(0);
                        imageToString = "";
                        otpDialog.dismiss();
                    }
                });
                alertUser.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        otpDialog.dismiss();
                    }
                });
                alertUser.setTitle("Confirm Your Action").setMessage("if you want clear all field then click " + "ok");
                alertUser.create().show();
            }
        });
        otpDialog.setContentView(otp_popup);
        otpDialog.show();
        // The size is set after show, once the dialog's window exists, stretching it to full
        // width.
        Window window = otpDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    /**
     * PUTs the pass id with the typed code to confirm the visitor; success on either listener path
     * ends in visitorVerified.
     */
    private RequestQueue verifyOtp(final EditText otp_et) {
        String otp = otp_et.getText().toString();
        String verifyOtpUrl = partUrl + "VisitorPass";
        RequestQueue queue = getRequestQueue();
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("id", id);
            jsonBody.put("otp", otp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body holds only the id from the submit reply and the typed code.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PUT, verifyOtpUrl, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideSoftKeyboard(linearLayout);
                Toast.makeText(VisitorsPassActivity.this, "submit successfully", Toast.LENGTH_SHORT).show();
                visitorVerified();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null) {
                    Log.d("st", String.valueOf(error.networkResponse.statusCode));
                }
                // A 200 reply whose body is not a JSON object arrives here as a Volley parse error
                // that still carries the response, so it is also handled as success.
                if (error.networkResponse != null && error.networkResponse.statusCode == 200) {
                    hideSoftKeyboard(linearLayout);
                    Toast.makeText(VisitorsPassActivity.this, R.string.success, Toast.LENGTH_SHORT).show();
                    visitorVerified();
                    Log.d("st", String.valueOf(error.networkResponse.statusCode));
                } else {
                    Toast.makeText(VisitorsPassActivity.this, "Try again later", Toast.LENGTH_SHORT).show();
                }
                Log.e("error", error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-contextID", contextId);
                params.put("X-UserId", userIdString);
                params.put("X-RX", roleId);
                return params;
            }
        };
        int socketTimeout = 120000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, VOLLEY_MAX_RETRIES,
                VOLLEY_BACKUP_MULTI);
        jsonObjectRequest.setRetryPolicy(policy);
        queue.add(jsonObjectRequest);
        return queue;
    }

    // The form is cleared after a verified OTP; an admission visitor is then asked for an enquiry.
    private void visitorVerified() {
        visitorName.getText().clear();
        numberOfPerson.getText().clear();
        address.getText().clear();
        contactNumber.getText().clear();
        personToVisit.getText().clear();
        reasonToVisit.getText().clear();
        viewImage.setImageResource(0);
        imageToString = "";
        // Selecting the placeholder fires the spinner listener later, which clears purposeOfIndex
        // but keeps purposeOfIdIndex, so the check below still sees the submitted purpose.
        purposeSpinner.setSelection(0);
        otpDialog.dismiss();
        // Id 2 is Admission in the list built by selectPurposeOf.
        if (purposeOfIdIndex.equals("2")) {
            purposeSpinner.setSelection(0);
            Intent visitorIntent = new Intent(VisitorsPassActivity.this, EnquiryActivity.class);
            startActivity(visitorIntent);
        }
    }

    /**
     * GETs the role mappings for the user's category and decides, with the module setting, whether
     * the screen may be used.
     */
    private RequestQueue checkSettingValue() {
        String roleMappingUrl = partUrl + "RoleMapping?" + "categoryId=" + categoryId;
        RequestQueue queue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, roleMappingUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    receive(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialogsUtils.dismissProgressDialog();
                // Alerts when no enabled visitorpass entry was found or the module value is 1;
                // using the literal as receiver keeps a null module value from throwing.
                if (!visitorPassSetting || "1".equals(moduleValueVisitiorPass)) {
                    // A screen the user has left has no window for the alert.
                    if (!isFinishing()) {
                        showAlertDialog("Seems service is deactivated");
                    }
                    dialogsUtils.dismissProgressDialog();
                }
                Log.d("response", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed role check shows a toast and opens the student dashboard.
                Toast.makeText(VisitorsPassActivity.this, "Try again later", Toast.LENGTH_SHORT).show();
                dialogsUtils.dismissProgressDialog();
                Intent intent = new Intent(VisitorsPassActivity.this, DashboardActivityStudent.class);
                startActivity(intent);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-UserId", userIdString);
                params.put("X-contextID", contextId);
                params.put("X-RX", roleId);
                params.put("Content-type", "application/json");
                return params;
            }
        };
        int socketTimeout = 120000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, VOLLEY_MAX_RETRIES,
                VOLLEY_BACKUP_MULTI);
        stringRequest.setRetryPolicy(policy);
        queue.add(stringRequest);
        return queue;
    }

    private void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Seems service is deactivated, please contact to you administrator")
                .setCancelable(false)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                        Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                        startActivity(intent);
                    }
                });
        final AlertDialog alert = builder.create();
        alert.setTitle("Alert");
        alert.show();
    }

    /**
     * Scans the role-mapping array for entries with groupId 20 and settingKey visitorpass; each
     * match overwrites the flag, so the last one wins.
     */
    private void receive(String response) throws JSONException {
        JSONArray jsonArray = new JSONArray(response);
        // An empty array leaves visitorPassSetting unchanged, which is false unless set earlier.
        if (jsonArray.length() != 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // getInt and getString throw on a missing key, which stops the scan and is caught
                // by the caller.
                if (jsonObject.getInt("groupId") == 20 && jsonObject.getString("settingKey").equals("visitorpass")) {
                    if (jsonObject.getBoolean("settingValue")) {
                        visitorPassSetting = true;
                    } else {
                        visitorPassSetting = false;
                    }
                }
            }
        }
    }

    /**
     * Hides the keyboard for the given view's window; HIDE_IMPLICIT_ONLY leaves it open if it was
     * shown explicitly.
     */
    public void hideSoftKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Builds one queue on first use and returns it for every later request, so all requests share
     * its worker threads.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(VisitorsPassActivity.this);
        }
        return requestQueue;
    }

    @Override
    protected void onDestroy() {
        // Stopping halts the queue's dispatchers, and clearing the field makes any later call
        // build a new queue.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Each title starts with a placeholder character that the ImageSpan over index 0 to 1
        // replaces with an icon, and the spaces after it pad the icon from the text.
        MenuItem item = menu.findItem(R.id.action_change_password);
        SpannableStringBuilder ssBuilder = new SpannableStringBuilder("*     Change Password");
        ImageSpan imageSpan = new ImageSpan(this, R.drawable.change_password);
        ssBuilder.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        item.setTitle(ssBuilder);
        // The logout item gets the same icon-plus-text title built the same way.
        MenuItem item1 = menu.findItem(R.id.action_logout);
        SpannableStringBuilder ssBuilder1 = new SpannableStringBuilder("*     Logout");
        ImageSpan imageSpan1 = new ImageSpan(this, R.drawable.logout_icon);
        ssBuilder1.setSpan(imageSpan1, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        item1.setTitle(ssBuilder1);
        return true;
    }

}
