/*
 * Collects a franchise enquiry from a form, checks it on the device, and posts it as JSON to a
 * remote registration endpoint with Volley. onCreate finds the views, then attaches listeners for
 * the radio group, submit and clear buttons, which share state through fields: the radio listener
 * records whether an option is chosen and its label, and the clear button resets both. A submit
 * that passes every check shows a progress dialog and calls postRegDetails, which builds the body
 * from the current field text and queues the request. A successful response moves to the AboutUs
 * screen and closes this one; a failure only dismisses the dialog.
 */
package com.norvetia.android.maplepre.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.norvetia.android.maplepre.InternetDetector;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.Util.DialogsUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class FranchiseActivity extends BaseActivity {
    EditText nameEt, emailEt, mobileEt, openFrLoc, runExtSchool, extSchoolLoc, investCApacity, spaceSize;
    RadioGroup radioGroup;
    RadioButton rb;
    String rbTextStr;
    Button submit,clear;
    Toolbar toolbar;
    TextView toolbar_Name;
    /**
     * Set true only by the radio listener and reset by the clear button; submitClick refuses to
     * send while it is false.
     */
    boolean isCheckedRb=false;
    Boolean isInternetPresent = false;
    InternetDetector cd;
    DialogsUtils dialogsUtils;
    String partUrl;
    /**
     * Created lazily on the first sent request so that later submits reuse it, and stopped in
     * onDestroy.
     */
    RequestQueue volleyQueue;

    Url apiUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_franchise);

        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();

        cd = new InternetDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        dialogsUtils = new DialogsUtils();
        // The views must be looked up before the three listener methods run, because each
        // dereferences a view field.
        initalization();
        selectRadioGroup();
        submitClick();
        clearClick();
    }


    /**
     * Gives the submit button a listener that opens AboutUs with FLAG_ACTIVITY_CLEAR_TOP and
     * finishes this activity. A view holds one click listener, so calling this after submitClick
     * would replace the validating listener.
     */
    private void submitBtn() {
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FranchiseActivity.this, AboutUs.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                startActivity(intent);
            }
        });
    }

    private void clearClick() {
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the Editable in place empties each field without replacing its text
                // object.
                nameEt.getText().clear();
                emailEt.getText().clear();
                mobileEt.getText().clear();
                openFrLoc.getText().clear();
                runExtSchool.getText().clear();
                extSchoolLoc.getText().clear();
                investCApacity.getText().clear();
                spaceSize.getText().clear();
                // clearCheck makes the group report checkedId -1, which the radio listener
                // ignores, so the flag has to be reset here by hand.
                radioGroup.clearCheck();
                isCheckedRb = false;
            }
        });
    }

    private void submitClick() {
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every field is trimmed, so input of only spaces counts as empty in the checks
                // below.
                String name = nameEt.getText().toString().trim();
                String email = emailEt.getText().toString().trim();
                String mobile = mobileEt.getText().toString().trim();
                String openFranchise = openFrLoc.getText().toString().trim();
                String runExtSchoolStr = runExtSchool.getText().toString().trim();
                String extSchoolLocStr = extSchoolLoc.getText().toString().trim();
                String investCApacityStr = investCApacity.getText().toString().trim();
                String spaceAvailStr = spaceSize.getText().toString().trim();
                // Connectivity is read again on each click rather than relying on the value taken
                // in onCreate.
                isInternetPresent = cd.isConnectingToInternet();

                // Fires only when all seven listed fields are empty at once; the optional
                // existing-school location is not part of this test. Otherwise the checks below
                // run in order and only the first failure is shown.
                if (name.equals("") && email.equals("") && mobile.equals("") && openFranchise.equals("")
                        && runExtSchoolStr.equals("") && investCApacityStr.equals("") && spaceAvailStr.equals("")) {
                    Toast.makeText(FranchiseActivity.this, "All field are mandatory* ", Toast.LENGTH_SHORT).show();
                } else if (name.equals("")) {
                    Toast.makeText(FranchiseActivity.this, "Please enter name.", Toast.LENGTH_SHORT).show();
                } else if (email.equals("")) {
                    Toast.makeText(FranchiseActivity.this, "Please enter email.", Toast.LENGTH_SHORT).show();
                } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    Toast.makeText(FranchiseActivity.this, "Please enter valid email.", Toast.LENGTH_SHORT).show();
                } else if (mobile.equals("")) {
                    Toast.makeText(FranchiseActivity.this, "Please enter mobile number.", Toast.LENGTH_SHORT).show();
                } else if (mobile.length() > 0 && mobile.length() < 10) {
                    Toast.makeText(FranchiseActivity.this, "Please enter valid mobile number.", Toast.LENGTH_SHORT).show();
                } else if (openFranchise.equals("")) {
                    Toast.makeText(FranchiseActivity.this, "Please enter location would you like to open a franchise.", Toast.LENGTH_SHORT).show();
                } else if (runExtSchoolStr.equals("")) {
                    Toast.makeText(FranchiseActivity.this, "Are you running an existing school or maple bear school.", Toast.LENGTH_SHORT).show();
                } else if (investCApacityStr.equals("")) {
                    Toast.makeText(FranchiseActivity.this, "Investment capacity.", Toast.LENGTH_SHORT).show();
                } else if (!isCheckedRb) {
                    Toast.makeText(FranchiseActivity.this, "Please select yes or no if do you have space readily available", Toast.LENGTH_SHORT).show();
                } else if (isInternetPresent) {
                    dialogsUtils.progressDialog(FranchiseActivity.this, "Sending....");
                    dialogsUtils.showDialog();
                    postRegDetails();
                } else {
                    // Dismissing here does nothing visible in this path, since the dialog is shown
                    // only in the branch above.
                    dialogsUtils.dismissProgressDialog();
                    Toast.makeText(FranchiseActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The returned queue is not used by submitClick.
     */
    private RequestQueue postRegDetails() {
        // One RequestQueue is created on the first submit and shared by later ones.
        String URL = partUrl+"UserRegistration";
        if (volleyQueue == null) {
            volleyQueue = Volley.newRequestQueue(getApplicationContext());
        }
        final RequestQueue requestQueue = volleyQueue;

        // The fields are read again here, on the same click on the UI thread, so they match what
        // submitClick validated.
        final String name = nameEt.getText().toString().trim();
        final String email = emailEt.getText().toString().trim();
        final String mobile = mobileEt.getText().toString().trim();
        final String openLocStr = openFrLoc.getText().toString().trim();
        final String runExtSchoolStr = runExtSchool.getText().toString().trim();
        final String extSchoolLocStr = extSchoolLoc.getText().toString().trim();
        final String investCapacity = investCApacity.getText().toString().trim();
        final String spaceStr = spaceSize.getText().toString().trim();

        JSONObject object = new JSONObject();
        try {
            // The two optional fields, existing-school location and space size, are sent only when
            // non-empty; the four branches cover every empty/non-empty pair. For example, location
            // empty and space "500" takes the second branch, which adds mb_spaceAvailabel but
            // omits mb_extScoolLoc.
            if (extSchoolLocStr.equals("")&& spaceStr.equals("")) {

                object.put("mb_nameStr", name);
                object.put("mb_emailStr", email);
                object.put("mb_mobileStr", mobile);
                object.put("mb_openFrLocStr", openLocStr);
                object.put("mb_runExtSchoolStr", runExtSchoolStr);
                object.put("mb_investCapacity", investCapacity);
                // rbTextStr is the visible label of the checked radio button. It is set only in
                // the radio listener, so submitClick's isCheckedRb test is what keeps it from
                // being null here.
                object.put("mb_yesNo", rbTextStr);
                object.put("organizationalId", "4444");

            } else if (extSchoolLocStr.equals("")) {

                object.put("mb_nameStr", name);
                object.put("mb_emailStr", email);
                object.put("mb_mobileStr", mobile);
                object.put("mb_openFrLocStr", openLocStr);
                object.put("mb_runExtSchoolStr", runExtSchoolStr);
                object.put("mb_investCapacity", investCapacity);
                object.put("mb_yesNo", rbTextStr);
                object.put("mb_spaceAvailabel", spaceStr);
                object.put("organizationalId", "4444");

            } else if (spaceStr.equals("")) {

                object.put("mb_nameStr", name);
                object.put("mb_emailStr", email);
                object.put("mb_mobileStr", mobile);
                object.put("mb_openFrLocStr", openLocStr);
                object.put("mb_runExtSchoolStr", runExtSchoolStr);
                object.put("mb_extScoolLoc", extSchoolLocStr);
                object.put("mb_investCapacity", investCapacity);
                object.put("mb_yesNo", rbTextStr);
                object.put("organizationalId", "4444");

            } else {

                object.put("mb_nameStr", name);
                object.put("mb_emailStr", email);
                object.put("mb_mobileStr", mobile);
                object.put("mb_openFrLocStr", openLocStr);
                object.put("mb_runExtSchoolStr", runExtSchoolStr);
                object.put("mb_extScoolLoc", extSchoolLocStr);
                object.put("mb_investCapacity", investCapacity);
                object.put("mb_yesNo", rbTextStr);
                object.put("mb_spaceAvailabel", spaceStr);
                object.put("organizationalId", "4444");
            }
            // Logs the full payload at debug level, including name, email and mobile.
            Log.d("object", String.valueOf(object));
        } catch (JSONException e) {
            // A JSONException is only printed, and the request is still sent with whatever keys
            // were added before it.
            e.printStackTrace();
        }
        // Serialized once here and captured by the getBody override below.
        final String requestBody = object.toString();
        // The request's own JSON body argument is null because the body is supplied by the
        // overridden getBody instead.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, URL, (JSONObject) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("Response", String.valueOf(response));

                // The response content is only logged; any successful reply counts as a completed
                // submission.
                Toast.makeText(FranchiseActivity.this, "Thanks for showing your interest ", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(FranchiseActivity.this, AboutUs.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                // The dialog is dismissed after finish, so it closes even though the activity is
                // already ending.
                dialogsUtils.dismissProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                // The progress dialog is closed on every failure, so the user can edit and submit
                // again.
                dialogsUtils.dismissProgressDialog();
                // Timeouts and connection failures carry no network response
                if (error.networkResponse != null) {
                    Toast.makeText(FranchiseActivity.this, "Status code: " + error.networkResponse.statusCode, Toast.LENGTH_SHORT).show();
                }
            }
        }) {

            @Override
            public byte[] getBody() {
                try {
                    // Encodes the JSON text as UTF-8, matching the charset declared in
                    // getBodyContentType.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    // On an encoding failure the request goes out with no body.
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // Volley's DefaultRetryPolicy grows the timeout by timeout × multiplier on each retry. With
        // no retries, the request is sent once and waits up to 120000 ms before the error
        // listener runs.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 0, 2.0F));
        // Volley delivers the listener callbacks on the main thread, which is why they can show
        // toasts and start activities directly.
        requestQueue.add(jsObjRequest);
        return requestQueue;

    }

    private void selectRadioGroup() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // This will get the radiobutton that has changed in its check state
                rb = (RadioButton)radioGroup.findViewById(checkedId);
                // Guards against the -1 id sent when the check is cleared and against an id with
                // no matching button; in both cases the flag and label keep their previous values.
                if(null != rb && checkedId != -1){
                    isCheckedRb=true;
                    // The label text, not the button id, is what postRegDetails sends as mb_yesNo.
                    rbTextStr = rb.getText().toString();
                    // Echoes the chosen label as a toast on each selection.
                    Toast.makeText(FranchiseActivity.this, rb.getText(), Toast.LENGTH_SHORT).show();
                }}

        });}



    private void initalization() {
        toolbar_Name = (TextView) findViewById(R.id.toolbar_name);
        toolbar_Name.setText("Registration");
        nameEt = (EditText) findViewById(R.id.fr_name);
        mobileEt = (EditText) findViewById(R.id.fr_mobile_no);
        emailEt = (EditText) findViewById(R.id.fr_email);
        openFrLoc = (EditText) findViewById(R.id.fr_location);
        runExtSchool = (EditText) findViewById(R.id.fr_school);
        extSchoolLoc = (EditText) findViewById(R.id.fr_ext_school);
        investCApacity = (EditText) findViewById(R.id.fr_investment);
        spaceSize = (EditText) findViewById(R.id.fr_space_size);
        submit = (Button) findViewById(R.id.submit_fr);
        clear = (Button) findViewById(R.id.clear_fr);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        // Clearing here runs before selectRadioGroup attaches the listener, so no callback fires
        // at startup and the form opens with no option chosen.
        radioGroup.clearCheck();




    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set again on each resume as well as in initalization.
        toolbar_Name.setText("Registration");
    }

    @Override
    public void onDestroy() {
        // The queue is null if nothing was ever sent; stopping it halts its dispatchers once the
        // activity is gone.
        if (volleyQueue != null) {
            volleyQueue.stop();
        }
        super.onDestroy();
    }
}
