/*
 * Shows a batch's syllabus entries in an expandable list, one group per entry carrying its date
 * and title, with a single child carrying its title and content. onCreate loads stored credentials
 * and shows a progress dialog, then, if online, calls checkSetting. If the module is not switched
 * off, checkSetting calls getOrganizationData, which reads the institute type and then calls
 * getSyllabusData. That request hands the JSON array to getSyllabus, which fills the shared lists
 * the adapter is built from. Once the module is found enabled, onResume starts the organization
 * fetch again on each later resume while online, so the chain reruns and rebuilds those lists.
 */
package com.norvetia.android.maplepre.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.norvetia.android.maplepre.adapter.SyllabusExpandListAdapter;
import com.norvetia.android.maplepre.model.Child;
import com.norvetia.android.maplepre.model.SyllabusGroup;
import com.norvetia.android.maplepre.model.SyllabusModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every network callback reads and writes the fields below, so their values depend on which
 * responses have already arrived.
 */
public class SyllabusActivity extends BaseClassActivity {
    String partUrl;
    Url apiUrl;
    /**
     * Filled by getAppPreferences and sent as request headers; contextId and batchId also go into
     * the request URLs.
     */
    String accessToken, contextId, roleId,userIdString,batchId;
    TextView no_Syllabus,toolbarName;
    String title,content,dateStr,createdDate;
    ArrayList<SyllabusGroup> listDate;
    ArrayList<Child> ch_list;
    ArrayList<String> syllabusIdArray;
    ArrayList<SyllabusGroup> listGroup;
    InternetDetector cd;
    Boolean isInternetPresent = false;
    /**
     * One blob-id list per displayed entry, appended in the same order as listGroup.
     */
    ArrayList<ArrayList<String>> blobIds = new ArrayList<>();
    ArrayList<SyllabusModel> syllabus_list = new ArrayList<>();
    private SyllabusExpandListAdapter SyllabusExpAdapter;
    private ExpandableListView ExpandList;
    /**
     * Index of the group currently expanded, or -1 while none is open; the expand listeners use it
     * to keep only one group open.
     */
    private int lastExpandedPosition = -1;
    Date newDate;
    int batchIdInt;
    String schoolName;
    /**
     * Number of entries in the last syllabus response; it is null until getSyllabus has parsed
     * one, and the response listener reads it only after that call.
     */
    Integer len;
    DialogsUtils dialogsUtils;
    Integer logoId;
    /**
     * Request code passed to requestPermissions for the storage permission.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    String instituteType;
    /**
     * Holds the server's "moduleValue" for the syllabus setting; "1" makes checkSetting show the
     * deactivated alert instead of loading data.
     */
    String moduleValueSyllabus;
    /**
     * Set once the settings response shows the module enabled; onResume refetches only after that.
     */
    boolean syllabusEnabled;
    /**
     * Shared by every organization request and stopped in onDestroy.
     */
    private RequestQueue organizationRequestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_syllabus);
        // Starts empty so the equals check in getSyllabus works before the organization response
        // has set a real type.
        instituteType = "";
        toolbarName = (TextView)findViewById(R.id.toolbar_name);
        toolbarName.setText("Syllabus");
        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();
        cd = new InternetDetector(getApplicationContext());
        dialogsUtils=new DialogsUtils();
        // Must run before any request is built, because the URLs and headers read the fields it
        // fills.
        getAppPreferences();
        initialiseUi();
        // The dialog stays up until one of the response or error paths dismisses it.
        dialogsUtils.progressDialog(this,"Loading Details....");
        dialogsUtils.showDialog();
        content="";
        dateStr="";
        // When offline, no request is made and a dashboard activity is started instead.
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
           checkSetting();

        } else {
            Toast.makeText(this, R.string.internet_error, Toast.LENGTH_SHORT).show();
            dialogsUtils.dismissProgressDialog();
            Intent in = new Intent(SyllabusActivity.this, DashboardActivityStudent.class);
            startActivity(in);
        }
    }

    /**
     * Asks the server whether the syllabus module is disabled for this organization, and either
     * shows a blocking alert or continues the load chain with getOrganizationData. On a network
     * error it dismisses the dialog and opens the student dashboard.
     */
    private RequestQueue checkSetting() {
        String api = partUrl + "OrganizationModuleSetting?organizationId="+contextId+"&moduleValue=disableSyllabusModuleSetting";
        Log.d("checkSettingApiUrl",api);
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, api,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if(!response.equals("null")){
                            try {
                                receiveSetting(response);
                                // "1" marks the module as disabled; any other value continues to
                                // the organization request.
                                if("1".equals(moduleValueSyllabus)){
                                    Log.d("response",String.valueOf(response));
                                    showAlertDialog("Seems service is deactivated");
                                    Toast.makeText(getApplicationContext(),"Seems service is deactivated",Toast.LENGTH_SHORT).show();
                                    dialogsUtils.dismissProgressDialog();
                                }else{
                                    syllabusEnabled = true;
                                    getOrganizationData();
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
                Log.e("error", error.toString());
                dialogsUtils.dismissProgressDialog();

                Intent in = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                startActivity(in);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-contextID", contextId);
                headers.put("X-UserId", userIdString);
                headers.put("X-RX", roleId);
                return headers;
            }


        };
        // A 120000 ms first timeout, up to 3 retries, and a backoff multiplier of 2; Volley adds
        // timeout × multiplier after each try, so the attempts wait 120 s, 360 s, 1080 s and 3240
        // s.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 3, 2.0F));
        requestQueue.add(jsonObjectRequest);
        return requestQueue;
    }

    /**
     * Reads "moduleValue" from the settings response into moduleValueSyllabus; for an empty object
     * the field keeps whatever value it already had.
     */
    private void receiveSetting(JSONObject resultData) throws JSONException, ParseException {
        // Rebuilds a separate JSONObject from the response's string form before reading it.
        JSONObject serviceSetting = new JSONObject(String.valueOf(resultData));
        if (serviceSetting.length() != 0) {
             moduleValueSyllabus = serviceSetting.getString("moduleValue");
            Log.d("moduleValueSyllabus",moduleValueSyllabus);}

    }

    /**
     * Non-cancelable alert whose only way out is the Close button, which dismisses it and starts
     * the student dashboard.
     */
    private void showAlertDialog(String msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SyllabusActivity.this);
        // set dialog message
        alertDialogBuilder
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                        Intent in = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                        startActivity(in);
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setTitle("Alert");
        alertDialog.show();
    }

    /**
     * Looks up the empty-state text and the expandable list; the empty-state text starts invisible
     * and getSyllabus shows it only when no entries come back.
     */
    private void initialiseUi() {
        no_Syllabus=(TextView)findViewById(R.id.no_syllabus);
        no_Syllabus.setVisibility(View.INVISIBLE);
        ExpandList = (ExpandableListView) findViewById(R.id.syllabus_exp_list);
    }

    private void getAppPreferences() {
        contextId = AppPreferenceHandler.getContextId(this);
        accessToken = AppPreferenceHandler.getAccessToken(this);
        roleId = AppPreferenceHandler.getRoleId(this);
        userIdString = AppPreferenceHandler.getUserId(this);
        batchId=AppPreferenceHandler.getBatchIdStr(this);
        batchIdInt=AppPreferenceHandler.getBatchIdInt(this);
        schoolName=AppPreferenceHandler.getSchoolName(this);
        logoId=AppPreferenceHandler.getLogoId(this);
    }

    /**
     * Fetches this organization's record; a successful parse stores instituteType and then starts
     * the syllabus request, so the wording of the empty message is decided before getSyllabus
     * runs.
     */
    private RequestQueue getOrganizationData() {
        String api = partUrl + "Organization/GetByOrganizationId/"+contextId;
        if (organizationRequestQueue == null) {
            organizationRequestQueue = Volley.newRequestQueue(this);
        }
        RequestQueue requestQueue = organizationRequestQueue;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, api,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            receiveInstituteType(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Requested also after a JSONException, with the earlier institute type.
                        getSyllabusData(batchId);
                        Log.d("response",response);
                    }
                }, new Response.ErrorListener() {
            // This error path logs and still requests the syllabus, keeping the earlier institute
            // type.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                getSyllabusData(batchId);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-RX", roleId);
                headers.put("X-UserId", userIdString);
                headers.put("X-ContextId", contextId);
                return headers;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 3, 2.0F));
        requestQueue.add(stringRequest);
        return requestQueue;
    }

    /**
     * Reads the "instituteType" string from the organization JSON; getSyllabus compares it with
     * "College" to choose the wording of the empty message.
     */
    private void receiveInstituteType(String resultData) throws JSONException {
        JSONObject organizationObject = new JSONObject(resultData);
        instituteType = organizationObject.getString("instituteType");
    }


    /**
     * Loads the batch's syllabus array, lets getSyllabus fill the shared lists, then attaches the
     * adapter and the one-open-group listener when there is at least one entry. On a network error
     * it shows a toast and opens the dashboard.
     */
    private RequestQueue getSyllabusData(String batch) {
        String api = partUrl + "Syllabus?batchId=" + batch;
        RequestQueue syllabusRequestQueue = Volley.newRequestQueue(this);
        StringRequest syllabusStringRequest = new StringRequest(Request.Method.GET, api,
                new Response.Listener<String>() {
                    @Override
                        public void onResponse(String response) {
                        try {
                            getSyllabus(response);
                            // When len is 0, getSyllabus has already shown the empty message and
                            // dismissed the dialog, so nothing else is done here.
                            if(len!=0){
                                ExpandList.setVisibility(View.VISIBLE);
                                // From API 23 on, the adapter is attached here only if storage
                                // permission is already granted; otherwise requestPermission
                                // decides what happens next.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (checkPermission()) {
                                        SyllabusExpAdapter = new SyllabusExpandListAdapter(SyllabusActivity.this, listGroup, ch_list,syllabus_list);
                                        ExpandList.setAdapter(SyllabusExpAdapter);
                                        dialogsUtils.dismissProgressDialog();
                                        // Keeps one group open at a time: expanding group 3 while
                                        // group 1 is open collapses group 1 and records 3, and
                                        // expanding the open group again collapses nothing.
                                        ExpandList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                                            @Override
                                            public void onGroupExpand(int groupPosition) {
                                                if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
                                                    ExpandList.collapseGroup(lastExpandedPosition);
                                                }
                                                lastExpandedPosition = groupPosition;
                                            }
                                        });

                                    } else {
                                        // requestPermission attaches the adapter in both of its
                                        // branches.
                                        requestPermission();
                                    }
                                } else {
                                    SyllabusExpAdapter = new SyllabusExpandListAdapter(SyllabusActivity.this, listGroup, ch_list,syllabus_list);
                                    ExpandList.setAdapter(SyllabusExpAdapter);
                                    dialogsUtils.dismissProgressDialog();
                                    ExpandList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                                        @Override
                                        public void onGroupExpand(int groupPosition) {
                                            if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
                                                ExpandList.collapseGroup(lastExpandedPosition);
                                            }
                                            lastExpandedPosition = groupPosition;
                                        }
                                    });
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        Log.d("response",response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                Toast.makeText(SyllabusActivity.this,R.string.internet_error, Toast.LENGTH_SHORT).show();
                dialogsUtils.dismissProgressDialog();
                Intent in = new Intent(SyllabusActivity.this, DashboardActivityStudent.class);
                startActivity(in);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-UserId", userIdString);
                headers.put("X-ContextId",contextId);
                headers.put("X-RX", roleId);
                return headers;
            }
        };
        syllabusStringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 3, 2.0F));
        syllabusRequestQueue.add(syllabusStringRequest);
        return syllabusRequestQueue;

    }

    /**
     * Parses the syllabus array into SyllabusModel objects, orders them, and derives the parallel
     * group and child lists the adapter reads. When the array is empty it shows the empty message
     * instead. A JSONException or ParseException from any entry stops the whole parse and reaches
     * the caller's catch blocks.
     */
    private void getSyllabus(String resultData) throws JSONException, ParseException {
        JSONArray syllabusArray = new JSONArray(resultData);
        len = syllabusArray.length();
        // College institutes get the "college" wording and every other type, including the initial
        // empty string, gets the "school" wording.
        if(len ==0){
            if(instituteType.equals("College")) {
                no_Syllabus.setText("Dear Parent, the college has not posted any syllabus for your ward.");
                Toast.makeText(this,instituteType,Toast.LENGTH_SHORT).show();
            }else{
                no_Syllabus.setText("Dear Parent, the school has not posted any syllabus for your ward.");
                Toast.makeText(this,instituteType,Toast.LENGTH_SHORT).show();
            }
            no_Syllabus.setVisibility(View.VISIBLE);
            ExpandList.setVisibility(View.INVISIBLE);
            dialogsUtils.dismissProgressDialog();
        }else{
            // The group and child lists are recreated and syllabus_list is cleared, so a rerun
            // after onResume replaces the earlier entries instead of adding to them.
            ch_list = new ArrayList<>();
            syllabusIdArray = new ArrayList<>();
            listGroup = new ArrayList<>();
            syllabus_list.clear();
            for (int x = 0; x < syllabusArray.length(); x++) {
                SyllabusModel single_syllabus = new SyllabusModel();
                JSONObject syllabusJson = syllabusArray.getJSONObject(x);
                createdDate = syllabusJson.getString("createdOn");
                // DateFormat.parse reads from the start of the string and ignores text after the
                // seconds, so any trailing fraction or zone suffix on "createdOn" is accepted;
                // text that does not match the pattern throws ParseException.
                newDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(createdDate);
                content = syllabusJson.getString("content");
                // On Android, org.json returns the text "null" for a JSON null, so both that and
                // an empty string are shown as "-".
                if (content.equals("")||content.equals("null")) {
                    content = "-";
                }
                title = syllabusJson.getString("title");
                if (title.equals("")||title.equals("null")) {
                    title = "-";
                }
                // Read as a string and later parsed as a JSON array of objects; the list first
                // holds the raw text in case it is not parsed.
                String blobIdStr = syllabusJson.getString("blobId");
                String syllabusIdStr = syllabusJson.getString("syllabusId");
                ArrayList<String> blobid_array = new ArrayList<>();
                blobid_array.add(blobIdStr);
                single_syllabus.setBlobIdList(blobid_array);
                // Example: "[{\"id\":\"a\"},{\"id\":\"b\"}]" becomes ["a","b"], while "null", ""
                // or "[]" leave the list holding that raw string.
                if(!blobIdStr.equals("null") && !blobIdStr.equals("") && (!blobIdStr.equals("[]"))) {
                    try {
                        blobid_array.clear();
                        // If the string is not a valid array of objects with "id", the exception
                        // is caught here and the entry is still added.
                        JSONArray existingblobIdJsonArray = new JSONArray(blobIdStr);
                        if (existingblobIdJsonArray.length() != 0) {
                            for (int i = 0; i < existingblobIdJsonArray.length(); i++) {
                                JSONObject blodJsonObject = existingblobIdJsonArray.getJSONObject(i);
                                String existingBlobIdStr = blodJsonObject.getString("id");
                                blobid_array.add(existingBlobIdStr);
                            }
                            single_syllabus.setBlobIdList(blobid_array);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                single_syllabus.setSyllabusId(syllabusIdStr);
                single_syllabus.setContent(content);
                single_syllabus.setDueDate(newDate);
                single_syllabus.setTitle(title);
                syllabus_list.add(single_syllabus);
            }
            // Sorting by SyllabusModel's natural ordering and then reversing leaves the list in
            // the opposite of that ordering.
            Collections.sort(syllabus_list);
            Collections.reverse(syllabus_list);

            // Builds one group and one child per sorted model, so position i in listGroup,
            // ch_list, blobIds and syllabus_list all refer to the same entry.
            for (int i = 0; i < syllabus_list.size(); i++) {
                SyllabusModel modelSyllabus = syllabus_list.get(i);
                dateStr = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(modelSyllabus.getDueDate());
                SyllabusGroup Gsyllabus = new SyllabusGroup();
                Child Chsyllabus = new Child();
                Chsyllabus.setTitle(modelSyllabus.getTitle());
                Chsyllabus.setContent(modelSyllabus.getContent());
                ch_list.add(Chsyllabus);
                blobIds.add(modelSyllabus.getBlobIdList());
                syllabusIdArray.add(modelSyllabus.getSyllabusId());
                Gsyllabus.setTitle(modelSyllabus.getTitle());
                Gsyllabus.setDate(dateStr);
                Gsyllabus.setTitle(modelSyllabus.getTitle());
                listGroup.add(Gsyllabus);
            }


        }
    }

    //*****************************************************************
    //Requesting Permission to access External Storage.
    private boolean checkPermission(){
            // Returns whether WRITE_EXTERNAL_STORAGE is already granted; the syllabus response
            // checks this only on API 23 and above.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED){
                return true;
            } else {
                return false;
            }
        }

    /**
     * Handles a missing storage permission after the syllabus has loaded.
     */
    private void requestPermission(){
            // When the system says a rationale should be shown, a long toast appears instead of
            // the permission request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                Toast.makeText(this, R.string.required_permissions, Toast.LENGTH_LONG).show();
            } else {
                // requestPermissions returns at once, and the list below is filled right away
                // without waiting for the user's answer.
                ActivityCompat.requestPermissions(this,new String[] {Manifest.permission.
                        WRITE_EXTERNAL_STORAGE},PERMISSION_REQUEST_CODE);
            }
                // Same adapter and single-expanded-group listener as in the granted path, applied
                // to the lists getSyllabus just built.
                SyllabusExpAdapter = new SyllabusExpandListAdapter(SyllabusActivity.this, listGroup, ch_list,syllabus_list);
                ExpandList.setAdapter(SyllabusExpAdapter);
                dialogsUtils.dismissProgressDialog();
                ExpandList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                    @Override
                    public void onGroupExpand(int groupPosition) {
                        if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
                            ExpandList.collapseGroup(lastExpandedPosition);
                        }
                        lastExpandedPosition = groupPosition;
                    }
                });

        }
