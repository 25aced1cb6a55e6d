/*
 * Shows an admission enquiry form, fills its course spinner from the server, checks the form and
 * posts it as JSON. onCreate binds the views, reads the session values from preferences and gives
 * both spinners placeholder adapters, then fetches the courses if the device is online. The
 * spinner listeners store the chosen ids in shared fields, which the submit check and postEnquiry
 * later read. Picking the "Other" source (id "4") reveals an extra field, makes it required and
 * sends it as previousSchool. Both requests carry the bearer token and the context, user and role
 * headers, so the preferences must be read before any request is made.
 */
package com.norvetia.android.maplepre.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.norvetia.android.maplepre.InternetDetector;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.Util.AppPreferenceHandler;
import com.norvetia.android.maplepre.Util.DialogsUtils;
import com.norvetia.android.maplepre.adapter.EnquiryClassAdapter;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnquiryActivity extends BaseClassActivity {

    /**
     * Starting socket timeout, in milliseconds, for the course fetch. postEnquiry uses its own
     * 120000 ms instead. In Volley's DefaultRetryPolicy each retry grows the timeout by timeout
     * times the multiplier, so 30000 becomes 90000 and then 270000 over the retries.
     */
    public static final int VOLLEY_TIMEOUT = 30000;
    public static final int VOLLEY_MAX_RETRIES = 3;
    public static final float VOLLEY_BACKUP_MULTI = 2f;
    Url apiUrl;
    /**
     * Base API address. Endpoint names such as "Course" and "AdmissionEnquiry" are appended to it.
     */
    String partUrl;

    /**
     * dialogsUtils drives the progress dialog while courses load, and dialogsUtils2 drives it
     * while an enquiry is sent. Keeping them separate lets each request's listeners dismiss only
     * their own dialog.
     */
    DialogsUtils dialogsUtils;
    DialogsUtils dialogsUtils2;

    /**
     * Session values filled by getAppPreferences. accessToken, contextId, userIdString and roleId
     * become request headers.
     */
    String accessToken;
    String contextId;
    String userIdString;
    String roleId;
    String schoolName;
    Integer logoId;
    String categoryId;
    Toolbar toolbar;
    TextView toolbar_Name;

    InternetDetector cd;
    /**
     * Connectivity is checked once in onCreate and is not watched afterwards.
     */
    Boolean isInternetPresent = false;

    EditText studentNameEt, fatherNameEt, motherNameEt, mobileEt, emailEt, addressEt, otherEt;

    Button submit;
    Spinner classSpinner, sounrceOfSpinner;
    EnquiryClassAdapter enquiryClassAdapter;
    /**
     * Parallel lists: the label at index i belongs to the id at index i. Index 0 is always a
     * placeholder whose id is "0", which the listeners treat as no selection.
     */
    ArrayList<String> classNameArray = new ArrayList<>();
    ArrayList<String> classNameIdArray = new ArrayList<>();
    ArrayList<String> sourceOfArray = new ArrayList<>();
    ArrayList<String> sourceOfIdArray = new ArrayList<>();
    /**
     * Holds the selected course id, not a position, and "" when the placeholder is chosen.
     * sourceOfIndex holds the chosen source label (for example "Web"), which is sent as
     * admissionMatadata. sourceOfIdIndex holds its id, "1" to "4".
     */
    String classNameIndex = "";
    String sourceOfIndex = "";
    String sourceOfIdIndex = "";
    /**
     * Copies of the text fields, taken at the moment Submit is tapped.
     */
    String studentName = "";
    String fatherName = "";
    String motherName = "";
    String mobile = "";
    String email = "";
    String address = "";
    String other = "";

    /**
     * Wraps the other-source field. It is shown only while the "Other" source is selected.
     */
    LinearLayout otherLauout;

    private RequestQueue enquiryRequestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enquiry);

        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();

        // Order matters here. initialization finds the spinners and buttons that selectClass,
        // selectSourceOf and selectSubmit then configure, and getAppPreferences fills the header
        // fields before getCourseData builds its request.
        initialization();

        getAppPreferences();

        selectClass();

        selectSourceOf();

        selectSubmit();

        cd = new InternetDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        dialogsUtils = new DialogsUtils();
        dialogsUtils2 = new DialogsUtils();

        // Online path: the course request runs behind a progress dialog, and its listeners dismiss
        // that dialog. Offline path: a toast is shown and the student dashboard opens, but this
        // activity is not finished.
        if (isInternetPresent) {
            dialogsUtils.progressDialog(this, "Loading....");
            dialogsUtils.showDialog();
            getCourseData();

        } else {
            dialogsUtils2.dismissProgressDialog();
            Toast.makeText(this, R.string.internet_error,
                    Toast.LENGTH_SHORT).show();
            Intent i = new Intent(this, DashboardActivityStudent.class);
            startActivity(i);
        }

        // Replaces the listener that initialization attached to backBtn, because a view keeps only
        // the last click listener. Back opens the dashboard and then finishes this activity.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                startActivity(i);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (enquiryRequestQueue != null) {
            enquiryRequestQueue.stop();
        }
        super.onDestroy();
    }

    private RequestQueue getEnquiryRequestQueue() {
        if (enquiryRequestQueue == null) {
            enquiryRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return enquiryRequestQueue;
    }

    private void selectSubmit() {

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text is read at click time, so the request always sends what is on screen at
                // that moment.
                studentName = studentNameEt.getText().toString();
                fatherName = fatherNameEt.getText().toString();
                motherName = motherNameEt.getText().toString();
                mobile = mobileEt.getText().toString();
                email = emailEt.getText().toString();
                address = addressEt.getText().toString();
                other = otherEt.getText().toString();

                // Both chains stop at the first failed check and show one toast. They are
                // identical except that the "Other" branch also requires the other-source text.
                if (sourceOfIdIndex.equals("4")) {
                    if (studentName.equals("")) {
                        Toast.makeText(EnquiryActivity.this, "Please enter student name.", Toast.LENGTH_SHORT).show();
                    } else if (fatherName.equals("")) {
                        Toast.makeText(EnquiryActivity.this, "Please enter father name.", Toast.LENGTH_SHORT).show();
                    } else if (motherName.equals("")) {
                        Toast.makeText(EnquiryActivity.this, "Please enter mother name.", Toast.LENGTH_SHORT).show();
                    } else if (classNameIndex.equals("")) {
                        Toast.makeText(EnquiryActivity.this, "Please select course.", Toast.LENGTH_SHORT).show();
                    } else if (sourceOfIdIndex.equals("")) {
                        Toast.makeText(EnquiryActivity.this, "Please select source of enquiry.", Toast.LENGTH_SHORT).show();
                    } else if (other.equals("")) {
                        Toast.makeText(EnquiryActivity.this, "Please enter other source of enquiry.", Toast.LENGTH_SHORT).show();
                    } else if (mobile.equals("")) {
                        Toast.makeText(EnquiryActivity.this, "Please enter mobile number.", Toast.LENGTH_SHORT).show();
                    } else if (mobile.length() <= 9) {
                        Toast.makeText(EnquiryActivity.this, "Please enter 10 digit of mobile number.", Toast.LENGTH_SHORT).show();
                    } else if (email.equals("")) {
                        Toast.makeText(EnquiryActivity.this, "Please enter email.", Toast.LENGTH_SHORT).show();
                    } else if (!isEmail(email)) {
                        Toast.makeText(EnquiryActivity.this, "Please enter valid email.", Toast.LENGTH_SHORT).show();
                    } else if (address.equals("")) {
                        Toast.makeText(EnquiryActivity.this, "Please enter address.", Toast.LENGTH_SHORT).show();
                    } else {
                        // The dialog opened here stays up until one of postEnquiry's listeners
                        // dismisses it.
                        dialogsUtils2.progressDialog(EnquiryActivity.this, "Sending please wait....");
                        dialogsUtils2.showDialog();
                        postEnquiry();
                    }

                } else {
                    if (studentName.equals("")) {
                        Toast.makeText(EnquiryActivity.this, "Please enter student name.", Toast.LENGTH_SHORT).show();
                    } else if (fatherName.equals("")) {
                        Toast.makeText(EnquiryActivity.this, "Please enter father name.", Toast.LENGTH_SHORT).show();
                    } else if (motherName.equals("")) {
                        Toast.makeText(EnquiryActivity.this, "Please enter mother name.", Toast.LENGTH_SHORT).show();
                    } else if (classNameIndex.equals("")) {
                        Toast.makeText(EnquiryActivity.this, "Please select course.", Toast.LENGTH_SHORT).show();
                    } else if (sourceOfIdIndex.equals("")) {
                        Toast.makeText(EnquiryActivity.this, "Please select source of enquiry.", Toast.LENGTH_SHORT).show();
                    } else if (mobile.equals("")) {
                        Toast.makeText(EnquiryActivity.this, "Please enter mobile number.", Toast.LENGTH_SHORT).show();
                    } else if (mobile.length() <= 9) {
                        Toast.makeText(EnquiryActivity.this, "Please enter 10 digit of mobile number.", Toast.LENGTH_SHORT).show();
                    } else if (email.equals("")) {
                        Toast.makeText(EnquiryActivity.this, "Please enter email.", Toast.LENGTH_SHORT).show();
                    } else if (!isEmail(email)) {
                        Toast.makeText(EnquiryActivity.this, "Please enter valid email.", Toast.LENGTH_SHORT).show();
                    } else if (address.equals("")) {
                        Toast.makeText(EnquiryActivity.this, "Please enter address.", Toast.LENGTH_SHORT).show();
                    } else {
                        dialogsUtils2.progressDialog(EnquiryActivity.this, "Sending please wait....");
                        dialogsUtils2.showDialog();
                        postEnquiry();
                    }
                }

            }
        });
    }

    private RequestQueue postEnquiry() {
        // Each call uses the activity's shared Volley queue and returns it.
        String url = partUrl + "AdmissionEnquiry";
        RequestQueue requestQueue = getEnquiryRequestQueue();
        JSONObject jsonParams = new JSONObject();
        try {
            // The two branches differ only in previousSchool, which carries the other-source text.
            // Note the mapping: the father's name goes to enquirer, the mother's name to relation,
            // and the source label to admissionMatadata.
            if(sourceOfIdIndex.equals("4"))
            {
                jsonParams.put("enquirerStudentName", studentName);
                jsonParams.put("enquirer", fatherName);
                jsonParams.put("relation", motherName);
                jsonParams.put("classId", classNameIndex);
                jsonParams.put("admissionMatadata", sourceOfIndex);
                jsonParams.put("location", address);
                jsonParams.put("phoneNumber", mobile);
                jsonParams.put("email", email);
                jsonParams.put("previousSchool", other);
            }
            else
            {
                jsonParams.put("enquirerStudentName", studentName);
                jsonParams.put("enquirer", fatherName);
                jsonParams.put("relation", motherName);
                jsonParams.put("classId", classNameIndex);
                jsonParams.put("admissionMatadata", sourceOfIndex);
                jsonParams.put("location", address);
                jsonParams.put("phoneNumber", mobile);
                jsonParams.put("email", email);
            }

            Log.d("object",jsonParams.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A StringRequest with getBody overridden sends the JSON object as the raw body instead of
        // form parameters.
        StringRequest strPostRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        dialogsUtils2.dismissProgressDialog();

                        Log.d("strPostRequest response", String.valueOf(response));

                        // Volley calls onResponse only for a successful status, and the reply body
                        // is logged but never parsed.
                        showAlertDialog("Thank you for visiting us.");


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts and connection failures carry no network response
                if (error.networkResponse != null) {
                    // networkResponse is null for timeouts and failed connections, so the status
                    // code is read only when it exists.
                    Log.d("st", String.valueOf(error.networkResponse.statusCode));
                }
                dialogsUtils2.dismissProgressDialog();
                // Every failure, including a server rejection, shows the generic internet error
                // message.
                Toast.makeText(EnquiryActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();

                Log.e("error", error.toString());

            }

        }
        ) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // Encoded as UTF-8 to match the charset declared in getBodyContentType.
                    return jsonParams.toString().getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    uee.printStackTrace();
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();

                // Builds the same four session headers that getCourseData sends.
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
        //adding the string request to request queue

        int MY_SOCKET_TIMEOUT_MS = 120000;

        // The request waits up to 120 s and is sent only once.
        strPostRequest.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                0,
                VOLLEY_BACKUP_MULTI));

        requestQueue.add(strPostRequest);
        return requestQueue;

    }

    private void showAlertDialog(String message) {
        // The dialog cannot be cancelled, so the only way out is Close, which opens the student
        // dashboard.
        AlertDialog.Builder builder = new AlertDialog.Builder(EnquiryActivity.this);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Close",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                Intent i = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                                startActivity(i);
                            }
                        });

        AlertDialog alert = builder.create();
        alert.setTitle("Success");
        alert.show();
    }

    private boolean isEmail(String target) {
        Pattern pattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$");
        Matcher matcher = pattern.matcher(target);
        return matcher.matches();
    }

    private RequestQueue getCourseData() {
        String url = partUrl + "Course";

        // GET request with no body. The headers add a JSON Content-type next to the session
        // values.
        RequestQueue requestQueue = getEnquiryRequestQueue();

        StringRequest strRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // receiveCourseData swaps in new list objects, so a new adapter is
                            // built over them. The class spinner listener reads the
                            // classNameIdArray field at selection time, so it picks up the new
                            // ids.
                            receiveCourseData(response);
                            enquiryClassAdapter = new EnquiryClassAdapter(EnquiryActivity.this, classNameArray, classNameIdArray);
                            classSpinner.setAdapter(enquiryClassAdapter);
                            dialogsUtils.dismissProgressDialog();

                        } catch (JSONException | ParseException e) {
                            e.printStackTrace();
                            // The progress dialog is dismissed on the parse-failure path as well,
                            // so it never stays stuck open.
                            dialogsUtils.dismissProgressDialog();

                        }
                        Log.d("response", response);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                // Shown for any Volley error, not only a missing connection.
                Toast.makeText(getApplicationContext(), "Unable to connect to internet. Please try again later", Toast.LENGTH_SHORT).show();
                dialogsUtils.dismissProgressDialog();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization",
                        "Bearer " + accessToken);
                headers.put("X-contextID", contextId);
                headers.put("X-UserId", userIdString);
                headers.put("X-RX", roleId);
                headers.put("Content-type", "application/json");
                return headers;
            }

        };
        strRequest.setRetryPolicy(new DefaultRetryPolicy(
                VOLLEY_TIMEOUT,
                VOLLEY_MAX_RETRIES,
                VOLLEY_BACKUP_MULTI));

        requestQueue.add(strRequest);
        return requestQueue;

    }

    /**
     * Parses a JSON array of course objects into the parallel class lists, keeping the placeholder
     * at index 0. Example: [{"courseName":"Nursery","id":7}] produces labels ["-Select
     * Class-","Nursery"] and ids ["0","7"].
     */
    private void receiveCourseData(String strResponse) throws JSONException, ParseException {
        String courseId;
        classNameArray = new ArrayList<>();
        classNameIdArray = new ArrayList<>();
        classNameArray.clear();
        classNameIdArray.clear();
        // The placeholder at index 0 with id "0" lets the class listener tell "nothing chosen"
        // apart from a real course.
        classNameArray.add("-Select Class-");
        classNameIdArray.add("0");

        JSONArray jSonMainArray = new JSONArray(strResponse);

        if (jSonMainArray.length() != 0) {
            for (int i = 0; i < jSonMainArray.length(); i++) {
                JSONObject jsonObject = jSonMainArray.getJSONObject(i);
                String cls_name = jsonObject.getString("courseName");
                // getString returns the text "null" for a JSON null, so both an empty name and a
                // null name are shown as "-".
                if (cls_name.equals("") || cls_name.equals("null")) {
                    cls_name = "-";
                }

                // getString turns a numeric id into text, which keeps the id list all strings.
                courseId = jsonObject.getString("id");

                classNameIdArray.add(courseId);
                classNameArray.add(cls_name);


            }
        } else {

            // An empty array leaves only the placeholder. Along with the toast, a dialog that
            // cannot be cancelled is shown, and its Close button finishes the activity.
            Toast.makeText(getApplicationContext(), "It seems no course assigned to you, please contact to you administrator", Toast.LENGTH_SHORT).show();
            AlertDialog.Builder builder = new AlertDialog.Builder(EnquiryActivity.this);
            builder.setMessage("It seems no course assigned to you, please contact to you administrator")
                    .setCancelable(false)
                    .setPositiveButton("Close",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    finish();

                                }
                            });

            AlertDialog alert = builder.create();
            alert.setTitle("Alert");
            alert.show();

        }

    }

    /**
     * Fixed source list with ids 0 to 4. The adapter is set before the listener, and the listener
     * shows or hides the other-source layout.
     */
    private void selectSourceOf() {
        sourceOfArray = new ArrayList<>();
        sourceOfIdArray = new ArrayList<>();
        sourceOfArray.add("-Source of enquiry-");
        sourceOfArray.add("Call");
        sourceOfArray.add("Email");
        sourceOfArray.add("Web");
        sourceOfArray.add("Other");

        sourceOfIdArray.add("0");
        sourceOfIdArray.add("1");
        sourceOfIdArray.add("2");
        sourceOfIdArray.add("3");
        sourceOfIdArray.add("4");


        enquiryClassAdapter = new EnquiryClassAdapter(EnquiryActivity.this, sourceOfArray, sourceOfIdArray);
        sounrceOfSpinner.setAdapter(enquiryClassAdapter);

        sounrceOfSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the placeholder. Choosing it clears both the label and the id,
                // while a real source records both.
                if (!sourceOfIdArray.get(position).equals("0")) {
                    sourceOfIndex = sourceOfArray.get(position);
                    sourceOfIdIndex = sourceOfIdArray.get(position);
                    Log.d("classNameIndex", sourceOfIndex);
                    // The "Other" entry (id "4") is the only source that shows the free-text
                    // field, and submit then requires that field.
                    if(sourceOfIdIndex.equals("4"))
                    {
                        otherLauout.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        otherLauout.setVisibility(View.GONE);
                    }
                } else {
                    sourceOfIndex = "";
                    sourceOfIdIndex = "";
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Starts the class spinner with just the placeholder until getCourseData replaces its adapter.
     */
    private void selectClass() {

        classNameArray = new ArrayList<>();
        classNameIdArray = new ArrayList<>();
        classNameArray.add("-Select Class-");
        classNameIdArray.add("0");

        enquiryClassAdapter = new EnquiryClassAdapter(EnquiryActivity.this, classNameArray, classNameIdArray);
        classSpinner.setAdapter(enquiryClassAdapter);

        classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Maps the selected position to its course id, and the placeholder resets the
                // selection to "".
                if (!classNameIdArray.get(position).equals("0")) {
                    classNameIndex = classNameIdArray.get(position);
                    Log.d("classNameIndex", classNameIndex);
                } else {
                    classNameIndex = "";
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Read once in onCreate, so any later change to the stored session is not seen by this screen.
     */
    private void getAppPreferences() {
        userIdString = AppPreferenceHandler
                .getUserId(this);
        accessToken = AppPreferenceHandler.getAccessToken(this);
        contextId = AppPreferenceHandler.getContextId(this);
        roleId = AppPreferenceHandler.getRoleId(this);
        schoolName = AppPreferenceHandler.getSchoolName(this);
        logoId = AppPreferenceHandler.getLogoId(this);
        categoryId = AppPreferenceHandler.getCategoryId(this);
    }

    private void initialization() {
        toolbar_Name = (TextView) findViewById(R.id.toolbar_name);
        toolbar_Name.setText("Enquiry");

        // backBtn is not declared in this class, so it comes from BaseClassActivity. The listener
        // set here is replaced later in onCreate.
        backBtn = (ImageView) findViewById(R.id.base_activity_back);
        backBtn.setOnClickListener(this);

        studentNameEt = (EditText) findViewById(R.id.enquiry_student_name);
        fatherNameEt = (EditText) findViewById(R.id.enquiry_father_name);
        motherNameEt = (EditText) findViewById(R.id.enquiry_mother_name);
        mobileEt = (EditText) findViewById(R.id.enquiry_mobile);
        emailEt = (EditText) findViewById(R.id.enquiry_email);
        addressEt = (EditText) findViewById(R.id.enquiry_address);

        classSpinner = (Spinner) findViewById(R.id.enquiry_class);
        sounrceOfSpinner = (Spinner) findViewById(R.id.enquiry_source);

        // The other-source field sits inside otherLauout, so hiding the layout also hides the
        // field.
        otherEt=(EditText)findViewById(R.id.enquiry_other);
        otherLauout=(LinearLayout)findViewById(R.id.enquiry_other_layout);

        submit = (Button) findViewById(R.id.enquiry_submit);
        // The activity is set as the listener here, but selectSubmit runs afterwards in onCreate
        // and replaces it with the form-checking listener.
        submit.setOnClickListener(this);
    }

}
