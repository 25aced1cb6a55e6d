/*
 * Collects a student's ratings of one teacher and subject pair and posts them as JSON to the
 * server. There are nine ratings from one to five, plus a switch for syllabus completion. onCreate
 * reads the stored credentials and checks connectivity, then chains three Volley calls.
 * checkSetting reads whether the faculty survey module is enabled, getSubjectAndTeacherName loads
 * the pending teacher list into the faculty spinner, and the submit button sends
 * postFacultyFeedback. Spinner choices reach shared string fields through onItemSelected, and the
 * faculty choice picks ids from the userId and subjectId lists, which receiveResponse keeps
 * index-aligned with the spinner entries. Most failures and finished states start
 * DashboardActivityStudent.
 */
package com.norvetia.android.maplepre.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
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
import com.norvetia.android.maplepre.InternetDetector;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.Util.AppPreferenceHandler;
import com.norvetia.android.maplepre.Util.DialogsUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the one OnItemSelectedListener for all ten spinners, and onItemSelected tells
 * them apart by view id.
 */
public class NDIMFacultyFeedbackActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {
    /**
     * The only spinner whose entries come from the server; the nine rating spinners use the fixed
     * arrays below.
     */
    Spinner facultyName;
    Spinner methodOfTeaching;
    Spinner subjectKnowledge;
    Spinner classControl;
    Spinner powerOfExplanation;
    Spinner responseToQuestion;
    Spinner useOfExamples;
    Spinner accessibilityOutsideClass;
    Spinner behaviourStudent;
    Spinner receptivityOfNewIdea;
    Button submit;
    /**
     * Its checked state is copied into isCheckBool by the listener set in onCreate, and
     * isCheckBool is what gets posted.
     */
    Switch completionOfSyllabus;

    /**
     * Each of these stays null until its spinner reports a position above 0, and the submit
     * handler treats null as a missing field.
     */
    String methodOfTeachingStr;
    String subjectKnowledgeStr;
    String classControlStr;
    String powerOfExplanationStr;
    String responseToQuestionStr;
    String useOfExamplesStr;
    String accessibilityOutsideClassStr;
    String behaviourStudentStr;
    String receptivityOfNewIdeaStr;


    /**
     * Stays null until the first teacher list response. Index 0 is always the "-Select-"
     * placeholder, and index i pairs with userId.get(i) and subjectId.get(i).
     */
    String [] subjectAndTeacherName;
    /**
     * Position chosen in the faculty spinner. The default 0 means no teacher has been picked, and
     * the submit check rejects it.
     */
    int subjectAndTeacherNameInt;
    /**
     * Both stay empty until a faculty entry is picked, then hold the server's id strings for that
     * position; postFacultyFeedback parses them as ints.
     */
    String userIdIndex = "";
    String subjectIdIndex = "";
    /**
     * Holds the "moduleValue" string from the settings response; checkSetting leaves the form open
     * only when it equals "1".
     */
    String  moduleValueInt;
    /**
     * Parallel to subjectId and to subjectAndTeacherName: receiveResponse rebuilds all three with
     * a "0" placeholder at index 0.
     */
    ArrayList<String> userId;
    ArrayList<String> subjectId;

    String [] subjectAndTeacherNameArray = new String[]{
            "-Select-"
    };
    /**
     * Position 0 is the placeholder, so spinner position n maps to the rating string n; for
     * example, position 3 gives "3". The other rating arrays hold the same six entries.
     */
    String [] methodOfTeachingArray = new String[]{
            "-Select-",
            "1",
            "2",
            "3",
            "4",
            "5"
    };
    String [] SubjectKnowledgeArray = new String[]{
            "-Select-",
            "1",
            "2",
            "3",
            "4",
            "5"
    };
    String [] classControlArray = new String[]{
            "-Select-",
            "1",
            "2",
            "3",
            "4",
            "5"
    };
    String [] PowerOfExplanationArray = new String[]{
            "-Select-",
            "1",
            "2",
            "3",
            "4",
            "5"
    };
    String [] responseToQuestionArray = new String[]{
            "-Select-",
            "1",
            "2",
            "3",
            "4",
            "5"
    };
    String [] accessibilityOutsideClassArray = new String[]{
            "-Select-",
            "1",
            "2",
            "3",
            "4",
            "5"
    };
    String [] useOfExamplesArray = new String[]{
            "-Select-",
            "1",
            "2",
            "3",
            "4",
            "5"
    };
    String [] behaviourWithStudentArray = new String[]{
            "-Select-",
            "1",
            "2",
            "3",
            "4",
            "5"
    };
    String [] receptivityOfNewIdeaArray = new String[]{
            "-Select-",
            "1",
            "2",
            "3",
            "4",
            "5"
    };

