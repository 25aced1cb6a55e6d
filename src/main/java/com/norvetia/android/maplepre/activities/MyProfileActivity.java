/*
 * Shows the signed-in user's profile, loading it through up to three chained Volley GET calls that
 * all send the same bearer token and context, user and role headers read from preferences. A
 * module-setting request runs first, and the profile is requested only when the returned
 * moduleValue is not "1". The profile response fills the fields and text views, then triggers a
 * batch request that fills the batch line. The profile picture is read from a cached JPEG under
 * the public Pictures/saved_images folder when one exists; otherwise it is downloaded by an
 * AsyncTask and written there. partUrl must be set before any request is built, and fileName must
 * be set before a download finishes.
 */
package com.norvetia.android.maplepre.activities;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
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
import com.norvetia.android.maplepre.InternetDetector;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.Util.AppPreferenceHandler;
import com.norvetia.android.maplepre.Util.DialogsUtils;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields hold values parsed from server responses so that later callbacks and the image task
 * can read them after the method that parsed them has returned.
 */
public class MyProfileActivity extends BaseClassActivity {

    TextView toolbarName;
    TextView tvName, tvBatch, phone, eMail, fatherName, motherName, tvAddress, tvDob,tvAdmissionNo;
    CircularImageView profilePic;
    DialogsUtils dialogsUtils;
    String moduleValueProfile;
    /**
     * address1 starts as "" so that joining it to addressLine1 never adds the text "null" when
     * addressLine2 is absent from the response.
     */
    String mobNo, fathername, email, mothername, address, address1 = "", dob, admissionnumber, profilePicUrl;
    String firstName, lastName;
    String accessToken, stringUserId, contextId, middleName;
    Bundle bundle;
    Bitmap bitmap;
    Integer profilePicId;
    /**
     * Set in receiveProfile and read later by saveImageToExternalStorage, so a downloaded image is
     * saved under the name of the picture id it came from.
     */
    String fileName;
    Fragment fragment;
    String house, bloodGroup, category;
    Boolean isInternetPresent = false, isClickedFamilyButton = false;
    Boolean isClickedAddressButton = false;
    InternetDetector cd;
    LinearLayout viewMore;
    /**
     * Kept as a field, so a failed parse leaves whatever it held before; on a first load that is
     * null and the date shows "-".
     */
    Date date;
    Url apiUrl;
    String partUrl, socialCategory;
    String view = "", schoolName;
    String roleId, batchName, courseName;
    Integer batch, logoId, userId;
    /**
     * Must match the case checked in onRequestPermissionsResult so the storage permission answer
     * is recognised.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    private RequestQueue sharedRequestQueue;

    @Override
    public void onBackPressed() {
        // Closes only this activity and returns to whatever is beneath it on the back stack.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profilenew);
        dialogsUtils = new DialogsUtils();
        // Credentials and ids are read before any request is built, because every request URL and
        // header uses them.
        getAppPregerences();
        // Views are bound here because receiveProfile and onResume write to them later.
        initializationUi();

        apiUrl = new Url();
        // partUrl is the base for every request URL below, so it has to be set before checkSetting
        // runs.
        partUrl = apiUrl.volleyApi();

        // Runtime permission checks exist only from Android 6.0; older versions grant write access
        // at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkPermission()) {
                requestPermission();
            }
        }

        bundle = new Bundle();
        cd = new InternetDetector(getApplicationContext());

        isInternetPresent = cd.isConnectingToInternet();

        // With no connection no request is sent, and the dashboard is opened on top of this
        // activity without finishing it.
        if (isInternetPresent) {
            dialogsUtils.progressDialog(this, "Loading Details...");
            dialogsUtils.showDialog();
            checkSetting(MyProfileActivity.this);
        } else {
            Toast.makeText(MyProfileActivity.this, R.string.internet_error, Toast.LENGTH_SHORT)
                    .show();
            startActivity(new Intent(this, DashboardActivityStudent.class));
        }
    }

    //Check the state of service whether it is active or not.
    private RequestQueue checkSetting(final Context context) {

        String checkSettingApiUrl = partUrl + "OrganizationModuleSetting?" + "organizationId=" + contextId + "&moduleValue=" + "disableProfileModuleSetting";

        Log.d("checkSettingApiUrl", checkSettingApiUrl);

        RequestQueue requestQueue = obtainRequestQueue();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, checkSettingApiUrl, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                if (!response.equals("null")) {
                    try {
                        receiveSetting(response);
                        // moduleValueProfile is set by receiveSetting just above; the profile is
                        // fetched only when the module is not reported as disabled.
                        if ("1".equals(moduleValueProfile)) {

                            Log.d("response", String.valueOf(response));
                            showAlertDialog("Seems service is deactivated");
                            Toast.makeText(getApplicationContext(), "Seems service is deactivated", Toast.LENGTH_SHORT).show();
                            dialogsUtils.dismissProgressDialog();
                        } else {
                            sendValueProfile(context, stringUserId);
                            dialogsUtils.dismissProgressDialog();
                        }

                        // Dismissed again after either branch, so the dialog is closed whichever
                        // branch ran.
                        dialogsUtils.dismissProgressDialog();

                        Log.d("response", String.valueOf(response));

                    } catch (JSONException | ParseException e) {
                        dialogsUtils.dismissProgressDialog();
                        e.printStackTrace();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());

                dialogsUtils.dismissProgressDialog();

                Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                startActivity(intent);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-contextID", contextId);
                params.put("X-UserId", stringUserId);
                params.put("X-RX", roleId);

                return params;
            }
        };
        // Volley waits 120000 ms on the first try and allows 3 retries, doubling the timeout each
        // time with the 2.0 backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 3, 2.0f));
        requestQueue.add(jsonObjectRequest);

        return requestQueue;
    }

    /**
     * An empty JSON object leaves moduleValueProfile unchanged; otherwise it takes the string
     * under "moduleValue".
     */
    private void receiveSetting(JSONObject response) throws JSONException, ParseException {

        JSONObject jsonResponse = new JSONObject(String.valueOf(response));

        if (jsonResponse.length() != 0) {
            moduleValueProfile = jsonResponse.getString("moduleValue");
            Log.d("moduleValueProfile", moduleValueProfile);
        }
    }

