/*
 * Lets a student pick a document type, choose one image, upload it and list the documents already
 * on file. onCreate reads session values from preferences, then, if online, sends two GET requests
 * under one progress dialog: one fills the type spinner and one fills the document RecyclerView.
 * An upload runs in this order: the upload click opens the system chooser, onActivityResult copies
 * the picked file into app storage, getBlobId posts it as multipart and reads a blob id,
 * postDetails posts a JSON record linking that blob to the user and type, and then getDocumentList
 * reloads the list. dialogsUtils covers the list loads, dialogsUtils3 the file upload and
 * dialogsUtils4 the record post.
 */
package com.norvetia.android.maplepre.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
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
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.norvetia.android.maplepre.InternetDetector;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.Util.AppPreferenceHandler;
import com.norvetia.android.maplepre.Util.DialogsUtils;
import com.norvetia.android.maplepre.Util.Utils;
import com.norvetia.android.maplepre.adapter.DocumentListAdapter;
import com.norvetia.android.maplepre.adapter.StudentDocumentTypeSpinner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentDocumentUploadActivity extends BaseClassActivity {

    TextView toolbar_Name;
    /**
     * dialogsUtils is shared by both list requests and the reload after a post. dialogsUtils3 is
     * shown while the file uploads, and dialogsUtils4 while the record is posted.
     */
    DialogsUtils dialogsUtils, dialogsUtils2, dialogsUtils3, dialogsUtils4;
    /**
     * Session values come from getAppPreferences. partUrl is the Volley base URL set in onCreate.
     * The request URLs and the auth headers are built from these fields.
     */
    String contextId, accessToken, userIdString, schoolName, roleId, batchId, partUrl;
    Url apiUrl;
    Integer logoId;
    Boolean isInternetPresent = false;
    InternetDetector cd;

    Spinner documentTypeSpinner;
    TextView uploadDocument;
    RecyclerView recyclerView;
    /**
     * The two spinner lists are parallel, and index 0 holds the placeholder with id "0". The six
     * document lists are also parallel, and receiveDocumentList replaces them on every list
     * response.
     */
    ArrayList<String> StudentDocumentTypeArray, StudentDocumentTypeIdArray, blobIdArray, titleArray, timeArray,
            documentTypeArray, documentIdArray, contentTypeArray;
    StudentDocumentTypeSpinner studentDocumentTypeSpinner;
    /**
     * studentDocumentTypeIndex is "" while no real type is chosen, and the upload click checks it.
     * Choosing the placeholder clears only the name, so the id sent by postDetails is that of the
     * last real choice.
     */
    String studentDocumentTypeIndex = "", studentDocumentTypeIdIndex = "", categoryId;
    DocumentListAdapter documentListAdapter;
    RecyclerView.LayoutManager layoutManager;
    private static final int SELECT_IMAGE = 1338;
    /**
     * Kept in a field so each list reload reuses one queue and onDestroy can stop it.
     */
    RequestQueue documentListQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_document_upload);
        // Views and dialog helpers must exist before anything below uses them. Preferences must be
        // read before the request URLs are built from userIdString.
        UiInitialization();
        getAppPreferences();

        apiUrl = new Url();
        // partUrl must be set before getDocumentTypeList and getDocumentList build their URLs.
        partUrl = apiUrl.volleyApi();

        cd = new InternetDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        // Connectivity is checked only here. Both requests share one progress dialog, and each
        // response path dismisses it, so the first response to arrive closes it.
        if (isInternetPresent) {
            dialogsUtils.progressDialog(this, "Loading....");
            dialogsUtils.showDialog();
            getDocumentTypeList();
            getDocumentList();
        } else {
            Toast.makeText(getApplicationContext(), "Unable to connect to internet. Please try again later", Toast.LENGTH_SHORT).show();
            dialogsUtils.dismissProgressDialog();
        }

        // Installs a placeholder-only adapter and the selection listener. Volley delivers
        // responses on the main thread after onCreate returns, so a successful type response later
        // replaces this adapter.
        selectDocumentType();

        uploadFile();

    }

    private void uploadFile() {
        uploadDocument.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no real type chosen, the spinner is opened instead of the file chooser, so
                // every upload has a type.
                if (studentDocumentTypeIndex.equals("")) {
                    documentTypeSpinner.performClick();
                } else {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                    // The field requestCode (20) tags the result that onActivityResult accepts.
                    startActivityForResult(Intent.createChooser(intent, "Select file"), requestCode);
                }
            }
        });

    }

    /**
     * Initialized at construction, so the value is already set when the click listener reads it.
     */
    private final int requestCode = 20;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other request codes, and cancelled picks, are ignored.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            // Only a single pick is handled. When clip data is present, nothing is uploaded.
            if (data.getClipData() == null) {
                Uri uri = data.getData();
                String mimeType = null;
                if (uri != null) {
                    mimeType = getContentResolver().getType(uri);
                }
                // If the content type cannot be resolved, nothing happens and no dialog is shown.
                if (mimeType != null) {
                    InputStream in = null;
                    try {
                        in = getContentResolver().openInputStream(uri);
                        // getFileName returns "" on failure, and getName keeps only the last path
                        // segment, so a display name "a/b.jpg" becomes "b.jpg".
                        String displayName = new File(getFileName(uri)).getName();
                        File downloadDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                        File file = new File(downloadDir, displayName);
                        // An empty name skips the upload. The directory check rejects names that
                        // resolve outside downloadDir, such as "..", which resolves to its parent.
                        if (!displayName.equals("") && isInsideDirectory(downloadDir, file)) {

                            // A file of the same name in downloadDir is overwritten.
                            OutputStream out = new FileOutputStream(file);
                            try {
                                // available() may report 0 for content streams; keep the buffer non-empty
                                byte[] buf = new byte[Math.max(in.available(), 1024)];
                                int len;
                                // Copies in chunks until read returns -1 at the end of the stream.
                                while ((len = in.read(buf)) != -1) {
                                    out.write(buf, 0, len);
                                }
                                // Flushed so the bytes are written before the file is handed to
                                // the upload.
                                out.flush();
                                String filePath = file.getAbsolutePath();
                                Log.d("path", filePath);

                                File file1 = new File(filePath);

                                dialogsUtils3.progressDialog(StudentDocumentUploadActivity.this, "Sending...!");
                                dialogsUtils3.showDialog();

                                // getBlobId returns at once because Ion works asynchronously. The
                                // finally block then closes the output stream while the upload
                                // continues.
                                getBlobId(file1);


                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                out.close();
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The separator is appended so a sibling such as ".../Download2/x" does not match the prefix
     * ".../Download". Canonical paths resolve ".." and links before the comparison.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Asks the content resolver for the display name of the picked item. It returns "" when the
     * cursor is null or empty, or when reading throws, for example if the column is missing and
     * getColumnIndex gives -1. The cursor is closed in every case.
     */
    private String getFileName(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null, null);
        String displayName = "";
        try {
            if (cursor != null && cursor.moveToFirst()) {
                displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                Log.d("Display Name: ", displayName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return displayName;
    }

    /**
     * Posts the file as the multipart part "image", always declared as image/jpeg, with ids in the
     * query string and a two-minute timeout. A JSON reply with "id" yields the blob id. The upload
     * dialog then gives way to the record dialog and postDetails runs.
     */
    private void getBlobId(File file) {
        String url = apiUrl.volleyApiWithoutApiString() + "data/onboarding/org?mode=1&oId=" + contextId +
                "&batchId=" + batchId + "&blobId=0&dpId=0&imgId=0&token=";
        System.out.println(file);
        Ion.with(this)
                .load("POST", url)
                .setTimeout(2 * 60 * 1000)
                .uploadProgressHandler(new ProgressCallback() {
                    @Override
                    public void onProgress(long uploaded, long total) {
                        // Progress is only logged. No progress is shown on screen.
                        System.out.println("uploaded " + (int) uploaded + " Total: " + total);
                        Log.e("onProgress", "uploaded " + (int) uploaded + " Total: " + total);
                    }
                })
                .setMultipartFile("image", "image/jpeg", file)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        System.out.println(result);
                        // Ion's exception is not read. A null result is treated as failure, and
                        // the upload dialog is dismissed with no message.
                        if (result != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                String blobId = jsonObject.getString("id");
                                Log.d("blobId", blobId);
                                dialogsUtils3.dismissProgressDialog();
                                dialogsUtils4.progressDialog(StudentDocumentUploadActivity.this, "Sending...");
                                dialogsUtils4.showDialog();
                                postDetails(blobId);


                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                Log.e("JSONException", String.valueOf(e1));
                                dialogsUtils3.dismissProgressDialog();
                            }
                        } else {
                            dialogsUtils3.dismissProgressDialog();
                        }
                    }
                });


    }

    /**
     * Posts a JSON record of type id, user id and blob id to the Document endpoint, using a new
     * queue for each call. On success it shows a closable alert and reloads the list under
     * dialogsUtils. On error it dismisses dialogsUtils4 and shows a toast.
     */
    private RequestQueue postDetails(final String blobId) {

        final String apiiUrl = partUrl + "Document?userId=" + userIdString;

        RequestQueue rQueuePost = Volley.newRequestQueue(this);

        // Final so the anonymous request's getBody can read it. A JSONException here is only
        // logged, so the body may lack later keys.
        final JSONObject object = new JSONObject();
        try {
            object.put("documentType", studentDocumentTypeIdIndex);
            object.put("userId", userIdString);
            object.put("BlobId", blobId);

            Log.d("object", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringRequest strPostRequest = new StringRequest(Request.Method.POST,
                apiiUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        dialogsUtils4.dismissProgressDialog();
                        Log.d("strPostRequest response", String.valueOf(response));
                        showAlertDialogWithoutIntent("Thank you", "Success");

                        dialogsUtils.progressDialog(StudentDocumentUploadActivity.this, "Loading....");
                        dialogsUtils.showDialog();
                        getDocumentList();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null) {
                    Log.d("st", String.valueOf(error.networkResponse.statusCode));
                }
                dialogsUtils4.dismissProgressDialog();
                Toast.makeText(StudentDocumentUploadActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                Log.e("error", error.toString());

            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return object.toString().getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    uee.printStackTrace();
                    dialogsUtils4.dismissProgressDialog();
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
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
        // add a request timeout
        strPostRequest.setRetryPolicy(new DefaultRetryPolicy(120 * 1000, 3, 2.0f));

        rQueuePost.add(strPostRequest);
        return rQueuePost;
    }

    /**
     * GETs the user's documents from the same Document endpoint that postDetails posts to, reusing
     * documentListQueue. Each successful response rebuilds the six lists and a new adapter. Every
     * path ends by dismissing dialogsUtils.
     */
    private RequestQueue getDocumentList() {

        String documentListUrl = partUrl + "Document?userId=" + userIdString;

        if (documentListQueue == null) {
            documentListQueue = Volley.newRequestQueue(getApplicationContext());
        }
        RequestQueue requestQueue = documentListQueue;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, documentListUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // Throws before the adapter is rebuilt when the response is not a JSON array,
                    // or when a timestamp does not parse. In that case the RecyclerView keeps its
                    // previous adapter.
                    receiveDocumentList(response);

                    // A new adapter is made each time because receiveDocumentList created new list
                    // objects.
                    documentListAdapter = new DocumentListAdapter(
                            StudentDocumentUploadActivity.this, blobIdArray, titleArray, timeArray, documentTypeArray,
                            documentIdArray, contentTypeArray);
                    // A fresh layout manager and animator are set on every reload, along with the
                    // new adapter.
                    layoutManager = new LinearLayoutManager(getApplicationContext());
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setAdapter(documentListAdapter);
                    documentListAdapter.notifyDataSetChanged();


                    dialogsUtils.dismissProgressDialog();
                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                    dialogsUtils.dismissProgressDialog();
                }

                Log.d("response", response);

                dialogsUtils.dismissProgressDialog();

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("error", error.toString());
                Toast.makeText(getApplicationContext(), "Unable to connect to internet. Please try again later", Toast.LENGTH_SHORT).show();
                dialogsUtils.dismissProgressDialog();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-contextID", contextId);
                params.put("X-UserId", userIdString);
                params.put("X-RX", roleId);
                // Content-type is sent as a plain header, because this GET has no body.
                params.put("Content-type", "application/json");
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120 * 1000, 3, 2.0f));  //timeout set for 2 minutes
        requestQueue.add(stringRequest);
        return requestQueue;

    }

    /**
     * The six lists are replaced, not cleared, and filled in step so that index i refers to the
     * same document in each. An empty array shows an alert whose only button just closes the alert.
     */
    private void receiveDocumentList(String response) throws JSONException, ParseException {
        blobIdArray = new ArrayList<>();
        titleArray = new ArrayList<>();
        timeArray = new ArrayList<>();
        documentTypeArray = new ArrayList<>();
        documentIdArray = new ArrayList<>();
        contentTypeArray = new ArrayList<>();

        // The response must be a top-level JSON array. An object reply throws JSONException, which
        // the caller catches.
        JSONArray jsonArray = new JSONArray(response);

        if (jsonArray.length() != 0) {

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String title = jsonObject.getString("name");

                // org.json's getString returns the text "null" for a JSON null, so both "" and
                // "null" display as "-".
                if ((title.equals("")) || (title.equals("null"))) {
                    title = "-";
                }

                String blobId = jsonObject.getString("blobId");
                String documentType = jsonObject.getString("documentType");
                // getString throws if any of the keys read below is absent, and that aborts the
                // whole list.
                String timeString = jsonObject.getString("dateTimeStamp");

                String time = "";

                if (!timeString.equals("")) {
                    SimpleDateFormat inFormat;
                    // The pattern has no zone, so the stamp is read in the device's default time
                    // zone. A JSON null gives "null", which fails to parse and throws
                    // ParseException to the caller.
                    inFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

                    Date date = inFormat.parse(timeString);
                    time = Utils.getDate(date) + " / " + Utils.getTime(date);
                }

                String contentType = jsonObject.getString("contentType");
                String documentId = jsonObject.getString("documentId");

                blobIdArray.add(blobId);
                titleArray.add(title);
                timeArray.add(time);
                documentTypeArray.add(documentType);
                documentIdArray.add(documentId);
                contentTypeArray.add(contentType);
                Log.d("documentId", documentId);

            }

        } else {
            Toast.makeText(getApplicationContext(), "Data not found!", Toast.LENGTH_SHORT).show();
            showAlertDialogWithoutIntent("Data not found!", "Alert");
        }
    }

    /**
     * GETs the certificate types for the spinner, using a new queue for each call. On success the
     * spinner gets a new adapter over the rebuilt lists. A parse error is only logged, and the
     * dialog is still dismissed.
     */
    private RequestQueue getDocumentTypeList() {

        String documentTypeUrl = partUrl + "CertificateType";

        RequestQueue rQueueCerti = Volley.newRequestQueue(getApplicationContext());

        StringRequest stringRequest = new StringRequest(Request.Method.GET, documentTypeUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // A JSON null title or id arrives as the text "null". Only the title is
                    // replaced by "-".
                    receiveDocumentTypeList(response);
                    studentDocumentTypeSpinner = new StudentDocumentTypeSpinner(
                            StudentDocumentUploadActivity.this, StudentDocumentTypeArray, StudentDocumentTypeIdArray);
                    documentTypeSpinner.setAdapter(studentDocumentTypeSpinner);

                    dialogsUtils.dismissProgressDialog();
                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                }

                Log.d("response", response);

                dialogsUtils.dismissProgressDialog();

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("error", error.toString());
                Toast.makeText(getApplicationContext(), "Unable to connect to internet. Please try again later", Toast.LENGTH_SHORT).show();
                dialogsUtils.dismissProgressDialog();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-contextID", contextId);
                params.put("X-UserId", userIdString);
                params.put("X-RX", roleId);
                params.put("Content-type", "application/json");
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120 * 1000, 3, 2.0f));  //timeout set for 2 minutes
        rQueueCerti.add(stringRequest);
        return rQueueCerti;

    }

    /**
     * Rebuilds both spinner lists with the placeholder at index 0, so spinner position i maps to
     * id i. For example, two types from the server give lists of size 3, with positions 1 and 2
     * selectable.
     */
    private void receiveDocumentTypeList(String response) throws JSONException, ParseException {
        StudentDocumentTypeArray = new ArrayList<>();
        StudentDocumentTypeIdArray = new ArrayList<>();
        StudentDocumentTypeArray.clear();
        StudentDocumentTypeIdArray.clear();
        StudentDocumentTypeArray.add("Select Document Type");
        StudentDocumentTypeIdArray.add("0");

        JSONArray jsonArray = new JSONArray(response);

        if (jsonArray.length() != 0) {

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String typeTitle = jsonObject.getString("title");

                if ((typeTitle.equals("")) || (typeTitle.equals("null"))) {
                    typeTitle = "-";
                }

                String typeId = jsonObject.getString("certificateId");
                StudentDocumentTypeIdArray.add(typeId);
                StudentDocumentTypeArray.add(typeTitle);


            }

        } else {
            Toast.makeText(getApplicationContext(), "Data not found!", Toast.LENGTH_SHORT).show();
            showAlertDialog("Data not found!");
        }


    }

    /**
     * A non-cancelable dialog whose Close button leaves this activity for the dashboard. It is
     * used when the document type list comes back empty.
     */
    private void showAlertDialog(String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // Finishes this activity and then starts the dashboard, so Back does not
                        // return here.
                        finish();
                        Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                        startActivity(intent);
                    }
                });

        AlertDialog alert = builder.create();
        alert.setTitle("Alert");
        alert.show();
    }

    /**
     * The Close button only dismisses the alert, and the activity stays. This alert is used after
     * a successful post and for an empty document list.
     */
    private void showAlertDialogWithoutIntent(String message, String title) {

        AlertDialog.Builder builder = new AlertDialog.Builder(StudentDocumentUploadActivity.this);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.setTitle(title);
        alert.show();
    }

    /**
     * Installs a placeholder-only adapter, then the listener. The listener reads the list fields
     * when a selection is made, so it sees the lists that receiveDocumentTypeList puts in later.
     */
    private void selectDocumentType() {
        StudentDocumentTypeArray = new ArrayList<>();
        StudentDocumentTypeIdArray = new ArrayList<>();
        StudentDocumentTypeArray.add("Select Document Type");
        StudentDocumentTypeIdArray.add("0");

        studentDocumentTypeSpinner = new StudentDocumentTypeSpinner(this, StudentDocumentTypeArray, StudentDocumentTypeIdArray);
        documentTypeSpinner.setAdapter(studentDocumentTypeSpinner);

        documentTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Id "0" marks the placeholder, and choosing it clears the name so the upload
                // click opens the spinner again.
                if (!StudentDocumentTypeIdArray.get(i).equals("0")) {

                    studentDocumentTypeIndex = StudentDocumentTypeArray.get(i);
                    studentDocumentTypeIdIndex = StudentDocumentTypeIdArray.get(i);

                } else {
                    studentDocumentTypeIndex = "";
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * All session values are read once here. Requests sent later use these cached values.
     */
    private void getAppPreferences() {
        contextId = AppPreferenceHandler.getContextId(this);
        accessToken = AppPreferenceHandler.getAccessToken(this);
        roleId = AppPreferenceHandler.getRoleId(this);
        userIdString = AppPreferenceHandler.getUserId(this);
        batchId = AppPreferenceHandler.getBatchIdStr(this);
        schoolName = AppPreferenceHandler.getSchoolName(this);
        logoId = AppPreferenceHandler.getLogoId(this);
    }

    /**
     * Must run first in onCreate, since later steps use these views and helpers.
     */
    private void UiInitialization() {

        toolbar_Name = findViewById(R.id.toolbar_name);
        toolbar_Name.setText("My Document");

        dialogsUtils = new DialogsUtils();
        dialogsUtils2 = new DialogsUtils();
        dialogsUtils3 = new DialogsUtils();
        dialogsUtils4 = new DialogsUtils();

        documentTypeSpinner = findViewById(R.id.document_spinner);
        uploadDocument = findViewById(R.id.document_text);
        recyclerView = findViewById(R.id.document_list_view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The toolbar title is set again each time the activity returns to the foreground.
        toolbar_Name.setText("My Document");
    }

    @Override
    protected void onDestroy() {
        // Stops documentListQueue, the only queue kept in a field, when the activity is destroyed.
        if (documentListQueue != null) {
            documentListQueue.stop();
        }
        super.onDestroy();
    }
}