    /**
     * Rebuilt on every setAdapter or receiveResponse call rather than updated in place.
     */
    ArrayAdapter<CharSequence> adapterSubjectAndTeacherName;
    ArrayAdapter<CharSequence> adapterMethodOfTeaching;
    ArrayAdapter<CharSequence> adapterSubjectKnowledge;
    ArrayAdapter<CharSequence> adapterPowerOfExplanation;
    ArrayAdapter<CharSequence> adapterClassControl;
    ArrayAdapter<CharSequence> adapterResponseToQuestion;
    ArrayAdapter<CharSequence> adapterAccessibilityOutsideClass;
    ArrayAdapter<CharSequence> adapterUseOfExamples;
    ArrayAdapter<CharSequence> adapterBehaviourWithStudent;
    ArrayAdapter<CharSequence> adapterReceptivityOfNewIdea;


    TextView toolbar_Name;
    /**
     * dialogsUtils2 covers the first load and the send; dialogsUtils3 covers the teacher list load
     * started from checkSetting.
     */
    DialogsUtils dialogsUtils;
    DialogsUtils dialogsUtils2;
    DialogsUtils dialogsUtils3;


    //inter net connection
    InternetDetector cd;
    /**
     * Sampled once in onCreate; a connection lost later shows up only through the Volley error
     * listeners.
     */
    Boolean isInternetPresent = false;

    //user data
    String userIdString;
    String accessToken;
    String contextId;
    String roleId;
    String schoolName;
    Integer logoId;
    String categoryId;
    /**
     * Posted as "completionOfSyllabus". It starts false to match the switch, which
     * initializationUI sets unchecked.
     */
    Boolean isCheckBool = false;
    /**
     * Base prefix for all three endpoints. It must be set before checkSetting builds its URL.
     */
    String partUrl;
    Url apiUrl;

    /**
     * Volley grows each retry's timeout by timeout times this multiplier. A 30000 ms start gives
     * 30000, 90000, 270000 and 810000 ms over one try and three retries.
     */
    public static final float VOLLEY_BACKUP_MULTI = 2f;
    public static final int VOLLEY_TIMEOUT = 30 * 1000;          //30 seconds in milliseconds
    public static final int VOLLEY_MAX_RETRIES = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Call order matters here: views must exist before setAdapter and the switch listener, and
        // the preferences must be loaded before the logo lookup and the request headers.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ndimfaculty_feedback);

        initializationUI();
        // schoolImageDownloadPicker builds the logo file name from logoId, and every request
        // header uses the token and ids, so this must come first.
        getAppPreferences();

        //method call
        schoolImageDownloadPicker();

        //url
        apiUrl= new Url();
        partUrl = apiUrl.volleyApi();

        cd = new InternetDetector(getApplicationContext());

        // One check only; there is no retry when it returns false.
        isInternetPresent = cd.isConnectingToInternet();

        dialogsUtils = new DialogsUtils();
        dialogsUtils2 = new DialogsUtils();
        dialogsUtils3 = new DialogsUtils();

