/*
 * Lets the user pick a batch from a spinner, loads that batch's students into a checkable list,
 * and passes the chosen students' names and ids to ComposeMesssageActivity. onCreate reads stored
 * credentials and, if online, requests the batch list; its response fills the parallel name and id
 * lists behind the spinner. Choosing a real batch sends a second request whose response rebuilds
 * addStudentModelLists and the RecyclerView adapter. The select-all, select-none and done handlers
 * use addStudentModelLists as it stands at click time, so they see only the most recently loaded
 * batch.
 */
package com.norvetia.android.maplepre.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.norvetia.android.maplepre.InternetDetector;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.Util.AppPreferenceHandler;
import com.norvetia.android.maplepre.Util.DialogsUtils;
import com.norvetia.android.maplepre.adapter.AddStudentAdapter;
import com.norvetia.android.maplepre.adapter.AddStudentBatchSpinnerAdapter;
import com.norvetia.android.maplepre.model.AddStudentModelList;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddStudentActivity extends BaseClassActivity{

    InternetDetector cd;
    DialogsUtils dialogsUtils,dialogsUtils2,dialogsUtils3;
    Url apiUrl;

    /**
     * Read once in onCreate, so a connection gained or lost later does not change whether the
     * batch request is sent.
     */
    Boolean isInternetPresent = false;
    Toolbar toolbar;
    TextView toolbar_Name;

    Spinner batchSpinner;
    /**
     * Parallel lists: index i of batchNameArray is the label of the batch whose id is at index i
     * of batchIdArray, and index 0 is always the "-Select Batch-" placeholder with id "0".
     */
    ArrayList<String> batchNameArray,batchIdArray;
    /**
     * Parallel to each other and to addStudentModelLists; receiveStudent clears and refills all
     * three together for each batch.
     */
    ArrayList<String> studentNameArray,studentIdArray;
    String userIdString,accessToken,contextId,roleId,schoolName,categoryId,partUrl;
    /**
     * batchIdIndexStr holds the id of the batch chosen in the spinner and is read by
     * getStudentName to build its URL; it is set to "" when the placeholder is chosen.
     */
    String batchNameStr,batchIdIndexStr;
    String studentNameStr,studentNameIndexStr;
    Integer logoId;
    RecyclerView recyclerView;
    Button doneBtn;
    TextView selectAll,selectNone;
    AddStudentAdapter addStudentAdapter;
    AddStudentBatchSpinnerAdapter addStudentBatchSpinnerAdapter;
    /** The max number of retries. */
    public static final int VOLLEY_MAX_RETRIES = 3;
    /** The request timeout. */
    public static final int VOLLEY_TIMEOUT = 30000;
    /**
     * Backoff multiplier for DefaultRetryPolicy; with the 30000 ms timeout, Volley grows each
     * retry's timeout by timeout × 2, giving 30000, 90000, 270000 and 810000 ms over the first try
     * and three retries.
     */
    public static final float VOLLEY_BACKUP_MULTI = 2;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_student);

        //url
        apiUrl = new Url();
        // Base address that getBatch and getStudentName prefix to their endpoint paths.
        partUrl = apiUrl.volleyApi();
        cd = new InternetDetector(getApplicationContext());
        //get Internet status
        isInternetPresent = cd.isConnectingToInternet();

        // Must run before selectBatch and the click handlers, because it creates the views and the
        // lists they use.
        initialization();
        // Loads the token and the user, role and context ids that both requests send as headers,
        // so it must run before either request is dispatched.
        getAppPreferences();

        dialogsUtils = new DialogsUtils();
        dialogsUtils2 = new DialogsUtils();
        dialogsUtils3 = new DialogsUtils();
        // check for Internet status
        if(isInternetPresent) {
            // Internet Connection is Present
            // make HTTP requests
            dialogsUtils.progressDialog(AddStudentActivity.this,"Loading....");
            // Shown here and dismissed by getBatch's listeners; dialogsUtils2 is kept for the
            // student request so the two loads do not dismiss each other's dialog.
            dialogsUtils.showDialog();
            getBatch();
        }
        else {
            // Internet connection is not present
            dialogsUtils.dismissProgressDialog();
            // Ask user to connect to Internet
            Toast.makeText(AddStudentActivity.this,R.string.internet_error, Toast.LENGTH_SHORT).show();
        }

        // Runs while the batch request is still pending, so the spinner first shows only the
        // placeholder; receiveBatch later clears the lists and adds the placeholder again so it is
        // not duplicated. Offline, the spinner keeps just the placeholder.
        selectBatch();

        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // addStudentModelLists starts as an empty list, so a click before any students
                // load does nothing instead of failing.
                for(int i=0;i<addStudentModelLists.size();i++)
                {
                    addStudentModelLists.get(i).setSelected(true);
                    String name=String.valueOf(addStudentModelLists);
                    Log.d("str",name);
                }
                // The adapter exists only after the first student response, so the null check
                // covers clicks made before that.
                if (addStudentAdapter != null) {
                    addStudentAdapter.notifyDataSetChanged();
                }
            }
        });

        selectNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every item's selection flag; like select-all, it only affects the batch
                // loaded last.
                for(int i=0;i<addStudentModelLists.size();i++)
                {
                    addStudentModelLists.get(i).setSelected(false);
                    String name=String.valueOf(addStudentModelLists);
                    Log.d("str",name);
                }
                if (addStudentAdapter != null) {
                    addStudentAdapter.notifyDataSetChanged();
                }
            }
        });


        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // Lists are rebuilt on each click so a second press doesn't duplicate entries;
                    // if nothing is selected, both extras are empty lists.
                    updatedList = new ArrayList<>();
                    updatedIdList = new ArrayList<>();

                    for(int i=0;i<addStudentModelLists.size();i++)
                    {
                        // Name and id are added together, so index i of updatedList and of
                        // updatedIdList always refer to the same student.
                        if(addStudentModelLists.get(i).isSelected())
                        {
                            String studentName;
                            studentName = addStudentModelLists.get(i).getStudentNameArray();
                            updatedList.add(addStudentModelLists.get(i).getStudentNameArray());
                            updatedIdList.add(addStudentModelLists.get(i).getStudentIdArray());
                            Log.d("str",studentName);
                        }
                    }

                    Intent intent = new Intent(getApplicationContext(),ComposeMesssageActivity.class);
                    intent.putStringArrayListExtra("updatedList", updatedList);
                    intent.putStringArrayListExtra("updatedIdList", updatedIdList);
                    startActivity(intent);
                    // Finishes this screen so going back from the compose screen skips the student
                    // picker.
                    finish();
                }
             });


    }

    private void selectBatch() {
        //add the select drop down option
        batchNameArray.add(0, "-Select Batch-");
        // Id "0" marks the placeholder; onItemSelected checks for it to avoid requesting students
        // for no batch.
        batchIdArray.add(0,"0");

        addStudentBatchSpinnerAdapter = new AddStudentBatchSpinnerAdapter(AddStudentActivity.this, batchNameArray,batchIdArray);
        batchSpinner.setAdapter(addStudentBatchSpinnerAdapter);
        batchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Works by id rather than position, so a placeholder row at any index is skipped
                // the same way; only a real batch id starts a request.
                if (!batchIdArray.get(position).equals("0")) {
                    //get the batchid
                    batchIdIndexStr = batchIdArray.get(position);
                    batchNameStr = batchNameArray.get(position);
                    Log.d("batchIdIndexStr",batchIdIndexStr);


                    // Each real selection shows a new progress dialog on dialogsUtils2, which
                    // getStudentName's listeners dismiss.
                    dialogsUtils2.progressDialog(AddStudentActivity.this,"Loading...");
                    dialogsUtils2.showDialog();
                   //getStudent
                    getStudentName();

                    Log.d("batchIdIndexArray",batchIdIndexStr);
                } else {
                    // Clearing the id means a later student request cannot reuse a batch the user
                    // has moved away from.
                    batchIdIndexStr = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    //get Batch
    private RequestQueue getBatch() {


        //building the request URL
        String URL = partUrl+"EmployeeBatchMappingApp";
        //RequestQueue initialized
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());

        //creating a string request to sent request to the url
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Volley delivers this callback on the main thread, so the lists and
                            // spinner can be changed here directly.
                            receiveBatch(response);

                            addStudentBatchSpinnerAdapter = new AddStudentBatchSpinnerAdapter(AddStudentActivity.this, batchNameArray,batchIdArray);
                            batchSpinner.setAdapter(addStudentBatchSpinnerAdapter);

                            // Size 1 means receiveBatch added only the placeholder, so the server
                            // returned no batches.
                            if(batchNameArray.size()==1){
                                showAlertDialog("Sorry no batch is allotted to you");


                            }
                            addStudentBatchSpinnerAdapter.notifyDataSetChanged();
                            dialogsUtils.dismissProgressDialog();

                        } catch (JSONException | ParseException e) {
                            // A malformed reply or an item missing batchName or batchId ends here;
                            // the spinner keeps whatever adapter it already had.
                            e.printStackTrace();
                            dialogsUtils.dismissProgressDialog();
                        }
                        Log.d("response", response);

                        //hiding the progressbar after completion
                        dialogsUtils.dismissProgressDialog();
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //displaying the error in toast if occurrs

                        Log.e("error", error.toString());
                        // Any failure, including timeouts after every retry, shows this message,
                        // whatever the actual cause was.
                        Toast.makeText(getApplicationContext(), "Unable to connect to internet. Please try again later", Toast.LENGTH_SHORT).show();

                        //hiding the progressbar after completion
                        dialogsUtils.dismissProgressDialog();
                    }
                }
        ){
            // Volley calls this when the request is dispatched, so the header values are those
            // loaded by getAppPreferences at that moment.
            @Override
            public Map<String, String> getHeaders() {
                //creating headers for the request
                Map<String, String> params = new HashMap<String, String>();
                //Adding headers
                params.put("Authorization", "Bearer " +accessToken);//authentication token
                params.put("X-UserId", userIdString);
                params.put("X-RX", roleId);
                params.put("X-ContextID", contextId);

                //returning headers
                return params;
            }
        };

        RetryPolicy policy = new DefaultRetryPolicy(VOLLEY_TIMEOUT, VOLLEY_MAX_RETRIES, VOLLEY_BACKUP_MULTI);
        stringRequest.setRetryPolicy(policy);
        //adding the string request to request queue
        requestQueue.add(stringRequest);

        // The queue is a new one for each call; onCreate ignores the returned value.
        return requestQueue;
    }

    //Parse JSON receiveBatch Details
    private void receiveBatch(String response) throws JSONException, ParseException {

        // Clearing and re-adding the placeholder keeps the two lists aligned and prevents batches
        // from an earlier load from appearing twice.
        batchNameArray.clear();
        batchIdArray.clear();
        //add the select drop down option
        batchNameArray.add(0, "-Select Batch-");
        batchIdArray.add(0,"0");
        //creating a new json array and getting data from it
        JSONArray receiveBatch = new JSONArray(response);

        if(receiveBatch.length()!=0) {

            for (int i = 0; i < receiveBatch.length(); i++) {

                // getJSONObject and getString throw JSONException if an element is not an object
                // or lacks batchName or batchId, which stops parsing at that element.
                JSONObject jsonObject = receiveBatch.getJSONObject(i);


                String batchName = jsonObject.getString("batchName");

                // A missing value on the server can come through as the text "null"; both it and
                // an empty name are shown as "-" so the spinner row is never blank.
                if(batchName.equals("") || batchName.equals("null")){
                    batchName="-";
                }

                String batchId = jsonObject.getString("batchId");

                batchNameArray.add(batchName);
                batchIdArray.add(batchId);
                Log.d("batchName",batchName);
            }

        }
    }

    //get Student Name
    private RequestQueue getStudentName() {

        //building the request URL
        String URL = partUrl+"User/GetStudentByBatch/"+batchIdIndexStr+"?studentByBatch=0";
        //RequestQueue initialized
        final RequestQueue requestQueue = Volley.newRequestQueue(this);

        //creating a string request to sent request to the url
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            receiveStudent(response);

                            // A new adapter is made for each batch, bound to the freshly built
                            // lists from receiveStudent.
                            addStudentAdapter = new AddStudentAdapter(AddStudentActivity.this,studentNameArray,studentIdArray,addStudentModelLists);

                            LinearLayoutManager mLayoutManager = new LinearLayoutManager(AddStudentActivity.this.getApplicationContext());
                            recyclerView.setLayoutManager(mLayoutManager);
                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                            recyclerView.setAdapter(addStudentAdapter);
                            recyclerView.setAdapter(addStudentAdapter);

                            // An empty array from the server leaves addStudentModelLists empty,
                            // and the user is told no students exist for that batch.
                            if (addStudentModelLists.isEmpty()){
                                showAlertDialog("Students are not Available");

                                dialogsUtils2.dismissProgressDialog();
                            }
                            else {
                                dialogsUtils2.dismissProgressDialog();
                            }


                            addStudentAdapter.notifyDataSetChanged();
                            dialogsUtils2.dismissProgressDialog();

                        } catch (JSONException | ParseException e) {
                            e.printStackTrace();
                            studentNameArray.clear();
                            studentIdArray.clear();
                            addStudentModelLists = new ArrayList<>();
                            addStudentAdapter = new AddStudentAdapter(AddStudentActivity.this,studentNameArray,studentIdArray,addStudentModelLists);
                            recyclerView.setAdapter(addStudentAdapter);
                            dialogsUtils2.dismissProgressDialog();
                            showAlertDialog("Unable to load students. Please try again later");
                        }



                        Log.d("response", response);

                        //hiding the progressbar after completion
                        dialogsUtils2.dismissProgressDialog();
                        // This queue was made for this one request, so stopping it after the reply
                        // ends its dispatch threads; each later selection creates a new queue.
                        requestQueue.stop();
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //displaying the error in toast if occurrs

                        Log.e("error", error.toString());
                        Toast.makeText(getApplicationContext(), "Unable to connect to internet. Please try again later", Toast.LENGTH_SHORT).show();

                        //hiding the progressbar after completion
                        dialogsUtils2.dismissProgressDialog();
                        // The queue is stopped on failure as well, so a failed load does not leave
                        // the queue running.
                        requestQueue.stop();
                    }
                }
        ){
            @Override
            public Map<String, String> getHeaders() {
                //creating headers for the request
                Map<String, String> params = new HashMap<String, String>();
                //Adding headers
                params.put("Authorization", "Bearer " +accessToken);//authentication token
                // Like getBatch it sends the bearer token and user, role and context ids; HTTP
                // header names are case-insensitive, so X-contextID matches getBatch's
                // X-ContextID.
                params.put("Content-type", "application/json");
                params.put("X-contextID",contextId);
                params.put("X-UserId",userIdString);
                params.put("X-RX",roleId);

                //returning headers
                return params;
            }
        };

        RetryPolicy policy = new DefaultRetryPolicy(VOLLEY_TIMEOUT, VOLLEY_MAX_RETRIES, VOLLEY_BACKUP_MULTI);
        stringRequest.setRetryPolicy(policy);
        //adding the string request to request queue
        requestQueue.add(stringRequest);

        return requestQueue;
    }

    //Parse JSON receiveStudent Details
    private void receiveStudent(String response) throws JSONException, ParseException {

        studentNameArray.clear();
        studentIdArray.clear();
        // A new list object is assigned instead of clearing the old one, so the select and done
        // handlers, which read the field, see the new batch.
        addStudentModelLists = new ArrayList<>();

        //creating a new json array and getting data from it
        JSONArray receiveStudent = new JSONArray(response);

        if(receiveStudent.length()!=0) {

            for (int i = 0; i < receiveStudent.length(); i++) {

                AddStudentModelList addStudentModelList = new AddStudentModelList();
                JSONObject jsonObject = receiveStudent.getJSONObject(i);

                // The three name parts use the same rules: a missing key gives "-", while an empty
                // or "null" value gives "". For example, firstName "Sam", no middleName and
                // lastName "" give "Sam - ".
                String firstName = "-";
                if (jsonObject.has("firstName")) {
                    firstName = jsonObject.getString("firstName");
                    if(firstName.equals("") || firstName.equals("null")){
                        firstName="";
                    }

                }

                String middleName = "-";
                if (jsonObject.has("middleName")) {
                    middleName = jsonObject.getString("middleName");
                    if(middleName.equals("") || middleName.equals("null")){
                        middleName="";
                    }
                }

                String lastName = "-";
                if (jsonObject.has("lastName")) {
                    lastName = jsonObject.getString("lastName");
                    if(lastName.equals("") || lastName.equals("null")){
                        lastName="";
                    }
                }

                // The "userId" field is required. If it is missing, getString throws
                // JSONException, and the caller's catch discards the partly built list and
                // dismisses the progress dialog.
                String studentId = jsonObject.getString("userId");
                // Parts are always joined with single spaces, even when a part is empty, so names
                // can carry extra spaces.
                String studentName = firstName+" "+middleName+" "+lastName;

                studentNameArray.add(studentName);
                studentIdArray.add(studentId);
                addStudentModelList.setStudentNameArray(studentName);
                addStudentModelList.setStudentIdArray(studentId);
                // The name and id lists and the model list grow together, so index i refers to the
                // same student in all three.
                addStudentModelLists.add(addStudentModelList);

            }

        }
    }

    //Alert Dialogue
    private void showAlertDialog(String message) {
        // Not cancelable, so only the Close button dismisses it; each call builds a new dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(AddStudentActivity.this);
        // Setting Dialog Message
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // if this button is clicked, close the dialog
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        // Setting Dialog Title
        alert.setTitle("Alert");
        // showing Alert Message
        alert.show();

    }


    /**
     * Called once from onCreate, after setContentView, so findViewById can find these views.
     */
    private void initialization(){


        toolbar_Name=(TextView)findViewById(R.id.toolbar_name);
        toolbar_Name.setText("Add Student");

        batchSpinner = (Spinner)findViewById(R.id.add_student_for_batch);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        doneBtn = (Button)findViewById(R.id.done_btn);
        selectAll = (TextView) findViewById(R.id.c_select_all);
        selectNone = (TextView) findViewById(R.id.c_select_none);


        // These lists live as long as the activity; the parse methods clear and refill them rather
        // than replacing them, which keeps the references the adapters hold current.
        batchNameArray = new ArrayList<>();
        batchIdArray = new ArrayList<>();
        studentIdArray = new ArrayList<>();
        studentNameArray = new ArrayList<>();
    }

    /**
     * Values are read once per creation; a credential stored later is not picked up until the
     * activity is created again.
     */
    private void getAppPreferences(){
        userIdString = AppPreferenceHandler.getUserId(AddStudentActivity.this);
        accessToken = AppPreferenceHandler.getAccessToken(AddStudentActivity.this);
        contextId = AppPreferenceHandler.getContextId(AddStudentActivity.this);
        roleId = AppPreferenceHandler.getRoleId(AddStudentActivity.this);
        schoolName = AppPreferenceHandler.getSchoolName(AddStudentActivity.this);
        logoId = AppPreferenceHandler.getLogoId(AddStudentActivity.this);
        categoryId = AppPreferenceHandler.getCategoryId(AddStudentActivity.this);
    }

    /**
     * Filled only by the done handler and sent as intent extras.
     */
    private ArrayList<String> updatedList,updatedIdList;
    /**
     * Starts empty so the select and done handlers can run before any students have loaded.
     */
    private ArrayList<AddStudentModelList> addStudentModelLists = new ArrayList<>();



}
