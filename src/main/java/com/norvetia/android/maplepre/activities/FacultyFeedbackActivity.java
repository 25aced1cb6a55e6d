/*
 * Shows a faculty feedback form of ten agreement questions, a recommendation question and
 * free-text comments, and posts the answers to a server with Volley. onCreate loads the saved
 * session values, shows the school logo if a copy exists on disk, then asks the server whether the
 * survey module is turned on before the user answers. Spinner choices reach onItemSelected, which
 * stores the chosen label in one String field per question; the submit button checks those fields
 * and hands them to postFacultyFeedback. Every network outcome ends either in an alert whose Close
 * button opens DashboardActivityStudent or in opening it directly.
 */
package com.norvetia.android.maplepre.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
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

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the item-selected listener of every question spinner, so a single
 * onItemSelected call tells the spinners apart by view id.
 */
public class FacultyFeedbackActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {
    String partUrl;
    Url apiUrl;
    TextView toolbar_Name;
    Toolbar toolbar;
    Spinner firstToTenSpinner,firstSpinner,secondSpinner, thirdSpinner, fourthSpinner, fifthSpinner, sixSpinner, sevenSpinner, eightSpinner, nineSpinner, tenSpinner, recommendSpinner;
    /**
     * Index 0 is a placeholder prompt, not an answer; onItemSelected never stores position 0, so a
     * question keeps a null answer until the user picks one of indexes 1 to 5.
     */
    String[] firstToTenArray = { "-Response options for all of the above-","Strongly Disagree", "Disagree", "Neutral", "Agree", "Strongly Agree"};
    /**
     * Same layout as firstToTenArray: index 0 is the "-Select-" prompt and indexes 1 to 3 are the
     * real recommendation choices.
     */
    String[] recommendArray = {"-Select-", "Strongly Recommend","Recommend", "Not Recommend"};
    Button submit,cancel;
    InternetDetector cd;
    /**
     * dialogsUtils2 covers the progress dialog of the start-up settings check and dialogsUtils
     * covers the submit request, so each network path dismisses only its own dialog.
     */
    DialogsUtils dialogsUtils,dialogsUtils2;
    String accessToken,userIdString,contextId,categoryId,roleId,schoolName;
    ArrayAdapter<CharSequence> firstToTenAdapter,firstAdapter,secondAdapter, thirdAdapter, fourthAdapter, fifthAdapter, sixAdapter, sevenAdapter, eightAdapter, nineAdapter, tenAdapter, recommendAdapter;
    /**
     * Hold the label text of each chosen answer (for example "Agree"), copied from the arrays in
     * onItemSelected; null means the question has not been answered yet.
     */
    String firstToTenStr,firstStr,secondStr,thirdStr,fourStr,fiveStr,sixStr,sevenStr,eightStr,nineStr,tenStr,recommendStr;
    EditText firstComment,secondComment;
    /**
     * Holds the server's "moduleValue" as a String; checkSetting compares it with "1" to decide
     * whether the survey is turned off.
     */
    String moduleValueInt;
    Integer  logoId;
    private RequestQueue sharedQueue;

