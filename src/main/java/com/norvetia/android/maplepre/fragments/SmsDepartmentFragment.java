/*
 * Lets a user pick a department, tick employees in it and send them one SMS through a web API. On
 * view creation it queues a GET for departments, which fills a spinner behind a placeholder entry.
 * Choosing a real department queues a GET for its employees, whose four parallel lists back a
 * RecyclerView adapter. Ticked numbers and user ids live in two parallel string lists, which the
 * send button posts with the message text. All requests share one lazily built Volley queue and
 * carry the same bearer token and id headers read from AppPreferenceHandler.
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

import com.android.volley.AuthFailureError;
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
import com.norvetia.android.maplepre.adapter.SmsDepartmentSpinnerListAdapter;
import com.norvetia.android.maplepre.adapter.SmsEmployeeNameRecyclerAdapter;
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
 * Must be hosted by TeachersSmsActivity, because onCreateView casts getActivity() to it and
 * registers this fragment as the activity's back-press listener.
 */
public class SmsDepartmentFragment extends Fragment implements TeachersSmsActivity.OnBackPressedListener {
    /**
     * Set from Url.volleyApi() in onCreateView; each endpoint path is appended to it directly,
     * with no separator added.
     */
    String partUrl;
    Url apiUrl;
    Button send;
    /**
     * pDialog covers the department load, pDialog2 each employee load and pDialog3 each send;
     * every callback hides the dialog it belongs to.
     */
    ProgressDialog pDialog, pDialog2, pDialog3;
    /**
     * Holds the department id chosen in the spinner, not a position, so a successful send can
     * reload the same department's employees.
     */
    String departmentIdIndex;
    String organisationIdIndex;
    /**
     * Set once in onCreateView as month-day-year, two digits each for month and day and four for
     * the year; sent as both d1 and d2.
     */
    String formattedDate;
    Boolean isInternetPresent = false;
    InternetDetector cd;
    SmsDepartmentSpinnerListAdapter spinnerViewAdapter;
    String accessToken,roleId, contextId, stringUserId, messageContent;
    /**
     * The first three lists run in parallel by spinner position, with the placeholder at 0.
     * updatedSmsNumber and updatedUserId run in parallel by selection order, are created with the
     * fragment, and are handed to each new adapter, so they are cleared in place rather than
     * replaced.
     */
    ArrayList<String> departmentId, departmentName, organisationId, updatedSmsNumber = new ArrayList<>(), updatedUserId = new ArrayList<>();
    View view;
    EditText message_content;
    TextView sms_count;
    Spinner spinner;
    LinearLayout linearLayout,blank;
    LinearLayout selectCheckBoxes;
    ListView listView;
    /**
     * Rebuilt by every employee response, all four the same length, so index i is one employee in
     * each list; null until the first response, which the select handlers check.
     */
    ArrayList<CheckModelClass> employeeName ,smsMobileNum, employeeId, employeeNumber;
    private RecyclerView recyclerView;
    private SmsEmployeeNameRecyclerAdapter mAdapter;
    private RequestQueue requestQueue;
    Bundle bundle;

    /**
     * With VOLLEY_TIMEOUT and VOLLEY_MAX_RETRIES, DefaultRetryPolicy allows up to four attempts,
     * each timeout growing by itself times this multiplier: 30000, then 90000, 270000 and 810000
     * ms.
     */
    public static final float VOLLEY_BACKUP_MULTI = 2.0f;
    public static final int VOLLEY_TIMEOUT = 30000;
    public static final int VOLLEY_MAX_RETRIES = 3;

    /**
     * Runs when the host activity reports a back press; it opens the student dashboard, and
     * nothing here finishes the activity.
     */
    @Override
    public void doBack() {
            Intent intent = new Intent(getActivity(), DashboardActivityStudent.class);
            startActivity(intent);
    }

