/*
 * Builds the rows of a diary history list and handles three links on each row. "Read more" opens a
 * dialog with the full content; the download link starts one download task per attachment blob id;
 * "students seen" fetches the assignment's read status with Volley and shows it in a dialog.
 * Per-entry data arrive as parallel lists indexed by row position, and each link carries its
 * position as a tag so the shared onClick can find its entry. The read-status fetch fills the
 * stName, dateArray and timeArray fields for its callback and relies on the progress dialog opened
 * in onClick.
 */
package com.norvetia.android.maplepre.adapter;

import android.app.ProgressDialog;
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

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.Util.AppPreferenceHandler;
import com.norvetia.android.maplepre.activities.BaseActivity;
import com.norvetia.android.maplepre.activities.DashboardActivityStudent;
import com.norvetia.android.maplepre.dialog.DiaryHistoryDialog;
import com.norvetia.android.maplepre.dialog.DiaryHistoryStudentSeenDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiaryHistoryAdapter extends ArrayAdapter implements View.OnClickListener{
    BaseActivity activity;
    ArrayList<String> content_list;
    ArrayList<String> content_title_list;
    ArrayList<String> dueDate_list;
    ArrayList<String> time_list;
    ArrayList<String> assignmentId;
    /**
     * One list of attachment ids per row. An id equal to the string "null" marks a row with no
     * attachment.
     */
    ArrayList<ArrayList<String>> blobIds;
    ArrayList<String> subjectNameArray;
    ArrayList<String> batchNameArray;
    Context context;
    LayoutInflater inflater;
    ArrayList<String> stName;
    /**
     * Created in onClick before a read-status request and dismissed by that request's callbacks,
     * so those callbacks depend on onClick having run first.
     */
    ProgressDialog pDialog;
    ArrayList<String> dateArray;
    Url apiUrl;
    /**
     * Base API address, set in getView and set again before downloads. getSeenStudents builds its
     * URL from it, so at least one row must have been drawn first.
     */
    String partUrl;
    /**
     * Holds only the row most recently inflated by getView.
     */
    View itemView;
    /**
     * Passed on to the students-seen dialog as its size.
     */
    int width,height;
    /*Volley(Network Library) Timeout and Retries value assigning */
    public static final int VOLLEY_TIMEOUT = 30*1000;
    public static final int VOLLEY_MAX_RETRIES = 3;
    public static final float VOLLEY_BACKUP_MULTI = 2;
    ArrayList<String>timeArray;
    // Initialize the ArrayAdapter
    public DiaryHistoryAdapter(Context context, ArrayList<String> contentList, ArrayList<String> contentTitleList
            , ArrayList<String> dueDateList, ArrayList<String> timeList, ArrayList<String> assignmentId, int height, int width
            , ArrayList<String> subjectNameArray, ArrayList<String> batchNameArray, ArrayList<ArrayList<String>> blobIds) {
        super(context, R.layout.diary_history_listview_new, contentList);
        this.context = context;
        this.content_list = contentList;
        this.content_title_list = contentTitleList;
        this.dueDate_list = dueDateList;
        this.time_list = timeList;
        this.assignmentId = assignmentId;
        this.height = height;
        this.width = width;
        this.subjectNameArray = subjectNameArray;
        this.batchNameArray = batchNameArray;
        this.blobIds = blobIds;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        apiUrl = new Url();
        partUrl= apiUrl.volleyApi();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemView = inflater.inflate(R.layout.diary_history_listview_new, parent, false);
        TextView tv_pdf = (TextView) itemView.findViewById(R.id.tv_download);
        TextView content_title = (TextView) itemView.findViewById(R.id.tv_content_title);
        TextView tv_date = (TextView) itemView.findViewById(R.id.tv_date);
        TextView tv_time = (TextView) itemView.findViewById(R.id.tv_time);
        TextView readMore = (TextView) itemView.findViewById(R.id.tv_read_more);
        TextView tvStudentSeen = (TextView) itemView.findViewById(R.id.tv_students_seen);
        TextView batch = (TextView) itemView.findViewById(R.id.tv_batch);
        TextView subName = (TextView) itemView.findViewById(R.id.tv_subject);
        content_title.setText(content_title_list.get(position));
        tv_date.setText(dueDate_list.get(position));
        tv_time.setText(time_list.get(position));
        batch.setText(batchNameArray.get(position));
        subName.setText(subjectNameArray.get(position));
        tv_pdf.setTag(position);
        tvStudentSeen.setTag(position);
        readMore.setTag(position);
        readMore.setOnClickListener(this);
        tv_pdf.setOnClickListener(this);
        tvStudentSeen.setPaintFlags(readMore.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        readMore.setPaintFlags(readMore.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv_pdf.setPaintFlags(readMore.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvStudentSeen.setOnClickListener(this);
        //checking for empty blob Ids so can hide the download button
        for (int i=0; i<blobIds.size(); i++) {
            ArrayList<String> blobIdsArray = blobIds.get(i);
            for (int j=0; j<blobIdsArray.size(); j++) {
                if (i == position) {
                    String blobId = blobIdsArray.get(j);
                    if (blobId.equals("null")) {
                        tv_pdf.setVisibility(View.GONE);
                    } else {
                        tv_pdf.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        return itemView;
    }

    /**
     * Sends a GET for one assignment's read status on a queue created just for this request. Auth
     * headers come from the stored preferences. Both callbacks stop the queue once the answer has
     * been handled.
     */
    private RequestQueue getSeenStudents(final String assignmentId) {
        final String role_id = AppPreferenceHandler.getRoleId(context);
        final String token = AppPreferenceHandler.getAccessToken(context);
        final String str_user_id = AppPreferenceHandler.getUserId(context);
        final String str_context_id = AppPreferenceHandler.getContextId(context);
        String URL = partUrl + "UserAssignmentReadStatus?assignmentId=" + assignmentId;

        final RequestQueue queue = Volley.newRequestQueue(context);
        StringRequest sr = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Parsing must fill the three seen-list fields before the dialog reads them.
                    // If parsing fails, the dialog is skipped, but the progress dialog is still
                    // dismissed.
                    receiveStudentSeenList(response);
                    DiaryHistoryStudentSeenDialog diaryHistoryStudentSeenDialog = new DiaryHistoryStudentSeenDialog();
                    diaryHistoryStudentSeenDialog.showDialog(context, stName, height, width, dateArray, timeArray);
                    pDialog.dismiss();
                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                    pDialog.dismiss();
                }
                queue.stop();
                Log.d("response", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                Toast.makeText(context, R.string.internet_error, Toast.LENGTH_SHORT).show();
                pDialog.dismiss();
                queue.stop();
                // On any network or server error, the toast is shown and then the user is sent to
                // the student dashboard activity.
                Intent intent = new Intent(context, DashboardActivityStudent.class);
                context.startActivity(intent);
            }
        })
        {
            // request headers
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                final Map<String, String> headers = new HashMap<>();
                // Sends a bearer token plus user, role and context ids. All four are read from
                // AppPreferenceHandler once, when the request is built.
                headers.put("Authorization", "Bearer " + token);
                headers.put("X-UserId",str_user_id);
                headers.put("X-RX",role_id);
                headers.put("X-ContextID",str_context_id);
                headers.put("Content-type", "application/json");
                return headers;
            }
        };
        /* Request timeout Handling using Volley */
        sr.setRetryPolicy(new DefaultRetryPolicy(
                VOLLEY_TIMEOUT,
                VOLLEY_MAX_RETRIES,
                VOLLEY_BACKUP_MULTI));
        // add the request object to the queue to be executed
        queue.add(sr);
        return queue;
    }

    /**
     * Expects a JSON array of objects with studentName and lastViewTime. Each time is parsed as
     * yyyy-MM-dd'T'HH:mm:ss and written out as hh:mm a and dd-MM-yyyy, so hour 14 becomes 02 with
     * PM. Names are upper-cased.
     */
    private void receiveStudentSeenList(String response) throws JSONException, ParseException {
        // New lists are made for each response, so results from an earlier request never mix into
        // this one.
        stName = new ArrayList<>();
        timeArray = new ArrayList<>();
        dateArray = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(response);
        // An empty array leaves all three lists empty, and the dialog is still shown, with no
        // rows.
        if (jsonArray.length() != 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String studentName = object.getString("studentName");
                String time = object.getString("lastViewTime");
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                SimpleDateFormat readTime = new SimpleDateFormat("hh:mm a");
                SimpleDateFormat readDate = new SimpleDateFormat("dd-MM-yyyy");
                // Parsing and formatting use the device's default time zone and locale. A missing
                // field throws JSONException and an unparseable time throws ParseException; both
                // are caught by the caller.
                Date date = simpleDateFormat.parse(time);
                String finalTime = readTime.format(date);
                String finalDate = readDate.format(date);
                stName.add(studentName.toUpperCase());
                timeArray.add(finalTime);
                dateArray.add(finalDate);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // getView tags each of the three clickable views with its row position, so the Integer
        // cast holds for all of them.
        int position = (Integer) v.getTag();
        switch (v.getId()) {
            case R.id.tv_read_more:
                //when click on read more show details dialog
                DiaryHistoryDialog diaryHistoryDialog = new DiaryHistoryDialog();
                diaryHistoryDialog.showDialog(context, content_list.get(position), content_title_list.get(position));
                break;
            case R.id.tv_download:
                String partFileUrl;
                String blobId = "";
                //download every attachment of the clicked entry
                for (int i=0; i<blobIds.size(); i++) {
                    if (i == position) {
                        ArrayList<String> blobIdsArray = blobIds.get(i);
                        for (int j=0; j<blobIdsArray.size(); j++) {
                            blobId = blobIdsArray.get(j);
                            apiUrl = new Url();
                            partUrl= apiUrl.volleyApi();
                            partFileUrl = partUrl + "fileblob/" + blobId;
                            DownloadDiaryHistoryAttachmentFromUrl downloadDiaryHistoryAttachmentFromUrl = new DownloadDiaryHistoryAttachmentFromUrl(context);
                            //Start Downloading Task
                            downloadDiaryHistoryAttachmentFromUrl.execute(partFileUrl);
                        }
                    }
                }
                break;
            case R.id.tv_students_seen:
                pDialog = new ProgressDialog(context);
                pDialog.setMessage("Loading Student's Name...");
                pDialog.show();
                // Not cancelable, so it stays on screen until a callback in getSeenStudents
                // dismisses it.
                pDialog.setCancelable(false);
                getSeenStudents(assignmentId.get(position));
                break;
        }
    }
}
