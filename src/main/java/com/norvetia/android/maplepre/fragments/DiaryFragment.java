/*
 * Runs the homework form through a fixed order of network calls. onCreateView reads the session
 * values from preferences and seeds each spinner with a placeholder. It then fetches the allotted
 * batch ids and, only once they are in, the school's batches filtered by them. Choosing a batch
 * clears the old subject and student choices and fetches both again into lists shared with
 * StudentNameDialog. Each picked image is uploaded, and its blob id, base64 text and bitmap are
 * kept in three lists shared with the grid adapter; the post sends the checked students and blob
 * ids with the title and text.
 */
package com.norvetia.android.maplepre.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.norvetia.android.maplepre.InternetDetector;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.Util.AppPreferenceHandler;
import com.norvetia.android.maplepre.Util.DialogsUtils;
import com.norvetia.android.maplepre.activities.DashboardActivityStudent;
import com.norvetia.android.maplepre.activities.TeachersDiaryActivity;
import com.norvetia.android.maplepre.adapter.DiaryBatchSpinnerAdapter;
import com.norvetia.android.maplepre.adapter.DiaryGridAdapter;
import com.norvetia.android.maplepre.adapter.DiarySubjectSpinnerAdapter;
import com.norvetia.android.maplepre.dialog.EmptyBatchDialog;
import com.norvetia.android.maplepre.dialog.StudentNameDialog;
import com.norvetia.android.maplepre.model.BitmapModelClass;
import com.norvetia.android.maplepre.model.CheckModelClass;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static com.norvetia.android.maplepre.Url.VOLLEY_BACKUP_MULTI;
import static com.norvetia.android.maplepre.Url.VOLLEY_MAX_RETRIES;
import static com.norvetia.android.maplepre.Url.VOLLEY_TIMEOUT;

/**
 * The homework form of the diary: the teacher picks one of the allotted batches, a subject of
 * that batch and its students, attaches images and posts a title and text as an Assignment.
 */
public class DiaryFragment extends Fragment implements TeachersDiaryActivity.OnBackPressedListener {

    /**
     * Request code that ties the image chooser started by the attach button to onActivityResult.
     */
    private static final int SELECT_IMAGE = 1338;

    View view;
    /**
     * batchId and subjectIdIndex hold the chosen batch and subject ids; "0" means the placeholder,
     * that is, nothing chosen yet.
     */
    String partUrl, withoutApiPartUrl, accessToken, roleId, contextId, stringUserId, batchId = "0", subjectIdIndex = "0";
    /**
     * allotedBatchId filters the batch list. stBatch/stBatchId and subName/subjectId are parallel
     * name and id lists behind the two spinners, with the placeholder at index 0. studentIdUpdated
     * is read by the post, but this class only clears it and hands it to StudentNameDialog.
     */
    ArrayList<String> allotedBatchId = new ArrayList<>(), stBatch = new ArrayList<>(), stBatchId = new ArrayList<>(),
            subName = new ArrayList<>(), subjectId = new ArrayList<>(), studentId = new ArrayList<>(),
            updatedList = new ArrayList<>(), studentIdUpdated = new ArrayList<>(),
            base64Array = new ArrayList<>(), blobIds = new ArrayList<>();
    /**
     * stName holds the batch's student names for the dialog, parallel by index to studentId.
     */
    ArrayList<CheckModelClass> stName = new ArrayList<>();
    /**
     * imgBitmap, base64Array and blobIds grow together on each successful upload, so one index
     * names the same image in all three.
     */
    ArrayList<BitmapModelClass> imgBitmap = new ArrayList<>();
    Spinner batchSpinner, subjectSpinner;
    TextView studentNameTextView;
    EditText titleEditText, contentEditText;
    DiaryBatchSpinnerAdapter batchAdapter;
    DiarySubjectSpinnerAdapter subjectAdapter;
    DiaryGridAdapter gridAdapter;
    InternetDetector cd;
    DialogsUtils dialogsUtils = new DialogsUtils();
    /**
     * Created lazily by get() and stopped in onDestroy.
     */
    RequestQueue requestQueue;

    @Override
    public void doBack() {
        // Opens DashboardActivityStudent; onCreateView registers this fragment as the host
        // activity's listener.
        startActivity(new Intent(getActivity(), DashboardActivityStudent.class));
    }