    /**
     * Binds the views, reads the session values, queues the department load, then wires the text,
     * selection, send and spinner handlers before returning the inflated layout.
     */
    public  View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((TeachersSmsActivity) getActivity()).setOnBackPressedListener(this);
        view = inflater.inflate(R.layout.sms_fragment_department_layout, container, false);
        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();
        cd = new InternetDetector(getActivity());
        linearLayout = (LinearLayout) view.findViewById(R.id.hiddenlayout);
        blank = (LinearLayout) view.findViewById(R.id.content1);
        send = (Button) view.findViewById(R.id.button_send);
        message_content = (EditText) view.findViewById(R.id.message_content);
        final ScrollView scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        sms_count = (TextView) view.findViewById(R.id.word_count);
        selectCheckBoxes = (LinearLayout) view.findViewById(R.id.button_layout);
        TextView selectAll = (TextView) view.findViewById(R.id.selectAllTextView);
        TextView selectNone = (TextView) view.findViewById(R.id.selectNoneTextView);
        spinner = (Spinner) view.findViewById(R.id.spinner);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Read once per view creation; every request from this view uses these copies.
        roleId = AppPreferenceHandler.getRoleId(getActivity());
        accessToken = AppPreferenceHandler.getAccessToken(getActivity());
        contextId = AppPreferenceHandler.getContextId(getActivity());
        stringUserId = AppPreferenceHandler.getUserId(getActivity());

        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy");

