/*
 * Builds a teacher leave application form. It reads the session values kept in app preferences,
 * inflates the form, asks the server for the leave types and fills a spinner with a placeholder
 * row followed by those types. The chosen type's id is kept in leaveTypeIdIndex. A tap on the
 * start date row opens DatePickerFragment, and a returned activity result can also set the start
 * date. The host must be a TeacherApplyLeaveActivity that implements
 * OnFragmentInteractionListener. Back presses, a missing connection and a failed request all start
 * the student dashboard activity.
 */
package com.norvetia.android.maplepre.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import com.norvetia.android.maplepre.activities.DashboardActivityStudent;
import com.norvetia.android.maplepre.activities.TeacherApplyLeaveActivity;
import com.norvetia.android.maplepre.adapter.LeaveTypeSpinnerAdapter;
import com.roomorama.caldroid.CaldroidFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherApplyLeaveFragment extends Fragment implements TeacherApplyLeaveActivity.OnBackPressedListener,View.OnClickListener {
    View view;
    InternetDetector cd;
    Boolean isInternetPresent = false;

    // Various Ui Components
    Spinner leaveTypeSpinner;
    TextView toolbar_Name, startDate, endDate;
    LinearLayout startDateLayout, endDateLayout;
    Button submit;
    ProgressDialog pDialog, pDialog2;
    EditText reasonText;
    // Leave Type Data
    public static final int REQUEST_CODE = 11;
    String contextId, roleId, userIdString, accessToken, schoolName, partUrl, leaveType, reason, startDateString, endDateString, newFormattedStartDate, newFormattedEndDate;
    /**
     * Id of the chosen leave type. It stays empty while nothing or the placeholder row is
     * selected, since the placeholder's id is "0".
     */
    String leaveTypeIdIndex = "";
    /**
     * leaveTypeDataArray holds the display names and leaveTypeDataId the matching ids at the same
     * index, so spinner position i maps to both.
     */
    ArrayList<String> leaveTypeDataArray, updatedList;
    ArrayList<String> leaveTypeDataId, studentIdUpdated;
    DialogsUtils dialogsUtils;
    Url apiUrl;
    Integer logoId;
    LeaveTypeSpinnerAdapter leaveTypeSpinnerAdapter;


    //For Calender Popup
    ArrayList<Date> dateList = new ArrayList<>();
    Date minDate;
    Calendar calendar;


    private OnFragmentInteractionListener mListener;
    private Bundle saveInstanceState;
    public static final float VOLLEY_BACKUP_MULTI = 2.0f;
    public static final int VOLLEY_MAX_RETRIES = 3;
    public static final int VOLLEY_TIMEOUT = 30000;

    private CaldroidFragment dialogCaldroidFragment;

    public TeacherApplyLeaveFragment() {

    }

    public static TeacherApplyLeaveFragment newInstance() {
        return new TeacherApplyLeaveFragment();
    }

    /**
     * Called by TeacherApplyLeaveActivity once onCreateView has registered this fragment as its
     * back press listener; it opens the student dashboard.
     */
    @Override
    public void doBack() {
        Intent intent=new Intent(getActivity(), DashboardActivityStudent.class);
        startActivity(intent);
    }

    /**
     * The host activity is cast to both TeacherApplyLeaveActivity and AppCompatActivity, so any
     * other host makes these casts throw a ClassCastException.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((TeacherApplyLeaveActivity) getActivity()).setOnBackPressedListener(this);
        view = inflater.inflate(R.layout.teacher_apply_leave_fragment, container, false);
        final FragmentManager fm=((AppCompatActivity) this.getActivity()).getSupportFragmentManager();
        // Preferences and views must be set up first. The request headers use the preference
        // values, and selectLeaveType needs the spinner and lists created in initializationUi.
        getAppPreferences();
        initializationUi();
        cd = new InternetDetector(getActivity());
        isInternetPresent = cd.isConnectingToInternet();
        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();
        // Offline, the dashboard is started, but the method still goes on: the spinner gets its
        // placeholder adapter and the view is returned.
        if (isInternetPresent) {
            getLeaveTypeData();
        } else {
            Toast.makeText(getActivity(),R.string.internet_error, Toast.LENGTH_SHORT).show();
            Intent intent=new Intent(getActivity(),DashboardActivityStudent.class);
            startActivity(intent);
        }
        // Runs right after the request is queued. The response arrives later on the main thread,
        // so the adapter built here already exists when the callback calls notifyDataSetChanged.
        selectLeaveType();

        // This listener replaces the one set in initializationUi, so a tap on the start date row
        // opens DatePickerFragment instead of reaching onClick.
        startDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment datepicker=new DatePickerFragment();
                datepicker.show(fm,"datePicker");
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                startDateString=data.getStringExtra("selectedDate");
                startDate.setText(startDateString);
            }
        }
    }


    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
    }

    /**
     * Throws for any host context that does not implement OnFragmentInteractionListener, so
     * attaching to such an activity fails at once.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;

    }


    // Get Leave Type Data
    private RequestQueue getLeaveTypeData() {

        // partUrl must already hold the base from Url.volleyApi(), since the endpoint is that base
        // followed by "LeaveType".
        String url = partUrl + "LeaveType";

        // A new queue is created for each call and stopped in whichever callback runs, so it
        // serves only this one request.
        final RequestQueue requestQueue = Volley.newRequestQueue(getActivity());

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String string) {
                requestQueue.stop();
                try {
                    receiveLeaveTypeData(string);
                    // A size of 1 means only the placeholder was added, because the server
                    // returned an empty array, so the spinner is disabled. With two leave types
                    // the size is 3 and it stays enabled.
                    if(leaveTypeDataArray.size()==1){
                        leaveTypeSpinner.setEnabled(false);
                    }
                    else{
                        leaveTypeSpinner.setEnabled(true);
                    }
                    leaveTypeSpinnerAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("response", string);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                Log.e("error", volleyError.toString());
                requestQueue.stop();
                // Volley can deliver the error after the fragment has left its activity.
                // getActivity() is then null and the Toast and Intent would fail, so the callback
                // returns.
                if (getActivity() == null) {
                    return;
                }
                // Any network or server error sends the user back to the student dashboard while
                // the fragment is attached.
                Toast.makeText(getActivity(), "Unable to connect to internet. Please try again later", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(getActivity(), DashboardActivityStudent.class);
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

        // With a 30000 ms timeout, 3 retries and a multiplier of 2, each retry adds twice the
        // current timeout. The attempts therefore wait 30, 90, 270 and 810 seconds before the
        // error listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(VOLLEY_TIMEOUT,
                VOLLEY_MAX_RETRIES,
                VOLLEY_BACKUP_MULTI));

        requestQueue.add(stringRequest);

        return requestQueue;
    }


    //Receive data for Leave Type
    private void receiveLeaveTypeData(String string) throws JSONException {
        // Both lists are cleared and refilled in place, so the list objects handed to the adapter
        // in selectLeaveType remain the ones it holds. The earlier "Select Name" row is dropped.
        leaveTypeDataId.clear();
        leaveTypeDataArray.clear();

        // The placeholder goes in first, at index 0 with id "0", which onItemSelected treats as no
        // choice. A response with two types gives three rows.
        leaveTypeDataId.add("0");
        leaveTypeDataArray.add("Select Leave Type");

        JSONArray jsonArray = new JSONArray(string);
        if (jsonArray.length() != 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject leaveTypeObj = jsonArray.getJSONObject(i);
                String leaveName = leaveTypeObj.getString("name");
                String leaveId = leaveTypeObj.getString("leaveId");
                leaveTypeDataId.add(leaveId);
                leaveTypeDataArray.add(leaveName);
            }
        }
    }

    // Select Leave Type
    private void selectLeaveType() {
        // Seeds the lists with a placeholder so the spinner has a row before the server replies.
        // receiveLeaveTypeData later replaces it with "Select Leave Type".
        leaveTypeDataArray.add("Select Name");
        leaveTypeDataId.add("0");

        leaveTypeSpinnerAdapter = new LeaveTypeSpinnerAdapter(getActivity(), leaveTypeDataArray, leaveTypeDataId, updatedList, studentIdUpdated);
        leaveTypeSpinner.setAdapter(leaveTypeSpinnerAdapter);

        leaveTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Only leaveTypeIdIndex is reset for the placeholder, while leaveType keeps the
                // last real name. An empty leaveTypeIdIndex is therefore the sign that no type is
                // chosen.
                if (!leaveTypeDataId.get(position).equals("0")) {
                    leaveTypeIdIndex = leaveTypeDataId.get(position);
                    leaveType = leaveTypeDataArray.get(position);
                } else {
                    leaveTypeIdIndex = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    // Ui Initialization
    private void initializationUi() {

        leaveTypeSpinner = (Spinner) view.findViewById(R.id.leave_type_spinner);
        reasonText = (EditText) view.findViewById(R.id.teacher_leave_reason);
        startDateLayout = (LinearLayout) view.findViewById(R.id.start_date_layout);
        startDateLayout.setOnClickListener(this);
        endDateLayout = (LinearLayout) view.findViewById(R.id.end_date_layout);
        endDateLayout.setOnClickListener(this);
        startDate = (TextView) view.findViewById(R.id.startDateTextView);
        endDate = (TextView) view.findViewById(R.id.endDateTextView);
        submit = (Button) view.findViewById(R.id.teacher_leave_submit);

        // The spinner lists are created here, so initializationUi must run before selectLeaveType
        // and before any response arrives.
        leaveTypeDataArray = new ArrayList<>();
        leaveTypeDataId = new ArrayList<>();
        studentIdUpdated = new ArrayList<>();
        updatedList = new ArrayList<>();
        minDate=new Date();
        calendar= Calendar.getInstance();
    }


    // Get App Preferences
    private void getAppPreferences() {
        userIdString = AppPreferenceHandler.getUserId(getActivity());
        accessToken = AppPreferenceHandler.getAccessToken(getActivity());
        contextId = AppPreferenceHandler.getContextId(getActivity());
        roleId = AppPreferenceHandler.getRoleId(getActivity());
        schoolName = AppPreferenceHandler.getSchoolName(getActivity());
        logoId = AppPreferenceHandler.getLogoId(getActivity());
    }

    @Override
    public void onClick(View view) {
        // Only the end date row keeps this listener once onCreateView has run, since the start
        // date row's listener is replaced there.
        switch (view.getId()) {
            case R.id.start_date_layout:
                 selectStartDate();
                 break;
              case R.id.end_date_layout:

                  break;
        }
    }

    private void selectStartDate() {


    }
}
