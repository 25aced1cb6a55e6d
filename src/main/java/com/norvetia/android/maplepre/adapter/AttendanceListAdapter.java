/*
 * Shows one day's attendance as a list and lets a teacher change each student's status with a tap,
 * sending the change to the server through Volley. getView binds each row from parallel lists and
 * sets up two click targets: the admission number opens the student's profile, and the status
 * circle acts on its current label. Depending on that label it opens the leave dialog, posts a new
 * record (markP_A, markDash_P) or deletes one (markA_P). Success handlers rewrite the row's entry
 * in attendance_Label and attendanceId, so a later tap and a rebind both see the new state.
 */
package com.norvetia.android.maplepre.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.Util.Utils;
import com.norvetia.android.maplepre.activities.AttendeeProfileActivity;
import com.norvetia.android.maplepre.activities.TeachersAttendanceActivity;
import com.norvetia.android.maplepre.dialog.LeaveAcceptRejected;
import com.norvetia.android.maplepre.model.AbsentModelClass;
import com.norvetia.android.maplepre.model.AttendanceLabelModel;
import com.norvetia.android.maplepre.model.CheckModelClass;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * List adapter for one day's attendance: one row per student, with admission number, name and a
 * status circle. Tapping the circle changes or reviews the status through the server. Every list
 * passed in is indexed by the same row position, so they must all be the same length and in the
 * same order as stName.
 */
public class AttendanceListAdapter extends ArrayAdapter {
    /**
     * Used to inflate rows and to show the leave dialog; the Intent and the Toasts use
     * getContext() instead.
     */
    Context context;
    /**
     * Backing list of the adapter; its size is the row count, and its names are also used in the
     * success Toasts.
     */
    ArrayList<CheckModelClass> stName;
    ArrayList<CheckModelClass> admissionNumber;
    /**
     * Server record ID per row. markA_P puts it in the DELETE path, and receive or receivePresent
     * replace the entry after a successful POST.
     */
    ArrayList<String> attendanceId;
    /**
     * User ID per row, sent as "userid" to the profile screen and as attendeeUserID in the POST
     * body.
     */
    ArrayList<String> attendanceUserId;
    ArrayList<AbsentModelClass> isAbsent;
    /**
     * Label per row ("--", "P", "A", "L", "LA", "LR" or other text); it sets both the circle text
     * and its colours in getView.
     */
    ArrayList<AttendanceLabelModel> attendance_Label;
    /**
     * Date being displayed. It is looked up in holidayDateList, compared with today's date, and
     * sent as absentDate, so it must use the same format as both.
     */
    String newFormatedDate;
    String batchId;
    String subjectId;
    /**
     * Base API URL, assigned only in getView; the mark methods can only run from click listeners
     * on rows already bound, so it is set by then.
     */
    String partUrl;
    Url apiUrl;
    private String formattedDate;
    private String presentDate;
    private String accessToken;
    private String userIdString;
    private String roleId;
    private String contextId;


    /**
     * Dates on which every circle shows "H" and taps on the circle do nothing.
     */
    private ArrayList<String> holidayDateList;
    /**
     * Organization ID per row, sent as organizationId in the POST body.
     */
    ArrayList<String> organizationId;

