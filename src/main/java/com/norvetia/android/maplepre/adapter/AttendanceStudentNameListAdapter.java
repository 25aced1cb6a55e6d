/*
 * Backs the teacher's daily attendance list: each row shows a student's admission number, name and
 * a status badge, and tapping the badge changes that student's attendance on the server. getView
 * draws the badge from the code in isAbsent (0 A, 1 P, 2 L, 3 LA, 4 LR), unless the selected date
 * is in holidayDateList, which shows H and ignores taps. Tapping a present student posts an
 * absence through markP_A, which stores the returned id in attendanceId through receive; tapping
 * an absent student deletes the record at that id through markA_P. On success both rewrite the
 * list entry and the badge in place, then ask TeachersAttendanceActivity to recount its totals,
 * while leave badges open LeaveAcceptRejected instead, and only for today's date.
 */
package com.norvetia.android.maplepre.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.Util.Utils;
import com.norvetia.android.maplepre.activities.TeachersAttendanceActivity;
import com.norvetia.android.maplepre.dialog.LeaveAcceptRejected;
import com.norvetia.android.maplepre.model.AbsentModelClass;
import com.norvetia.android.maplepre.model.CheckModelClass;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// Extended Array Adapter
public class AttendanceStudentNameListAdapter extends ArrayAdapter {
    /**
     * Summary views of the hosting activity, not of a row; they are looked up in the activity when
     * a row is first inflated.
     */
    TextView absentText;
    TextView presentText;
    TextView leaveText,leaveAcceptText,leaveRejectText;
    /**
     * stName, admissionNumber, isAbsent, attendanceId, attendanceUserId and organizationId are
     * read by the same row position, so each must hold at least as many entries as stName.
     */
    ArrayList<CheckModelClass> stName;
    ArrayList<CheckModelClass> admissionNumber;
    /**
     * Status code per row as drawn by getView: 0 absent, 1 present, 2 leave, 3 leave accepted, 4
     * leave rejected.
     */
    ArrayList<AbsentModelClass> isAbsent;
    // Activity reference for inflating layouts
    Context context;
    TeachersAttendanceActivity teachersAttendanceActivity;
    ArrayList<String> attendanceId, attendanceUserId, organizationId,holidayDateList;
    /**
     * newFormatedDate is compared as text with presentDate and with the holiday list, so an equal
     * match only happens when all use the same date format.
     */
    String accessToken, roleId, contextId, userIdString,batchId,partUrl,formattedDate,presentDate,newFormatedDate;
    Url apiUrl;
    static AttendanceStudentNameListAdapter adapter;
    /**
     * Static, so every adapter instance sends through the one queue built by sharedQueue.
     */
    private static RequestQueue requestQueue;

    public int countP,countA,countL,countLA,countLR;

    // Constructor
    public AttendanceStudentNameListAdapter(Context context,
                                            ArrayList<CheckModelClass> stName, ArrayList<CheckModelClass> admissionNumber,
                                            ArrayList<String> attendanceId, ArrayList<String> attendanceUserId,
                                            ArrayList<AbsentModelClass> isAbsent,String newFormatedDate,
                                            String batchId,
                                            ArrayList<String> organizationId, String accessToken,
                                            String userIdString, String roleId, String contextId,ArrayList<String> holidayDateList,
                                            int countP,int countA,int countL,int countLA,int countLR) {

        // The superclass is given stName, so the row count follows stName's size and every other
        // parallel list is indexed within that range.
        super(context, R.layout.attendance_studentname_listview, stName);
        this.stName = stName;
        this.holidayDateList=holidayDateList;
        this.admissionNumber = admissionNumber;
        this.newFormatedDate = newFormatedDate;
        this.context = context;
        this.attendanceId = attendanceId;
        this.attendanceUserId = attendanceUserId;
        this.isAbsent = isAbsent;
        this.batchId = batchId;
        this.organizationId = organizationId;
        this.accessToken = accessToken;
        this.userIdString = userIdString;
        this.roleId = roleId;
        this.contextId = contextId;
        this.countP = countP;
        this.countA = countA;
        this.countL = countL;
        this.countLA = countLA;
        this.countLR = countLR;
    }


