/*
 * Shows a dialog that lists the students marked present or absent and sends one SMS request for
 * the shown group. showDialog builds the dialog and wires four buttons. The present and absent
 * buttons swap the list adapter and set the isPresent field. Send checks that the matching updated
 * number list has a usable number, then calls sendSmsRequest. sendSmsRequest also reads isPresent
 * to choose the message text, so the last tab picked decides both the recipients and the wording.
 * The request is posted through one static Volley queue, and its listeners close the progress
 * dialog that send opened.
 */
package com.norvetia.android.maplepre.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.Util.DialogsUtils;
import com.norvetia.android.maplepre.Util.Utils;
import com.norvetia.android.maplepre.activities.TeachersAttendanceActivity;
import com.norvetia.android.maplepre.adapter.AttendanceStudentPresentDialogAdapter;
import com.norvetia.android.maplepre.model.CheckModelClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds per-dialog view references and state. isPresent, formattedDate and dialogsUtils are shared
 * between the click listeners and sendSmsRequest, so one instance should back one open dialog at a
 * time.
 */
public class PresentStudentList {
    RecyclerView recyclerView;
    Button presentBtn,absentBtn;
    AttendanceStudentPresentDialogAdapter mAdapter;
    Button okButton;
    Boolean nothingSelected =false;
    /**
     * Starts as true, so a new instance opens on the present list. Each tab click overwrites it.
     */
    Boolean isPresent=true;
    Boolean isClickedPresentBtn=false;
    Boolean isClickedAbsentBtn=false;
    String partUrl;
    Button send;
    Url apiUrl;
    TextView totalStudents;
    TextView title;
    DialogsUtils dialogsUtils;
    String newFormatedDate;
    String formattedDate;
    /**
     * Static, so every instance and every send reuses the same queue once it has been created.
     */
    private static RequestQueue requestQueue;
    /**
     * The lists come in index-aligned groups: stNamePresent, smsMobileNum and userIdList describe
     * the same students by position, and so do the absent lists. The updated* lists are the ones
     * send reads, and they are passed to the adapter together with the source lists. height is a
     * pixel value, from which the list height is derived.
     */
    public void showDialog(final TeachersAttendanceActivity context, final int height,final String accessToken,final String contextId,final String userIdString,String requestUrl,final ArrayList<CheckModelClass> stNamePresent,
                           final ArrayList<CheckModelClass> userIdList,
                           final ArrayList<CheckModelClass> smsMobileNum,
                           final ArrayList<CheckModelClass> updatedSmsNumber,
                           final ArrayList<CheckModelClass> updatedUserId,
                           final ArrayList<CheckModelClass> stNameAbsent,
                           final ArrayList<CheckModelClass> smsAbsentMobileNum,
                           final ArrayList<CheckModelClass> userAbsentIdList,
                           final ArrayList<CheckModelClass> updatedAbsentSmsNumber,
                           final ArrayList<CheckModelClass> updatedAbsentUserId) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelling on a touch outside makes the dialog cancelable again, so the back key and a
        // touch outside both close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        apiUrl = new Url();
        // The base address from Url is kept in a field. sendSmsRequest appends "SMSRequest" to it.
        partUrl = apiUrl.volleyApi();
        dialogsUtils = new DialogsUtils();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.attendance_present_dialog,
                new LinearLayout(context), false);
        recyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view);
        okButton = (Button) layout.findViewById(R.id.button_ok);
        title = (TextView) layout.findViewById(R.id.textview_selectall);
        send = (Button) layout.findViewById(R.id.textview_selectnone);
        totalStudents = (TextView) layout.findViewById(R.id.total_students);
        presentBtn = (Button) layout.findViewById(R.id.presentBtn);
        absentBtn = (Button) layout.findViewById(R.id.absentBtn);

        presentBtn.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View view) {



                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                // Sets the height in *pixels*
                params.height = height-550;

                recyclerView.setLayoutParams(params);
                // A new adapter is built on each click, so switching tabs always shows the current
                // contents of the present lists.
                mAdapter = new AttendanceStudentPresentDialogAdapter(context, context, stNamePresent,smsMobileNum,userIdList,updatedSmsNumber,updatedUserId);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(mAdapter);
                // From here on, send uses the present lists and sendSmsRequest uses the present
                // message.
                isPresent=true;
                totalStudents.setText("Total Students present :- "+String.valueOf(stNamePresent.size()));
                // formattedDate is assigned further down, before the performClick that first runs
                // this listener, so the first title already contains the date.
                title.setText("Student Present List ("+formattedDate+")");
                // The two drawables are swapped between the buttons to mark which tab is active.
                // The absent listener does the reverse.
                presentBtn.setBackground(ContextCompat.getDrawable(context, R.drawable.onclick_sms_send_a_to_p));
                absentBtn.setBackground(ContextCompat.getDrawable(context, R.drawable.onclick_sms_send_p_to_a));

            }
        });

        absentBtn.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View view) {



                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                // Sets the height in *pixels*
                params.height = height-550;
                recyclerView.setLayoutParams(params);
                mAdapter = new AttendanceStudentPresentDialogAdapter(context, context,stNameAbsent ,smsAbsentMobileNum,userAbsentIdList,updatedAbsentSmsNumber,updatedAbsentUserId);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(mAdapter);
                // From here on, send uses the absent lists and sendSmsRequest uses the absent
                // message.
                isPresent=false;
                totalStudents.setText("Total Students Absent :- "+String.valueOf(stNameAbsent.size()));
                title.setText("Student Absent List ("+formattedDate+")");
                absentBtn.setBackground(ContextCompat.getDrawable(context, R.drawable.onclick_sms_send_a_to_p));
                presentBtn.setBackground(ContextCompat.getDrawable(context, R.drawable.onclick_sms_send_p_to_a));



            }
        });
        // Both dates are computed once per showDialog call. Only the day-month-year form is used
        // in the titles.
        formattedDate = Utils.dateFormatddmmyy();
        newFormatedDate = Utils.dateFormatyymmdd();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nothingSelected=false;
                // Scans only until the first usable number is found. sendSmsRequest then sends
                // every usable entry in one request, so the loop breaks after one call.
                if(isPresent) {
                    // For example, for the values "", "-" and a real number, the first two entries
                    // are skipped, the third starts the send, and the loop stops. An empty list
                    // sends nothing and leads to the toast below.
                    for(int i=0;i<updatedSmsNumber.size();i++){
                        // The values "null", "" and "-" count as no number. These are the same
                        // three values sendSmsRequest skips.
                        if(updatedSmsNumber.get(i).getName().equals("null")|| updatedSmsNumber.get(i).getName().equals("")||updatedSmsNumber.get(i).getName().equals("-")){

                        }else {
                            // The request is queued before the progress dialog is shown. Volley
                            // delivers its listeners on the main thread, so they cannot run before
                            // this click handler returns and the progress dialog is open.
                            sendSmsRequest(updatedSmsNumber,updatedUserId,context,accessToken,userIdString,contextId,dialog);
                            // The progress dialog is closed in the success and the error listener
                            // of the request.
                            dialogsUtils.progressDialog(context,"Sending Message....");
                            dialogsUtils.showDialog();
                            // This flag is reset at the start of each click, so the "select at
                            // least one" toast is only skipped when this click sends.
                            nothingSelected=true;
                            break;
                        }

                    }


                }else {
                    // Mirrors the present branch but uses the absent number and user id lists.
                    // sendSmsRequest sees isPresent as false and picks the absent message.
                    for(int i=0;i<updatedAbsentSmsNumber.size();i++){
                        if(updatedAbsentSmsNumber.get(i).getName().equals("null")|| updatedAbsentSmsNumber.get(i).getName().equals("")||updatedAbsentSmsNumber.get(i).getName().equals("-")){

                        }else {
                            sendSmsRequest(updatedAbsentSmsNumber,updatedAbsentUserId,context,accessToken,userIdString,contextId,dialog);
                            dialogsUtils.progressDialog(context,"Sending Message....");
                            dialogsUtils.showDialog();
                            nothingSelected=true;
                            break;

                        }

                    }

                }


                // Reached when the chosen list is empty or every entry is "null", "" or "-".
                if(nothingSelected==false) {
                    Toast.makeText(context.getApplicationContext(), R.string.select_atleast_one_student, Toast.LENGTH_SHORT).show();
                }
            }
        });


        // On a new instance this always takes the present branch. The performClick below rebuilds
        // the present adapter again and also sets the counts, title and button styles, which this
        // block does not.
        if(isPresent) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            // Sets the height in *pixels*
            params.height = height-550;
            recyclerView.setLayoutParams(params);
            mAdapter = new AttendanceStudentPresentDialogAdapter(context, context, stNamePresent,smsMobileNum,userIdList,updatedSmsNumber,updatedUserId);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);
        }else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            // Sets the height in *pixels*
            params.height = height-550;
            recyclerView.setLayoutParams(params);
            mAdapter = new AttendanceStudentPresentDialogAdapter(context, context, stNameAbsent,smsAbsentMobileNum,userAbsentIdList,updatedAbsentSmsNumber,updatedAbsentUserId);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);
        }


        dialog.setContentView(layout);
        dialog.show();
        // Runs the present listener once the dialog is visible, so the dialog opens on the present
        // tab with its count and dated title filled in.
        presentBtn.performClick();
    }

    /**
     * Builds one JSON body for all usable entries and posts it. The returned value is the shared
     * queue, not the request.
     */
    private RequestQueue sendSmsRequest(final ArrayList<CheckModelClass> numberList, final ArrayList<CheckModelClass> userIdList, final TeachersAttendanceActivity context, final String accessToken,  final String userIdString, final String contextId, final Dialog dialog) {
        String url;
        url = partUrl+"SMSRequest";
        if (requestQueue == null) {
            // The application context is used so the queue is not bound to the activity that first
            // sent.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        RequestQueue queue = requestQueue;

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("requestType", "1");
            JSONArray recordArray = new JSONArray();
            // The loop is bounded by userIdList but indexes numberList with the same i. numberList
            // must therefore have at least as many entries, and the two lists must be aligned by
            // position. For example, numbers ["-","n1"] and ids ["u1","u2"] produce recipientList
            // [{userId:"u2", number:"n1"}].
            for (int i = 0; i < userIdList.size(); i++) {
                if(numberList.get(i).getName().equals("null")|| numberList.get(i).getName().equals("")||numberList.get(i).getName().equals("-")) {}
                else{
                    JSONObject listdata = new JSONObject();
                    listdata.put("userId", userIdList.get(i).getName());
                    listdata.put("number", numberList.get(i).getName());
                    recordArray.put(listdata);
                }

            }

            // Applies the same filter again but stores only the user ids. With the example above,
            // rec is [{userId:"u2"}]. Both arrays therefore list the same users in the same order.
            JSONArray recordArray2 = new JSONArray();
            for (int i = 0; i < userIdList.size(); i++) {
                if(numberList.get(i).getName().equals("null")|| numberList.get(i).getName().equals("")||numberList.get(i).getName().equals("-")) {}
                else{
                    JSONObject listdata = new JSONObject();
                    listdata.put("userId", userIdList.get(i).getName());
                    recordArray2.put(listdata);
                }

            }

            jsonObject.put("recipientList",  recordArray);
            jsonObject.put("rec",  recordArray2);
            jsonObject.put("smsLanguageId", "1");
            // The same text is sent as message and messageTemplate. isPresent is read when the
            // body is built, so it reflects the tab active at the time of the send click.
            if(isPresent) {
                jsonObject.put("message", "Dear Parents, Your Ward #### is present today.");
                jsonObject.put("messageTemplate",  "Dear Parents, Your Ward #### is present today.");
            }else {
                jsonObject.put("message",  "Your ward #### is absent today WITHOUT PRIOR INFORMATION. Kindly send the Leave Letter.");
                jsonObject.put("messageTemplate", "Your ward #### is absent today WITHOUT PRIOR INFORMATION. Kindly send the Leave Letter.");
            }
            jsonObject.put("templateId", "1000");

        } catch (JSONException e) {
            e.printStackTrace();
        }


        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Success closes the attendance dialog and the progress dialog.
                        Toast.makeText(context.getApplicationContext(), R.string.sms_send_successful, Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        dialogsUtils.dismissProgressDialog();


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error, a toast is shown and the progress dialog is closed. The attendance
                // dialog stays open.
                dialogsUtils.dismissProgressDialog();
                Log.e("error",error.toString());
                Toast.makeText(context.getApplicationContext(), R.string.internet_error, Toast.LENGTH_SHORT).show();

            }
        }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                // Four headers are sent: the bearer token, the user id, a fixed X-RX value and the
                // context id.
                Map<String, String> params = new HashMap();
                // The token and ids are captured when the request is built. Volley asks for the
                // headers each time it sends.
                params.put("Authorization", "Bearer "+ accessToken);
                params.put("X-UserId", userIdString);
                params.put("X-RX", "2");
                params.put("X-ContextID", contextId);

                return params;
            }
        };
        // The timeout is 120 s with no retries, so the send is not repeated before the error
        // listener runs.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 0, 2));
        // All sends share one RequestQueue, created on the first send.
        queue.add(jsObjRequest);

        return queue;
    }
}