    TeachersAttendanceActivity teachersAttendanceActivity;
    static AttendanceStudentNameListAdapter adapter;
    /**
     * Static, so every adapter instance and every call shares one queue for the life of the
     * process.
     */
    private static RequestQueue sharedRequestQueue;
    public AttendanceListAdapter(Context context, ArrayList<CheckModelClass> stName,ArrayList<CheckModelClass> admissionNumber,ArrayList<String> attendanceId, ArrayList<String> attendanceUserIdString, ArrayList<AbsentModelClass> isAbsent,
                                 String newFormatedDate, String batchId, ArrayList<String> organizationId, String accessToken, String userIdString, String roleId, String contextId, ArrayList<String> holiday, String subjectId,ArrayList<AttendanceLabelModel> attendance_Label) {

        // stName is the backing list, so its size sets the row count; the other lists are
        // read with the same positions and must have at least as many entries.
        super(context, R.layout.attendance_studentname_listview, stName);

        this.stName = stName;
        this.holidayDateList = holiday;
        this.admissionNumber = admissionNumber;
        this.newFormatedDate = newFormatedDate;
        this.context = context;
        this.attendanceId = attendanceId;
        this.attendanceUserId = attendanceUserIdString;
        this.isAbsent = isAbsent;
        this.batchId = batchId;
        this.organizationId = organizationId;
        this.accessToken = accessToken;
        this.userIdString = userIdString;
        this.roleId = roleId;
        this.contextId = contextId;
        this.subjectId = subjectId;
        this.attendance_Label = attendance_Label;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rebuilds the base URL on every bind; the click handlers read partUrl when tapped, not
        // when the row was created.
        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();



        formattedDate = Utils.dateFormatddmmyy();

        // Today's date, compared by string equality with newFormatedDate to decide whether leave
        // labels may be changed.
        presentDate = Utils.dateFormatyymmdd();



        ViewHolder holder;
        // A null convertView means a new row: inflate it, create the holder and add the listeners
        // once. A recycled row keeps its holder and listeners and only gets new data and a new
        // position tag below.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.attendance_studentname_listview, parent, false);
            holder = new ViewHolder();
            holder.admiNum = (TextView) convertView.findViewById(R.id.text1);
            holder.studentName = (TextView) convertView.findViewById(R.id.text2);
            holder.absentDetails = (TextView) convertView.findViewById(R.id.text3);

            holder.admiNum.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Reads the position tag set on every bind, so a recycled row opens the
                    // profile of the student it now shows, not the one it was built for.
                    int globalPosition = (Integer) v.getTag();

                    final Intent in = new Intent(getContext(), AttendeeProfileActivity.class);
                    in.putExtra("accessToken", accessToken);
                    in.putExtra("userid", attendanceUserId.get(globalPosition));
                    in.putExtra("contextId", contextId);
                    in.putExtra("roleId", roleId);
                    // Allows startActivity to work when the context given to the adapter is not an
                    // Activity.
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(in);

                }
            });
            // Holds the holder of this row view. It stays correct after recycling because the view
            // keeps the same holder, and the current label is read from its TextView when the tap
            // happens.
            final ViewHolder finalViewHolder = holder;
            holder.absentDetails.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    int globalPosition = (Integer) v.getTag();
                    // On a holiday date no branch runs, so the tap is ignored.
                    if (!holidayDateList.contains(newFormatedDate)) {
                        // Leave labels only open the review dialog when the displayed date is
                        // today; on any other date a Toast refuses the change. The three leave
                        // branches differ only in the label passed to the dialog.
                        if(finalViewHolder.absentDetails.getText().toString().equals("L")){
                            if (presentDate.equals(newFormatedDate))
                            {
                                new LeaveAcceptRejected().showDialog(context, accessToken, userIdString, contextId, roleId, partUrl, attendanceUserId.get(globalPosition), isAbsent, attendanceUserId, "L");
                            }else {
                                Toast.makeText(getContext(), R.string.past_date_status, Toast.LENGTH_SHORT).show();
                            }
                        }else if (finalViewHolder.absentDetails.getText().toString().equals("LA")){
                            if (presentDate.equals(newFormatedDate)) {
                                new LeaveAcceptRejected().showDialog(context, accessToken, userIdString, contextId, roleId, partUrl, attendanceUserId.get(globalPosition), isAbsent, attendanceUserId, "LA");
                            }else {
                                Toast.makeText(getContext(), R.string.past_date_status, Toast.LENGTH_SHORT).show();
                            }
                        }else if (finalViewHolder.absentDetails.getText().toString().equals("LR")){
                            if (presentDate.equals(newFormatedDate)) {
                                new LeaveAcceptRejected().showDialog(context, accessToken, userIdString, contextId, roleId, partUrl, attendanceUserId.get(globalPosition), isAbsent, attendanceUserId, "LR");
                            }else {
                                Toast.makeText(getContext(), R.string.past_date_status, Toast.LENGTH_SHORT).show();
                            }
                        } else if (!finalViewHolder.absentDetails.getText().toString().equals("L") && !finalViewHolder.absentDetails.getText().toString().equals("LA") && !finalViewHolder.absentDetails.getText().toString().equals("LR") && !finalViewHolder.absentDetails.getText().toString().equals("P") && !finalViewHolder.absentDetails.getText().toString().equals("A") && !finalViewHolder.absentDetails.getText().toString().equals("H")) {
                            String checkerUserId = attendanceUserId.get(globalPosition);
                            String splitOrgString = organizationId.get(globalPosition);

                            markDash_P(checkerUserId, splitOrgString, globalPosition, finalViewHolder.absentDetails, attendance_Label,isAbsent);
                        } else if (finalViewHolder.absentDetails.getText().toString().equals("P")) {
                            String splitUserId = attendanceUserId.get(globalPosition);
                            String splitOrgString = organizationId.get(globalPosition);

                            markP_A(splitUserId, splitOrgString, globalPosition, finalViewHolder.absentDetails,attendance_Label,isAbsent);

                        } else if (finalViewHolder.absentDetails.getText().toString().equals("A")) {
                            String attendanceRecordId = attendanceId.get(globalPosition);
                            markA_P(attendanceRecordId, finalViewHolder.absentDetails, globalPosition, attendance_Label,isAbsent);

                        }
                    }

                }

            });
            // The plain tag holds the holder that the recycled-view branch reads back. The keyed
            // tags store the same TextViews under their view IDs.
            convertView.setTag(holder);
            convertView.setTag(R.id.text1, holder.admiNum);
            convertView.setTag(R.id.text2, holder.studentName);
            convertView.setTag(R.id.text3, holder.absentDetails);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both tags are refreshed on every bind, because the listeners were added only once and
        // read the position from these tags.
        holder.admiNum.setTag(position);
        holder.absentDetails.setTag(position);

        holder.admiNum.setText(admissionNumber.get(position).getName());

        // Sets the stored label first; on a holiday date the block below replaces it with "H".
        holder.absentDetails.setText(attendance_Label.get(position).getAttendanceLabel());

        // OR adds the underline while keeping the other paint flags, so repeating it on each
        // rebind changes nothing.
        holder.admiNum.setPaintFlags(holder.admiNum.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        holder.studentName.setText(stName.get(position).getName());

        // Colour choice follows the label. For example, "A" gives white text on the red circle,
        // "L" gives black text on the leave circle, and an unknown label such as "X" gives white
        // text on the gray circle.
        if (holidayDateList.contains(newFormatedDate)) {
            holder.absentDetails.setText("H");
            holder.absentDetails.setTextColor(getContext().getResources().getColor(R.color.white));
            holder.absentDetails.setBackgroundResource(R.drawable.circular_textview_holiday);
        } else {

            if (attendance_Label.get(position).getAttendanceLabel().equals("--")) {
                holder.absentDetails.setTextColor(getContext().getResources().getColor(R.color.white));
                holder.absentDetails.setBackgroundResource(R.drawable.circular_text_view_dash);
            } else if (attendance_Label.get(position).getAttendanceLabel().equals("P")) {
                holder.absentDetails.setTextColor(getContext().getResources().getColor(R.color.white));
                holder.absentDetails.setBackgroundResource(R.drawable.circle_present_list);
            } else if (attendance_Label.get(position).getAttendanceLabel().equals("A")) {
                holder.absentDetails.setTextColor(getContext().getResources().getColor(R.color.white));
                holder.absentDetails.setBackgroundResource(R.drawable.circular_text_view_red);
            } else if (attendance_Label.get(position).getAttendanceLabel().equals("L")) {
                holder.absentDetails.setTextColor(getContext().getResources().getColor(R.color.black));
                holder.absentDetails.setBackgroundResource(R.drawable.circular_textview_leave);
            } else if (attendance_Label.get(position).getAttendanceLabel().equals("LA")) {
                holder.absentDetails.setTextColor(getContext().getResources().getColor(R.color.black));
                holder.absentDetails.setBackgroundResource(R.drawable.circular_text_view_leave_accept_yellow);
            } else if (attendance_Label.get(position).getAttendanceLabel().equals("LR")) {
                holder.absentDetails.setTextColor(getContext().getResources().getColor(R.color.black));
                holder.absentDetails.setBackgroundResource(R.drawable.circular_text_view_leave_rejeact_voilet);
            } else if (!attendance_Label.get(position).getAttendanceLabel().equals("L") && !attendance_Label.get(position).getAttendanceLabel().equals("LA") && !attendance_Label.get(position).getAttendanceLabel().equals("LR") && !attendance_Label.get(position).getAttendanceLabel().equals("P") && !attendance_Label.get(position).getAttendanceLabel().equals("A") && !attendance_Label.get(position).getAttendanceLabel().equals("H")) {
                holder.absentDetails.setTextColor(getContext().getResources().getColor(R.color.white));
                holder.absentDetails.setBackgroundResource(R.drawable.circular_text_view_absent_gray);
            }

        }
        return convertView;
    }

    /**
     * Caches a row's three TextViews so a recycled row does not need findViewById again.
     */
    private static class ViewHolder {
        TextView admiNum;
        TextView studentName;
        TextView absentDetails;
    }

    /**
     * Created on first use from the application context, so the queue does not hold a reference to
     * the Activity that built this adapter. Not synchronized; it is called from click handlers on
     * the main thread.
     */
    private RequestQueue getRequestQueue() {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(getContext().getApplicationContext());
        }
        return sharedRequestQueue;
    }
    /**
     * Sends a DELETE to partUrl + "Attendance/" + the record ID. For example, ID 57 gives
     * ".../Attendance/57". On success the row changes from "A" to "P".
     */
    private RequestQueue markA_P(String attendanceRecordId, final TextView absentDetails, final int position, final ArrayList<AttendanceLabelModel> attendance_Label,ArrayList<AbsentModelClass> isAbsent) {
        String absentMarkUrl = partUrl + "Attendance/" + String.valueOf(attendanceRecordId);
        // One request queue is shared by every call and returned; nothing here stops it.
        RequestQueue requestQueue = getRequestQueue();
        // Deleting the absence record marks the student present again
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.DELETE, absentMarkUrl,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Remove followed by add at the same index replaces the entry and keeps
                        // the list the same length, so every other row's index stays the same.
                        attendance_Label.remove(position);
                        attendance_Label.add(position, new AttendanceLabelModel("P"));
                        // Updates the visible circle at once; because attendance_Label was also
                        // updated, a later rebind of this row shows the same "P".
                        absentDetails.setText("P");
                        absentDetails.setBackgroundResource(R.drawable.circle_present_list);
                        Toast.makeText(getContext(), stName.get(position).getName() + " Present",
                                Toast.LENGTH_SHORT).show();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("error", error.toString());
                        // networkResponse is null when no HTTP response arrived, such as after a
                        // timeout. In that case the error is only logged and no Toast appears.
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null) {
                            int statusCode = networkResponse.statusCode;
                            // An HTTP 302 reply is shown as the class-teacher validation message;
                            // any other status code is shown as a connection error.
                            if (statusCode == 302) {
                                Toast.makeText(getContext(), R.string.class_teacher_validation_str,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getContext(), R.string.internet_error,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
        ) {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // Logs the status code and then uses the standard JSON parsing unchanged.
                int statusCode = response.statusCode;
                System.out.println("1212 : " + statusCode);
                return super.parseNetworkResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-UserId", userIdString);
                params.put("X-RX", roleId);
                params.put("X-ContextID", contextId);
                return params;

            }


        };
        // Timeout of 120 seconds with 3 retries and backoff 2.0. Volley adds timeout × backoff on
        // each retry, so the attempts wait 120 s, 360 s, 1080 s and 3240 s. Retrying is harmless
        // here because deleting the same record again changes nothing.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(120),
                3,
                2.0f));
        requestQueue.add(jsonObjectRequest);
        return requestQueue;
    }

    /**
     * Sends a POST to partUrl + "Attendance" that creates an absence record for this student on
     * newFormatedDate. On success it stores the new record ID and shows "A".
     */
    private RequestQueue markP_A(String splitUserId, String splitOrgString, final int position, final TextView absentDetails, final ArrayList<AttendanceLabelModel> attendance_Label,ArrayList<AbsentModelClass> isAbsent ) {

        String absentMarkUrl = partUrl + "Attendance";
        RequestQueue requestQueue = getRequestQueue();
        JSONObject json = new JSONObject();
        // If any put fails, the exception is only printed, and the request is still sent with
        // whatever fields were added before it.
        try {
            json.put("attendeeUserID", splitUserId);
            json.put("absentDate", newFormatedDate);
            json.put("batchId", batchId);
            json.put("subjectId", subjectId);
            json.put("organizationId", splitOrgString);
            json.put("attandanceType", "1");
            json.put("markedBy", userIdString);
            json.put("message", "Your ward #### is absent today WITHOUT PRIOR INFORMATION. Kindly send the Leave Letter - ####");
            json.put("templateId", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, absentMarkUrl, json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Stores the returned attendanceID at this row so that tapping "A"
                            // later deletes this new record.
                            receive(response, position);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Replaces the label in place, as markA_P does, so the list length and the
                        // other rows' indexes stay the same.
                        attendance_Label.remove(position);
                        attendance_Label.add(position, new AttendanceLabelModel("A"));
                        absentDetails.setText("A");
                        absentDetails.setBackgroundResource(R.drawable.circular_text_view_red);
                        Toast.makeText(getContext(), stName.get(position).getName() + " Absent",
                                Toast.LENGTH_SHORT).show();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("error", error.toString());
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null) {
                            int statusCode = networkResponse.statusCode;
                            if (statusCode == 302) {
                                Toast.makeText(getContext(), R.string.class_teacher_validation_str,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getContext(), R.string.internet_error,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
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

                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-UserId", userIdString);
                params.put("X-RX", roleId);
                params.put("X-ContextID", contextId);
                return params;

            }


        };
        // Zero retries: the POST is sent once with a 120-second timeout, so a timed-out attempt is
        // not sent again.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(120),
                0,
                2.0f));
        requestQueue.add(jsonObjectRequest);
        return requestQueue;
    }

    /**
     * Sends the same POST body as markP_A. On success it stores the returned record ID through
     * receivePresent but shows the row as "P" instead of "A".
     */
    private RequestQueue markDash_P(String splitUserId, String splitOrgString, final int position, final TextView absentDetails, final ArrayList<AttendanceLabelModel> attendance_Label,ArrayList<AbsentModelClass> isAbsent ) {

        String absentMarkUrl = partUrl + "Attendance";
        RequestQueue requestQueue = getRequestQueue();
        JSONObject json = new JSONObject();
        try {
            json.put("attendeeUserID", splitUserId);
            // Same field order and values as markP_A, including attandanceType "1" and templateId
            // "1".
            json.put("absentDate", newFormatedDate);
            json.put("batchId", batchId);
            json.put("subjectId", subjectId);
            json.put("organizationId", splitOrgString);
            json.put("attandanceType", "1");
            json.put("markedBy", userIdString);
            json.put("message", "Your ward #### is absent today WITHOUT PRIOR INFORMATION. Kindly send the Leave Letter - ####");
            json.put("templateId", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, absentMarkUrl, json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Stores the new record ID at this row, so a later DELETE from markA_P
                            // can target it.
                            receivePresent(response, position);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Replaces the label with "P"; the next tap therefore goes to markP_A
                        // instead of this method.
                        attendance_Label.remove(position);
                        attendance_Label.add(position, new AttendanceLabelModel("P"));
                        absentDetails.setText("P");
                        absentDetails.setBackgroundResource(R.drawable.circle_present_list);
                        Toast.makeText(getContext(), stName.get(position).getName() + " Present",
                                Toast.LENGTH_SHORT).show();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("error", error.toString());
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null) {
                            int statusCode = networkResponse.statusCode;
                            if (statusCode == 302) {
                                Toast.makeText(getContext(), R.string.class_teacher_validation_str,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getContext(), R.string.internet_error,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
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

                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-UserId", userIdString);
                params.put("X-RX", roleId);
                params.put("X-ContextID", contextId);
                return params;

            }


        };
        // Same single-attempt policy as markP_A: a 120-second timeout and no retries.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(120),
                0,
                2.0f));
        requestQueue.add(jsonObjectRequest);
        return requestQueue;
    }
    /**
     * Reads "attendanceID" from the POST response and replaces this row's entry in attendanceId.
     * getString throws JSONException when the key is missing, and the caller only prints that
     * exception.
     */
    private void receivePresent(JSONObject response, int position) throws ParseException, JSONException {
        String attendnceId = response.getString("attendanceID");
        attendanceId.remove(position);
        attendanceId.add(position, attendnceId);
    }
    /**
     * Does the same as receivePresent; it is called after a successful absent POST from markP_A.
     */
    private void receive(JSONObject response, int position) throws ParseException, JSONException {
        String attendnceId = response.getString("attendanceID");
        attendanceId.remove(position);
        attendanceId.add(position, attendnceId);
    }
}