        formattedDate= df.format(c.getTime());

        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence string, int start, int before, int count) {
                // Counts characters, not words: typing "hello" shows "Total Characters:- 5".
                sms_count.setText("Total Characters:- " + String.valueOf(string.length()));
            }

            @Override
            public void beforeTextChanged(CharSequence string, int start, int count, int after) {


            }

            @Override
            public void afterTextChanged(Editable string) {


            }
        };

        message_content.addTextChangedListener(textWatcher);

        message_content.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        // Scrolls the outer ScrollView so blank's top edge sits at the top of the
                        // view.
                        int offset = blank.getTop();
                        scrollView.smoothScrollTo(0, offset);
                    }
                };
                // Posted to run 100 ms after the click rather than at once.
                scrollView.postDelayed(run, 100);
                message_content.setCursorVisible(true);
            }
        });

        // Shown before the request is queued, so either department callback can hide it.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading Details...");
        pDialog.show();
        pDialog.setCancelable(false);

        getDepartmentDetails();

        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both stay null until an employee response arrives, so the button does nothing
                // before a department is loaded.
                if (smsMobileNum == null || mAdapter == null) {
                    return;
                }
                for (int i = 0; i < smsMobileNum.size(); i++) {

                    // Rows whose number is "null" or empty are neither ticked nor added, so they
                    // cannot reach the send list.
                    if (!smsMobileNum.get(i).getName().equals("null") && !smsMobileNum.get(i).getName().equals("")) {
                        employeeName.get(i).setSelected(true);
                        // Duplicates are judged by number alone: if two employees share a number,
                        // both are ticked but only the first one's id is added.
                        if (!updatedSmsNumber.contains(smsMobileNum.get(i).getName())) {
                            updatedSmsNumber.add(smsMobileNum.get(i).getName());
                            // Added in the same step as the number, so index i in both lists
                            // describes one recipient.
                            updatedUserId.add(employeeId.get(i).getName());
                        }
                    }
                }

                mAdapter.notifyDataSetChanged();

            }

        });

        selectNone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (smsMobileNum == null || mAdapter == null) {
                    return;
                }
                // Unticks every row, including rows without numbers; remove drops the first
                // matching entry and does nothing when the value is absent.
                for (int i = 0; i < smsMobileNum.size(); i++) {
                    employeeName.get(i).setSelected(false);
                    updatedSmsNumber.remove(smsMobileNum.get(i).getName());
                    updatedUserId.remove(employeeId.get(i).getName());
                }

                mAdapter.notifyDataSetChanged();


            }
        });


        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Connectivity is checked first; without it the user is sent to the dashboard even
                // if the form is complete.
                isInternetPresent = cd.isConnectingToInternet();
                messageContent = message_content.getText().toString();

                if (isInternetPresent) {

                    // Both lists must be non-empty before the message text is even checked.
                    if (!updatedSmsNumber.isEmpty() && !updatedUserId.isEmpty()) {

                        if (messageContent.isEmpty()) {

                            Toast.makeText(getActivity(), R.string.write_some_content, Toast.LENGTH_SHORT).show();
                        } else {

                            // A new dialog for each send, hidden by the send request's callbacks.
                            pDialog3 = new ProgressDialog(getActivity());
                            pDialog3.setMessage("Sending....");
                            pDialog3.show();
                            pDialog3.setCancelable(false);

                            sendRequest(messageContent);
                        }

                    } else {

                        Toast.makeText(getActivity(), R.string.select_atleast_one_employee, Toast.LENGTH_SHORT).show();

                    }

                } else {

                    Toast.makeText(getActivity(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getActivity(), DashboardActivityStudent.class);
                    startActivity(intent);
                }
            }
        });

        // Created after the department request is queued. This works because Volley delivers
        // responses on the main thread, which only happens after onCreateView returns.
        departmentId = new ArrayList<String>();
        departmentName = new ArrayList<String>();
        organisationId = new ArrayList<String>();

        // Placeholder at position 0, with ids "0", so the spinner has an entry before departments
        // load and fetched ones start at position 1.
        departmentId.add("0");
        departmentName.add("Select Department");
        organisationId.add("0");

        spinnerViewAdapter = new SmsDepartmentSpinnerListAdapter(getActivity(), departmentName);

        spinner.setAdapter(spinnerViewAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes all three parallel lists: position 2 gives the second
                // fetched department's id and organisation id.
                departmentIdIndex = departmentId.get(position);
                organisationIdIndex = organisationId.get(position);

                // The placeholder hides the employee area and starts no request.
                if (!departmentIdIndex.equals("0")) {

                    linearLayout.setVisibility(View.VISIBLE);

                    // Each real selection opens its own dialog, which the employee callbacks hide.
                    pDialog2 = new ProgressDialog(getActivity());
                    pDialog2.setMessage("Loading Details...");
                    pDialog2.show();
                    pDialog2.setCancelable(false);

                    getEmployeeName(departmentId.get(position), organisationId.get(position));

                } else {

                    linearLayout.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return view;
    }

    /**
     * Built on first use and reused for every request this fragment makes.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        return requestQueue;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue so queued requests do not deliver callbacks to a destroyed fragment; it
        // is null if no request was ever made.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    private RequestQueue getDepartmentDetails() {
        // contextId goes both into the path and into the X-ContextID header.
        String url = partUrl+"EmployeeDepartment/"+contextId+"?y=0";

        RequestQueue queue = getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {

                    receiveDepartmentData(response);
                    spinnerViewAdapter.notifyDataSetChanged();
                    // The dialog is hidden on success and on a parse failure; the raw response is
                    // logged in both cases.
                    pDialog.hide();

                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                    pDialog.hide();
                }

                Log.d("response",response);

            }
        },new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error",error.toString());

                // A failed department load leaves this screen for the dashboard.
                Toast.makeText(getActivity(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                pDialog.hide();

                Intent intent = new Intent(getActivity(), DashboardActivityStudent.class);
                startActivity(intent);
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Built fresh for each attempt from the session values read in onCreateView.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer "+accessToken);
                headers.put("X-UserId", stringUserId);
                headers.put("X-RX", roleId);
                headers.put("X-ContextID", contextId);
                return headers;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(VOLLEY_TIMEOUT, VOLLEY_MAX_RETRIES, VOLLEY_BACKUP_MULTI));

        queue.add(stringRequest);
        return queue;
    }

    /**
     * Each element must have departmentName, departmentId and organizationId; getString throws
     * JSONException if one is missing, which stops the loop, leaves earlier entries added and
     * skips the adapter refresh in the caller, which then only closes pDialog.
     */
    private void receiveDepartmentData(String response) throws JSONException, ParseException {

        JSONArray jsonArray = new JSONArray(response);


        // An empty array adds nothing, leaving only the placeholder in the spinner.
        if (jsonArray.length() != 0) {

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject curObj = jsonArray.getJSONObject(i);

                String department_name = curObj.getString("departmentName");
                String department_id = curObj.getString("departmentId");
                String organisation_id = curObj.getString("organizationId");

                // All three lists grow together, keeping spinner positions aligned with their ids.
                departmentName.add(department_name);
                departmentId.add(department_id);
                organisationId.add(organisation_id);
            }
        }
    }

    public RequestQueue getEmployeeName(String deptId, String orgId) {

        // The ids are inserted into the query string as they are, without encoding.
        String url = partUrl +"ManageEmployee?departmentId=" +deptId+"&orgId="+orgId;

        RequestQueue queue = getRequestQueue();


        StringRequest stringRequest = new StringRequest(Request.Method.GET,url,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    receiveEmployees(response);

                    // Replaced on every employee response, so only one listener is attached at a
                    // time.
                    recyclerView.setOnTouchListener(new View.OnTouchListener() {
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    v.getParent().requestDisallowInterceptTouchEvent(true);
                                    break;
                                case MotionEvent.ACTION_UP:
                                    v.getParent().requestDisallowInterceptTouchEvent(false);
                                    break;
                            }

                            // Let the list handle its own scrolling inside the ScrollView.
                            v.onTouchEvent(event);
                            return true;
                        }
                    });
                    // The new rows start unticked, so ticks kept for the rows they replace are dropped.
                    updatedSmsNumber.clear();
                    updatedUserId.clear();
                    mAdapter = new SmsEmployeeNameRecyclerAdapter(getActivity(), employeeName, employeeNumber, smsMobileNum, employeeId, updatedSmsNumber, updatedUserId);
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                    recyclerView.setLayoutManager(mLayoutManager);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setAdapter(mAdapter);
                    // The dialog closes only after the new adapter is attached.
                    pDialog2.hide();

                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                    pDialog2.hide();
                }
                Log.d("response", response);
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("error", error.toString());

                // Unlike the other failures, this one keeps the user on the fragment so another
                // department can be chosen.
                Toast.makeText(getActivity(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                if (pDialog2 != null) {
                    pDialog2.hide();
                }

            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer "+ accessToken);
                // Sends "X-contextID" where the other requests send "X-ContextID"; HTTP header
                // names match regardless of case.
                headers.put("Content-type", "application/json");
                headers.put("X-contextID", contextId);
                headers.put("X-UserId", stringUserId);
                headers.put("X-RX", roleId);
                return headers;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(VOLLEY_TIMEOUT, VOLLEY_MAX_RETRIES, VOLLEY_BACKUP_MULTI));
        queue.add(stringRequest);
        return queue;
    }

    private void receiveEmployees(String response) throws JSONException, ParseException {

        // Fresh lists on each response, so a previous department's employees never mix with the
        // new ones.
        employeeName = new ArrayList<>();
        employeeNumber = new ArrayList<>();
        employeeId = new ArrayList<>();
        smsMobileNum = new ArrayList<>();

        JSONArray jsonArray = new JSONArray(response);

        if (jsonArray.length() != 0) {

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject curObj = jsonArray.getJSONObject(i);
                // smsMobileNumber, loginName and userId are read with getString, so a missing key
                // throws and ends the parse.
                String sms_number = curObj.getString("smsMobileNumber");

                // A name part stays "-" only when its key is absent; a present but empty or
                // "null" value becomes "". With all three empty the shown name is two spaces.
                String first_name = "-";
                String middle_name ="-";
                String last_name = "-";

                if (curObj.has("firstName")) {

                    first_name = curObj.getString("firstName");

                    if (first_name.equals("") || first_name.equals("null")) {
                        first_name = "";
                    }
                }

                if (curObj.has("middleName")) {

                    middle_name = curObj.getString("middleName");

                    if (middle_name.equals("") || middle_name.equals("null")) {
                        middle_name = "";
                    }
                }

                if (curObj.has("lastName")) {

                    last_name = curObj.getString("lastName");

                    if (last_name.equals("") || last_name.equals("null")) {
                        last_name = "";
                    }

                }

                String user_number = curObj.getString("loginName");
                String id = curObj.getString("userId");

                // Parts are joined with single spaces: firstName "Ana", no middleName key and
                // lastName "Lee" give "Ana - Lee".
                String employee_name = first_name + " " + middle_name + " " + last_name;

                // One entry goes into each list per employee, keeping index i aligned across all
                // four.
                employeeName.add(new CheckModelClass(employee_name));
                employeeNumber.add(new CheckModelClass(user_number));
                employeeId.add(new CheckModelClass(id));
                smsMobileNum.add(new CheckModelClass(sms_number));
            }
        }
    }

    private RequestQueue sendRequest(String message) {

        // POSTs to the SMSRequest endpoint with a JSON body built from the current selection.
        String url = partUrl + "SMSRequest";

        RequestQueue queue = getRequestQueue();

        JSONObject body = new JSONObject();


            try {

                // Both dates are the value formatted when the view was created, not at send time.
                body.put("d1", formattedDate);
                body.put("d2", formattedDate);
                body.put("requestType", "3");

                JSONArray recipientList = new JSONArray();
                // Walks updatedUserId and reads updatedSmsNumber at the same index, so both lists
                // must be the same length.
                for (int i = 0; i < updatedUserId.size(); i++) {
                    JSONObject object = new JSONObject();
                    object.put("userId", updatedUserId.get(i));
                    object.put("number", updatedSmsNumber.get(i));

                    recipientList.put(object);
                }

                body.put("recipientList", recipientList);

                body.put("smsLanguageId", "2");
                body.put("message", message);
                body.put("messageTemplate", message);
                body.put("templateId", "9999");

            } catch (JSONException e) {
                // A JSONException is only logged; the request is still sent with whatever the body
                // holds by then.
                e.printStackTrace();
            }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, body, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                // Success requires a JSON object in the response body.
                pDialog3.hide();

                Toast.makeText(getActivity(), R.string.sms_send_successful, Toast.LENGTH_SHORT).show();
                message_content.setText("");
                updatedSmsNumber.clear();
                updatedUserId.clear();
                // Reloads the remembered department, which rebuilds the adapter with every row
                // unticked; no new dialog is shown for this reload.
                getEmployeeName(departmentIdIndex, organisationIdIndex);

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                // Dismissed rather than hidden, then the user is sent to the dashboard.
                pDialog3.dismiss();
                Toast.makeText(getActivity(), R.string.internet_error, Toast.LENGTH_SHORT).show();

                Intent intent = new Intent(getActivity(), DashboardActivityStudent.class);
                startActivity(intent);

            }
        }) {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                int statusCode = response.statusCode;
                // Logs the HTTP status of every response before normal parsing.
                System.out.println("1212 : " + statusCode);
                // JsonObjectRequest turns the body into a JSONObject, so an empty or non-object
                // body becomes a ParseError delivered to the error listener.
                return super.parseNetworkResponse(response);
            }


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Same four session headers as the department request.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-UserId", stringUserId);
                headers.put("X-RX", roleId);
                headers.put("X-ContextID", contextId);
                return headers;
            }
        };

        // Sending uses a 120000 ms timeout rather than VOLLEY_TIMEOUT, with no retries, so a POST
        // that timed out is not sent again.
        request.setRetryPolicy(new DefaultRetryPolicy(120000, 0, VOLLEY_BACKUP_MULTI));
        queue.add(request);
        return queue;
    }
}