    // View Lookup cache
    private static class ViewHolder {
        TextView admiNum;
        TextView studentName;
        TextView absentDetails;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rebuilt on each bind; presentDate is today's date, used below to allow leave dialogs
        // only when the list shows today.
        apiUrl = new Url();
         partUrl = apiUrl.volleyApi();
        formattedDate = Utils.dateFormatddmmyy();
        presentDate = Utils.dateFormatyymmdd();

        final ViewHolder viewHolder;
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.attendance_studentname_listview, parent, false);
            // The cast requires the adapter's context to be an Activity, since these views live in
            // its layout rather than in the row.
            presentText = (TextView) ((Activity)context).findViewById(R.id.present);
            absentText = (TextView) ((Activity)context).findViewById(R.id.absent);
            leaveText = (TextView) ((Activity)context).findViewById(R.id.textL);
            leaveAcceptText = (TextView) ((Activity)context).findViewById(R.id.textLA);
            leaveRejectText = (TextView) ((Activity)context).findViewById(R.id.textLR);
            viewHolder = new ViewHolder();
            viewHolder.admiNum = (TextView) convertView.findViewById(R.id.text1);
            viewHolder.studentName = (TextView) convertView.findViewById(R.id.text2);
            viewHolder.absentDetails = (TextView) convertView.findViewById(R.id.text3);

