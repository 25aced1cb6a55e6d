/*
 * Lets the logged-in user pick one of their batches, tick students in it and send them one SMS
 * text through a backend. Loading is a chain of Volley GET requests: first the batch ids allotted
 * to the user, then every batch of the context filtered down to those ids to fill the spinner,
 * then, on each spinner choice, the students of that batch for the recycler list. Ticked
 * recipients are kept in two index-aligned lists, updatedUserId and updatedSmsNumber, which the
 * select-all and select-none links edit and which are passed to the adapter. Send posts a JSON
 * body built from those lists; success reloads the student list, while most failures send the user
 * to the dashboard.
 */
package com.norvetia.android.maplepre.fragments;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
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
import com.norvetia.android.maplepre.activities.DashboardActivityStudent;
import com.norvetia.android.maplepre.activities.TeachersSmsActivity;
import com.norvetia.android.maplepre.adapter.SmsBatchSpinnerListAdapter;
import com.norvetia.android.maplepre.adapter.SmsStudentNameRecyclerAdapter;
import com.norvetia.android.maplepre.dialog.EmptyBatchDialog;
import com.norvetia.android.maplepre.model.CheckModelClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreateView casts the host activity to TeachersSmsActivity to register itself as the back-press
 * listener, so any other host would fail with a ClassCastException there.
 */
public class SmsStudentFragment extends Fragment implements TeachersSmsActivity.OnBackPressedListener {

    View view;
    Url apiUrl;
    String partUrl, accessToken, roleId, contextId, stringUserId;
    /**
     * updatedUserId and updatedSmsNumber are paired by index: sendRequest reads entry i of both as
     * one recipient. They are created once per fragment and only cleared or edited in place by the
     * code here.
     */
    ArrayList<String> allotedBatchId, stBatch, stBatchId, updatedSmsNumber = new ArrayList<>(), updatedUserId = new ArrayList<>();
    /**
     * Rebuilt by receiveStudent on each student load; entry i of all four lists describes the same
     * student, and the stName entries also carry each row's ticked state.
     */
    ArrayList<CheckModelClass> stName, admissionNumber, smsMobileNum, userIdList;
    /**
     * pDialog covers the first batch load, pDialog2 each student load and pDialog3 a send.
     */
    ProgressDialog pDialog, pDialog2, pDialog3;
    InternetDetector cd;
    Spinner spinner;
    LinearLayout blank, selectCheckBoxes;
    LinearLayout linearLayout;
    private RecyclerView recyclerView;
    private SmsStudentNameRecyclerAdapter mAdapter;
    private RequestQueue requestQueue;
    SmsBatchSpinnerListAdapter spinnerViewAdapter;
    ListView listView;
    /**
     * batchIdIndex keeps the last non-placeholder batch id chosen in the spinner, so a successful
     * send can reload that batch. formattedDate is fixed when the view is created.
     */
    String batchId = "", messageContent, formattedDate, batchIdIndex;
    Button send;
    Boolean isInternetPresent = false;
    TextView message_content, sms_count;
    Bundle bundle;

    /**
     * Used by every GET here. With Volley's DefaultRetryPolicy each retry grows the timeout by
     * timeout times the multiplier, so the four attempts wait about 30, 90, 270 and 810 s before
     * the error listener runs.
     */
    public static final int VOLLEY_MAX_RETRIES = 3;
    public static final int VOLLEY_TIMEOUT = 30000;
    public static final float VOLLEY_BACKUP_MULTI = 2f;

    /**
     * Called by the host activity on a back press; it starts the dashboard as a new activity
     * rather than popping this fragment.
     */
    @Override
    public void doBack() {
        Intent homePage = new Intent(
                getActivity(),
                DashboardActivityStudent.class);
        startActivity(homePage);
    }

