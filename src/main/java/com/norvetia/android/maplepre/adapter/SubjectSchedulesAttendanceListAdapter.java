/*
 * Shows one row per subject with an editable comment and a checkbox, and posts an absence record
 * for the subject whenever its checkbox is tapped. Each getView call first overlays server data
 * onto the row lists: for every entry in subjectId that also appears in subjectIdArray, it copies
 * that entry's reason and deleted flag to the matching position in reasonSubjectArray and
 * isDeletedSubjectArray. Those two lists are the caller's own objects, so the activity sees the
 * updates. A tap sends today's date, the subject id and any comment as JSON, and both success and
 * a 403 reply return to DashboardActivityStudent.
 */
package com.norvetia.android.maplepre.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.Util.DialogsUtils;
import com.norvetia.android.maplepre.activities.DashboardActivityStudent;
import com.norvetia.android.maplepre.activities.SubjectSchedulesActivity;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SubjectSchedulesAttendanceListAdapter extends ArrayAdapter {
    /**
     * The display rows follow subName, subjectIdArray, reasonSubjectArray and
     * isDeletedSubjectArray by position. subjectId, reasonArray and isDeletedarray form a second
     * parallel set that is matched to rows by subject id.
     */
    ArrayList<String> sub_batch = new ArrayList<>();
    ArrayList<String> subjectIdArray = new ArrayList<>();
    ArrayList<String> subName = new ArrayList<>();
    ArrayList<Boolean> isDeletedSubjectArray = new ArrayList<>();
    ArrayList<String> subjectId = new ArrayList<>();
    ArrayList<Boolean> isDeletedarray = new ArrayList<>();
    ArrayList<String> reasonArray= new ArrayList<>();
    ArrayList<String> reasonSubjectArray= new ArrayList<>();

    Context context;
    String userIdString, roleId, contextId, partUrl, accessToken;
    Url apiUrl;

    /**
     * Holds today's date as yyyy-MM-dd. Every getView call refreshes it, and it is read when a
     * checkbox is tapped.
     */
    String date = "";
    /**
     * Records the state the checkbox moved to on its last tap.
     */
    Boolean isCheckBool = true;
    DialogsUtils dialogsUtils;
    private static RequestQueue requestQueue;

    public SubjectSchedulesAttendanceListAdapter(SubjectSchedulesActivity subjectSchedulesActivity, ArrayList<String> sub_batch,
                                                 ArrayList<String> subjectIdArray, ArrayList<String> subName, String accessToken,
                                                 String contextId, String roleId, String userIdString, ArrayList<String> subjectId,
                                                 ArrayList<Boolean> isDeletedarray, ArrayList<String> reasonArray,
                                                 ArrayList<String> reasonSubjectArray,ArrayList<Boolean> isDeletedSubjectArray) {
        // subName is the base list, so the row count is its size and every other display list must
        // be at least as long.
        super(subjectSchedulesActivity, R.layout.subject_schedual_subject_name_listview, subName);
        context = subjectSchedulesActivity;
        this.sub_batch = sub_batch;
        this.subjectIdArray = subjectIdArray;
        this.subName = subName;
        this.reasonSubjectArray = reasonSubjectArray;
        this.accessToken = accessToken;
        this.contextId = contextId;
        this.roleId = roleId;
        this.userIdString = userIdString;
        this.subjectId = subjectId;
        this.isDeletedarray = isDeletedarray;
        this.reasonArray = reasonArray;
        this.isDeletedSubjectArray = isDeletedSubjectArray;
        Log.d("isDeletedSubjectArray", String.valueOf(isDeletedSubjectArray));
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row reuses the holder stored in its tag. Only a new row inflates the layout
        // and looks up its views.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.subject_schedual_subject_name_listview, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.SubjectName = (TextView) convertView.findViewById(R.id.sub_name);
            viewHolder.comment = (EditText) convertView.findViewById(R.id.comment_3_letter);
            viewHolder.submit = (CheckBox) convertView.findViewById(R.id.submit_btn);

            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Calendar currentDate = Calendar.getInstance();
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale, so the server always
        // receives a four-digit year, a two-digit month and a two-digit day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        date = dateFormat.format(currentDate.getTime());
        Log.d("date", date);

        final String subj = subName.get(position);
        viewHolder.SubjectName.setText(subj);

        // This loop runs over every server entry on each row draw, so its cost grows with the size
        // of subjectId times the size of subjectIdArray. For example, with subjectIdArray
        // ["7","9"] and subjectId ["9"] carrying the reason "Sick" and the flag false, "Sick" is
        // written to reasonSubjectArray[1] and false to isDeletedSubjectArray[1].
        for (int i = 0; i < subjectId.size(); i++) {
            if (subjectIdArray.contains(subjectId.get(i))) {
                // A reason that is the literal text "null" is skipped, so that row keeps whatever
                // reason it already had. The deleted flag is still copied below.
                if (!reasonArray.get(i).equals("null")) {
                    int index = subjectIdArray.indexOf(subjectId.get(i));
                    Log.d("index", String.valueOf(index));
                    reasonSubjectArray.set(index,reasonArray.get(i));
                }
            }
            if (subjectIdArray.contains(subjectId.get(i))) {

                int index = subjectIdArray.indexOf(subjectId.get(i));
                isDeletedSubjectArray.set(index,isDeletedarray.get(i));
                Log.d("index", String.valueOf(index));
            }
        }

        // Setting the text on every bind replaces what a recycled row showed. The comment is read
        // back from the view only when the checkbox is tapped.
        viewHolder.comment.setText(reasonSubjectArray.get(position));

        // A checked box means the subject is not marked deleted. A null flag throws
        // NullPointerException on unboxing.
        if (!isDeletedSubjectArray.get(position)) {
            viewHolder.submit.setChecked(true);
        } else {
            viewHolder.submit.setChecked(false);
        }
        // The listener reads the comment from this holder at tap time, so it sends whatever the
        // box shows at that moment.
        final ViewHolder finalViewHolder = viewHolder;
        viewHolder.submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both branches send the same request and differ only in the value they give
                // isCheckBool, so checking and unchecking post identical data.
                if (!((CheckBox) v).isChecked()) {
                    isCheckBool = false;
                    String subjectIdIndex = subjectIdArray.get(position);
                    Log.d("subjectIdIndex", subjectIdIndex);
                    String commentStr = finalViewHolder.comment.getText().toString();
                    Log.d("commentStr", commentStr);
                    submitSubjectSchedules(subjectIdIndex,commentStr,date);
                } else {
                    isCheckBool = true;
                    String subjectIdIndex = subjectIdArray.get(position);
                    Log.d("subjectIdIndex", subjectIdIndex);
                    String commentStr = finalViewHolder.comment.getText().toString();
                    Log.d("commentStr", commentStr);
                    submitSubjectSchedules(subjectIdIndex,commentStr,date);
                }
            }
        });

        return convertView;
    }

    /**
     * Builds the JSON body, posts it to AttendanceSubjectWiseNoCountAbsentDay through the shared
     * static queue and returns that queue.
     */
    private RequestQueue submitSubjectSchedules(String subjectId, String commentStr, String date) {
        dialogsUtils = new DialogsUtils();

        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();

        String url = partUrl + "AttendanceSubjectWiseNoCountAbsentDay";
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }

        final JSONObject object = new JSONObject();
        // An empty comment leaves the reason key out of the body instead of sending an empty
        // string.
        if (!commentStr.equals("")) {
            try {
                object.put("subjectId", subjectId);
                object.put("absentDate", date);
                object.put("reason", commentStr);
                Log.d("subjectIdIndex", subjectId);
                Log.d("date", date);
                Log.d("commentStr", commentStr);
                Log.d("object", object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                object.put("subjectId", subjectId);
                object.put("absentDate", date);
                Log.d("subjectIdIndex", subjectId);
                Log.d("date", date);
                Log.d("object", object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Toast.makeText(context, R.string.success, Toast.LENGTH_SHORT).show();
                dialogsUtils.dismissProgressDialog();
                Intent intent = new Intent(context, DashboardActivityStudent.class);
                context.startActivity(intent);
                Log.d("strPostRequest response", String.valueOf(response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A 403 reply is treated as a repeat submission: the user is told so and sent to
                // the dashboard. Any other failure, including one with no network response, only
                // dismisses the dialog and logs the error.
                if (error.networkResponse != null){
                    Log.d("st", String.valueOf(error.networkResponse.statusCode));
                    if (error.networkResponse.statusCode == 403){
                        Toast.makeText(context,"You have already filled up..",Toast.LENGTH_LONG).show();
                        dialogsUtils.dismissProgressDialog();
                        Intent intent = new Intent(context, DashboardActivityStudent.class);
                        context.startActivity(intent);
                        Log.d("st", String.valueOf(error.networkResponse.statusCode));
                    }
                }

                dialogsUtils.dismissProgressDialog();
                Log.e("error", error.toString());
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // The body is the JSON text encoded in UTF-8, which matches the charset
                    // declared in getBodyContentType.
                    return object.toString().getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    uee.printStackTrace();
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-contextID", contextId);
                headers.put("X-UserId", userIdString);
                headers.put("X-RX", roleId);
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

        };
        // Allows up to four attempts, with timeouts of 120, 360, 1080 and 3240 seconds, because
        // each retry adds twice the current timeout.
        int socketTimeout = 120000;//2 minutes
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 2.0F);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
        return requestQueue;
    }

    /**
     * Caches a row's views in the row's tag.
     */
    private static class ViewHolder {
        TextView SubjectName;
        EditText comment;
        CheckBox submit;
    }
}