    /**
     * The dialog cannot be cancelled by back or an outside tap, so "Close" is the only way out,
     * and it opens the student dashboard.
     */
    private void showAlertDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                        startActivity(intent);

                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle("Alert");
        alert.show();
    }

    private void initializationUi() {

        toolbarName = (TextView) findViewById(R.id.toolbar_name);
        toolbarName.setText("My Profile");
        tvName = (TextView) findViewById(R.id.textView_firstName);
        tvBatch = (TextView) findViewById(R.id.textView_batch);
        phone = (TextView) findViewById(R.id.textView_phone);
        eMail = (TextView) findViewById(R.id.textView_email);
        fatherName = (TextView) findViewById(R.id.fathername);
        motherName = (TextView) findViewById(R.id.mothername);
        tvAddress = (TextView) findViewById(R.id.textView_address);
        tvDob = (TextView) findViewById(R.id.dob);
        profilePic = (CircularImageView) findViewById(R.id.profile_pic);
        tvAdmissionNo = (TextView) findViewById(R.id.admission_number);
        viewMore = (LinearLayout) findViewById(R.id.view_more_layout);
    }

    private void getAppPregerences() {
        accessToken = AppPreferenceHandler.getAccessToken(MyProfileActivity.this);
        contextId = AppPreferenceHandler.getContextId(MyProfileActivity.this);
        stringUserId = AppPreferenceHandler.getUserId(MyProfileActivity.this);
        roleId = AppPreferenceHandler.getRoleId(MyProfileActivity.this);
        schoolName = AppPreferenceHandler.getSchoolName(MyProfileActivity.this);
        logoId = AppPreferenceHandler.getLogoId(MyProfileActivity.this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the title each time the activity returns to the foreground.
        toolbarName.setText("My Profile");
    }

    @Override
    protected void onDestroy() {
        if (sharedRequestQueue != null) {
            sharedRequestQueue.stop();
            sharedRequestQueue = null;
        }
        super.onDestroy();
    }

    private RequestQueue obtainRequestQueue() {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(this);
        }
        return sharedRequestQueue;
    }

    //Fetches the user's profile from the server
    private RequestQueue sendValueProfile(final Context context, final String userId) {

        String apiUrl = partUrl + "User/GetByUserId/" + userId + "?y=0";
        RequestQueue requestQueue = obtainRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, apiUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // The dialog is dismissed before parsing, so a JSONException in receiveProfile
                    // still leaves the screen usable.
                    dialogsUtils.dismissProgressDialog();
                    receiveProfile(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("response", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                Toast.makeText(MyProfileActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                dialogsUtils.dismissProgressDialog();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-UserId", stringUserId);
                params.put("X-ContextId", contextId);
                params.put("X-RX", roleId);
                return params;
            }
        };
        // Same policy as the setting request: 120000 ms first timeout, 3 retries, timeout doubled
        // each retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 3, 2.0f));
        requestQueue.add(stringRequest);
        return requestQueue;
    }

    // process the response
    private void receiveProfile(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);

        if (jsonObject.has("userDetails")) {
            String userDetails = jsonObject.getString("userDetails");

            // getString turns a JSON null into the text "null", so that text is treated as having
            // no details.
            if (!(userDetails.equals("null"))) {
                JSONObject userDetailsObject = new JSONObject(userDetails);

                if (userDetailsObject.has("parentFullName")) {
                    fathername = userDetailsObject.getString("parentFullName");
                    if (fathername.equals("") || fathername.equals("null")) {
                        fathername = "-";
                    }
                } else {
                    fathername = "-";
                }

                if (userDetailsObject.has("email")) {
                    email = userDetailsObject.getString("email");
                    if (email.equals("") || email.equals("null")) {
                        email = "-";
                    }
                } else {
                    email = "-";
                }

                if (userDetailsObject.has("motherFullName")) {
                    mothername = userDetailsObject.getString("motherFullName");
                    if (mothername.equals("") || mothername.equals("null")) {
                        mothername = "-";
                    }
                } else {
                    mothername = "-";
                }

                if (userDetailsObject.has("house")) {
                    house = userDetailsObject.getString("house");
                    if (house.equals("") || house.equals("null")) {
                        house = "-";
                    }
                } else {
                    house = "-";
                }

                if (userDetailsObject.has("bloodGroup")) {
                    bloodGroup = userDetailsObject.getString("bloodGroup");
                    if (bloodGroup.equals("") || bloodGroup.equals("null")) {
                        bloodGroup = "-";
                    }
                } else {
                    bloodGroup = "-";
                }

                if (userDetailsObject.has("addressLine1")) {
                    address = userDetailsObject.getString("addressLine1");
                    if (address.equals("") || address.equals("null")) {
                        address = "-";
                    }
                    if (userDetailsObject.has("addressLine2")) {
                        address1 = userDetailsObject.getString("addressLine2");
                        if (address1.equals("") || address1.equals("null")) {
                            address1 = "";
                        }
                    }
                    // For example, "12 Main St" and "Flat 4" give "12 Main St Flat 4"; with no
                    // second line the result keeps a trailing space.
                    address = address + " " + address1;
                } else {
                    address = "-";
                }

            } else {
                fathername = "-";
                address = "-";
                email = "-";
                mothername = "-";
            }
        } else {
            fathername = "-";
            address = "-";
            email = "-";
            mothername = "-";
        }

        if (jsonObject.has("dob")) {
            dob = jsonObject.getString("dob");
            if (dob.equals("") || dob.equals("null")) {
                dob = "-";
            }
        } else {
            dob = "-";
        }

        // Expects the server form with a literal T, such as "2005-03-14T00:00:00"; the placeholder
        // "-" fails to parse and leaves date unchanged.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        try {
            date = formatter.parse(dob);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat newFormat = new SimpleDateFormat("dd-MMM-yyyy");
        // With the default locale, 2005-03-14 is shown as "14-Mar-2005".
        String finalDob = date != null ? newFormat.format(date) : "-";

        if (jsonObject.has("admissionNumber")) {
            admissionnumber = jsonObject.getString("admissionNumber");
            if (admissionnumber.equals("") || admissionnumber.equals("null")) {
                admissionnumber = "-";
            }
        } else {
            admissionnumber = "-";
        }

        // getInt throws JSONException when batchId is missing, which ends this method before any
        // view is set, so the batch request and the text below depend on it.
        batch = jsonObject.getInt("batchId");
        // Runs asynchronously; the batch line is filled later by receiveBatchResponse, not by
        // this method.
        getDetailsFromBatchId(batch);

        if (jsonObject.has("firstName")) {
            firstName = jsonObject.getString("firstName");
            if (firstName.equals("") || firstName.equals("null")) {
                firstName = "";
            }
        } else {
            firstName = "-";
        }

        if (jsonObject.has("middleName")) {
            middleName = jsonObject.getString("middleName");
            if (middleName.equals("") || middleName.equals("null")) {
                middleName = "";
            }
        } else {
            middleName = "-";
        }

        if (jsonObject.has("lastName")) {
            lastName = jsonObject.getString("lastName");
            if (lastName.equals("") || lastName.equals("null")) {
                lastName = "";
            }
        } else {
            lastName = "-";
        }

        if (jsonObject.has("smsMobileNumber")) {
            mobNo = jsonObject.getString("smsMobileNumber");
            if (mobNo.equals("") || mobNo.equals("null")) {
                mobNo = "-";
            }
        } else {
            mobNo = "-";
        }

        // Like batchId, a missing profilePictureId throws and stops the method before the views
        // are set.
        profilePicId = jsonObject.getInt("profilePictureId");

        String charA = "";

        if (firstName.length() > 0) {
            char c = firstName.charAt(0);
            charA = String.valueOf(c);
        }


        // Parts are joined with single spaces and upper-cased, so "Ravi", "", "Kumar" becomes
        // "RAVI  KUMAR" with two spaces.
        String fullName = (firstName + " " + middleName + " " + lastName).trim();
        fullName = fullName.toUpperCase();
        if (fullName.equals("") || fullName.equals("null")) {
            fullName = "-";
        }


        // An id of 42 gives "profileImage42.jpg", the name the cache lookup and the save both use.
        fileName = "profileImage" + profilePicId + ".jpg";

        // An id of 0 means no stored picture, and the bundled avatar drawable is shown instead.
        if (profilePicId != 0) {

            String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
            File myDir = new File(root + "/saved_images");

            boolean fileExist = new File(myDir, fileName).exists();

            if (fileExist) {
                String fileLoc = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/saved_images/" + fileName;

                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bmOptions.outHeight = 50;
                bmOptions.outWidth = 50;
                // A sample size of 4 decodes the file at a quarter of its width and height, so
                // about one sixteenth of the pixels, which keeps memory use low.
                bmOptions.inSampleSize = 4;
                bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(fileLoc, bmOptions);
                    profilePic.setImageBitmap(bitmap);
                } catch (OutOfMemoryError e) {

                    try {
                        BitmapFactory.Options options1 = new BitmapFactory.Options();
                        options1.inPurgeable = true;
                        options1.outHeight = 50;
                        options1.outWidth = 50;
                        options1.inSampleSize = 4;
                        Bitmap bitmap = BitmapFactory.decodeFile(fileLoc, options1);
                        profilePic.setImageBitmap(bitmap);
                    } catch (Exception exception) {
                        Log.e("error", exception.toString());
                    }
                }

            } else {
                // Not cached yet, so the blob is downloaded by id; LoadImage saves it under
                // fileName, so later loads read from disk.
                profilePicUrl = partUrl + "fileblob/" + profilePicId;
                new LoadImage().execute(profilePicUrl);
            }

        } else {
            profilePic.setImageDrawable(getResources().getDrawable(R.drawable.avatar));
        }

        tvAddress.setText(address);
        tvAdmissionNo.setText(admissionnumber);
        tvName.setText(fullName);
        tvDob.setText(finalDob);
        fatherName.setText(fathername);
        motherName.setText(mothername);
        phone.setText(mobNo);
        eMail.setText(email);
        // Dismisses the progress dialog again in case the batch request or another path has not
        // closed it.
        dialogsUtils.dismissProgressDialog();
    }

    //getting the course and batch names for the given batch id from "Batch"
    private RequestQueue getDetailsFromBatchId(Integer batchId) {

        String batchUrl = partUrl + "Batch?" + "batchId=" + batchId;

        RequestQueue requestQueue = obtainRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, batchUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    receiveBatchResponse(response);

                    dialogsUtils.dismissProgressDialog();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("response", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-UserId", stringUserId);
                params.put("X-ContextId", contextId);
                params.put("X-RX", roleId);
                return params;
            }
        };
        requestQueue.add(stringRequest);

        return requestQueue;
    }

    /**
     * Expects a JSON array; each element overwrites courseName and batchName, so with several
     * entries only the last one is shown.
     */
    private void receiveBatchResponse(String response) throws JSONException {

        //Converting 'String' to 'JSONarray'
        JSONArray jsonarray = new JSONArray(response);

        for (int i = 0; i < jsonarray.length(); i++) {
            JSONObject attObject = jsonarray.getJSONObject(i);
            courseName = attObject.getString("courseName");
            batchName = attObject.getString("batchName");

        }

        // A course "Science" and a batch "A" give "Science (A)".
        String courseAndBatch = courseName + " (" + batchName + ")";

        Log.d("courseName", String.valueOf(courseName));
        Log.d("Batch", String.valueOf(batchName));
        Log.d("finalBatchId", courseAndBatch);

        tvBatch.setText(courseAndBatch);
    }

    /*-----AsyncTask Method------*/
    private class LoadImage extends AsyncTask<String, String, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Bitmap doInBackground(String... paths) {
            try {

                URL url = new URL(paths[0]);
                // The result is stored in the shared bitmap field, so after a failed download the
                // task returns whatever that field held before, null on the first run.
                InputStream in = (InputStream) url.getContent();
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap image) {

            //Saving an image to the local device
            saveImageToExternalStorage(image);

            profilePic.setImageBitmap(image);
        }
    }

    /**
     * Creates the saved_images folder if needed and writes the bitmap as a JPEG at quality 90, but
     * never overwrites an existing file; the media scan runs either way so the file appears in the
     * gallery.
     */
    private void saveImageToExternalStorage(Bitmap finalBitmap) {
        String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        File myDir = new File(root + "/saved_images");
        myDir.mkdirs();

        File file = new File(myDir, fileName);

        if (!file.exists() && finalBitmap != null) {
            // Any failure while writing is caught and printed, and the scan is still requested.
            try {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.flush();
                } finally {
                    out.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
    }

    /*----New Permission model------*/
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * When the system says a rationale should be shown, this only shows a toast and does not ask
     * again; otherwise it opens the system permission prompt.
     */
    private void requestPermission() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, R.string.required_permissions, Toast.LENGTH_LONG).show();
        } else {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty result array, which occurs when the prompt is cancelled, counts as
                // denied.
                boolean writeExternalFile = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

                if (writeExternalFile) {
                    Log.e("value", "Permission Granted, Now you can use local drive .");
                } else {
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem changePasswordItem = menu.findItem(R.id.action_change_password);
        // The leading "*" is a placeholder that the span below replaces with an icon, and the
        // spaces after it separate the icon from the label.
        String title =
                "*     Change Password";
        SpannableStringBuilder ssbuilder = new SpannableStringBuilder(title);

        String iconCheckIn =
                "*";
        // The star sits at index 0, so the span covers characters 0 to 1, and the ImageSpan draws
        // the drawable in place of that one character.
        int start = title.indexOf(iconCheckIn);
        int end = start + iconCheckIn.length();
        ssbuilder.setSpan(new ImageSpan(MyProfileActivity.this, R.drawable.change_password), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        changePasswordItem.setTitle(ssbuilder);

        MenuItem logoutItem = menu.findItem(R.id.action_logout);
        String title1 =
                "*     Logout";
        SpannableStringBuilder ssbuilder1 = new SpannableStringBuilder(title1);
        String iconCheckIn1 =
                "*";
        // Same placeholder method as above: the star at index 0 is replaced by the logout icon.
        int start1 = title1.indexOf(iconCheckIn1);
        int end1 = start1 + iconCheckIn1.length();
        ssbuilder1.setSpan(new ImageSpan(MyProfileActivity.this, R.drawable.logout_icon), start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        logoutItem.setTitle(ssbuilder1);

        // Returning true makes the inflated menu visible.
        return true;
    }
}