            // Attached once per inflated row; the handler reads the row position from the badge's
            // tag, which each bind refreshes, so a recycled row acts on the student it currently
            // shows.
            viewHolder.absentDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = (int) view.getTag();
                    // On a holiday date taps do nothing, matching the H badge drawn in getView.
                    if(!holidayDateList.contains(newFormatedDate)) {
                        // The branch is chosen from the badge text; each leave status opens the
                        // dialog with that status and the shared lists, so the dialog can change
                        // the same entries this adapter draws.
                        if (viewHolder.absentDetails.getText().toString().equals("L")) {
                            // Leave decisions can only be made for today; any other date shows a
                            // toast and sends nothing.
                            if (presentDate.equals(newFormatedDate)) {
                                LeaveAcceptRejected leaveAcceptRejected = new LeaveAcceptRejected();
                                leaveAcceptRejected.showDialog(context, accessToken, userIdString, contextId, roleId, partUrl, attendanceUserId.get(pos), isAbsent, attendanceUserId,"L");
                            } else {
                                Toast.makeText(getContext(), R.string.past_date_status, Toast.LENGTH_SHORT).show();
                            }
                        } else if (viewHolder.absentDetails.getText().toString().equals("LA")) {
                            if (presentDate.equals(newFormatedDate)) {
                                LeaveAcceptRejected leaveAcceptRejected = new LeaveAcceptRejected();
                                leaveAcceptRejected.showDialog(context, accessToken, userIdString, contextId, roleId, partUrl, attendanceUserId.get(pos), isAbsent, attendanceUserId,"LA");
                            } else {
                                Toast.makeText(getContext(), R.string.past_date_status, Toast.LENGTH_SHORT).show();
                            }
                        } else if (viewHolder.absentDetails.getText().toString().equals("LR")) {
                            if (presentDate.equals(newFormatedDate)) {
                                LeaveAcceptRejected leaveAcceptRejected = new LeaveAcceptRejected();
                                leaveAcceptRejected.showDialog(context, accessToken, userIdString, contextId, roleId, partUrl, attendanceUserId.get(pos), isAbsent, attendanceUserId,"LR");
                            } else {
                                Toast.makeText(getContext(), R.string.past_date_status, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Code 1 (present) posts a new absence; code 0 (absent) deletes the
                            // stored absence record by its id.
                            if (isAbsent.get(pos).getIsAbsent() == 1) {
                                // Student is present, mark absent
                                String userId = attendanceUserId.get(pos);
                                String orgID = organizationId.get(pos);
                                markP_A(userId, orgID, pos, viewHolder.absentDetails, isAbsent);
                            } else if (isAbsent.get(pos).getIsAbsent() == 0) {
                                String attendanceRecordId = attendanceId.get(pos);
                                markA_P(attendanceRecordId, viewHolder.absentDetails, isAbsent, pos);
                            }
                        }
                    }
                }
            });
            // The holder is stored as the view's tag so the else branch can reuse it when the row
            // is recycled.
            convertView.setTag(viewHolder);
            convertView.setTag(R.id.text1, viewHolder.admiNum);
            convertView.setTag(R.id.text2, viewHolder.studentName);
            convertView.setTag(R.id.text3, viewHolder.absentDetails);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Tags are reset on every bind, recycled or not, so click handling always uses this
        // position.
        viewHolder.admiNum.setTag(position);
        viewHolder.absentDetails.setTag(position);
        viewHolder.admiNum.setText(admissionNumber.get(position).getName());
        // OR-ing the underline flag keeps the paint flags already set.
        viewHolder.admiNum.setPaintFlags(viewHolder.admiNum.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        viewHolder.studentName.setText(stName.get(position).getName());

        // The holiday check comes first, so on a holiday every row shows H whatever its status
        // code.
        if(holidayDateList.contains(newFormatedDate)){
            viewHolder.absentDetails.setText("H");
            viewHolder.absentDetails.setTextColor(getContext().getResources().getColor(R.color.white));
            viewHolder.absentDetails.setBackgroundResource(R.drawable.circular_textview_holiday);
        }else if (isAbsent.get(position).getIsAbsent() == 1) {
            viewHolder.absentDetails.setText("P");
            viewHolder.absentDetails.setTextColor(getContext().getResources().getColor(R.color.white));
            viewHolder.absentDetails.setBackgroundResource(R.drawable.present_textview_blue);
        } else if (isAbsent.get(position).getIsAbsent() == 0) {
            viewHolder.absentDetails.setText("A");
            viewHolder.absentDetails.setTextColor(getContext().getResources().getColor(R.color.white));
            viewHolder.absentDetails.setBackgroundResource(R.drawable.absent_textview_red);
        }else if(isAbsent.get(position).getIsAbsent() == 2){
            viewHolder.absentDetails.setText("L");
            viewHolder.absentDetails.setTextColor(getContext().getResources().getColor(R.color.black));
            viewHolder.absentDetails.setBackgroundResource(R.drawable.leave_textview);
        }else if(isAbsent.get(position).getIsAbsent() == 3){
            viewHolder.absentDetails.setText("LA");
            viewHolder.absentDetails.setTextColor(getContext().getResources().getColor(R.color.black));
            viewHolder.absentDetails.setBackgroundResource(R.drawable.circular_text_view_leave_accept_yellow);
        }else if(isAbsent.get(position).getIsAbsent() == 4){
            viewHolder.absentDetails.setText("LR");
            viewHolder.absentDetails.setTextColor(getContext().getResources().getColor(R.color.black));
            viewHolder.absentDetails.setBackgroundResource(R.drawable.circular_text_view_leave_rejeact_voilet);
        }
        return convertView;
    }

    //Marking a Student a present
    private RequestQueue markA_P(String attendanceRecordId, final TextView absentDetails, final ArrayList<AbsentModelClass> isAbsent, final int position) {

        // The attendance record id comes from attendanceId.
        String url = partUrl+"Attendance/" + attendanceRecordId;
        // One request queue is shared by all taps.
        RequestQueue queue = sharedQueue(getContext());
        // Delete the absence record for this attendance id
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.DELETE, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Removing then adding at the same index replaces the entry; this list is
                        // the one getView reads, so later rebinds keep showing P.
                        isAbsent.remove(position);
                        isAbsent.add(position, new AbsentModelClass(1));
                        absentDetails.setText("P");

                        absentDetails.setBackgroundResource(R.drawable.circular_textview_blue);
                        Toast.makeText(getContext(), stName.get(position).getName() + " Present", Toast.LENGTH_SHORT).show();
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TeachersAttendanceActivity.updateAttandance();
                            }
                        });
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A toast is shown only when the server returned a status: 302 shows the
                // class-teacher validation message, any other status the internet error; failures
                // without a response, such as a timeout, are only logged.
                Log.e("error", error.toString());
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    int responseCode=networkResponse.statusCode;
                    if (responseCode == 302) {
                        Toast.makeText(getContext(), R.string.class_teacher_validation_str, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                    }
                }

            }
        }) {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // Prints the status code, then leaves parsing to the standard JSON handling.
                int statusCode = response.statusCode;
                System.out.println("1212 : "+statusCode);
                return super.parseNetworkResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() {
                // Both requests send these same four headers: the bearer token, the user id, the
                // role id and the context id.
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-UserId", userIdString);
                headers.put("X-RX", roleId);
                headers.put("X-ContextID", contextId);
                return headers;
            }
        };

        // With Volley's DefaultRetryPolicy each retry grows the timeout by itself times the
        // multiplier: 120 s, then 360 s, then 1080 s, then 3240 s across the three retries.
        int socketTimeout = 120000;//120 seconds

        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                3, 2.0f);

        jsObjRequest.setRetryPolicy(policy);
        // Add the request to the RequestQueue.
        queue.add(jsObjRequest);
        return queue;
    }

    //Marking a Student as Absent
    private RequestQueue markP_A(String userId, final String organizationId, final int position, final TextView absentDetails, final ArrayList<AbsentModelClass> isAbsent) {

        // Absences are created by posting to the collection; the server's reply carries the new
        // record's id.
        String url = partUrl+"Attendance";
        RequestQueue queue = sharedQueue(getContext());

        // If a put fails the exception is only printed and the request still goes out with the
        // fields already set.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("attendeeUserID", userId);
            jsonObject.put("absentDate", newFormatedDate);
            jsonObject.put("batchId", batchId);
            jsonObject.put("organizationId", organizationId);
            // Type and template are fixed at 1 for every absence this adapter posts; the message
            // text is sent as written.
            jsonObject.put("attandanceType", "1");
            jsonObject.put("markedBy", userIdString);
            jsonObject.put("message", "Your ward #### is absent today WITHOUT PRIOR INFORMATION. Kindly send the Leave Letter - ####");
            jsonObject.put("templateId", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Post the absence record as a JSON object
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The new id is stored before the row flips; if parsing fails, the
                            // error is printed and the row still turns to A while attendanceId
                            // keeps its previous value.
                            receive(response, position);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        isAbsent.remove(position);
                        isAbsent.add(position, new AbsentModelClass(0));
                        absentDetails.setText("A");
                        absentDetails.setBackgroundResource(R.drawable.circular_textview_red);
                        Toast.makeText(getContext(), stName.get(position).getName() + " Absent", Toast.LENGTH_SHORT).show();
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TeachersAttendanceActivity.updateAttandance();
                            }
                        });
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    int responseCode=networkResponse.statusCode;
                    if (responseCode == 302) {
                        Toast.makeText(getContext(), R.string.class_teacher_validation_str, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }) {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                int statusCode = response.statusCode;
                System.out.println("1212 : "+statusCode);
                return super.parseNetworkResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-UserId", userIdString);
                headers.put("X-RX", roleId);
                headers.put("X-ContextID", contextId);
                return headers;
            }
        };

        int socketTimeout = 120000;//120 seconds

        // Zero retries, so a slow POST is sent only once and a timeout cannot create a second
        // absence record.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0, 2.0f);

        jsObjRequest.setRetryPolicy(policy);
        // Add the request to the RequestQueue.
        queue.add(jsObjRequest);
        return queue;
    }

    /**
     * Built on first use and then reused; the application context keeps the static queue from
     * holding on to an activity.
     */
    private static RequestQueue sharedQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    // Extract the result from the response
    private void receive(JSONObject response, int position) throws ParseException,
            JSONException {
        // getString throws JSONException when the key is absent; replacing the entry at this
        // position means a later tap on the row deletes this new record.
        String id = response.getString("attendanceID");
        attendanceId.remove(position);
        attendanceId.add(position, id);
    }
}
