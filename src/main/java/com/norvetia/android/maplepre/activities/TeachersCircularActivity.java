/*
 * Builds and sends a circular (a titled notice) to the batches a teacher is allotted, with
 * optional image or PDF attachments. On create, if a connection is present, a chain of Volley
 * requests runs in a fixed order: the organisation module setting, then the role mapping, then the
 * teacher's allotted batch ids, then all batches of the organisation. The last step fills the
 * checkbox list. Picked files are copied into the app's download folder and uploaded with Ion, and
 * each returned blob id is kept. Send posts the title, content, selected batch ids and joined blob
 * ids in one request, then returns to the dashboard.
 */
package com.norvetia.android.maplepre.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.support.annotation.Nullable;
import android.support.v17.leanback.widget.HorizontalGridView;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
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
import com.google.common.base.Joiner;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.norvetia.android.maplepre.InternetDetector;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.Util.AppPreferenceHandler;
import com.norvetia.android.maplepre.Util.DialogsUtils;
import com.norvetia.android.maplepre.Util.Utils;
import com.norvetia.android.maplepre.adapter.CircularBatchImageAdapter;
import com.norvetia.android.maplepre.adapter.CircularBatchListAdapter;
import com.norvetia.android.maplepre.dialog.EmptyBatchDialog;
import com.norvetia.android.maplepre.model.BitmapModelClass;
import com.norvetia.android.maplepre.model.CheckModelClass;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields shared by the click listeners and the network callbacks. Volley and
 * Ion deliver their results on the main thread, so these fields are only read and written from
 * that thread.
 */
public class TeachersCircularActivity extends BaseClassActivity{

    String fileContentType;
    Bundle bundle;
    String userIdString, contextId, categoryId;
    EditText message_content;
    int blobIdNew;
    CircularBatchImageAdapter adapter;
    int checkFile;
    Uri imageUri;
    public final static int VOLLEY_TIMEOUT = 30000;
    /**
     * Every request uses these retry and backoff values, but some request methods pass their own
     * socket timeout instead of VOLLEY_TIMEOUT.
     */
    public final static int VOLLEY_MAX_RETRIES = 3;
    public final static float VOLLEY_BACKUP_MULTI = 2f;
    Bitmap bitmap2;
    ListView listView;
    CircularBatchListAdapter listViewAdapter;
    String schoolName;
    String newFormatedDate;
    DialogsUtils dialogsUtils, dialogsUtils2, dialogsUtils3;
    int count = 0;
    Boolean isInternetPresent = false;
    /**
     * Request code for the PDF picker. onActivityResult compares it with the code returned from
     * the chooser.
     */
    private static final int SELECT_PDF = 1;
    EditText message_title;
    ScrollView scrollView;
    final int THUMBNAIL_SIZE = 2048;
    LinearLayout selectCheckBoxes, edittextlayout, blank;
    TextView selectAll, selectNone;
    /**
     * base64Array, imgBitmap and blobIds are handed to the image adapter and are appended together
     * in getBlobIds, so one index refers to the same attachment in all three.
     */
    ArrayList<String> base64Array = new ArrayList<>();
    ArrayList<BitmapModelClass> imgBitmap = new ArrayList<>();
    String messageContent, messageTitle, moduleValueTCircular;
    Url apiUrl;
    String partUrl, withoutApiPartUrl;
    /**
     * Has the same value, 0, as Activity.RESULT_CANCELED. onActivityResult tests it so that a
     * dismissed picker shows a toast.
     */
    private static final int RESULT_CANCELED = 0;
    Boolean circularSetting = false;
    InternetDetector cd;
    Button send, cancel;
    String roleId, accessToken, filePath, pdfFileName, myBase64Image;
    /**
     * Request code for the image picker. It differs from SELECT_PDF so onActivityResult can tell
     * the two pickers apart.
     */
    private static final int SELECT_IMAGE = 1338;
    Integer logoId;
    TextView circularListView;

    /**
     * receiveAllotedBatchData replaces this list on every response. getBatchDetails then uses it
     * as a filter.
     */
    ArrayList<String> allotedBatchId;
    /**
     * Ids returned by the upload endpoint, one per attached file. sendRequest joins them into a
     * single comma-separated string.
     */
    ArrayList<String> blobIds = new ArrayList<>();
    /**
     * Batch ids ticked for sending. It is shared with the list adapter and the select-all and
     * select-none buttons. sendRequest refuses nothing itself, because the send button blocks an
     * empty list first.
     */
    ArrayList<String> BatchIdUpdated = new ArrayList<>();

    /**
     * Parallel lists filled by receiveBatchData: stBatch holds the "course(batch)" display label
     * and stBatchId holds the batch id at the same index.
     */
    ArrayList<CheckModelClass> stBatch = new ArrayList<>();
    ArrayList<CheckModelClass> stBatchId = new ArrayList<>();

    TextView testBlob, testFileName, toolbarName;

    HorizontalGridView horizontalGridView;