    @Override
    public void onDestroy() {
        if (requestQueue != null) {
            // Stops the queue used by get(), and nulling it makes get() build a fresh queue on its
            // next use.
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    /**
     * The host must be a TeachersDiaryActivity, since the first step casts to it to register this
     * fragment for back presses.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((TeachersDiaryActivity) getActivity()).setOnBackPressedListener(this);
        view = inflater.inflate(R.layout.diary_fragment, container, false);
        Url apiUrl = new Url();
        partUrl = apiUrl.volleyApi();
        withoutApiPartUrl = apiUrl.volleyApiWithoutApiString();
        cd = new InternetDetector(getActivity());
        roleId = AppPreferenceHandler.getRoleId(getActivity());
        accessToken = AppPreferenceHandler.getAccessToken(getActivity());
        contextId = AppPreferenceHandler.getContextId(getActivity());
        stringUserId = AppPreferenceHandler.getUserId(getActivity());

        batchSpinner = (Spinner) view.findViewById(R.id.batch_spinner);
        subjectSpinner = (Spinner) view.findViewById(R.id.subject_spinner);
        studentNameTextView = (TextView) view.findViewById(R.id.student_name_textview);
        titleEditText = (EditText) view.findViewById(R.id.title_edittext);
        contentEditText = (EditText) view.findViewById(R.id.content_edittext);
        Button attach = (Button) view.findViewById(R.id.button_attach);
        Button post = (Button) view.findViewById(R.id.button_post);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        // Position 0 of each spinner is a placeholder with id "0"
        stBatch.add("Select Batch");
        stBatchId.add("0");
        batchAdapter = new DiaryBatchSpinnerAdapter(getActivity(), stBatch, stBatchId);
        batchSpinner.setAdapter(batchAdapter);
        subName.add("Select Subject");
        subjectId.add("0");
        subjectAdapter = new DiarySubjectSpinnerAdapter(getActivity(), subName, subjectId);
        subjectSpinner.setAdapter(subjectAdapter);
        // The grid adapter gets the same three image lists that uploads and posting change, so
        // notifyDataSetChanged is enough to redraw it.
        gridAdapter = new DiaryGridAdapter(this, imgBitmap, base64Array, blobIds);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setAdapter(gridAdapter);

        batchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // A spinner reports position 0 when first laid out; its id "0" equals the initial
                // batchId, so nothing runs, and picking the batch already chosen is ignored as
                // well.
                if (!stBatchId.get(position).equals(batchId)) {
                    batchId = stBatchId.get(position);
                    clearBatchChoice();
                    // Choosing the placeholder only clears the old choices; the two lookups run
                    // only for a real batch, and they run in parallel.
                    if (!batchId.equals("0")) {
                        getSubjects();
                        getStudentName();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // The placeholder at position 0 sets "0" again, which the post rejects.
                subjectIdIndex = subjectId.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        studentNameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Students are loaded per batch, so without a batch the list would be empty.
                if (batchId.equals("0")) {
                    Toast.makeText(getActivity(), R.string.please_select_batch, Toast.LENGTH_SHORT).show();
                } else {
                    // A new dialog each time, since the dialog keeps the text it builds
                    new StudentNameDialog().showDialog(getActivity(), stName,
                            getResources().getDisplayMetrics().heightPixels, updatedList, studentId, studentIdUpdated);
                }
            }
        });
        attach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // The picked image comes back in onActivityResult under SELECT_IMAGE.
                startActivityForResult(Intent.createChooser(intent, "Select Image"), SELECT_IMAGE);
            }
        });
        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = titleEditText.getText().toString().trim();
                String content = contentEditText.getText().toString().trim();
                // The checks run in this order, and only the first failing one shows its toast;
                // e.g. with a batch and subject chosen but no student checked, only the student
                // message appears.
                if (batchId.equals("0")) {
                    Toast.makeText(getActivity(), R.string.please_select_batch, Toast.LENGTH_SHORT).show();
                } else if (subjectIdIndex.equals("0")) {
                    Toast.makeText(getActivity(), R.string.please_select_subject, Toast.LENGTH_SHORT).show();
                } else if (studentIdUpdated.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.please_select_atleast_one_student, Toast.LENGTH_SHORT).show();
                } else if (title.isEmpty() || content.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.write_some_content, Toast.LENGTH_SHORT).show();
                } else if (!cd.isConnectingToInternet()) {
                    Toast.makeText(getActivity(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                } else {
                    // The progress dialog is closed by the post's response or by errorListener.
                    dialogsUtils.showProgressDialogs(getActivity(), "Posting....");
                    postAssignment(title, content);
                }
            }
        });

        // This dialog closes when the batch list arrives, on a parse error in the allotted ids, or
        // through errorListener.
        dialogsUtils.showProgressDialogs(getActivity(), "Loading Details...");
        getAllotedBatch();
        return view;
    }

    // the students and subject belong to the batch, so a new batch starts them afresh
    private void clearBatchChoice() {
        // Clearing from index 1 keeps the placeholder at index 0.
        subName.subList(1, subName.size()).clear();
        subjectId.subList(1, subjectId.size()).clear();
        subjectAdapter.notifyDataSetChanged();
        subjectSpinner.setSelection(0);
        subjectIdIndex = "0";
        // These lists are the same objects given to StudentNameDialog, so they are emptied in
        // place, not replaced.
        stName.clear();
        studentId.clear();
        updatedList.clear();
        studentIdUpdated.clear();
        studentNameTextView.setText("");
    }

    /** Adds the session headers that every call of this form sends. */
    private Map<String, String> headers() {
        // A new map is built for each request from the fields set in onCreateView.
        Map<String, String> params = new HashMap<>();
        params.put("Authorization", "Bearer " + accessToken);
        params.put("X-UserId", stringUserId);
        params.put("X-RX", roleId);
        params.put("X-ContextID", contextId);
        return params;
    }

    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                dialogsUtils.dismissProgressDialog();
                // A reply can arrive after the fragment has left its activity, so the toast is
                // shown only while it is attached.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * Every GET goes through here with the session headers, errorListener and the shared retry
     * policy; only the URL and the success listener differ.
     */
    private void get(String url, Response.Listener<String> listener) {
        // All GETs share one queue, built on the first call.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        StringRequest request = new StringRequest(Request.Method.GET, url, listener, errorListener()) {
            @Override
            public Map<String, String> getHeaders() {
                return headers();
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(VOLLEY_TIMEOUT, VOLLEY_MAX_RETRIES, VOLLEY_BACKUP_MULTI));
        requestQueue.add(request);
    }

    // allotted batch ids, then the batches of the school filtered by them
    private void getAllotedBatch() {
        get(partUrl + "EmployeeBatchMapping?userId=" + stringUserId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        allotedBatchId.add(array.getJSONObject(i).getString("batchId"));
                    }
                    // The call is chained here so that the filter in getBatchDetails already holds
                    // every allotted id.
                    getBatchDetails();
                } catch (JSONException e) {
                    // A bad reply ends the loading state here, since getBatchDetails will not run
                    // to close the progress dialog.
                    dialogsUtils.dismissProgressDialog();
                    e.printStackTrace();
                }
            }
        });
    }

    private void getBatchDetails() {
        get(partUrl + "Batch/" + contextId + "?y=0", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog opened in onCreateView is closed before parsing, so it also goes away
                // on a parse error.
                dialogsUtils.dismissProgressDialog();
                try {
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject course = array.getJSONObject(i);
                        JSONArray batches = course.getJSONArray("batchs");
                        for (int j = 0; j < batches.length(); j++) {
                            JSONObject batch = batches.getJSONObject(j);
                            if (allotedBatchId.contains(batch.getString("id"))) {
                                // E.g. a course "Class 5" with batch "A" is listed as "Class
                                // 5(A)"; batches not allotted to this user are skipped.
                                stBatch.add(course.getString("courseName") + "(" + batch.getString("batchName") + ")");
                                stBatchId.add(batch.getString("id"));
                            }
                        }
                    }
                    batchAdapter.notifyDataSetChanged();
                    // A size of 1 means only the placeholder remains, that is, no allotted batch
                    // was found.
                    if (stBatch.size() == 1) {
                        new EmptyBatchDialog().showDialog(getActivity(), 2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void getSubjects() {
        // forBatch keeps the batch this request was made for, and the loop adds nothing once
        // batchId has changed; e.g. a late reply for batch 7 after the user moved to batch 9
        // leaves batch 9's subjects untouched.
        final String forBatch = batchId;
        get(partUrl + "EmployeeSubjectMapping?userid=" + stringUserId + "&batchid=" + batchId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length() && forBatch.equals(batchId); i++) {
                        JSONObject object = array.getJSONObject(i);
                        subName.add(object.getString("subjectName"));
                        subjectId.add(object.getString("subjectId"));
                    }
                    // This runs even when the guard stopped the loop; the adapter then redraws
                    // unchanged lists.
                    subjectAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void getStudentName() {
        // The same guard as in getSubjects keeps students of an earlier batch out of the current
        // list.
        final String forBatch = batchId;
        get(partUrl + "User/GetStudentByBatch/" + batchId + "?studentByBatch=0", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length() && forBatch.equals(batchId); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        // optString turns a JSON null into the text "null" and a missing key into
                        // an empty string; the replace and trim below turn e.g. "A null" into "A".
                        String name = obj.optString("firstName") + " " + obj.optString("lastName");
                        stName.add(new CheckModelClass(name.replace("null", "").trim()));
                        studentId.add(obj.getString("userId"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is ignored unless it is the image chooser's answer with a content URI.
        if (requestCode == SELECT_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            try {
                Uri uri = data.getData();
                InputStream in = getActivity().getContentResolver().openInputStream(uri);
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                // Content that BitmapFactory cannot decode is dropped without a message.
                if (bitmap == null) {
                    return;
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // The same JPEG bytes at quality 80 go to the cache file for upload and to the
                // base64 text; NO_WRAP keeps that text on one line.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bytes);
                // The millisecond timestamp gives each pick its own file name.
                File file = new File(getActivity().getCacheDir(), "diary" + System.currentTimeMillis() + ".jpg");
                FileOutputStream out = new FileOutputStream(file);
                out.write(bytes.toByteArray());
                out.close();
                uploadImage(file, bitmap, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // uploads the picked image and keeps the blob id the server gives it
    private void uploadImage(File file, final Bitmap bitmap, final String base64) {
        dialogsUtils.showProgressDialogs(getActivity(), "Please wait....");
        // The upload is tied to the current contextId and batchId.
        String url = withoutApiPartUrl + "data/onboarding/org?mode=1&oId=" + contextId + "&batchId=" + batchId
                + "&blobId=0&dpId=0&imgId=0&token=";
        // Ion sends the file as a multipart part named "image" and parses the reply as JSON.
        Ion.with(getActivity())
                .load("POST", url)
                .setTimeout(VOLLEY_TIMEOUT)
                .setMultipartFile("image", "image/jpeg", file)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        dialogsUtils.dismissProgressDialog();
                        // Only a reply with an id counts, and the three lists are appended
                        // together so they stay aligned.
                        if (result != null && result.has("id")) {
                            blobIds.add(result.get("id").getAsString());
                            base64Array.add(base64);
                            imgBitmap.add(new BitmapModelClass(bitmap));
                            gridAdapter.notifyDataSetChanged();
                        } else if (getActivity() != null) {
                            // A failed upload leaves the lists unchanged.
                            Toast.makeText(getActivity(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void postAssignment(String title, String content) {
        JSONObject body = new JSONObject();
        try {
            JSONArray students = new JSONArray();
            // studentList and blobId are sent as JSON text inside strings, not as arrays; e.g. ids
            // 5 and 8 give the string [{"userId":"5"},{"userId":"8"}].
            for (String id : studentIdUpdated) {
                students.put(new JSONObject().put("userId", id));
            }
            JSONArray blobs = new JSONArray();
            for (String id : blobIds) {
                blobs.put(new JSONObject().put("id", id));
            }
            body.put("title", title);
            body.put("content", content);
            // Both ids must be decimal integers; the click handler has already ruled out the
            // placeholder "0".
            body.put("batchId", Integer.parseInt(batchId));
            body.put("subjectId", Integer.parseInt(subjectIdIndex));
            body.put("organizationId", contextId);
            body.put("studentList", students.toString());
            // With no images, the field holds the word "null" as a string.
            body.put("blobId", blobs.length() == 0 ? "null" : blobs.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The post goes through a new queue of its own, not requestQueue.
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, partUrl + "Assignment", body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dialogsUtils.dismissProgressDialog();
                        Toast.makeText(getActivity(), R.string.homework_posted, Toast.LENGTH_SHORT).show();
                        // Batch, subject and students stay chosen, so another homework can go to
                        // the same students; only the text and the images are reset.
                        titleEditText.setText("");
                        contentEditText.setText("");
                        imgBitmap.clear();
                        base64Array.clear();
                        blobIds.clear();
                        gridAdapter.notifyDataSetChanged();
                    }
                }, errorListener()) {
            @Override
            public Map<String, String> getHeaders() {
                return headers();
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(VOLLEY_TIMEOUT, VOLLEY_MAX_RETRIES, VOLLEY_BACKUP_MULTI));
        queue.add(request);
    }
}