//***********************************************************************************************


    @Override
    public void onResume(){
        // Resets the toolbar title and, once the module was found enabled and while online,
        // starts the organization request, so the syllabus list is fetched and rebuilt again on
        // each later resume.
        super.onResume();
        toolbarName.setText("Syllabus");
        if (syllabusEnabled && cd.isConnectingToInternet()) {
            getOrganizationData();
        }
    }

    @Override
    protected void onDestroy() {
        if (organizationRequestQueue != null) {
            organizationRequestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Closes the activity when no fragment is on the back stack; otherwise only the top
        // fragment is popped.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            this.finish();
        } else {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem changePasswordItem = menu.findItem(R.id.action_change_password);

        // The leading "*" is a placeholder that the ImageSpan replaces with the icon, and the
        // spaces separate the icon from the label.
        SpannableStringBuilder changePasswordText = new SpannableStringBuilder("*     Change Password");
        ImageSpan imageSpan = new ImageSpan(this, R.drawable.change_password);
        // The span covers only index 0, the "*", and SPAN_EXCLUSIVE_EXCLUSIVE keeps it from
        // growing if text is inserted at either edge.
        changePasswordText.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        changePasswordItem.setTitle(changePasswordText);


        MenuItem logoutItem = menu.findItem(R.id.action_logout);
        SpannableStringBuilder logoutText = new SpannableStringBuilder("*     Logout");
        ImageSpan imageSpan2 = new ImageSpan(this, R.drawable.logout_icon);
        logoutText.setSpan(imageSpan2, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        logoutItem.setTitle(logoutText);

        return true;
    }
}