    Button fab,fab1,fab2,fab3;
    /**
     * Tracks whether fab1 and fab3 are shown, so that the fab button toggles between showFABMenu
     * and closeFABMenu.
     */
    Boolean isFABOpen = false;

    private RequestQueue sharedRequestQueue;

    @Override
    protected void onResume() {
        super.onResume();
        toolbarName.setText("Circular");
        // onCreate opens the menu and this call closes it again. The screen therefore starts with
        // the menu closed, and fab's rotation after the first resume is 0.
        closeFABMenu();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        if (sharedRequestQueue != null) {
            sharedRequestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circular_activity);

        // code for dialog progress bar
        dialogsUtils = new DialogsUtils();
        dialogsUtils2 = new DialogsUtils();
        dialogsUtils3 = new DialogsUtils();

        toolbarName = (TextView) findViewById(R.id.toolbar_name);
        toolbarName.setText("Circular");

        // Must run before any listener is attached below, because every view field is null until
        // findViewById has filled it.
        initializeUI();

        // Sets isFABOpen to true and rotates fab by 180 degrees. onResume undoes this right after
        // creation.
        showFABMenu();

        //get all preferences
        getAllPreferences();

        // Both the connectivity check and the preference values must be ready before checkSetting
        // runs, because the request URL and headers use contextId, accessToken, userIdString and
        // roleId.
        cd = new InternetDetector(getApplicationContext());

        // One date string is used as both startDate and endDate of the posted circular.
        newFormatedDate = Utils.dateFormatyymmdd();

        apiUrl = new Url();
        // partUrl prefixes all Volley endpoints. withoutApiPartUrl is used only by the Ion upload
        // URL in getBlobIds.
        partUrl = apiUrl.volleyApi();
        withoutApiPartUrl = apiUrl.volleyApiWithoutApiString();

        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks every row as selected and adds its batch id once; the contains check keeps
                // BatchIdUpdated free of duplicates when the button is pressed twice.
                for (int i = 0; i < stBatchId.size(); i++) {
                    stBatchId.get(i).setSelected(true);
                    if (!BatchIdUpdated.contains(stBatchId.get(i).getName())) {
                        BatchIdUpdated.add(stBatchId.get(i).getName());
                    }
                }
                listViewAdapter.notifyDataSetChanged();
            }
        });

        selectNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // remove(Object) drops only the first match. Select-all never adds duplicates, so
                // one call per id clears the whole list.
                for (int i = 0; i < stBatchId.size(); i++) {
                    stBatchId.get(i).setSelected(false);
                    BatchIdUpdated.remove(stBatchId.get(i).getName());
                }
                listViewAdapter.notifyDataSetChanged();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(TeachersCircularActivity.this, R.string.cancelled, Toast.LENGTH_SHORT).show();
                // Opens the dashboard without finishing this activity, so any picked attachments
                // and typed text stay in this instance on the back stack.
                startActivity(new Intent(TeachersCircularActivity.this, DashboardActivityStudent.class));
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the menu according to isFABOpen, so repeated taps alternate between open
                // and closed.
                if(!isFABOpen){
                    showFABMenu();
                }else{
                    closeFABMenu();
                }
            }
        });

        fab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A single image is requested, so onActivityResult expects data.getData() and a
                // null ClipData.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                startActivityForResult(Intent.createChooser(intent, "Select Pdf"), SELECT_IMAGE);
            }
        });

        fab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.setType("application/pdf");
                // setAction replaces the ACTION_OPEN_DOCUMENT given to the constructor, so the
                // chooser is launched with ACTION_GET_CONTENT filtered to PDFs.
                intent.setAction(Intent.ACTION_GET_CONTENT);

                startActivityForResult(Intent.createChooser(intent, "Select Pdf"), SELECT_PDF);
            }
        });

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageContent = message_content.getText().toString();
                messageTitle = message_title.getText().toString();

                // The batch check runs before the content check. With no batch and no content,
                // only the batch toast is shown. The title may be empty.
                if (BatchIdUpdated.isEmpty()) {
                    Toast.makeText(TeachersCircularActivity.this, R.string.select_atleast_one_batch, Toast.LENGTH_SHORT).show();
                } else {
                    if (messageContent.isEmpty()) {
                        Toast.makeText(TeachersCircularActivity.this, R.string.write_some_content, Toast.LENGTH_SHORT).show();
                    } else {
                        // dialogsUtils2 is dismissed only inside the sendRequest callbacks, on
                        // success or on error.
                        dialogsUtils2.progressDialog(TeachersCircularActivity.this, "Sending.....");
                        dialogsUtils2.showDialog();
                        sendRequest(messageContent, messageTitle);
                        Log.d("messageTitle", messageTitle);
                        Log.d("messageContent", messageContent);
                    }
                }
            }
        });

        // The adapter receives the same list instances that getBlobIds appends to, so
        // notifyDataSetChanged there is enough to show a new thumbnail.
        adapter = new CircularBatchImageAdapter(this, imgBitmap, base64Array, blobIds);
        Log.d("blobIds", String.valueOf(blobIds));

        horizontalGridView.setAdapter(adapter);

        // Only the online path starts the request chain. Offline, the user is sent to the
        // dashboard and the batch list is never loaded.
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            // show dialog
            dialogsUtils.progressDialog(TeachersCircularActivity.this, "Loading....");
            // show progress bar
            dialogsUtils.showDialog();
            // check setting
            checkSetting();
        } else {
            Toast.makeText(this, R.string.internet_error, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, DashboardActivityStudent.class);
            startActivity(intent);
        }

        // Created after checkSetting is queued. This still works because the Volley callbacks that
        // use it are delivered on the main thread after onCreate returns.
        listViewAdapter = new CircularBatchListAdapter(this, stBatch, stBatchId, BatchIdUpdated);

        circularListViewClick();

    }

    /**
     * Shows the two picker buttons and slides them up by different dimensions, so fab1 sits 55
     * units and fab3 165 units above their start.
     */
    private void showFABMenu(){
        isFABOpen=true;
        fab1.setVisibility(View.VISIBLE);
        fab3.setVisibility(View.VISIBLE);
        fab.animate().rotationBy(180);
        fab1.animate().translationY(-getResources().getDimension(R.dimen.standard_55));
        fab3.animate().translationY(-getResources().getDimension(R.dimen.standard_165));

    }

    /**
     * Hides the picker buttons and moves them back to their start offset. fab turns back to 0
     * degrees whatever its current angle.
     */
    private void closeFABMenu(){
        isFABOpen=false;
        fab1.setVisibility(View.GONE);
        fab3.setVisibility(View.GONE);
        fab.animate().rotation(0);
        fab1.animate().translationY(0);
        fab3.animate().translationY(0);
    }

    /**
     * Also bound to the circular-list menu item, so both open the same list screen.
     */
    private void circularListViewClick() {
        circularListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                circularList();
            }
        });
    }

    //checking settings----------
    private RequestQueue checkSetting() {
        // First request of the load chain. It asks for the disableTCircularModuleSetting value of
        // this organisation, and its success path starts checkSettingValue.
        String checkSettingApiUrl = partUrl + "OrganizationModuleSetting?organizationId=" + contextId + "&moduleValue=disableTCircularModuleSetting";
        Log.d("checkSettingApiUrl", checkSettingApiUrl);

        // Get the shared RequestQueue instance
        RequestQueue requestQueue = getSharedRequestQueue();

        // Json Request initialized
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, checkSettingApiUrl,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (!response.equals("null")) {
                            try {
                                // receiveSetting must run first so that moduleValueTCircular is
                                // set before the role-mapping response is checked. The loading
                                // dialog is closed here, before checkSettingValue's response
                                // arrives.
                                receiveSetting(response);
                                checkSettingValue();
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
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("error", volleyError.toString());
                dialogsUtils.dismissProgressDialog();
                // Any failure, including a timeout after all retries, leaves this screen for the
                // dashboard.
                Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                startActivity(intent);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                // Every request carries the same four auth and context headers. HTTP header names
                // are case-insensitive, so the different spellings of the context header are one
                // header.
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-contextID", contextId);
                headers.put("X-UserId", userIdString);
                headers.put("X-RX", roleId);
                return headers;
            }

        };
        // retry policy
        int socketTimeout = 120000;
        // Volley's default policy adds timeout times the multiplier after each failure. Here that
        // gives 120 s, then 360 s, then 1080 s, then 3240 s, over up to four attempts.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, VOLLEY_MAX_RETRIES, VOLLEY_BACKUP_MULTI);
        // set policy:
        jsObjRequest.setRetryPolicy(policy);
        // Add the request to the RequestQueue.
        requestQueue.add(jsObjRequest);

        return requestQueue;
    }

    /**
     * Copies the response through a string and reads "moduleValue". An empty object leaves
     * moduleValueTCircular null, and checkSettingValue then treats the module as enabled.
     */
    private void receiveSetting(JSONObject settingResponse) throws JSONException, ParseException {

        // JSON parsing way
        JSONObject obj = new JSONObject(String.valueOf(settingResponse));
        // A non-empty object without "moduleValue" makes getString throw JSONException.
        // checkSetting catches it, closes the dialog and skips the rest of the chain.
        if (obj.length() != 0) {
            moduleValueTCircular = obj.getString("moduleValue");
            Log.d("moduleValueTCircular", moduleValueTCircular);
        }
    }

    /**
     * The dialog cannot be cancelled, so its Close button is the only way out, and that button
     * always opens the dashboard.
     */
    private void showAlertDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(TeachersCircularActivity.this);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Intent i = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                        startActivity(i);
                    }
                });
        final AlertDialog alert = builder.create();
        alert.setTitle("Alert");
        alert.show();
    }

    /**
     * Reads the ids and token used to build URLs and headers. Any of them may be whatever the
     * preference handler returns when nothing is stored.
     */
    private void getAllPreferences() {
        //get all preferences
        roleId = AppPreferenceHandler.getRoleId(this);
        accessToken = AppPreferenceHandler.getAccessToken(this);
        contextId = AppPreferenceHandler.getContextId(this);
        userIdString = AppPreferenceHandler.getUserId(this);
        categoryId = AppPreferenceHandler.getCategoryId(this);
        schoolName = AppPreferenceHandler.getSchoolName(this);
        logoId = AppPreferenceHandler.getLogoId(this);
    }

    /**
     * Binds every view used by the listeners and callbacks. The views must exist in
     * R.layout.circular_activity or later calls throw NullPointerException.
     */
    private void initializeUI() {
        //Initialize the UI
        edittextlayout = (LinearLayout) findViewById(R.id.diary_content_layout);
        blank = (LinearLayout) findViewById(R.id.content);
        message_content = (EditText) findViewById(R.id.message_content);
        message_title = (EditText) findViewById(R.id.message_title);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        selectCheckBoxes = (LinearLayout) findViewById(R.id.button_layout);
        selectAll = (TextView) findViewById(R.id.selectAllTextView);
        selectNone = (TextView) findViewById(R.id.selectNoneTextView);
        send = (Button) findViewById(R.id.button_send);
        cancel = (Button) findViewById(R.id.button_cancel);
        fab = (Button) findViewById(R.id.fab);
        fab1 = (Button) findViewById(R.id.fab1);
        fab2 = (Button) findViewById(R.id.fab2);
        fab3 = (Button) findViewById(R.id.fab3);
        horizontalGridView = (HorizontalGridView) findViewById(R.id.gridView);

        testBlob = (TextView) findViewById(R.id.test_blob);
        testFileName = (TextView) findViewById(R.id.test_file_name);
        circularListView = (TextView) findViewById(R.id.circular_list_view);

        circularListView.setOnClickListener(this);
    }

    // URL for send request to get all Alloted Batches using userId
    private RequestQueue getAllotedBatch() {
        // Third step of the chain, reached only when the circular setting allows it. It lists the
        // teacher's batch mappings.
        String stringRequestUrl = partUrl + "EmployeeBatchMapping?userId=" + userIdString;

        // Get the shared RequestQueue instance
        RequestQueue requestQueue = getSharedRequestQueue();

        // String Request initialized
        StringRequest request = new StringRequest(Request.Method.GET, stringRequestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The batch details request starts only after allotedBatchId is filled,
                    // because getBatchDetails filters by that list.
                    receiveAllotedBatchData(response);
                    getBatchDetails(allotedBatchId);
                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                }
                Log.d("response", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                Toast.makeText(TeachersCircularActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                Intent i = new Intent(TeachersCircularActivity.this, DashboardActivityStudent.class);
                startActivity(i);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-UserId", userIdString);
                headers.put("X-RX", roleId);
                headers.put("X-ContextID", contextId);
                return headers;
            }
        };

        // retry policy
        int socketTimeout = VOLLEY_TIMEOUT;
        // Same backoff as above, starting lower: 30 s, 90 s, 270 s, 810 s across up to four
        // attempts.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, VOLLEY_MAX_RETRIES, VOLLEY_BACKUP_MULTI);

        request.setRetryPolicy(policy);
        // Add the request to the RequestQueue.
        requestQueue.add(request);

        return requestQueue;
    }

    // Method to collect the alloted batch ids from the response
    private void receiveAllotedBatchData(String response) throws JSONException, ParseException {

        // A fresh list on every call. An empty response array leaves it empty, and
        // receiveBatchData then matches nothing.
        allotedBatchId = new ArrayList<>();
        JSONArray responseArray = new JSONArray(response);
        if (responseArray.length() != 0) {
            for (int j = 0; j < responseArray.length(); j++) {
                JSONObject jsonObject = responseArray.getJSONObject(j);
                String batchId = jsonObject.getString("batchId");
                allotedBatchId.add(batchId);
            }
        }
    }

    // URL for send request to get all Batches using OrganizationId (ContextId)
    private RequestQueue getBatchDetails(ArrayList<String> allotedBatchId) {
        // Fetches every batch of the organisation, grouped by course. receiveBatchData keeps only
        // the allotted ones.
        String batchApiUrl = partUrl + "Batch/" + contextId + "?y=0";

        // Get the shared RequestQueue instance
        RequestQueue requestQueue = getSharedRequestQueue();

        // String Request initialized
        StringRequest request = new StringRequest(Request.Method.GET, batchApiUrl, new Response.Listener<String>() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void onResponse(String response) {
                try {
                    // Parses first and then checks stBatch. An empty result shows the empty-batch
                    // dialog but still attaches the adapter.
                    receiveBatchData(response, allotedBatchId);
                    listView = (ListView) findViewById(R.id.list);
                    // alert dialog when batch does not exist
                    if (stBatch.size() == 0) {
                        showEmptyBatchDialog();
                    }
                    // to scroll listView inside ScrollView
                    listView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Lets the inner ListView scroll inside the ScrollView. A touch down
                            // stops the parent from intercepting the gesture, and a touch up
                            // allows it again.
                            int action = event.getAction();
                            switch (action) {
                                case MotionEvent.ACTION_DOWN:
                                    // Disallow ScrollView to intercept touch events.
                                    v.getParent().requestDisallowInterceptTouchEvent(true);
                                    break;

                                case MotionEvent.ACTION_UP:
                                    // Allow ScrollView to intercept touch events.
                                    v.getParent().requestDisallowInterceptTouchEvent(false);
                                    break;
                            }

                            // Handle ListView touch events.
                            v.onTouchEvent(event);
                            // The event is passed to the view by hand and then reported as
                            // consumed, so no other touch handler on the list runs.
                            return true;
                        }
                    });
                    // Attached only here, after the data lists are filled. Before this the list
                    // shows nothing, and the select buttons change the data without visible rows.
                    listView.setAdapter(listViewAdapter);
                    //dismiss progress dialog
                    dialogsUtils.dismissProgressDialog();
                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                }
                Log.d("response", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                Toast.makeText(TeachersCircularActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                dialogsUtils.dismissProgressDialog();
                Intent i = new Intent(TeachersCircularActivity.this, DashboardActivityStudent.class);
                startActivity(i);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-UserId", userIdString);
                headers.put("X-RX", roleId);
                headers.put("X-ContextID", contextId);
                return headers;
            }
        };

        // retry policy
        int socketTimeout = VOLLEY_TIMEOUT;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, VOLLEY_MAX_RETRIES, VOLLEY_BACKUP_MULTI);

        // set policy:
        request.setRetryPolicy(policy);
        // Add the request to the RequestQueue.
        requestQueue.add(request);

        return requestQueue;
    }

    // Method to collect the alloted batches with their course names from all batch details
    private void receiveBatchData(String batchResponse, ArrayList<String> allotedBatchIds) throws JSONException, ParseException {

        // Each course has a "batchs" array. For example, course "Maths" with batch id "7" named
        // "A", where "7" is allotted, adds the label "Maths(A)" and the id "7". The lists are
        // appended without clearing.
        JSONArray responseBatchArray = new JSONArray(batchResponse);
        if (responseBatchArray.length() != 0) {
            for (int i = 0; i < responseBatchArray.length(); i++) {
                JSONObject courseObject = responseBatchArray.getJSONObject(i);
                String courseName = courseObject.getString("courseName");
                JSONArray batchArray = courseObject.getJSONArray("batchs");
                if (batchArray.length() != 0) {
                    for (int k = 0; k < batchArray.length(); k++) {
                        JSONObject batchObject = batchArray.getJSONObject(k);
                        String batchID = batchObject.getString("id");
                        // List.contains compares strings, so the ids must match exactly as the two
                        // endpoints return them.
                        if (allotedBatchIds.contains(batchID)) {
                            String batchName = batchObject.getString("batchName");
                            stBatch.add(new CheckModelClass(courseName + "(" + batchName + ")"));
                            stBatchId.add(new CheckModelClass(batchID));
                        }
                    }
                }
            }
        }
    }

    //----------------------------getting all the settings-------------------------------------------------
    private RequestQueue checkSettingValue() {
        // Second step of the chain. It loads the role settings for the user's category, and
        // receive() extracts the circular flag from them.
        String apiUrlCircular = partUrl + "RoleMapping?categoryId=" + categoryId;

        // Get the shared RequestQueue instance
        RequestQueue requestQueue = getSharedRequestQueue();

        // String Request initialized
        StringRequest request = new StringRequest(Request.Method.GET, apiUrlCircular, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    receive(response);

                    //check for list setting here and call respective methods
                    if (circularSetting && !"1".equals(moduleValueTCircular)) {
                        getAllotedBatch();
                    } else {
                        // A JSONException skips both branches, so a malformed response leaves the
                        // user on an empty form with no alert.
                        // A screen the user has left has no window for the alert.
                        if (!isFinishing()) {
                            showAlertDialog("Seems service is deactivated");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("response", response);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Unlike the other error handlers, this one stays on the screen.
                Toast.makeText(TeachersCircularActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                dialogsUtils.dismissProgressDialog();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-UserId", userIdString);
                headers.put("X-contextID", contextId);
                headers.put("X-RX", roleId);
                // Declares a JSON content type even though this is a GET request with no body.
                headers.put("Content-type", "application/json");
                return headers;
            }

        };
        // retry policy
        int socketTimeout = 120000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, VOLLEY_MAX_RETRIES, VOLLEY_BACKUP_MULTI);
        // set policy:
        request.setRetryPolicy(policy);
        // Add the request to the RequestQueue.
        requestQueue.add(request);

        return requestQueue;
    }

    /**
     * Scans every entry, so if several match, the last one's value wins. If none match,
     * circularSetting keeps its false default.
     */
    private void receive(String respon) throws JSONException {
        JSONArray dataArray = new JSONArray(respon);
        if (dataArray.length() != 0) {
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject dataObj = dataArray.getJSONObject(i);
                int groupId = dataObj.getInt("groupId");
                // Only entries whose groupId is 10 and whose settingKey is "circular" are read.
                // getInt throws if an entry lacks groupId, and that aborts the scan.
                if (groupId == 10 && dataObj.getString("settingKey").equals("circular")) {
                    circularSetting = dataObj.getBoolean("settingValue");
                }
            }
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the single-image pick. A non-null ClipData means several items were picked, and
        // that case is ignored.
        if (requestCode == SELECT_IMAGE && resultCode == RESULT_OK) {
            if (data != null && data.getClipData() == null) {

                Uri originalUri = data.getData();
                String mimeType = originalUri != null ? getContentResolver().getType(originalUri) : null;

                if (mimeType != null) {

                    InputStream in = null;
                    try {

                        // The stream is opened before the name is checked. An empty name from
                        // getFileName skips the copy, and nothing is attached.
                        in = getContentResolver().openInputStream(originalUri);
                        String fileName = getFileName(originalUri);
                        if (!fileName.equals("")) {
                            File f = getDownloadFile(fileName);
                            OutputStream out = new FileOutputStream(f);

                            // copy the picked file into the app's download folder
                            byte buf[] = new byte[8192];
                            int len;
                            try {
                                // Copies in 8 KiB chunks until read returns -1, so the upload
                                // sends a local copy and not the content URI.
                                while ((len = in.read(buf)) != -1) {
                                    out.write(buf, 0, len);
                                }
                                out.flush();

                                String path = f.getAbsolutePath();

                                Log.d("path", path);

                                // Decodes from a second stream on the same URI, because the first
                                // stream has already been read to its end by the copy.
                                InputStream imageIn = getContentResolver().openInputStream(originalUri);
                                try {
                                    bitmap2 = BitmapFactory.decodeStream(imageIn);
                                } finally {
                                    closeQuietly(imageIn);
                                }
                                // Forces 2048 by 2048 without keeping the aspect ratio. A 4000 by
                                // 3000 photo is stretched to a square thumbnail, while the
                                // uploaded file stays full size.
                                bitmap2 = Bitmap.createScaledBitmap(bitmap2, THUMBNAIL_SIZE, THUMBNAIL_SIZE, false);
                                checkFile = 1;
                                dialogsUtils3.progressDialog(this, "Please wait....");
                                dialogsUtils3.showDialog();
                                // The content type sent for every picked image is image/jpeg,
                                // whatever its real format.
                                fileContentType = "image/jpeg";
                                // The upload uses the copied file path. The bitmap is only shown
                                // as the thumbnail once the upload returns a blob id.
                                getBlobIds(path, bitmap2, fileContentType, fileName);

                            } catch (IOException e) {
                                e.printStackTrace();

                            } finally {
                                // Closes the output stream. The input stream opened above is
                                // closed by the outer finally.
                                out.close();
                            }

                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        closeQuietly(in);
                    }

                }
            }
        }
        // Same copy-then-upload path as the image branch, but the thumbnail is the bundled pdf
        // drawable and not decoded file content.
        if (requestCode == SELECT_PDF && resultCode == RESULT_OK && data != null) {

            if (data.getClipData() == null) {

                Uri originalUri = data.getData();
                String mimeType = originalUri != null ? getContentResolver().getType(originalUri) : null;

                if (mimeType != null) {

                    InputStream in = null;
                    try {

                        in = getContentResolver().openInputStream(originalUri);
                        String fileName = getFileName(originalUri);
                        if (!fileName.equals("")) {
                            File f = getDownloadFile(fileName);
                            OutputStream out = new FileOutputStream(f);

                            // copy the picked file into the app's download folder
                            byte buf[] = new byte[8192];
                            int len;
                            try {
                                while ((len = in.read(buf)) != -1) {
                                    out.write(buf, 0, len);
                                }
                                out.flush();

                                String path = f.getAbsolutePath();

                                Log.d("path", path);

                                bitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.pdf);
                                dialogsUtils3.progressDialog(this, "Please wait....");
                                dialogsUtils3.showDialog();
                                fileContentType = "application/pdf";
                                getBlobIds(path, bitmap2, fileContentType, fileName);

                            } catch (IOException e) {
                                e.printStackTrace();

                            } finally {
                                out.close();
                            }

                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        closeQuietly(in);
                    }

                }
            }
        } else
            if (resultCode == RESULT_CANCELED) {
                // This else belongs to the PDF condition. A cancelled image pick (code 1338,
                // result 0) also fails that condition and so reaches this toast.
                Toast.makeText(TeachersCircularActivity.this, "Cancelled", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads DISPLAY_NAME from the provider. It returns "" when the cursor is null or empty or the
     * lookup throws, and the callers treat "" as "do not attach".
     */
    private String getFileName(Uri uri) {
        String result = "";
        Cursor cursor = getContentResolver().query(uri, null, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                Log.d("Display Name: ", result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Resolves the name inside the app-specific Downloads folder. A name of the same file name as
     * an earlier pick overwrites that earlier copy.
     */
    private File getDownloadFile(String fileName) throws IOException {
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        File f = new File(dir.getAbsolutePath() + "/" + fileName);
        String base = dir.getCanonicalPath() + File.separator;
        // Compares canonical paths. "a.pdf" resolves inside the folder and passes, while a name
        // such as "../a.pdf" resolves outside it and throws IOException, which the callers catch.
        if (!f.getCanonicalPath().startsWith(base)) {
            throw new IOException("Invalid file name: " + fileName);
        }
        return f;
    }

    private void closeQuietly(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private RequestQueue getSharedRequestQueue() {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(this);
        }
        return sharedRequestQueue;
    }

    // method to upload the picked file and get its blob id
    private void getBlobIds(String path, final Bitmap bitmap, String fileContentType, final String fileName) {

        // Upload URL with fixed query values and an empty token.
        String uploadUrl = withoutApiPartUrl + "data/onboarding/org?mode=1" + "&" + "oId=" + 4 + "&" + "batchId=" + 0 + "&" + "blobId=" + 0 + "&" + "dpId=" + 0 + "&" + "imgId=" + 0 + "&" + "token=";
        System.out.println(path);
        File file = new File(path);

        // Sends the file as the multipart field "image" with a 120 s timeout. The progress
        // callback does nothing.
        Ion.with(TeachersCircularActivity.this)
                .load("POST", uploadUrl)
                .setTimeout(120000)
                .uploadProgressHandler(new ProgressCallback() {
                    @Override
                    public void onProgress(long uploaded, long total) {

                    }
                })
                .setMultipartFile("image", fileContentType, file)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    // Ion calls this once with either a result or an exception. The dialog is
                    // dismissed on every path, sometimes more than once.
                    @Override
                    public void onCompleted(Exception e, final JsonObject result) {
                        // do stuff with the result or error
                        if (result != null) {
                            JSONObject response = null;
                            try {
                                response = new JSONObject(String.valueOf(result));
                                String BlobId = response.getString("id");
                                Log.d("blob", BlobId);
                                testBlob.setText(BlobId);
                                testFileName.setText(fileName);

                                // The three lists grow together, so the adapter's index i matches
                                // blob id i. base64Array receives filePath, which this file never
                                // assigns.
                                blobIds.add(BlobId);
                                base64Array.add(filePath);
                                imgBitmap.add(new BitmapModelClass(bitmap));
                                adapter.notifyDataSetChanged();

                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                //dismiss dialog
                                dialogsUtils3.dismissProgressDialog();
                            }
                            //dismiss dialog
                            dialogsUtils3.dismissProgressDialog();
                        }

                        // On failure no blob id is added, so the form is left as it was and the
                        // user can pick again.
                        if (e != null) {
                            e.printStackTrace();
                            //dismiss dialog
                            dialogsUtils3.dismissProgressDialog();
                        }
                        //dismiss dialog
                        dialogsUtils3.dismissProgressDialog();
                    }
                });
    }

    // Using Volley to get Blob Id

    // method to get blobId for base64 string
    private RequestQueue getBlobId(final String base64String) {
        // Posts a base64 string and counts responses. sendRequest runs when the count reaches
        // base64Array.size(). This file contains no call to this method.
        String base64Api = partUrl + "UploadCameraPicture";

        // Get the shared RequestQueue instance
        RequestQueue requestQueue = getSharedRequestQueue();

        // Initialize a new JsonObjectRequest instance
        JSONObject base64JsonBody = new JSONObject();
        try {
            base64JsonBody.put("base64String", base64String);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Json Request initialized
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, base64Api, base64JsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // receiveBlobId parses the id with Integer.parseInt. A non-numeric id throws
                    // NumberFormatException, and this catch does not handle it.
                    receiveBlobId(response);
                    count = count + 1;
                    // count is never reset, so the equality holds only once per instance, on the
                    // response that makes the two numbers equal.
                    if (base64Array.size() == count) {
                        sendRequest(messageContent, messageTitle);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("error", volleyError.toString());
                Toast.makeText(TeachersCircularActivity.this, "Please try again later", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(TeachersCircularActivity.this, DashboardActivityStudent.class);
                startActivity(intent);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-UserId", userIdString);
                headers.put("X-RX", roleId);
                headers.put("X-ContextId", contextId);
                return headers;
            }

        };

        // retry policy
        int socketTimeout = 120000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, VOLLEY_MAX_RETRIES, VOLLEY_BACKUP_MULTI);

        // set policy:
        jsObjRequest.setRetryPolicy(policy);

        // Add the request to the RequestQueue.
        requestQueue.add(jsObjRequest);

        return requestQueue;
    }

    // method to read the blobId from the response
    private void receiveBlobId(JSONObject response) throws JSONException {
        // Overwrites blobIdNew on each response, so only the last id is kept.
        blobIdNew = Integer.parseInt(response.getString("id"));
    }

    /**
     * Compresses into memory and encodes with Base64.DEFAULT, which wraps lines, so the result
     * contains newline characters.
     */
    public static String encodeToBase64(Bitmap imageBitmap, Bitmap.CompressFormat compressFormat, int quality) {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        imageBitmap.compress(compressFormat, quality, byteArrayOS);
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT);
    }

    //send request
    private RequestQueue sendRequest(String msgContent, String messageTitle) {
        // Posts the circular. It is called directly from the send button with the current lists,
        // and no upload is awaited here.
        String baseUrl = partUrl + "OrgNews";

        // Get the shared RequestQueue instance
        RequestQueue requestQueue = getSharedRequestQueue();

        JSONObject messageJsonObject = new JSONObject();
        try {
            messageJsonObject.put("title", messageTitle);
            messageJsonObject.put("content", msgContent);
            // The start date and end date are both today, in the format from
            // Utils.dateFormatyymmdd.
            messageJsonObject.put("startDate", newFormatedDate);
            messageJsonObject.put("endDate", newFormatedDate);
            // code to send json array
            JSONArray specificBatchIdJSONArray = new JSONArray();
            // Builds one object per selected id. For example, ["7","9"] becomes
            // [{"batchId":"7"},{"batchId":"9"}].
            for (int i = 0; i < BatchIdUpdated.size(); i++) {
                JSONObject bjson = new JSONObject();
                bjson.put("batchId", BatchIdUpdated.get(i));
                specificBatchIdJSONArray.put(bjson);
            }
            String formatedArray = specificBatchIdJSONArray.toString();
            messageJsonObject.put("status", true);
            // The batch array is sent as its string form, not as a nested JSON array.
            messageJsonObject.put("specificCircular", formatedArray);
            messageJsonObject.put("circularType", "2");
            messageJsonObject.put("organizationId", contextId);
            if (blobIds.size() != 0) {
                // Joins ids with commas, for example ["12","15"] becomes "12,15". The key is left
                // out when nothing was uploaded.
                String blobIdArray = Joiner.on(",").join(blobIds);
                messageJsonObject.put("blobIds", blobIdArray);
            }
            Log.d("object", String.valueOf(messageJsonObject));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Json Request initialized
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, baseUrl, messageJsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                //dismiss the dialog
                dialogsUtils2.dismissProgressDialog();
                // Any success response, whatever its body, counts as sent and leaves the screen.
                Toast.makeText(TeachersCircularActivity.this, "Circular Added", Toast.LENGTH_SHORT).show();
                // redirect to dashboard if request accepted
                Intent intent = new Intent(TeachersCircularActivity.this, DashboardActivityStudent.class);
                startActivity(intent);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("error", volleyError.toString());
                dialogsUtils2.dismissProgressDialog();
                Toast.makeText(TeachersCircularActivity.this, "Please try again later", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(TeachersCircularActivity.this, DashboardActivityStudent.class);
                startActivity(intent);
            }
        }) {
            //passing the headers
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-UserId", userIdString);
                headers.put("X-RX", roleId);
                headers.put("X-ContextID", contextId);
                return headers;
            }
        };

        // retry policy
        int socketTimeout = 120000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, VOLLEY_MAX_RETRIES, VOLLEY_BACKUP_MULTI);

        // set policy:
        jsObjRequest.setRetryPolicy(policy);

        // Add the request to the RequestQueue.
        requestQueue.add(jsObjRequest);

        return requestQueue;
    }

    //show empty batch dialog
    private void showEmptyBatchDialog() {
        // Any exception from showing the dialog is caught and printed.
        EmptyBatchDialog emptyBatchDialog = new EmptyBatchDialog();
        try {
            emptyBatchDialog.showDialog(TeachersCircularActivity.this, 2);
        } catch (Exception exception) {
            System.out.print("WindowManager$BadTokenException will be caught and the app would not display" + exception);
        }
    }

    // Create an option menu (dropdown menu)
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_teacher_circular, menu);

        // menu item for change password
        MenuItem changePasswordItem = menu.findItem(R.id.action_change_password);
        SpannableStringBuilder changePasswordBuilder = new SpannableStringBuilder("*     Change Password");
        // The span replaces the leading "*", characters 0 to 1, with the icon, so the spaces that
        // follow separate the icon from the label.
        changePasswordBuilder.setSpan(new ImageSpan(this, R.drawable.change_password), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        changePasswordItem.setTitle(changePasswordBuilder);

        // menu item for logout
        MenuItem logoutItem = menu.findItem(R.id.action_logout);
        SpannableStringBuilder logoutBuilder = new SpannableStringBuilder("*     Logout");
        logoutBuilder.setSpan(new ImageSpan(this, R.drawable.logout_icon), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        logoutItem.setTitle(logoutBuilder);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the circular-list item is handled here. Change password and logout go to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.action_circular_list:
                circularList();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Starts the list screen without finishing this one, so Back returns to the form as it was.
     */
    private void circularList() {
        Intent intent = new Intent(TeachersCircularActivity.this, TeacherCircularList.class);
        startActivity(intent);
    }
}
