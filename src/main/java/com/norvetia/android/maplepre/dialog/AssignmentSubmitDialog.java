/*
 * Shows a dialog where the user enters a description, picks an image file and submits an
 * assignment answer through two server requests. showDialogs builds the view, loads the stored
 * session values and wires the buttons; picking a file in FileDialog stores its path in filename.
 * Submit checks the description and connectivity, shows a progress dialog and calls postImage,
 * which uploads the file with Ion and passes the id from the JSON reply to postDescription.
 * postDescription posts the blob id, assignment id and description with Volley, and both its
 * success and error callbacks close the progress dialog and this dialog.
 */
package com.norvetia.android.maplepre.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AssignmentSubmitDialog {

    //  Image selection variables
    private final static int SELECT_IMAGE = 1;
    private static final int CAMERA_PIC_REQUEST = 1337;
    private String myBase64Image;
    private String pictureImagePath = "";
    Uri uri;
    Intent intent;
    private DialogsUtils dialogsUtils;

    EditText messageet;
    private String displayName = "";

    //internet check
    private Boolean isInternetPresent = false;
    InternetDetector cd;
    String blobId;
    Dialog dialog;
    Button submitbt;
    private TextView subjecttv;
    private TextView titletv;
    private TextView contenttv;
    private TextView uploadFiletv;
    private TextView fileNametv;
    Button cancelbt;

    /**
     * Session values that getAppPreferences loads. They become the Volley request headers, and
     * batchId also goes into the upload URL.
     */
    String accessToken;
    String currentAssignmentId;
    Bitmap imageBitmap;
    Context context;
    String contextId;
    int blobIdNew = 0;
    String description;
    String userIdString;

    String batchId;
    String orgId;
    private TextView discriptontv;
    String roleId;
    Utils utils;
    /**
     * Decoded images are stretched to this width and height, so a 4000 x 3000 photo becomes 2048 x
     * 2048 whatever its aspect ratio.
     */
    final int THUMBNAIL_SIZE = 2048;
    LinearLayout hideFileName;

    private Url apiUrl;
    private String withApiPartUrl;
    private String withoutApiPartUrl;


    public AssignmentSubmitDialog() {
    }

    /**
     * callingactivity must be an Activity, because the upload link casts it to start the chooser
     * and the FileDialog. orgId and currentAssignmentId are stored for the two requests.
     */
    public void showDialogs(final Context callingactivity, String title, String content, String subject, String blobId, String orgId, String currentAssignmentId) {
        dialog = new Dialog(callingactivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With both flags false, neither Back nor an outside touch closes the dialog. Only the
        // cancel button or a finished Volley request dismiss it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The URL bases are read on each call: the one with the API path part for Volley, the one
        // without it for the Ion upload.
        apiUrl = new Url();
        withoutApiPartUrl = apiUrl.volleyApiWithoutApiString();
        withApiPartUrl = apiUrl.volleyApi();
        dialogsUtils = new DialogsUtils();

        context = callingactivity;
        this.orgId = orgId;
        this.currentAssignmentId = currentAssignmentId;
        // Must run after context is assigned, because it reads the preferences through that field.
        getAppPreferences();
        LinearLayout mainlayout = new LinearLayout(callingactivity);

        LayoutInflater li = (LayoutInflater) callingactivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating against mainlayout with attachToRoot false resolves the layout's root
        // parameters without adding the view to that parent.
        View view = li.inflate(R.layout.dialog_assignment_submit, mainlayout, false);

        subjecttv = (TextView) view.findViewById(R.id.assignment_subject);
        titletv = (TextView) view.findViewById(R.id.assignment_title);
        contenttv = (TextView) view.findViewById(R.id.assignment_content);
        uploadFiletv = (TextView) view.findViewById(R.id.assignment_file);
        fileNametv = (TextView) view.findViewById(R.id.assignment_file_name);
        messageet = (EditText) view.findViewById(R.id.assignment_comment);
        hideFileName = (LinearLayout) view.findViewById(R.id.hide_file_name_assignment);

        submitbt = (Button) view.findViewById(R.id.assignment_submit_button);
        cancelbt = (Button) view.findViewById(R.id.assignment_cancel_button);

        subjecttv.setText(subject);
        titletv.setText(title);
        contenttv.setText(content);

        submitbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked again on every tap, not once when the dialog opens.
                cd = new InternetDetector(callingactivity);
                isInternetPresent = cd.isConnectingToInternet();

                description = messageet.getText().toString();

                // Only an exactly empty description is rejected, so text made only of spaces
                // passes. This check comes before the network check, so an offline user with no
                // text sees the description message.
                if (messageet.getText().toString().equals("")) {
                    Toast.makeText(callingactivity, "Please enter some Description", Toast.LENGTH_LONG).show();

                } else if (isInternetPresent) {

                    // The progress dialog stays up until postImage or postDescription reaches a
                    // result and dismisses it.
                    dialogsUtils.showProgressDialogs(callingactivity,"Please wait...");

                    postImage();
                } else {
                    Toast.makeText(callingactivity, R.string.internet_error, Toast.LENGTH_SHORT).show();
                }

            }
        });

        cancelbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        uploadFiletv.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("InlinedApi")
            @Override
            public void onClick(View v) {


                intent = new Intent();
                intent.setType("image/*");
                // The chooser result goes back to the calling Activity's onActivityResult with
                // SELECT_IMAGE, not to this class.
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                intent.setAction(Intent.ACTION_GET_CONTENT);
                ((Activity) callingactivity).startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_IMAGE);


                // Alongside the chooser, FileDialog lists files under the EduMarshal folder on
                // external storage. Its callback is what sets filename for the upload.
                File myDir = new File(Environment.getExternalStorageDirectory() + "//EduMarshal//");
                FileDialog fileDialog = new FileDialog((Activity) context, myDir);

                fileDialog.showDialog();

                fileDialog.addFileListener(new FileDialog.FileSelectedListener() {
                    @Override
                    public void fileSelected(File file) {


                        // Until a file is picked here, filename stays empty.
                        filename = file.getPath();

                        fileNametv.setText(file.getName().toString());
                        hideFileName.setVisibility(View.VISIBLE);
                        Toast.makeText(context, "File Uploaded", Toast.LENGTH_LONG).show();
                        utils = new Utils();

                        try {
                            Uri imgUrl = Uri.fromFile(file);
                            // Uri.fromFile gives a file: URI that the content resolver opens
                            // directly. A missing file throws FileNotFoundException, which the
                            // IOException catch below handles.
                            final InputStream imageStream = callingactivity.getContentResolver().openInputStream(imgUrl);
                            try {
                                imageBitmap = BitmapFactory.decodeStream(imageStream);
                            } finally {
                                // The finally block closes the stream even when decoding throws.
                                imageStream.close();
                            }
                            imageBitmap = Bitmap.createScaledBitmap(imageBitmap, THUMBNAIL_SIZE, THUMBNAIL_SIZE, false);
                            // The Base64 text is kept in myBase64Image and logged. postImage
                            // uploads the file at filename itself.
                            myBase64Image = utils.BitMapToBase64(imageBitmap);
                            Log.d("myBase64Image", myBase64Image);
                        } catch (IOException e) {
                            e.printStackTrace();


                        }

                    }
                });

            }

        });


        // setContentView must come before show. setLayout after show widens the window to the full
        // screen width while its height follows the content.
        dialog.setContentView(view);
        dialog.show();

        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    /**
     * Written by the FileDialog callback and read by postImage.
     */
    String filename = "";

    //Uploads the selected file through Ion, then posts the description with the returned blob id
    private void postImage() {


        // orgId comes from showDialogs and batchId from the preferences. The other query
        // parameters are fixed, and token is left empty.
        String uploadUrl = withoutApiPartUrl+ "data/onboarding/org?mode=1&oId=" + orgId + "&batchId=" + batchId + "&blobId=0&dpId=0&imgId=0&token=";


        System.out.println(filename);
        File file = new File(filename);
        // Ion sends the file as a multipart part named image with type image/jpeg, whatever the
        // file's real type is. The progress handler does nothing.
        Ion.with(context) //
                .load("POST", uploadUrl) //
                .uploadProgressHandler(new ProgressCallback() {
                    @Override
                    public void onProgress(long uploaded, long total) {

                    }


                })
                .setMultipartFile("image", "image/jpeg", file)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        System.out.println(result);
                        // An upload error or a missing body ends the flow here. The progress
                        // dialog closes, but the submit dialog stays open so the user can tap
                        // Submit again.
                        if (e != null || result == null) {
                            dialogsUtils.dismissProgressDialog();
                            Toast.makeText(context, "Upload failed, please try again", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (result != null) {
                            try {

                                JSONObject jObj = new JSONObject(result);

                                // getString also accepts a numeric id and returns it as text, so
                                // {"id": 57} gives blobId "57". A reply without id throws
                                // JSONException and lands in the catch below.
                                blobId = jObj.getString("id");

                                postDescription(blobId);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                dialogsUtils.dismissProgressDialog();
                                Toast.makeText(context, "Upload failed, please try again", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }


                });


    }

    // Through Volley Api this method is called to post all the submitted details
    private RequestQueue postDescription(String blob) {


        String url = withApiPartUrl + "StudentAssignment";

        // A new queue is created for each submission and stopped in both callbacks, so its threads
        // do not outlive the request.
        final RequestQueue rq = Volley.newRequestQueue(context);

        // Both ids must be decimal integer text. Integer.parseInt throws NumberFormatException
        // otherwise, for example on "57.0" or on an empty assignment id.
        final int blobtoint = Integer.parseInt(blob);
        final int assignmentId =  Integer.parseInt(currentAssignmentId);


        // For blob 57 and assignment 12 the body is
        // {"blobId":57,"assignmentId":12,"textResponse":"..."}; the two ids are sent as JSON
        // numbers, not strings.
        JSONObject jsonObject = new JSONObject();

        try {

            jsonObject.put("blobId",blobtoint);
            jsonObject.put("assignmentId",assignmentId);
            jsonObject.put("textResponse",description );

            Log.d("object",String.valueOf(jsonObject));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Declared final so that getBody in the anonymous request can read it.
        final String requestBody = jsonObject.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // response
                        Log.i("VOLLEY", response);
                        Toast.makeText(context, "Successfully submit", Toast.LENGTH_SHORT).show();
                        rq.stop();

                        dialogsUtils.dismissProgressDialog();
                        dialog.dismiss();
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        Log.e("VOLLEY", error.toString());
                        Toast.makeText(context, "Submission failed, please try again", Toast.LENGTH_SHORT).show();
                        rq.stop();
                        dialogsUtils.dismissProgressDialog();
                        dialog.dismiss();
                    }
                }
        ) {
            // Overridden because StringRequest otherwise declares a form-encoded body. Here the
            // raw JSON text from getBody is the body.
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Authorization carries the stored access token as a Bearer value. The X- headers
                // send the stored user id, context id and role id.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer "+accessToken);
                headers.put("X-UserId",userIdString);
                headers.put("X-ContextId",contextId);
                headers.put("X-RX",roleId);

                return headers;
            }
        };
        // Volley waits 120000 ms on the first try and retries up to 3 times, each time adding the
        // timeout times the multiplier: 120000 + 120000 x 2 = 360000 ms for the first retry, then
        // 1080000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(120), 3, 2f));

        // add it to the RequestQueue
        rq.add(stringRequest);

        return rq;
    }




    /* **** Reads the stored session values used for the API calls ****/
    private void getAppPreferences() {
        // The values are cached when the dialog opens, so this instance does not see preference
        // changes made later until showDialogs runs again.
        contextId = AppPreferenceHandler.getContextId(context);
        accessToken = AppPreferenceHandler.getAccessToken(context);
        roleId = AppPreferenceHandler.getRoleId(context);
        userIdString = AppPreferenceHandler.getUserId(context);
        batchId = AppPreferenceHandler.getBatchIdStr(context);

    }
}