    /**
     * Created lazily on first use so all requests share one queue; once onDestroy has nulled it, a
     * later call would build a fresh one. It needs an attached activity for its context.
     */
    private RequestQueue getQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        return requestQueue;
    }

    /**
     * Stopping the queue halts its dispatcher threads, so requests still queued are no longer
     * processed after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((TeachersSmsActivity) getActivity()).setOnBackPressedListener(this);
        // attachToRoot is false because the framework attaches the view this method returns.
        view = inflater.inflate(R.layout.sms_fragment_student_layout, container, false);

        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();
        cd = new InternetDetector(getActivity());

        linearLayout = (LinearLayout) view.findViewById(R.id.hiddenlayout);
        blank = (LinearLayout) view.findViewById(R.id.content1);
        spinner = (Spinner) view.findViewById(R.id.spinner);
        send = (Button) view.findViewById(R.id.button_send);
        message_content = (EditText) view.findViewById(R.id.message_content);
        selectCheckBoxes = (LinearLayout) view.findViewById(R.id.button_layout);
        TextView selectAllView = (TextView) view.findViewById(R.id.selectAllTextView);
        TextView selectNoneView = (TextView) view.findViewById(R.id.selectNoneTextView);
        final ScrollView scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        sms_count = (TextView) view.findViewById(R.id.word_count);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        // Read once here; every request's getHeaders uses these four values.
        roleId = AppPreferenceHandler.getRoleId(getActivity());
        accessToken = AppPreferenceHandler.getAccessToken(getActivity());
        contextId = AppPreferenceHandler.getContextId(getActivity());
        stringUserId = AppPreferenceHandler.getUserId(getActivity());

        Calendar c = Calendar.getInstance();
        // Month-day-year with a four-digit year, in the device's default locale and time zone;
        // sendRequest puts this one value in both d1 and d2.
        SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy");
        formattedDate = df.format(c.getTime());

        // Shown before the load chain starts and not cancelable, so the screen stays blocked until
        // getBatchDetails or a parse failure hides it.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading Details...");
        pDialog.show();
        pDialog.setCancelable(false);

        // stBatch and stBatchId are only created further down this method, which is fine because
        // Volley delivers the response on the main thread, after onCreateView has returned.
        getAllotedBatch();

        TextWatcher fieldValidatorTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the raw length of the current text, for example 5 for "hello", with no
                // splitting into SMS parts.
                sms_count.setText("Total Characters:- " + String.valueOf(s.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        message_content.addTextChangedListener(fieldValidatorTextWatcher);

        message_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        scrollView.smoothScrollTo(0, blank.getTop());
                    }
                };
                // The scroll is posted with a 100 ms delay rather than run at once, bringing the
                // top of the content1 layout into view.
                scrollView.postDelayed(run, 100);
                message_content.setCursorVisible(true);
            }
        });

        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both stay null until the first student load succeeds, so taps before that do
                // nothing.
                if (smsMobileNum == null || mAdapter == null) {
                    return;
                }
                // Rows whose number is "" or the text "null" (what org.json's getString gives for
                // a JSON null) are left unticked. The contains check keeps a number from being
                // added twice when the link is tapped again.
                for (int i = 0; i < smsMobileNum.size(); i++) {
                    if (smsMobileNum.get(i).getName().equals("null") ||
                            smsMobileNum.get(i).getName().equals("")) {
                    } else {
                        stName.get(i).setSelected(true);
                        if (!updatedSmsNumber.contains(smsMobileNum.get(i).getName())) {
                            updatedUserId.add(userIdList.get(i).getName());
                            updatedSmsNumber.add(smsMobileNum.get(i).getName());
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });

        // Unticks every row. List.remove(Object) drops only the first equal entry, so each row
        // removes at most one number and one id.
        selectNoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (smsMobileNum == null || mAdapter == null) {
                    return;
                }
                for (int i = 0; i < smsMobileNum.size(); i++) {
                    stName.get(i).setSelected(false);
                    updatedSmsNumber.remove(smsMobileNum.get(i).getName());
                    updatedUserId.remove(userIdList.get(i).getName());
                }
                // Redraws the rows so the checkboxes follow the changed selected flags.
                mAdapter.notifyDataSetChanged();
            }
        });

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: connectivity, at least one recipient, then non-empty
                // text, and only after all three pass is pDialog3 shown and the post made.
                isInternetPresent = cd.isConnectingToInternet();
                messageContent = message_content.getText().toString();
                if (isInternetPresent) {
                    if (!updatedUserId.isEmpty() && !updatedSmsNumber.isEmpty()) {
                        if (messageContent.isEmpty()) {
                            Toast.makeText(getActivity(), R.string.write_some_content, Toast.LENGTH_SHORT).show();
                        } else {
                            pDialog3 = new ProgressDialog(getActivity());
                            pDialog3.setMessage("Sending....");
                            pDialog3.show();
                            pDialog3.setCancelable(false);

                            sendRequest(messageContent);
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.please_select_atleast_one_student, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                    // Without connectivity the user is moved to the dashboard as well as told.
                    Intent intent = new Intent(getActivity(), DashboardActivityStudent.class);
                    startActivity(intent);
                }
            }
        });

        stBatchId = new ArrayList<>();
        stBatch = new ArrayList<>();
        // Index 0 is a placeholder paired with id "0"; stBatch and stBatchId must stay the same
        // length because the spinner position indexes both.
        stBatch.add("Select Batch");
        stBatchId.add("0");
        spinnerViewAdapter = new SmsBatchSpinnerListAdapter(getActivity(), stBatch);
        spinner.setAdapter(spinnerViewAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner fires for its initial position 0 too, which only hides the student
                // layout, so no load starts until a real batch is picked.
                batchIdIndex = stBatchId.get(position);
                if (!batchIdIndex.equals("0")) {
                    linearLayout.setVisibility(View.VISIBLE);
                    // A new dialog is made for each selection; getStudentName's callbacks hide
                    // this one.
                    pDialog2 = new ProgressDialog(getActivity());
                    pDialog2.setMessage("Loading Details...");
                    pDialog2.show();
                    pDialog2.setCancelable(false);

                    getStudentName(stBatchId.get(position));
                } else {
                    linearLayout.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        return view;
    }

    /**
     * Step one of the load chain. On success it parses the allotted batch ids and then requests
     * batch details. On a network error the user is sent to the dashboard. A parse error is
     * logged and closes the progress dialog.
     */
    private RequestQueue getAllotedBatch() {
        // The user id goes in the query string, while the token and ids also travel in headers.
        String url = partUrl + "EmployeeBatchMapping?userId=" + stringUserId;
        // One request queue is shared across calls.
        RequestQueue queue = getQueue();
        StringRequest request = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // receiveAllotedBatchData must finish first because getBatchDetails filters by
                    // the list it builds; on a parse failure the chain stops here and the spinner
                    // keeps only its placeholder.
                    receiveAllotedBatchData(response);
                    getBatchDetails(allotedBatchId);
                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                    pDialog.hide();
                }
                // Logged after the try block, so it runs whether parsing worked or not.
                Log.d("response", response);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());

                // Runs only after the retry policy's attempts are used up.
                Toast.makeText(getActivity(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(getActivity(), DashboardActivityStudent.class);
                startActivity(intent);
            }
        }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-UserId", stringUserId);
                params.put("X-RX", roleId);
                params.put("X-ContextID", contextId);
                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(VOLLEY_TIMEOUT, VOLLEY_MAX_RETRIES, VOLLEY_BACKUP_MULTI));
        queue.add(request);
        // Returns the shared queue; the callers here ignore it.
        return queue;
    }

    /**
     * Replaces allotedBatchId with each element's "batchId" in response order. An empty array
     * gives an empty list, so later no batch matches; a missing key or a body that is not a JSON
     * array throws and abandons the whole list.
     */
    private void receiveAllotedBatchData(String jsonString) throws JSONException, ParseException {

        allotedBatchId = new ArrayList<>();

        JSONArray array = new JSONArray(jsonString);

        if (array.length() != 0) {
            for (int i = 0; i < array.length(); i++) {

                JSONObject jsonObject = array.getJSONObject(i);

                String batchId = jsonObject.getString("batchId");

                allotedBatchId.add(batchId);
            }
        }
    }

    /**
     * Fetches every batch of the context grouped by course; the allotted ids are captured as final
     * so the callback can filter with them.
     */
    private RequestQueue getBatchDetails(final ArrayList<String> allotedBatchId) {
        String url = partUrl + "Batch/" + contextId + "?y=0";
        RequestQueue queue = getQueue();
        StringRequest request = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    receiveBatchData(response, allotedBatchId);
                    // A size of 1 means only the placeholder is left, that is, none of the
                    // context's batches was in the allotted list.
                    if (stBatch.size() == 1) {
                        EmptyBatchDialog emptyBatchDialog = new EmptyBatchDialog();
                        emptyBatchDialog.showDialog(getActivity(), 2);
                    }

                    // stBatch, which the spinner adapter was built with, has gained entries, so
                    // the spinner is told to redraw.
                    spinnerViewAdapter.notifyDataSetChanged();
                    // The progress dialog from onCreateView is closed on this path, on a parse
                    // failure, or on the error path below.
                    pDialog.hide();
                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                    pDialog.hide();
                }
                Log.d("response", response);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());

                Toast.makeText(getActivity(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                // Unlike the first request's error path, this one hides pDialog before leaving for
                // the dashboard.
                pDialog.hide();
                Intent intent = new Intent(getActivity(), DashboardActivityStudent.class);
                startActivity(intent);
            }
        }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                // Same header set as getAllotedBatch.
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-UserId", stringUserId);
                params.put("X-RX", roleId);
                params.put("X-ContextID", contextId);
                return params;
            }

        };

        request.setRetryPolicy(new DefaultRetryPolicy(VOLLEY_TIMEOUT, VOLLEY_MAX_RETRIES, VOLLEY_BACKUP_MULTI));
        queue.add(request);
        return queue;
    }

    /**
     * Walks each course and then its "batchs" array, keeping only batches whose "id" is in the
     * allotted list, and appends "course(batch)" to stBatch with the id at the same index in
     * stBatchId; for example course "Maths" with batch "A" adds "Maths(A)". Ids are compared as
     * strings, since getString turns a numeric id into its text. It only appends, so every call
     * adds to what is already there.
     */
    private void receiveBatchData(String jsonString, ArrayList<String> allotedBatchId) throws JSONException, ParseException {

        JSONArray array = new JSONArray(jsonString);

        if (array.length() != 0) {
            for (int i = 0; i < array.length(); i++) {

                JSONObject jsonObject = array.getJSONObject(i);

                String courseName = jsonObject.getString("courseName");

                JSONArray batchArray = jsonObject.getJSONArray("batchs");

                if (batchArray.length() != 0) {
                    for (int j = 0; j < batchArray.length(); j++) {
                        JSONObject batch = batchArray.getJSONObject(j);
                        String batchId = batch.getString("id");

                        // contains is a linear scan of the allotted list for each batch.
                        if (allotedBatchId.contains(batchId)) {
                            String batchName = batch.getString("batchName");
                            String batchCourse = courseName + "(" + batchName + ")";

                            stBatch.add(batchCourse);
                            stBatchId.add(batchId);
                        }
                    }
                }
            }
        }
    }

    /**
     * Called from the spinner with the chosen batch id and again after a successful send; each
     * success rebuilds the row lists, clears the selection and sets a new adapter.
     */
    public RequestQueue getStudentName(String batchIdIndex) {
        String url = partUrl + "User/GetStudentByBatch/" + batchIdIndex + "?studentByBatch=0";
        RequestQueue queue = getQueue();
        StringRequest request = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    receiveStudent(response);
                    // Set on every successful load, replacing the previous listener. Returning
                    // true after forwarding the event by hand means the RecyclerView still scrolls
                    // while its parent is kept from taking the gesture.
                    recyclerView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            int action = event.getAction();
                            switch (action) {
                                case MotionEvent.ACTION_DOWN:
                                    // Disallow the parent to intercept touch events.
                                    v.getParent().requestDisallowInterceptTouchEvent(true);
                                    break;

                                case MotionEvent.ACTION_UP:
                                    // Allow the parent to intercept touch events.
                                    v.getParent().requestDisallowInterceptTouchEvent(false);
                                    break;
                            }
                            // Handle RecyclerView touch events.
                            v.onTouchEvent(event);
                            return true;
                        }
                    });
                    // The new rows start unticked, so ticks kept for the rows they replace are dropped.
                    updatedSmsNumber.clear();
                    updatedUserId.clear();
                    // The adapter gets the four row lists and the two selection lists, so ticks
                    // made on rows are recorded in the same lists that select-all, select-none and
                    // send use.
                    mAdapter = new SmsStudentNameRecyclerAdapter(getActivity(), stName, admissionNumber, smsMobileNum, userIdList, updatedSmsNumber, updatedUserId);
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                    // A new layout manager is set on each load; setAdapter then replaces the
                    // previous adapter.
                    recyclerView.setLayoutManager(mLayoutManager);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setAdapter(mAdapter);
                    pDialog2.hide();
                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                    if (pDialog2 != null) {
                        pDialog2.hide();
                    }
                }
                Log.d("response", response);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());

                // Unlike the other error paths, this one stays on the screen and leaves the
                // previous list shown.
                Toast.makeText(getActivity(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                if (pDialog2 != null) {
                    pDialog2.hide();
                }
            }
        }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + accessToken);
                params.put("Content-type", "application/json");
                // HTTP header names are case-insensitive, so X-contextID carries the same header
                // as X-ContextID in the other requests.
                params.put("X-contextID", contextId);
                params.put("X-UserId", stringUserId);
                params.put("X-RX", roleId);
                return params;
            }

        };

        request.setRetryPolicy(new DefaultRetryPolicy(VOLLEY_TIMEOUT, VOLLEY_MAX_RETRIES, VOLLEY_BACKUP_MULTI));
        queue.add(request);
        return queue;
    }

    /**
     * New lists are made on each call rather than clearing the old ones. Each array element adds
     * one entry to all four lists; "userId", "admissionNumber" and "smsMobileNumber" are required,
     * and a missing one throws and discards the whole load.
     */
    private void receiveStudent(String jsonString) throws JSONException, ParseException {

        stName = new ArrayList<>();
        admissionNumber = new ArrayList<>();
        smsMobileNum = new ArrayList<>();
        userIdList = new ArrayList<>();

        JSONArray array = new JSONArray(jsonString);

        if (array.length() != 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                String userId = obj.getString("userId");
                String firstName, middleName, lastName;
                // Each name part is gated on its own key. An absent key gives "-",
                // while an empty or "null" value gives "". For example, "A", "null",
                // and "B" produce "A  B" with two spaces.
                if (obj.has("firstName")) {
                    firstName = obj.getString("firstName");
                    if (firstName.equals("") || firstName.equals("null")) {
                        firstName = "";
                    }
                } else {
                    firstName = "-";
                }
                if (obj.has("middleName")) {
                    middleName = obj.getString("middleName");
                    if (middleName.equals("") || middleName.equals("null")) {
                        middleName = "";
                    }
                } else {
                    middleName = "-";
                }
                if (obj.has("lastName")) {
                    lastName = obj.getString("lastName");
                    if (lastName.equals("") || lastName.equals("null")) {
                        lastName = "";
                    }
                } else {
                    lastName = "-";
                }

                // getString returns the text "null" for a JSON null, which is why select-all skips
                // numbers equal to "null".
                String admissionNo = obj.getString("admissionNumber");
                String smsMobile = obj.getString("smsMobileNumber");

                // The three parts are always joined with single spaces, so an empty middle name
                // still leaves two spaces.
                String name = firstName + " " + middleName + " " + lastName;
                stName.add(new CheckModelClass(name));
                admissionNumber.add(new CheckModelClass(admissionNo));
                smsMobileNum.add(new CheckModelClass(smsMobile));
                userIdList.add(new CheckModelClass(userId));
            }
        }
    }

    /**
     * Builds the body from the current selection and posts it; pDialog3 must already be showing,
     * since both callbacks close it.
     */
    private RequestQueue sendRequest(String messageContent) {
        String url = partUrl + "SMSRequest";
        RequestQueue queue = getQueue();

        JSONObject body = new JSONObject();
        try {
            // d1 and d2 both carry the date fixed when the view was created.
            body.put("d1", formattedDate);
            body.put("d2", formattedDate);
            body.put("requestType", "1");

            // One object per selected student pairing userId with number by index, so the two
            // selection lists must be the same length; two ticked students give two objects here
            // and two in rec.
            JSONArray recipientList = new JSONArray();
            for (int i = 0; i < updatedUserId.size(); i++) {
                JSONObject object = new JSONObject();
                object.put("userId", updatedUserId.get(i));
                object.put("number", updatedSmsNumber.get(i));
                recipientList.put(object);
            }

            // rec repeats the same user ids in the same order, without numbers.
            JSONArray rec = new JSONArray();
            for (int j = 0; j < updatedUserId.size(); j++) {
                JSONObject object = new JSONObject();
                object.put("userId", updatedUserId.get(j));
                rec.put(object);
            }

            body.put("recipientList", recipientList);
            body.put("rec", rec);
            body.put("smsLanguageId", "2");
            // The same text is sent as both message and messageTemplate.
            body.put("message", messageContent);
            body.put("messageTemplate", messageContent);
            body.put("templateId", "9999");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final JsonObjectRequest objRequest = new JsonObjectRequest(
                Request.Method.POST, url, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // On success the text box and selection are cleared and the same batch is
                        // reloaded through batchIdIndex, so every row comes back unticked.
                        pDialog3.hide();
                        Toast.makeText(getActivity(), R.string.sms_send_successful, Toast.LENGTH_SHORT).show();
                        message_content.setText("");
                        updatedSmsNumber.clear();
                        updatedUserId.clear();
                        getStudentName(batchIdIndex);
                    }
                },
                new Response.ErrorListener() {
                    @Override

                    public void onErrorResponse(VolleyError error) {
                        Log.e("error", error.toString());

                        // A failure closes pDialog3 before the dashboard opens.
                        pDialog3.dismiss();
                        Toast.makeText(getActivity(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getActivity(), DashboardActivityStudent.class);
                        startActivity(intent);
                    }
                }
        ) {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                int statusCode = response.statusCode;

                System.out.println("1212 : " + statusCode);

                return super.parseNetworkResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-UserId", stringUserId);
                params.put("X-RX", roleId);
                params.put("X-ContextID", contextId);
                return params;
            }
        };

        // A 120 s timeout, longer than the other calls, with no retries. Because this is a POST,
        // a timeout does not send the request again.
        objRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 0, VOLLEY_BACKUP_MULTI));
        queue.add(objRequest);
        return queue;
    }
}