        //inter net detector connection
        if(isInternetPresent) {
            //method call
            dialogsUtils2.progressDialog(NDIMFacultyFeedbackActivity.this, "Loading....");
            dialogsUtils2.showDialog();
            checkSetting();
        }else{
            // When offline the dashboard is started, but this method keeps going and still wires
            // up the spinners and the button below.
            dialogsUtils.dismissProgressDialog();
            Toast.makeText(NDIMFacultyFeedbackActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(NDIMFacultyFeedbackActivity.this, DashboardActivityStudent.class);
            startActivity(intent);
        }

        // Fills the rating spinners now; receiveResponse calls it again once the teacher list
        // arrives.
        setAdapter();

        // Keeps isCheckBool equal to the switch's checked state, so the posted value follows the
        // last toggle.
        completionOfSyllabus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked == false)
                {
                    isCheckBool = false;
                }else{
                    isCheckBool = true;
                }
            }
        });

        //method call for posting feedback
        postFeedbackForm();
    }

    /**
     * Each call makes a fresh adapter per rating spinner, and setting an adapter moves that
     * spinner back to position 0.
     */
    private void setAdapter(){
        //Adapters for spinners
        adapterMethodOfTeaching = new ArrayAdapter(this,android.R.layout.simple_spinner_item,methodOfTeachingArray);
        adapterMethodOfTeaching.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        methodOfTeaching.setAdapter(adapterMethodOfTeaching);

        adapterSubjectKnowledge = new ArrayAdapter(this,android.R.layout.simple_spinner_item,SubjectKnowledgeArray);
        adapterSubjectKnowledge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        subjectKnowledge.setAdapter(adapterSubjectKnowledge);

        adapterClassControl = new ArrayAdapter(this,android.R.layout.simple_spinner_item,classControlArray);
        adapterClassControl.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        powerOfExplanation.setAdapter(adapterClassControl);

        adapterPowerOfExplanation = new ArrayAdapter(this,android.R.layout.simple_spinner_item,PowerOfExplanationArray);
        adapterPowerOfExplanation.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        classControl.setAdapter(adapterPowerOfExplanation);

        adapterResponseToQuestion = new ArrayAdapter(this,android.R.layout.simple_spinner_item,responseToQuestionArray);
        adapterResponseToQuestion.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        responseToQuestion.setAdapter(adapterResponseToQuestion);

        adapterAccessibilityOutsideClass = new ArrayAdapter(this,android.R.layout.simple_spinner_item,accessibilityOutsideClassArray);
        adapterAccessibilityOutsideClass.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        useOfExamples.setAdapter(adapterAccessibilityOutsideClass);

        adapterUseOfExamples = new ArrayAdapter(this,android.R.layout.simple_spinner_item,useOfExamplesArray);
        adapterUseOfExamples.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        accessibilityOutsideClass.setAdapter(adapterUseOfExamples);

        adapterBehaviourWithStudent = new ArrayAdapter(this,android.R.layout.simple_spinner_item,behaviourWithStudentArray);
        adapterBehaviourWithStudent.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        behaviourStudent.setAdapter(adapterBehaviourWithStudent);

        adapterReceptivityOfNewIdea = new ArrayAdapter(this,android.R.layout.simple_spinner_item,receptivityOfNewIdeaArray);
        adapterReceptivityOfNewIdea.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        receptivityOfNewIdea.setAdapter(adapterReceptivityOfNewIdea);
    }

    /**
     * Validation runs in two stages. Any null field shows the "mandatory" toast; a faculty
     * position of 0 or any "-Select-" value stops silently.
     */
    private void postFeedbackForm(){
        //submit button
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null checks come first so the equals calls in the next condition can't throw
                // on an untouched spinner.
                if(subjectAndTeacherName!= null && methodOfTeachingStr != null && subjectKnowledgeStr != null && powerOfExplanationStr != null
                        && classControlStr != null && responseToQuestionStr != null && useOfExamplesStr != null
                        && accessibilityOutsideClassStr != null && behaviourStudentStr != null && receptivityOfNewIdeaStr != null){

                    if(subjectAndTeacherNameInt == 0 || methodOfTeachingStr.equals("-Select-") || subjectKnowledgeStr.equals("-Select-") || powerOfExplanationStr.equals("-Select-")
                            || classControlStr.equals("-Select-") || responseToQuestionStr.equals("-Select-") || useOfExamplesStr.equals("-Select-")
                            || accessibilityOutsideClassStr.equals("-Select-") || behaviourStudentStr.equals("-Select-") || receptivityOfNewIdeaStr.equals("-Select-")){
                        //a field is still on -Select-
                    }else{
                        // The dialog shown here is dismissed only inside postFacultyFeedback's
                        // response or error callback.
                        dialogsUtils2.progressDialog(NDIMFacultyFeedbackActivity.this, "Sending Details....");
                        dialogsUtils2.showDialog();
                        postFacultyFeedback();
                    }

                }else{
                    // Shown, for example, when the user never opened one of the rating spinners,
                    // leaving its field null.
                    Toast.makeText(NDIMFacultyFeedbackActivity.this, "All Field are mandatory*", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // One queue for the app, so repeated calls reuse the same dispatcher threads.
    private static RequestQueue sharedRequestQueue;

    private RequestQueue getRequestQueue(){
        if(sharedRequestQueue == null){
            sharedRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return sharedRequestQueue;
    }

    /**
     * Sends one feedback POST built from the current field values and the stored credential
     * headers. On success it refreshes the teacher list and picks a message from its length; a 403
     * is read as feedback already filed. Each call queues on the shared RequestQueue and returns it.
     */
    private RequestQueue postFacultyFeedback(){

        // partUrl plus a fixed, already URL-encoded query parameter.
        String url = partUrl+"TeacherFeedback?post=%7B%22method%22:%22POST%22,%22isArray%22:false%7D";

        // Reached only after a faculty entry was picked, so both strings come from the server's
        // "userId" and "subjectId" values. A non-numeric id throws NumberFormatException before
        // any request is queued.
        int teacherId=Integer.parseInt(userIdIndex);
        int subjectId=Integer.parseInt(subjectIdIndex);
        System.out.println(teacherId);

        System.out.println(subjectId);
        RequestQueue requestQueue = getRequestQueue();
        // Declared final so the anonymous getBody override below can read it.
        final JSONObject object = new JSONObject();

        try {
            object.put("methodOfTeaching", methodOfTeachingStr);
            object.put("SubjectKnowledge", subjectKnowledgeStr);
            // The layout labels power_of_Explanation_spinner "Class control" and
            // class_control_spinner "Power of explanation"; each value goes under its label.
            object.put("classControl", powerOfExplanationStr);
            object.put("PowerOfExplanation", classControlStr);
            object.put("responseToQuestion", responseToQuestionStr);
            object.put("accessibilityOutsideClass", accessibilityOutsideClassStr);
            object.put("useOfExamples", useOfExamplesStr);
            object.put("behaviourWithStudent", behaviourStudentStr);
            object.put("receptivityOfNewIdea", receptivityOfNewIdeaStr);
            // Goes in as a JSON boolean, while teacherId and subjectId go in as JSON numbers.
            object.put("completionOfSyllabus", isCheckBool);
            object.put("teacherId", teacherId);
            object.put("subjectId", subjectId);
            Log.d("object",object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringRequest strPostRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {

                    @Override
                    public void onResponse(String response)
                    {
                        Log.d("strPostRequest response", String.valueOf(response));
                        //this method to show how many feedback left
                        getSubjectAndTeacherName();
                        // The length counts the "-Select-" placeholder, so 2 means exactly one
                        // teacher entry and more than 2 means several; the ones left are the
                        // entries less the placeholder and the one just rated.
                        int countFeedback = subjectAndTeacherName.length - 2;
                        if(subjectAndTeacherName.length>2)
                        {
                            Toast.makeText(NDIMFacultyFeedbackActivity.this, "Your feedback is not submitted. Please submit more feedback.", Toast.LENGTH_SHORT).show();

                            AlertDialog.Builder builder = new AlertDialog.Builder(NDIMFacultyFeedbackActivity.this);

                            builder.setTitle("Alert");

                            builder.setMessage("Your feedback is not submitted. Please submit "+ countFeedback+ " more feedback.");

                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //there is nothing to do
                                }
                            });
                            builder.show();
                            // Dismissed here and again after the if-chain; the final dismiss also
                            // covers lengths below 2, where neither branch runs.
                            dialogsUtils2.dismissProgressDialog();
                        }else if(subjectAndTeacherName.length==2)
                        {
                            Toast.makeText(NDIMFacultyFeedbackActivity.this, "Your feedback is submitted successfully.", Toast.LENGTH_SHORT).show();
                            dialogsUtils2.dismissProgressDialog();
                            Intent intent = new Intent(NDIMFacultyFeedbackActivity.this,DashboardActivityStudent.class);
                            startActivity(intent);
                        }
                        dialogsUtils2.dismissProgressDialog();
                    }
                },

                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError volleyError)
                    {
                        // Volley leaves networkResponse null when no HTTP response arrived, such
                        // as a timeout or a refused connection, so it is checked before the status
                        // is read.
                        if(volleyError.networkResponse != null) {
                            Log.d("st", String.valueOf(volleyError.networkResponse.statusCode));
                        }
                        // A 403 is taken to mean this student has already filed this feedback, and
                        // the user is sent to the dashboard.
                        if(volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 403)
                        {
                            Toast.makeText(NDIMFacultyFeedbackActivity.this, "You have already filled up..", Toast.LENGTH_LONG).show();
                            dialogsUtils2.dismissProgressDialog();
                            Intent intent = new Intent(NDIMFacultyFeedbackActivity.this,DashboardActivityStudent.class);
                            startActivity(intent);
                            Log.d("st", String.valueOf(volleyError.networkResponse.statusCode));
                        }
                        dialogsUtils2.dismissProgressDialog();
                        Log.e("error", volleyError.toString());
                    }
                }
        )
        {
            // Replaces the form-encoded body of StringRequest with the JSON object as UTF-8 bytes.
            // Java guarantees UTF-8, so the catch returns null only in theory.
            public byte[] getBody() throws AuthFailureError {
                try {
                    return object.toString().getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    uee.printStackTrace();
                    return null;
                }
            }

            // The same four headers as the other two requests: bearer token, context id, user id
            // and role id, all read in getAppPreferences.
            public Map<String, String> getHeaders()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("Authorization", "Bearer "+accessToken);
                params.put("X-contextID",contextId);
                params.put("X-UserId", userIdString);
                params.put("X-RX",roleId);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // A 120000 ms timeout with no retries, so the POST is sent only once.
        strPostRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                0,
                VOLLEY_BACKUP_MULTI));
        // Adding String request to request queue
        requestQueue.add(strPostRequest);
        return requestQueue;
    }

    /**
     * Fetches the teachers this user still has to rate and loads them into the faculty spinner
     * through receiveResponse. If the server returns an empty list, the user is told feedback is
     * done and sent to the dashboard. dialogsUtils3's dialog is dismissed on every path.
     */
    private RequestQueue getSubjectAndTeacherName()
    {
        //getting all teacherName and subjectName and setting into spinner
        String url = partUrl + "TeacherFeedback/GetMyTeachers?userId=" + userIdString + "&y=0";
        RequestQueue requestQueue = getRequestQueue();

        StringRequest strReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    receiveResponse(response);
                    // Length 1 means only the placeholder, which happens when the server returned
                    // an empty JSON array.
                    if(subjectAndTeacherName.length==1)
                    {
                        dialogsUtils3.dismissProgressDialog();
                        Toast.makeText(NDIMFacultyFeedbackActivity.this, "Your feedback is already submitted.", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(NDIMFacultyFeedbackActivity.this,DashboardActivityStudent.class);
                        startActivity(intent);
                    }
                    // Runs on every successful parse, whether or not the dashboard was started
                    // above.
                    dialogsUtils3.dismissProgressDialog();
                } catch (JSONException | ParseException e) {

                    dialogsUtils3.dismissProgressDialog();
                    e.printStackTrace();
                }
                Log.d("response",response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                Toast.makeText(getApplicationContext(), "Unable to connect to internet. Please try again later", Toast.LENGTH_SHORT).show();
                dialogsUtils3.dismissProgressDialog();
                Intent intent = new Intent(getApplicationContext(),DashboardActivityStudent.class);
                startActivity(intent);
            }
        }) {
            public Map<String, String> getHeaders()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("Authorization", "Bearer "+accessToken);
                params.put("X-contextID",contextId);
                params.put("X-UserId", userIdString);
                params.put("X-RX",roleId);
                return params;
            }
        };

        // Using the 30000 ms constant, the attempts time out after 30, 90, 270 and 810 seconds.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                VOLLEY_TIMEOUT,
                VOLLEY_MAX_RETRIES,
                VOLLEY_BACKUP_MULTI));

        requestQueue.add(strReq);
        return requestQueue;
    }
    //json response
    private void receiveResponse(String subjectAndTeacherNameResponse) throws JSONException,ParseException
    {
        // Clearing before adding "0" keeps index 0 of both lists paired with the "-Select-" slot,
        // even after a refresh.
        subjectId.clear();
        userId.clear();

        subjectId.add(0,"0");
        userId.add(0,"0");

        JSONArray array = new JSONArray(subjectAndTeacherNameResponse);
        subjectAndTeacherName = new String[array.length()+1];
        subjectAndTeacherName[0] = "-Select-";

        if(array.length()== 0)
        {

        }else {
            for (int i = 0; i < array.length(); i++) {
                JSONObject teacherObject = array.getJSONObject(i);
                String teacherNameAndSubject = teacherObject.getString("subjectAndTeacherName");
                String subjectIdStr = teacherObject.getString("subjectId");
                String userId_spinner = teacherObject.getString("userId");
                //add subjectId against teacher from userId according to spinner
                userId.add(userId_spinner);
                subjectId.add(subjectIdStr);
                subjectAndTeacherName[i+1] = teacherNameAndSubject;

                Log.d("length", String.valueOf(subjectAndTeacherName.length));
                Log.d("userIdStr", userId_spinner);
                Log.d("subjectIdStr", subjectIdStr);
                Log.d("teacherNameAndSubject", teacherNameAndSubject);

            }
            // A new adapter resets the faculty spinner to position 0, and the picked position and
            // ratings are cleared below to match.
            adapterSubjectAndTeacherName = new ArrayAdapter(this, android.R.layout.simple_spinner_item, subjectAndTeacherName);
            adapterSubjectAndTeacherName.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            facultyName.setAdapter(adapterSubjectAndTeacherName);

            // Rebuilds every rating spinner too, so each one shows "-Select-" again after a list
            // refresh.
            setAdapter();
            subjectAndTeacherNameInt = 0;
            methodOfTeachingStr = null;
            subjectKnowledgeStr = null;
            classControlStr = null;
            powerOfExplanationStr = null;
            responseToQuestionStr = null;
            useOfExamplesStr = null;
            accessibilityOutsideClassStr = null;
            behaviourStudentStr = null;
            receptivityOfNewIdeaStr = null;
        }
    }

    /**
     * Asks the server whether the facultySurveySetting module is on for this organization
     * (contextId). Only after the answer arrives does it queue the teacher list request under
     * dialogsUtils3. JsonObjectRequest parses the body before the listener runs, so a body that is
     * not a JSON object goes to the error listener.
     */
    private RequestQueue checkSetting(){
        //method to check whether facultyFeedback is activated or not
        String url = partUrl + "OrganizationModuleSetting?organizationId=" + contextId + "&moduleValue=facultySurveySetting";
        Log.d("checkSettingApiUrl", url);
        RequestQueue requestQueue = getRequestQueue();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(!response.equals("null")) {
                    try {
                        // Sets moduleValueInt from the parsed object; a missing "moduleValue" key
                        // throws and lands in the catch below.
                        receiveSetting(response);
                        // Any value other than "1", such as "0", means the module is off: a toast,
                        // then the dashboard.
                        if(!"1".equals(moduleValueInt))
                        {
                            Log.d("response", String.valueOf(response));
                            Toast.makeText(NDIMFacultyFeedbackActivity.this, "Seems service is deactivated", Toast.LENGTH_SHORT).show();
                            dialogsUtils2.dismissProgressDialog();
                            Intent intent = new Intent(NDIMFacultyFeedbackActivity.this, DashboardActivityStudent.class);
                            startActivity(intent);
                            return;
                        }
                        // The teacher list gets its own dialog instance, so dismissing
                        // dialogsUtils2 right after queuing leaves this one showing until that
                        // request finishes.
                        dialogsUtils3.showProgressDialogs(NDIMFacultyFeedbackActivity.this, "Loading...!!!");
                        getSubjectAndTeacherName();
                        dialogsUtils2.dismissProgressDialog();
                        Log.d("response", String.valueOf(response));
                    } catch (JSONException | ParseException e) {
                        dialogsUtils2.dismissProgressDialog();
                        e.printStackTrace();
                    }
                }else{
                    Log.d("response", String.valueOf(response));
                    Toast.makeText(NDIMFacultyFeedbackActivity.this, "Seems service is deactivated", Toast.LENGTH_SHORT).show();
                    dialogsUtils2.dismissProgressDialog();
                    Intent intent = new Intent(NDIMFacultyFeedbackActivity.this, DashboardActivityStudent.class);
                    startActivity(intent);
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                dialogsUtils2.dismissProgressDialog();
                Intent intent = new Intent(NDIMFacultyFeedbackActivity.this, DashboardActivityStudent.class);
                startActivity(intent);
            }
        }) {
            public Map<String, String> getHeaders()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("Authorization", "Bearer "+accessToken);
                params.put("X-contextID",contextId);
                params.put("X-UserId", userIdString);
                params.put("X-RX",roleId);
                return params;
            }
        };
        // Same 120000 ms base as the POST: 120, 360, 1080 and 3240 seconds per attempt.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                VOLLEY_MAX_RETRIES,
                VOLLEY_BACKUP_MULTI));
        requestQueue.add(jsonObjectRequest);
        return requestQueue;
    }

    //json response
    private void receiveSetting(JSONObject settingResponse) throws JSONException,ParseException
    {
        // Re-parses the response's string form into a new object, so the code below reads from a
        // copy.
        JSONObject object = new JSONObject(String.valueOf(settingResponse));
        // An empty object leaves moduleValueInt as it was; otherwise getString coerces the value,
        // so a JSON number 1 becomes "1".
        if(object.length()==0)
        {

        }else{
            moduleValueInt = object.getString("moduleValue");
            Log.d("moduleValueInt", moduleValueInt);
        }
    }

    /*
    this is method for loading the saved school logo
     */
    private void schoolImageDownloadPicker(){
        // Looks for the logo at Pictures/saved_images/schoolImage<logoId>.jpg on shared storage.
        // If the file is absent, no logo is set.
        String ExternalStorageDirectoryPath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES)
                .toString();

        File targetDirector = new File(ExternalStorageDirectoryPath + "/saved_images");

        String schoolImageName = "schoolImage"+logoId+".jpg"; //set the file name
        File file = new File(targetDirector,schoolImageName);

        if(file.exists()){

            String filePath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/saved_images/" + schoolImageName;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at one quarter of the width and height, a sixteenth of the pixels. An
            // 800x600 file becomes 200x150, which is 120000 bytes at ARGB_8888's four bytes per
            // pixel.
            options.inSampleSize = 4;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.outHeight = 50;
            options.outWidth = 50;
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(filePath,options);
                super.setSchoolLogo(bitmap);
            }catch(OutOfMemoryError e){
                try {
                    options = new BitmapFactory.Options();
                    options.inPurgeable = true;
                    options.inSampleSize = 4;
                    options. outHeight = 50;
                    options.outWidth = 50;
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath,options);
                    super.setSchoolLogo(bitmap);
                } catch (Exception ex) {
                    Log.e("error", ex.toString());
                }
            }
        }

    }

    //method to initialize retrieve data from preferences
    private void getAppPreferences(){
        userIdString = AppPreferenceHandler.getUserId(this);
        accessToken = AppPreferenceHandler.getAccessToken(this);
        contextId = AppPreferenceHandler.getContextId(this);
        roleId = AppPreferenceHandler.getRoleId(this);
        schoolName = AppPreferenceHandler.getSchoolName(this);
        logoId = AppPreferenceHandler.getLogoId(this);
        categoryId = AppPreferenceHandler.getCategoryId(this);
    }

    //initialize
    private void initializationUI(){
        // findViewById casts depend on the layout's view types; a mismatch throws
        // ClassCastException here.
        toolbar_Name = (TextView) findViewById(R.id.toolbar_name);
        toolbar_Name.setText("Faculty Feedback");

        facultyName = (Spinner) findViewById(R.id.faculty_name_spinner);
        // Every spinner gets the activity as listener, so onItemSelected must handle each of these
        // ids.
        facultyName.setOnItemSelectedListener(this);

        methodOfTeaching = (Spinner) findViewById(R.id.method_of_technology_spinner);
        methodOfTeaching.setOnItemSelectedListener(this);

        subjectKnowledge = (Spinner) findViewById(R.id.subject_knowledge_spinner);
        subjectKnowledge.setOnItemSelectedListener(this);

        powerOfExplanation = (Spinner) findViewById(R.id.power_of_Explanation_spinner);
        powerOfExplanation.setOnItemSelectedListener(this);

        classControl = (Spinner) findViewById(R.id.class_control_spinner);
        classControl.setOnItemSelectedListener(this);

        responseToQuestion = (Spinner) findViewById(R.id.response_to_question_spinner);
        responseToQuestion.setOnItemSelectedListener(this);

        useOfExamples = (Spinner) findViewById(R.id.use_of_examples_spinner);
        useOfExamples.setOnItemSelectedListener(this);

        accessibilityOutsideClass = (Spinner) findViewById(R.id.accessibility_spinner);
        accessibilityOutsideClass.setOnItemSelectedListener(this);

        behaviourStudent = (Spinner) findViewById(R.id.behaviour_spinner);
        behaviourStudent.setOnItemSelectedListener(this);

        receptivityOfNewIdea = (Spinner) findViewById(R.id.new_idea_spinner);
        receptivityOfNewIdea.setOnItemSelectedListener(this);

        completionOfSyllabus = (Switch) findViewById(R.id.completion_of_syllabus_switch);
        // Unchecked to match the default false in isCheckBool.
        completionOfSyllabus.setChecked(false);

        submit = (Button) findViewById(R.id.submit_button);


        //arraylist intialize
        userId = new ArrayList<>();
        subjectId = new ArrayList<>();


    }

    //spinners onClickListener
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if(position == 0){
            //Do nothing, when select
        }else if(parent.getId()== R.id.faculty_name_spinner) {
            //here we getting userId and subjectId for volley call and show it in toast
            userIdIndex = userId.get(position);
            subjectIdIndex = subjectId.get(position);
            Log.d("UserId", userIdIndex);
            Log.d("vehicleIdIndex", subjectIdIndex);
            Log.d("subjectAndTeacherName", subjectAndTeacherName[position]);
            subjectAndTeacherNameInt = position;
            Toast.makeText(getApplicationContext(), subjectAndTeacherName[position], Toast.LENGTH_SHORT).show();
        }else if(parent.getId()== R.id.method_of_technology_spinner) {
            methodOfTeachingStr = methodOfTeachingArray[position];
            Toast.makeText(getApplicationContext(), methodOfTeachingArray[position], Toast.LENGTH_SHORT).show();
        }else if(parent.getId()== R.id.subject_knowledge_spinner){
            subjectKnowledgeStr = SubjectKnowledgeArray[position];
            Toast.makeText(getApplicationContext(),SubjectKnowledgeArray[position],Toast.LENGTH_SHORT).show();
        }else if(parent.getId()== R.id.power_of_Explanation_spinner){
            powerOfExplanationStr = classControlArray[position];
            Toast.makeText(getApplicationContext(),classControlArray[position],Toast.LENGTH_SHORT).show();
        }else if(parent.getId()== R.id.class_control_spinner){
            classControlStr = PowerOfExplanationArray[position];
            Toast.makeText(getApplicationContext(),PowerOfExplanationArray[position],Toast.LENGTH_SHORT).show();
        }else if(parent.getId()== R.id.response_to_question_spinner){
            responseToQuestionStr = responseToQuestionArray[position];
            Toast.makeText(getApplicationContext(),responseToQuestionArray[position],Toast.LENGTH_SHORT).show();
        }else if(parent.getId()== R.id.use_of_examples_spinner){
            useOfExamplesStr = useOfExamplesArray[position];
            Toast.makeText(getApplicationContext(),useOfExamplesArray[position],Toast.LENGTH_SHORT).show();
        }else if(parent.getId()== R.id.accessibility_spinner){
            accessibilityOutsideClassStr = accessibilityOutsideClassArray[position];
            Toast.makeText(getApplicationContext(),accessibilityOutsideClassArray[position],Toast.LENGTH_SHORT).show();
        }else if(parent.getId()== R.id.behaviour_spinner){
            behaviourStudentStr = behaviourWithStudentArray[position];
            Toast.makeText(getApplicationContext(),behaviourWithStudentArray[position],Toast.LENGTH_SHORT).show();
        }else if(parent.getId()== R.id.new_idea_spinner){
            receptivityOfNewIdeaStr = receptivityOfNewIdeaArray[position];
            Toast.makeText(getApplicationContext(),receptivityOfNewIdeaArray[position],Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onResume(){
        super.onResume();
        // Sets the title again each time the activity comes back to the foreground.
        toolbar_Name.setText("Faculty Feedback");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem changePassword = menu.findItem(R.id.action_change_password);
        // The ImageSpan over span 0 to 1 draws the icon in place of the leading "*", and the
        // spaces separate it from the text; the logout item below does the same.
        SpannableStringBuilder SS = new SpannableStringBuilder("*     Change Password");
        ImageSpan span = new ImageSpan(this,R.drawable.change_password);
        SS.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        changePassword.setTitle(SS);

        MenuItem logout = menu.findItem(R.id.action_logout);
        SpannableStringBuilder SS2 = new SpannableStringBuilder("*     Logout");
        ImageSpan span2 = new ImageSpan(this,R.drawable.logout_icon);
        SS2.setSpan(span2, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        logout.setTitle(SS2);
        return true;
    }

}