    Boolean isInternetPresent = false;// flag for Internet connection status
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faculty_feedback);
        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();
        // Order matters: initialization finds the views that the adapters below need,
        // getAppPreferences fills logoId before the logo lookup, and it also fills the ids and
        // token that the request headers in checkSetting read.
        initialization();
        getAppPreferences();
        schoolImageDownloadPicker();
        cd = new InternetDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        dialogsUtils = new DialogsUtils();
        dialogsUtils2 = new DialogsUtils();
        // The connection is checked only once, here; with a connection the settings request runs
        // behind a "Loading...." dialog, which the request callbacks close.
        if (isInternetPresent) {
            dialogsUtils2.progressDialog(FacultyFeedbackActivity.this, "Loading....");
            dialogsUtils2.showDialog();
            checkSetting();}
        else{
            // Without a connection the user is sent to the dashboard, but the activity is not
            // finished here, so the spinner setup below still runs.
            dialogsUtils2.dismissProgressDialog();
            Toast.makeText(this, R.string.internet_error, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(FacultyFeedbackActivity.this, DashboardActivityStudent.class);
            startActivity(intent);
        }


        //first five list adapter
        firstAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, firstToTenArray);
        firstAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        firstSpinner.setAdapter(firstAdapter);
        //second five list adapter
        secondAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, firstToTenArray);
        secondAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        secondSpinner.setAdapter(secondAdapter);
        //third five list adapter
        thirdAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, firstToTenArray);
        thirdAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        thirdSpinner.setAdapter(thirdAdapter);
        //fourth five list adapter
        fourthAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, firstToTenArray);
        fourthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fourthSpinner.setAdapter(fourthAdapter);
        //fifth five list adapter
        fifthAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, firstToTenArray);
        fifthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fifthSpinner.setAdapter(fifthAdapter);
        //sixth five list adapter
        sixAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, firstToTenArray);
        sixAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sixSpinner.setAdapter(sixAdapter);
        //Seventh five list adapter
        sevenAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, firstToTenArray);
        sevenAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sevenSpinner.setAdapter(sevenAdapter);
        //Eight five list adapter
        eightAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, firstToTenArray);
        eightAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        eightSpinner.setAdapter(eightAdapter);
        //ninth five list adapter
        nineAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, firstToTenArray);
        nineAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        nineSpinner.setAdapter(nineAdapter);
        //tenth five list adapter
        tenAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, firstToTenArray);
        tenAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tenSpinner.setAdapter(tenAdapter);

        // The recommendation spinner uses recommendArray, which onItemSelected indexes for this
        // spinner alone.
        recommendAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, recommendArray);
        recommendAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        recommendSpinner.setAdapter(recommendAdapter);
        // Submitting requires an answer for all eleven spinners; the two comment boxes are
        // optional.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null field means that spinner was never moved off its placeholder, because
                // onItemSelected skips position 0; if any field is null the "All Field are
                // mandatory*" toast is shown.
                if (firstStr != null && secondStr != null && thirdStr != null && fourStr != null && fiveStr != null && sixStr != null && sevenStr != null && eightStr != null && nineStr != null && tenStr != null && recommendStr != null) {
                    // Repeats the placeholder test on the label text; after the null check above
                    // it holds for every field, since only positions 1 and up are ever stored.
                    if(!firstStr.equals("-Response options for all of the above-")&& !secondStr.equals("-Response options for all of the above-")&& !thirdStr.equals("-Response options for all of the above-")&& !fourStr.equals("-Response options for all of the above-")&& !fiveStr.equals("-Response options for all of the above-")&& !sixStr.equals("-Response options for all of the above-")&& !sevenStr.equals("-Response options for all of the above-")
                           && !eightStr.equals("-Response options for all of the above-")&& !nineStr.equals("-Response options for all of the above-")&& !tenStr.equals("-Response options for all of the above-")&& !recommendStr.equals("-Select-")){
                        // The progress dialog is shown before the request is queued, and the
                        // success and error listeners in postFacultyFeedback both dismiss it.
                        dialogsUtils.progressDialog(FacultyFeedbackActivity.this, "Sending Details....");
                        dialogsUtils.showDialog();
                        postFacultyFeedback();
                    }
                } else
                    Toast.makeText(FacultyFeedbackActivity.this, "All Field are mandatory*", Toast.LENGTH_SHORT).show();
            }
        });
    }


    // function check feedback setting
    private RequestQueue checkSetting() {

        // Asks for the facultySurveySetting module value of the organization in contextId;
        // contextId goes into the query string as it is, without URL encoding.
        String checkSettingApiUrl = partUrl+"OrganizationModuleSetting?organizationId="+contextId+"&moduleValue=facultySurveySetting";
        Log.d("checkSettingApiUrl", checkSettingApiUrl);
        // Uses the activity's shared Volley queue; the queue is returned
        // to the caller, which ignores it.
        RequestQueue requestQueue = obtainRequestQueue();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, checkSettingApiUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!response.equals("null")) {

                    try {
                        // receiveSetting sets moduleValueInt from the reply; a missing
                        // "moduleValue" key throws JSONException, which the catch below handles by
                        // only closing the progress dialog.
                        receiveSetting(response);
                        // A value of "1" means the service is turned off: the user sees a
                        // non-cancelable alert whose Close button leads to the dashboard; any
                        // other value leaves the form open for answers.
                        if ("1".equals(moduleValueInt)) {
                            Log.d("response", String.valueOf(response));
                            showAlertDialog("Seems service is deactivated");
                            Toast.makeText(FacultyFeedbackActivity.this, "Seems service is deactivated", Toast.LENGTH_SHORT).show();
                            dialogsUtils2.dismissProgressDialog();
                        }
                        dialogsUtils2.dismissProgressDialog();
                        Log.d("response", String.valueOf(response));
                    } catch (JSONException | ParseException e) {
                        dialogsUtils2.dismissProgressDialog();
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any failure of the settings request, such as a timeout, an HTTP error or no
                // connection, closes the loading dialog and sends the user to the dashboard.
                Log.e("error",error.toString());
                dialogsUtils2.dismissProgressDialog();
                Intent intent = new Intent(FacultyFeedbackActivity.this, DashboardActivityStudent.class);
                startActivity(intent);
            }
        }){
            // Adds the session headers the server expects: a Bearer token and the context, user
            // and role ids read in getAppPreferences.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params=new HashMap<>();
                params.put("Authorization","Bearer " +accessToken);
                params.put("X-contextID",contextId);
                params.put("X-UserId",userIdString);
                params.put("X-RX",roleId);
                return params;
            }
        };
        // 120000 ms, so the first attempt may wait two minutes for a reply.
        int socketTimeout = 120000;
        // Up to 3 retries with backoff multiplier 2.0; Volley's DefaultRetryPolicy adds timeout ×
        // 2 to the timeout on each retry, so the attempts wait 120 s, 360 s, 1080 s and 3240 s
        // before the error listener runs.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 2.0f);
        jsonObjectRequest.setRetryPolicy(policy);
        requestQueue.add(jsonObjectRequest);
        return requestQueue;
    }

    /**
     * Takes the "moduleValue" field from the settings reply and keeps it in moduleValueInt for the
     * check in checkSetting.
     */
    private void receiveSetting(JSONObject response) throws JSONException, ParseException {

        // Builds a new JSONObject from the reply's text form, so it holds the same keys as
        // response.
        JSONObject parent = new JSONObject(String.valueOf(response));
        // An empty object leaves moduleValueInt as it was; on the first check that value is still
        // null.
        if (parent.length() != 0) {
            moduleValueInt = parent.getString("moduleValue");
            Log.d("moduleValueInt", moduleValueInt);
        }
    }
    /**
     * The alert cannot be dismissed by tapping outside or pressing back, so the only way out is
     * the Close button, which always opens the dashboard.
     */
    private void showAlertDialog(String msg) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    // Every alert built here, whether "deactivated", "submitted" or "already
                    // filled", ends by starting DashboardActivityStudent.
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
    //post faculty feedback
    private RequestQueue postFacultyFeedback() {
        // Read at submit time, so the text the user has typed so far is what gets sent.
        final String firstData = firstComment.getText().toString();
        final String secondData = secondComment.getText().toString();


        // The query string is appended already percent-encoded, exactly as written.
        String createPost = partUrl+"TeacherFeedback?post=%7B%22method%22:%22POST%22,%22isArray%22:false%7D";
        RequestQueue requestQueue = obtainRequestQueue();
        // jsonObjectInner collects the answers and object wraps them; both are final because
        // getBody in the anonymous request reads object later, on Volley's thread.
        final JSONObject jsonObjectInner = new JSONObject();
        final JSONObject object = new JSONObject();

        try {
            // The two branches differ only in mb_first_comment, which is added only when the first
            // comment box is not empty; the eleven answer keys are the same in both. mb_second_comment
            // is added after them in the same way.
            if(!firstData.equals("")){
                jsonObjectInner.put("mb_fist", firstStr);
                jsonObjectInner.put("mb_second", secondStr);
                jsonObjectInner.put("mb_third", thirdStr);
                jsonObjectInner.put("mb_fourth", fourStr);
                jsonObjectInner.put("mb_fifth", fiveStr);
                jsonObjectInner.put("mb_sixth", sixStr);
                jsonObjectInner.put("mb_seventh", sevenStr);
                jsonObjectInner.put("mb_eighth", eightStr);
                jsonObjectInner.put("mb_ninth", nineStr);
                jsonObjectInner.put("mb_tenth", tenStr);
                jsonObjectInner.put("mb_recommend", recommendStr);
                jsonObjectInner.put("mb_first_comment", firstData);
            }
            else{
                jsonObjectInner.put("mb_fist", firstStr);
                jsonObjectInner.put("mb_second", secondStr);
                jsonObjectInner.put("mb_third", thirdStr);
                jsonObjectInner.put("mb_fourth", fourStr);
                jsonObjectInner.put("mb_fifth", fiveStr);
                jsonObjectInner.put("mb_sixth", sixStr);
                jsonObjectInner.put("mb_seventh", sevenStr);
                jsonObjectInner.put("mb_eighth", eightStr);
                jsonObjectInner.put("mb_ninth", nineStr);
                jsonObjectInner.put("mb_tenth", tenStr);
                jsonObjectInner.put("mb_recommend", recommendStr);
            }
            if(!secondData.equals("")){
                jsonObjectInner.put("mb_second_comment", secondData);
            }
            // The answers are stored as a JSON string, not a nested object; for example the body
            // becomes {"surveyFeedback":"{\"mb_fist\":\"Agree\",...}"} with the inner quotes
            // escaped.
            object.put("surveyFeedback", jsonObjectInner.toString());
            Log.d("object", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sent as a StringRequest, so the reply is read as plain text and only logged; any 2xx
        // reply counts as success.
        StringRequest strPostRequest = new StringRequest(Request.Method.POST,createPost,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("strPostRequest response", String.valueOf(response));
                        Toast.makeText(FacultyFeedbackActivity.this,R.string.success, Toast.LENGTH_SHORT).show();
                        // Shows the "submitted" alert, which leads to the dashboard, and closes
                        // the "Sending Details...." dialog.
                        showAlertDialog("Your feedback is successfully Submitted");dialogsUtils.dismissProgressDialog();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // networkResponse is null on timeouts and connection failures
                        if (error.networkResponse != null) {
                            Log.d("st",String.valueOf(error.networkResponse.statusCode));
                        }

                        // HTTP 406 is treated as a repeat submission and gets its own alert; every
                        // other failure, including timeouts where networkResponse is null, shows
                        // the internet error toast and opens the dashboard.
                        if (error.networkResponse != null && error.networkResponse.statusCode == 406){
                            showAlertDialog("You have already filled up..");
                        }
                        else{
                            Toast.makeText(FacultyFeedbackActivity.this,R.string.internet_error, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(FacultyFeedbackActivity.this, DashboardActivityStudent.class);
                            startActivity(intent);
                        }
                        dialogsUtils.dismissProgressDialog();
                        Log.e("error",error.toString());

                    }
                }
        ) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Sends object (the wrapper around surveyFeedback) as UTF-8 bytes; its content is
                // fixed before the request is queued.
                try {
                    return object.toString().getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    uee.printStackTrace();
                    return null;
                }
            }
            // Declares the body as JSON so the server parses object rather than treating it as
            // form fields.
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            // Same four session headers as the settings request, read from the fields set in
            // getAppPreferences.
            @Override
            public Map<String,String> getHeaders() throws AuthFailureError {
                Map<String,String> params=new HashMap<>();
                params.put("Authorization","Bearer " +accessToken);
                params.put("X-contextID",contextId);
                params.put("X-UserId",userIdString);
                params.put("X-RX",roleId);
                return params;
            }

        };
        // Same timeout as checkSetting, 120 s, but with no retries, so the POST is sent only
        // once.
        int socketTimeout = 120000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 2.0f);
        strPostRequest.setRetryPolicy(policy);
        requestQueue.add(strPostRequest);
        return requestQueue;
    }
    /**
     * Must run right after setContentView, since every findViewById here needs the inflated
     * layout, and onCreate uses these views right after.
     */
    private void initialization() {
        toolbar_Name = (TextView) findViewById(R.id.toolbar_name);
        toolbar_Name.setText("Feedback");

        firstToTenSpinner= (Spinner) findViewById(R.id.first_to_ten_list_spinner);
        firstSpinner = (Spinner) findViewById(R.id.first_list_spinner);
        secondSpinner = (Spinner) findViewById(R.id.second_list_spinner);
        thirdSpinner = (Spinner) findViewById(R.id.third_list_spinner);
        fourthSpinner = (Spinner) findViewById(R.id.fourth_list_spinner);
        fifthSpinner = (Spinner) findViewById(R.id.fifth_list_spinner);
        sixSpinner = (Spinner) findViewById(R.id.six_list_spinner);
        sevenSpinner = (Spinner) findViewById(R.id.seven_list_spinner);
        eightSpinner = (Spinner) findViewById(R.id.eight_list_spinner);
        nineSpinner = (Spinner) findViewById(R.id.nine_list_spinner);
        tenSpinner = (Spinner) findViewById(R.id.ten_list_spinner);
        recommendSpinner =(Spinner) findViewById(R.id.recommed_school_spinner);

        // Only the eleven answer spinners get the listener; firstToTenSpinner is looked up but
        // gets neither a listener nor an adapter.
        firstSpinner.setOnItemSelectedListener(this);
        secondSpinner.setOnItemSelectedListener(this);
        thirdSpinner.setOnItemSelectedListener(this);
        fourthSpinner.setOnItemSelectedListener(this);
        fifthSpinner.setOnItemSelectedListener(this);
        sixSpinner.setOnItemSelectedListener(this);
        sevenSpinner.setOnItemSelectedListener(this);
        eightSpinner.setOnItemSelectedListener(this);
        nineSpinner.setOnItemSelectedListener(this);
        tenSpinner.setOnItemSelectedListener(this);
        recommendSpinner.setOnItemSelectedListener(this);

        firstComment  = (EditText) findViewById(R.id.first_comments);
        secondComment  = (EditText) findViewById(R.id.second_comments);

        submit = (Button) findViewById(R.id.submit_feedback);
    }
    /**
     * Copies the session values saved by AppPreferenceHandler into fields; the request headers and
     * the logo file name read these fields later.
     */
    private void getAppPreferences() {
        userIdString = AppPreferenceHandler.getUserId(this);
        accessToken = AppPreferenceHandler.getAccessToken(this);
        contextId = AppPreferenceHandler.getContextId(this);
        roleId = AppPreferenceHandler.getRoleId(this);
        schoolName  = AppPreferenceHandler.getSchoolName(this);
        logoId  = AppPreferenceHandler.getLogoId(this);
        categoryId = AppPreferenceHandler.getCategoryId(this);
    }
    /**
     * Looks for a saved logo in Pictures/saved_images named from logoId, so logoId 7 gives
     * schoolImage7.jpg; if no such file exists nothing is shown.
     */
    private void schoolImageDownloadPicker(){
        Bitmap myBitmap;
        String root = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).toString();
        File myDir = new File(root + "/saved_images");
        String fname = "schoolImage"+logoId+".jpg";
        File file = new File (myDir, fname);
        // No download happens here; the logo is decoded only if the file is already on storage.
        if (file.exists ())
        {
            String imageInSD = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES).getAbsolutePath()+"/saved_images/" + fname;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.outHeight=50;
            options.outWidth=50;
            // inSampleSize 4 decodes every fourth pixel on each side, so a 400×400 image becomes a
            // 100×100 bitmap using one sixteenth of the memory.
            options.inSampleSize = 4;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            try {
                myBitmap = BitmapFactory.decodeFile(imageInSD,options);
                setSchoolLogo(myBitmap);
            } catch (OutOfMemoryError e){
                // On OutOfMemoryError the decode is tried once more with the purgeable option and
                // the default pixel config; if that also fails, the error is only logged and no
                // logo is set.
                try{
                    BitmapFactory.Options optionsOOM = new BitmapFactory.Options();
                    optionsOOM.inPurgeable=true;
                    optionsOOM.outHeight=50;
                    optionsOOM.outWidth=50;
                    optionsOOM.inSampleSize = 4;
                    myBitmap = BitmapFactory.decodeFile(imageInSD, optionsOOM);
                    setSchoolLogo(myBitmap);
                }catch (Exception ex){
                    Log.e("error", ex.toString());
                }
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
       // Spinners report position 0 when first laid out, and skipping it keeps the answer fields
       // null until the user makes a real choice.
       if(position != 0) {
           if (parent.getId() == R.id.first_list_spinner) {
               firstStr = firstToTenArray[position];

           } else if (parent.getId() == R.id.second_list_spinner) {
               secondStr = firstToTenArray[position];
           } else if (parent.getId() == R.id.third_list_spinner) {
               thirdStr = firstToTenArray[position];
           } else if (parent.getId() == R.id.fourth_list_spinner) {
               fourStr = firstToTenArray[position];
           } else if (parent.getId() == R.id.fifth_list_spinner) {
               fiveStr = firstToTenArray[position];
           } else if (parent.getId() == R.id.six_list_spinner) {
               sixStr = firstToTenArray[position];
           } else if (parent.getId() == R.id.seven_list_spinner) {
               sevenStr = firstToTenArray[position];
           } else if (parent.getId() == R.id.eight_list_spinner) {
               eightStr = firstToTenArray[position];
           } else if (parent.getId() == R.id.nine_list_spinner) {
               nineStr = firstToTenArray[position];
           } else if (parent.getId() == R.id.ten_list_spinner) {
               tenStr = firstToTenArray[position];
           }
           else if (parent.getId() == R.id.recommed_school_spinner) {
               // The recommendation spinner indexes recommendArray, so position 2 stores
               // "Recommend".
               recommendStr = recommendArray[position];
           }

       }
    }

    /**
     * Nothing to reset: a previously stored answer stays in its field.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onResume() {
        // Sets the toolbar title again each time the activity comes back to the front.
        super.onResume();
        toolbar_Name.setText("Feedback");
    }

    private RequestQueue obtainRequestQueue() {
        if (sharedQueue == null) {
            sharedQueue = Volley.newRequestQueue(this);
        }
        return sharedQueue;
    }

    @Override
    public void onDestroy() {
        if (sharedQueue != null) {
            sharedQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Each title starts with "*" as a one-character slot that the ImageSpan below replaces
        // with an icon.
        MenuItem firstItem = menu.findItem(R.id.action_change_password);
        SpannableStringBuilder changePasswordTitle = new SpannableStringBuilder("*     Change Password");
        // The span covers characters 0 to 1, exactly the "*", so the icon is drawn in its place
        // and the spaces and label follow it.
        changePasswordTitle.setSpan(new ImageSpan(this, R.drawable.change_password), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        firstItem.setTitle(changePasswordTitle);

        MenuItem secondItem = menu.findItem(R.id.action_logout);
        SpannableStringBuilder logoutTitle = new SpannableStringBuilder("*     Logout");
        logoutTitle.setSpan(new ImageSpan(this,R.drawable.logout_icon),0,1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        secondItem.setTitle(logoutTitle);
        return true;
    }

}
