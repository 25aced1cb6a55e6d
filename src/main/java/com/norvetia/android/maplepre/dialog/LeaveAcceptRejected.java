/*
 * Asks the teacher to accept or reject one attendee's leave, then PUTs the choice with today's
 * date to the StudentLeave endpoint. On success it rewrites that attendee's attendance codes in
 * the caller's isAbsent list, matched by position against attendanceUserId, and refreshes
 * TeachersAttendanceActivity when that is the context. Both lists belong to the caller and are
 * changed in place, so they must stay parallel, with the same size and order.
 */
package com.norvetia.android.maplepre.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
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
import com.norvetia.android.maplepre.Util.Utils;
import com.norvetia.android.maplepre.activities.TeachersAttendanceActivity;
import com.norvetia.android.maplepre.model.AbsentModelClass;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

// Lets the teacher accept or reject a student's leave for today (badge L, LA or LR) and stores the
// choice as the leave's status (1 accepted, 2 rejected)
public class LeaveAcceptRejected {

    /**
     * One Volley queue is shared by all instances and created on first use; it is built from the
     * application context rather than the dialog's context.
     */
    private static RequestQueue sQueue;

    public void showDialog(final Context context, final String accessToken, final String userId, final String contextId,
                           final String roleId, final String partUrl, final String attendeeUserId,
                           final ArrayList<AbsentModelClass> isAbsent, final ArrayList<String> attendanceUserId,
                           String currentStatus) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.leave_accept_reject_title);
        // currentStatus is only shown in the message; it does not affect which status is sent.
        builder.setMessage(context.getString(R.string.leave_current_status, currentStatus));
        builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setLeaveStatus(context, accessToken, userId, contextId, roleId, partUrl, attendeeUserId, isAbsent, attendanceUserId, 1);
            }
        });
        builder.setNegativeButton(R.string.reject, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setLeaveStatus(context, accessToken, userId, contextId, roleId, partUrl, attendeeUserId, isAbsent, attendanceUserId, 2);
            }
        });
        // Cancel closes the dialog without sending anything.
        builder.setNeutralButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * Returns the shared queue after adding the request; the outcome arrives later on the
     * listeners, not in the return value.
     */
    private RequestQueue setLeaveStatus(final Context context, final String accessToken, final String userId, final String contextId,
                                        final String roleId, String partUrl, final String attendeeUserId,
                                        final ArrayList<AbsentModelClass> isAbsent, final ArrayList<String> attendanceUserId,
                                        final int status) {
        JSONObject jsonObject = new JSONObject();
        // If a put fails, the exception is only printed and the request still goes out with the
        // fields set so far.
        try {
            jsonObject.put("userId", attendeeUserId);
            jsonObject.put("Date", Utils.dateFormatyymmdd());
            jsonObject.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (sQueue == null) {
            sQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        RequestQueue queue = sQueue;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.PUT, partUrl + "StudentLeave", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Leave status 1/2 is shown as LA/LR (codes 3/4) on every row of this student
                        for (int i = 0; i < attendanceUserId.size(); i++) {
                            if (attendeeUserId.equals(attendanceUserId.get(i))) {
                                // E.g. status 2 (reject) stores code 4 at every index where
                                // attendanceUserId holds this attendee.
                                isAbsent.set(i, new AbsentModelClass(status + 2));
                            }
                        }
                        Toast.makeText(context, status == 1 ? R.string.leave_accepted : R.string.leave_rejected, Toast.LENGTH_SHORT).show();
                        // The refresh uses static members of the activity, so it runs only when
                        // the dialog was opened from that activity.
                        if (context instanceof TeachersAttendanceActivity) {
                            TeachersAttendanceActivity.updateAttandance();
                            TeachersAttendanceActivity.listViewAdapter.notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the lists are left unchanged and only a toast is shown.
                Log.e("error", error.toString());
                Toast.makeText(context, R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Session headers are rebuilt for each request from the values passed in.
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-UserId", userId);
                headers.put("X-RX", roleId);
                headers.put("X-ContextID", contextId);
                return headers;
            }
        };
        // Timeout, retries and backoff come from the app-wide Url constants.
        request.setRetryPolicy(new DefaultRetryPolicy(Url.VOLLEY_TIMEOUT, Url.VOLLEY_MAX_RETRIES, Url.VOLLEY_BACKUP_MULTI));
        queue.add(request);
        return queue;
    }
}
