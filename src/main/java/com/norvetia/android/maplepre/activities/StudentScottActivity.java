/*
 * Shows a form for creating or editing an escort entry (name, relation, mobile number and a photo)
 * and sends it to the server. onCreate loads session values from preferences and the intent
 * extras; a non-null "name" extra selects edit mode, where the update button sends a PUT, and
 * otherwise the submit button sends a POST. A photo from the camera or the gallery comes back
 * through onActivityResult, is compressed and uploaded by getBlobId, and the id the server returns
 * is stored in blobId. Submit and update refuse to send until blobId is non-empty, and a
 * successful send shows a dialog that opens StudentScottListActivity.
 */
package com.norvetia.android.maplepre.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.norvetia.android.maplepre.InternetDetector;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.Util.AppPreferenceHandler;
import com.norvetia.android.maplepre.Util.CompressImageUtil;
import com.norvetia.android.maplepre.Util.DialogsUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentScottActivity extends BaseClassActivity {

    /**
     * Request code for the camera intent; it differs from SELECT_IMAGE (1338), so onActivityResult
     * can tell a camera result from a gallery result.
     */
    private final int TAKE_PICTURE = 20;
    final int THUMBNAIL_SIZE = 2048;
    File finalFile;
    String imageName;
    String accessToken, userIdString, roleId, schoolName, contextId, categoryId, partUrl;
    Integer logoId, batchIdInt;
    Url apiUrl;
    InternetDetector cd;
    String batchId;
    DialogsUtils dialogsUtils;
    DialogsUtils dialogsUtils2;
    String imageToString = "";
    /**
     * Server id of the uploaded photo; getBlobId writes it, and the submit and update checks treat
     * "" as no photo yet.
     */
    String blobId = "";
    String name = "",relation="",mobile="";
    Boolean isInternetPresent = false,isUploaded=false;
    /**
     * Values read from the intent extras in onCreate; nameStr stays null in create mode, and that
     * null is what selects create mode later.
     */
    String nameStr = "", mobileStr = "", relationStr = "", studentEscortId = "";
    /**
     * True while the camera and gallery buttons are shown; the attachment button reads it to
     * decide whether to open or close them.
     */
    Boolean isAttachOpen = false;
    TextView toolbar_Name;
    ImageView back, imageView;
    Toolbar toolbar;
    EditText persionNameEt, mobileEt, relationPersionEt;
    Button attachment, selectGallery, clickPictureTv, submit, update, upload;

    private static final int SELECT_IMAGE = 1338;
    private static final String IMAGE_DIRECTORY = "/demonuts_upload_camera";
    /**
     * File the camera app writes into. It is set before the camera starts and read when the result
     * arrives, so it is saved and restored across re-creation.
     */
    String pictureImagePath = "";
    Uri imageUri;
    /**
     * Created on first use by putDetails or postDetails and then reused, so both requests share
     * one Volley queue.
     */
    RequestQueue requestQueue;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("pictureImagePath", pictureImagePath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A bundle is present only on re-creation; the "" default means a missing key gives an
        // empty path rather than null.
        if (savedInstanceState != null) {
            pictureImagePath = savedInstanceState.getString("pictureImagePath", "");
        }
        setContentView(R.layout.activity_student_scott);


        // initialization must run first because the later calls use its views; getAppPreferences
        // must run before any request, because the headers and the upload URL are built from the
        // fields it fills.
        initialization();
        getAppPreferences();
        // Opens the attachment buttons; onResume runs after onCreate and closes them again, so the
        // screen first appears with the buttons collapsed.
        showFABMenu();
        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();
        cd = new InternetDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        Intent intent = getIntent();
        // nameStr starts as "", so on a fresh activity this branch always runs and takes the
        // extras; a missing "name" extra leaves nameStr null.
        if (nameStr.equals("")) {
            nameStr = intent.getStringExtra("name");
            mobileStr = intent.getStringExtra("mobile");
            relationStr = intent.getStringExtra("relation");
            // in create mode no photo is uploaded yet, which the submit check reads as ""
            blobId = intent.hasExtra("blob") ? intent.getStringExtra("blob") : "";
            studentEscortId = intent.getStringExtra("studentEscortId");
        }
        // Edit mode: the fields are prefilled and the stored photo is fetched from partUrl +
        // "fileblob/" + blobId.
        if (nameStr != null) {
            persionNameEt.setText(nameStr);
            mobileEt.setText(mobileStr);
            relationPersionEt.setText(relationStr);

            // The avt drawable shows while the image loads and replaces it if the load fails; in
            // edit mode without a "blob" extra the URL ends in "fileblob/" with nothing after it.
            Glide.with(this).load(partUrl + "fileblob/" + blobId).placeholder(R.drawable.avt).error(R.drawable.avt).priority(Priority.IMMEDIATE).diskCacheStrategy(DiskCacheStrategy.RESULT).into(imageView);
        }
        // dialogsUtils drives the upload progress dialog; dialogsUtils2 is dismissed by the PUT
        // and POST callbacks.
        dialogsUtils = new DialogsUtils();
        dialogsUtils2 = new DialogsUtils();

        pictureCaptured();
        // Edit mode hides submit and shows update; create mode attaches the submit handler. The
        // update handler is attached in both modes, and only visibility differs.
        if (nameStr != null) {
            submit.setVisibility(View.GONE);
            update.setVisibility(View.VISIBLE);
        } else
            selectSubmit();
        selectUpdate();


        selectAttachment();
        ActionGallery();
    }

    /**
     * Starts a single-image picker for any image type; the chosen content Uri comes back to
     * onActivityResult under SELECT_IMAGE.
     */
    private void ActionGallery() {
        selectGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, SELECT_IMAGE);
            }
        });
    }


    /**
     * Toggles the camera and gallery buttons, with isAttachOpen as the current state.
     */
    private void selectAttachment() {
        attachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isAttachOpen) {
                    showFABMenu();
                } else {
                    closeFABMenu();
                }
            }
        });
    }

    /**
     * Checks the fields in the order name, relation, mobile, photo and stops at the first empty
     * one. The second setError call replaces the first text, so "You need to …" is the message
     * left on the field.
     */
    private void selectUpdate() {


        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                name = persionNameEt.getText().toString();
                relation = relationPersionEt.getText().toString();
                mobile = mobileEt.getText().toString();
                if (name.equals("")) {
                    persionNameEt.setError("Enter Person Name");
                    persionNameEt.setError("You need to enter Person Name");
                    Toast.makeText(StudentScottActivity.this, "please enter Name", Toast.LENGTH_LONG).show();
                } else if (relation.equals("")) {
                    relationPersionEt.setError("Enter relation");
                    relationPersionEt.setError("You need to enter relation");
                    Toast.makeText(StudentScottActivity.this, "please enter relation", Toast.LENGTH_LONG).show();
                } else if (mobile.equals("")) {
                    mobileEt.setError("Enter Mobile Number");
                    mobileEt.setError("You need to enter Mobile Number");
                    Toast.makeText(StudentScottActivity.this, "please enter Mobile Number", Toast.LENGTH_LONG).show();
                } else if (blobId.equals("")) {
                    clickPictureTv.setError("Take Picture");
                    clickPictureTv.setError("You need to Take Picture");
                    Toast.makeText(StudentScottActivity.this, "Take Picture", Toast.LENGTH_LONG).show();
                } else {
                    // Sends the id from the last completed upload; putDetails reads the text
                    // fields again itself.
                    putDetails(blobId);
                }
            }
        });
    }

    /**
     * Shows both buttons and slides them up by the two dimension values.
     */
    private void showFABMenu() {
        isAttachOpen = true;
        clickPictureTv.setVisibility(View.VISIBLE);
        selectGallery.setVisibility(View.VISIBLE);
        // Opening turns the icon by half a turn; closing turns it back to its starting angle.
        attachment.animate().rotationBy(180);
        clickPictureTv.animate().translationY(-getResources().getDimension(R.dimen.card_margin_escort_5));
        selectGallery.animate().translationY(-getResources().getDimension(R.dimen.card_margin_escort_10));
    }

    /**
     * rotation(0) sets an absolute angle, so the icon returns to its start however far showFABMenu
     * turned it; translations go back to 0 for the same reason.
     */
    private void closeFABMenu() {
        isAttachOpen = false;
        clickPictureTv.setVisibility(View.GONE);
        selectGallery.setVisibility(View.GONE);
        attachment.animate().rotation(0);
        clickPictureTv.animate().translationY(0);
        selectGallery.animate().translationY(0);
    }

    /**
     * Sends a PUT to partUrl + "StudentEscort" whose JSON body carries studentEscortId and the
     * current field text; success and failure both dismiss dialogsUtils2, and success shows the
     * "Thank you" dialog.
     */
    private RequestQueue putDetails(String blob) {

        final String putApi = partUrl + "StudentEscort";


        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        RequestQueue queue = requestQueue;
        JSONObject object = new JSONObject();
        try {
            object.put("studentEscortId", studentEscortId);
            object.put("Name", persionNameEt.getText().toString());
            object.put("Relation", relationPersionEt.getText().toString());
            object.put("Mobile", mobileEt.getText().toString());
            object.put("BlobId", blob);


            // Logs the full body, which includes the name and mobile number.
            Log.d("object", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringRequest strPostRequest = new StringRequest(Request.Method.PUT, putApi,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialogsUtils2.dismissProgressDialog();
                        Log.d("strPostRequest response", String.valueOf(response));
                        showAlertDialog("Thank you");
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // no network response on timeouts or missing connectivity
                        if (error.networkResponse != null) {
                            Log.d("st", String.valueOf(error.networkResponse.statusCode));
                        }
                        dialogsUtils2.dismissProgressDialog();
                        Toast.makeText(StudentScottActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                        Log.e("error", error.toString());
                    }
                }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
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

        // Volley's DefaultRetryPolicy starts at 120000 ms and allows 3 retries, adding timeout ×
        // 2.0 after each failure: 120000 → 360000 → 1080000 → 3240000 ms, so up to four attempts
        // of the same PUT.
        strPostRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                3,
                2.0F));
        queue.add(strPostRequest);
        return queue;
    }

    /**
     * Uploads whatever finalFile holds through the same getBlobId path that the camera and gallery
     * results use.
     */
    private void selectUpload() {
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBlobId(finalFile);
            }
        });
    }

    /**
     * Same checks in the same order as selectUpdate, but a pass creates a new entry with
     * postDetails.
     */
    private void selectSubmit() {
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                name = persionNameEt.getText().toString();
                relation = relationPersionEt.getText().toString();
                mobile = mobileEt.getText().toString();
                if (name.equals("")) {
                    persionNameEt.setError("Enter Person Name");
                    persionNameEt.setError("You need to enter Person Name");
                    Toast.makeText(StudentScottActivity.this, "please enter Name", Toast.LENGTH_LONG).show();
                } else if (relation.equals("")) {
                    relationPersionEt.setError("Enter relation");
                    relationPersionEt.setError("You need to enter relation");
                    Toast.makeText(StudentScottActivity.this, "please enter relation", Toast.LENGTH_LONG).show();
                } else if (mobile.equals("")) {
                    mobileEt.setError("Enter Mobile Number");
                    mobileEt.setError("You need to enter Mobile Number");
                    Toast.makeText(StudentScottActivity.this, "please enter Mobile Number", Toast.LENGTH_LONG).show();
                } else if (blobId.equals("")) {
                    clickPictureTv.setError("Take Picture");
                    clickPictureTv.setError("You need to Take Picture");
                    Toast.makeText(StudentScottActivity.this, "Take Picture", Toast.LENGTH_LONG).show();
                } else {
                    postDetails(blobId);
                }
            }
        });
    }

    /**
     * Create variant of putDetails: a POST to the same endpoint without studentEscortId. It uses
     * the name, relation and mobile fields captured by the submit click, not fresh text.
     */
    private RequestQueue postDetails(String blob) {

        final String postApi = partUrl + "StudentEscort";


        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        RequestQueue queue = requestQueue;
        JSONObject object = new JSONObject();
        try {

            object.put("Name", name);
            object.put("Relation", relation);
            object.put("Mobile", mobile);
            object.put("BlobId", blob);


            Log.d("object", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringRequest strPostRequest = new StringRequest(Request.Method.POST, postApi,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialogsUtils2.dismissProgressDialog();
                        Log.d("strPostRequest response", String.valueOf(response));
                        showAlertDialog("Thank you");
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // no network response on timeouts or missing connectivity
                        if (error.networkResponse != null) {
                            Log.d("st", String.valueOf(error.networkResponse.statusCode));
                        }
                        dialogsUtils2.dismissProgressDialog();
                        Toast.makeText(StudentScottActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                        Log.e("error", error.toString());
                    }
                }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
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

        // Same timing as the PUT: 120000 ms first timeout, 3 retries, multiplier 2.0, so the POST
        // can also be sent up to four times.
        strPostRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                3,
                2.0F));
        queue.add(strPostRequest);
        return queue;
    }


    /**
     * The dialog cannot be dismissed by back or an outside tap; its only button closes it and
     * opens the list screen.
     */
    private void showAlertDialog(String msg) {

        AlertDialog.Builder builder = new AlertDialog.Builder(StudentScottActivity.this);

        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {


                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(getApplicationContext(), StudentScottListActivity.class);
                        startActivity(intent);
                    }
                });


        final AlertDialog alert = builder.create();
        alert.setTitle("Success");
        alert.show();

    }

    //camera
    private void pictureCaptured() {
        clickPictureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraOnClick();
            }
        });
    }


    /**
     * Builds a file name from the current time in yyyyMMdd_HHmmss form plus ".jpg" and asks the
     * camera app to write the full image there.
     */
    private void cameraOnClick() {

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String mImageName = timeStamp + ".jpg";
        File folder = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM + "/Camera/");
        // Uses DCIM/Camera when that folder exists and otherwise the public Pictures folder; the
        // rest of the launch is the same in both branches.
        if (folder.exists()) {
            pictureImagePath = folder.getAbsolutePath() + "/" + mImageName;
            File file = new File(pictureImagePath);
            // The FileProvider authority is the package name, so a provider with that authority
            // whose paths cover this folder must be declared, or getUriForFile throws.
            Uri outputFileUri = FileProvider.getUriForFile(StudentScottActivity.this, getApplicationContext()
                    .getPackageName(), file);
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            startActivityForResult(cameraIntent, TAKE_PICTURE);
        } else {
            pictureImagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + mImageName;
            File file = new File(pictureImagePath);
            Uri outputFileUri = FileProvider.getUriForFile(StudentScottActivity.this, getApplicationContext()
                    .getPackageName(), file);
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            startActivityForResult(cameraIntent, TAKE_PICTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both branches end the same way: show a preview, open the progress dialog, compress the
        // image and pass the compressed file to getBlobId.
        super.onActivityResult(requestCode, resultCode, data);
        CompressImageUtil compressImageUtil = new CompressImageUtil();
        if (TAKE_PICTURE == requestCode && resultCode == RESULT_OK) {

            // pictureImagePath is the path cameraOnClick set before launching the camera; the saved
            // instance state keeps it when the activity is re-created while the camera is open.
            File imgFile = new File(pictureImagePath);

            // Decodes the full-size file for the preview; the upload uses the compressed copy made
            // below.
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            imageView.setImageBitmap(myBitmap);
            dialogsUtils.progressDialog(StudentScottActivity.this, "Uploading, please wait....");
            dialogsUtils.showDialog();
            String path = String.valueOf(imgFile);

            // compressImage returns the path of a compressed copy, and that copy is what gets
            // uploaded.
            String filePath = compressImageUtil.compressImage(path, getApplicationContext());
            getBlobId(new File(filePath));

        }
        // Gallery result. Only a single pick, with no clip data, is handled; a multi-item result
        // does nothing.
        if (requestCode == SELECT_IMAGE && resultCode == RESULT_OK && data != null) {
            Uri imageUri = data.getData();
            if (data.getClipData() == null) {
                InputStream in = null;
                try {
                    in = getContentResolver().openInputStream(imageUri);
                    // The display name comes from the provider through getFileName; an empty name
                    // skips the copy and the upload.
                    String displayName = getFileName(imageUri);
                    if (!displayName.equals("")) {
                        File downloadDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                        // getName keeps only the last path segment of the display name, and the
                        // canonical-parent check throws if the file would not sit directly in the
                        // app's downloads folder; the outer catch logs that and nothing is
                        // uploaded.
                        File file = new File(downloadDir, new File(displayName).getName());
                        if (!downloadDir.getCanonicalFile().equals(file.getCanonicalFile().getParentFile())) {
                            throw new IOException("Invalid file name: " + displayName);
                        }
                        OutputStream out = new FileOutputStream(file);
                        try {
                            // Copies in 8192-byte chunks until read returns -1, so the provider's
                            // content becomes a real file that compressImage can read by path.
                            byte[] buffer = new byte[8192];
                            int len;
                            while ((len = in.read(buffer)) != -1) {
                                out.write(buffer, 0, len);
                            }
                            out.flush();

                            String f_path = file.getAbsolutePath();
                            Log.d("path", f_path);

                            // Opens a second stream for the preview, because the copy loop has
                            // already used up the first one.
                            InputStream input = getContentResolver().openInputStream(imageUri);
                            Bitmap bmp;
                            try {
                                bmp = BitmapFactory.decodeStream(input);
                            } finally {
                                if (input != null) {
                                    input.close();
                                }
                            }

                            imageView.setImageBitmap(bmp);
                            dialogsUtils.progressDialog(StudentScottActivity.this, "Uploading, please wait....");
                            dialogsUtils.showDialog();

                            String filePath = compressImageUtil.compressImage(f_path, getApplicationContext());
                            getBlobId(new File(filePath));

                        } catch (IOException e) {
                            e.printStackTrace();

                        } finally {
                            // The copy stream is closed even if compression or the upload call
                            // throws; the input stream is closed by the outer finally.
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


    /**
     * Reads the DISPLAY_NAME column of the first row. It returns "" when the query gives no
     * cursor, the cursor is empty, or any exception is thrown, and the cursor is always closed.
     */
    private String getFileName(Uri u) {
        String fileName = "";
        Cursor returnCursor = getContentResolver().query(u, null, null, null, null, null);
        try {
            if (returnCursor != null && returnCursor.moveToFirst()) {
                int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                fileName = returnCursor.getString(nameIndex);
                Log.d("Display Name: ", fileName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (returnCursor != null) {
                returnCursor.close();
            }
        }
        return fileName;
    }


    /**
     * Uploads the file as multipart field "image" with type image/jpeg, with the context and batch
     * ids in the query string, and stores the "id" from the JSON reply in blobId. The progress
     * dialog is dismissed on every path, and the upload is asynchronous, so blobId keeps its old
     * value until the reply arrives.
     */
    private void getBlobId(File newfile) {

        String finalUrl = apiUrl.volleyApiWithoutApiString() + "data/onboarding/org?mode=1&oId=" + contextId + "&batchId=" + batchId + "&blobId=0&dpId=0&imgId=0&token=";
        System.out.println(newfile);
        Ion.with(this)
                .load("POST", finalUrl)
                .setTimeout(120000)
                .uploadProgressHandler(new ProgressCallback() {
                    @Override
                    public void onProgress(long uploaded, long total) {
                        System.out.println("uploaded " + (int) uploaded + " Total: " + total);
                        Log.e("onProgress", "uploaded " + (int) uploaded + " Total: " + total);
                    }
                })
                .setMultipartFile("image", "image/jpeg", newfile)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        System.out.println(result);
                        if (result != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // If the reply has no "id" key, getString throws, blobId stays
                                // unchanged, and submit or update may still be blocked.
                                blobId = jsonObject.getString("id");
                                Log.d("blobId", blobId);
                                dialogsUtils.dismissProgressDialog();

                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                Log.e("JSONException", String.valueOf(e1));
                                dialogsUtils.dismissProgressDialog();

                            }
                        } else {
                            dialogsUtils.dismissProgressDialog();
                            Toast.makeText(getApplicationContext(), " Success..", Toast.LENGTH_SHORT).show();
                        }
                        dialogsUtils.dismissProgressDialog();
                    }
                });
    }


    /**
     * Binds the views and routes their clicks to the base activity; the later select… calls
     * replace these listeners on the views they handle, because a View keeps only one click
     * listener.
     */
    private void initialization() {
        toolbar_Name = (TextView) findViewById(R.id.toolbar_name);
        toolbar_Name.setText("Escort");
        back = (ImageView) findViewById(R.id.base_activity_back);
        back.setOnClickListener(this);
        persionNameEt = (EditText) findViewById(R.id.sc_receiver_name);
        relationPersionEt = (EditText) findViewById(R.id.sc_relation_person);
        mobileEt = (EditText) findViewById(R.id.sc_mobile_number);
        clickPictureTv = (Button) findViewById(R.id.sc_take_picture);
        clickPictureTv.setOnClickListener(this);

        attachment = (Button) findViewById(R.id.sc_attachments);
        selectGallery = (Button) findViewById(R.id.sc_gallery);
        attachment.setOnClickListener(this);
        selectGallery.setOnClickListener(this);

        imageView = (ImageView) findViewById(R.id.sc_img_view);
        submit = (Button) findViewById(R.id.sc_submit);
        upload = (Button) findViewById(R.id.sc_upload);
        update = (Button) findViewById(R.id.sc_update);
        submit.setOnClickListener(this);
        upload.setOnClickListener(this);
        update.setOnClickListener(this);

    }

    /**
     * Copies the session values out of preferences; accessToken, contextId, userIdString and
     * roleId feed the request headers, and contextId and batchId feed the upload URL.
     */
    private void getAppPreferences() {
        userIdString = AppPreferenceHandler.getUserId(this);
        accessToken = AppPreferenceHandler.getAccessToken(this);
        contextId = AppPreferenceHandler.getContextId(this);
        roleId = AppPreferenceHandler.getRoleId(this);
        schoolName = AppPreferenceHandler.getSchoolName(this);
        logoId = AppPreferenceHandler.getLogoId(this);
        categoryId = AppPreferenceHandler.getCategoryId(this);
        batchId = AppPreferenceHandler.getBatchIdStr(this);
        batchIdInt = AppPreferenceHandler.getBatchIdInt(this);
        Log.d("batchId", batchId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        toolbar_Name.setText("Escort");
        closeFABMenu();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        selectBack();
    }

    /**
     * Opens StudentScottListActivity and finishes this screen, so back does not return to the
     * form.
     */
    private void selectBack() {

        Intent intent = new Intent(this, StudentScottListActivity.class);
        startActivity(intent);
        finish();

    }
}
