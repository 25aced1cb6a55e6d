/*
 * Shows the signed-in student's profile screen. onCreate reads the token and ids from the
 * launching Intent and shows a cached school logo. When online, it sends a profile GET whose
 * response goes to receiveProfile. That method queues a batch GET on the same Volley queue, fills
 * the header views, opens the family fragment and shows the profile picture. The picture comes
 * from Pictures/saved_images, or is downloaded by LoadImage and saved there for later launches.
 * Two image buttons swap the family and address fragments in one container, and fields carry
 * parsed values between the async callbacks.
 */
package com.norvetia.android.maplepre.activities;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.norvetia.android.maplepre.InternetDetector;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.Util.AppPreferenceHandler;
import com.norvetia.android.maplepre.Util.DialogsUtils;
import com.norvetia.android.maplepre.fragments.StudentAddressFragmentNew;
import com.norvetia.android.maplepre.fragments.StudentFamilyFragmentNew;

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

public class AttendeeProfileActivity extends BaseActivity {

    String address;
    String mobNo;
    String mothername;
    String fathername;
    String admissionnumber;
    String firstName;
    String email;
    String middleName;
    String lastName;
    Integer logoId;
    Integer profilePicId;
    String courseName;
    String batchName;
    String roleId;
    /**
     * Cache file name of the profile picture, set in receiveProfile before LoadImage starts;
     * saveImageToExternalStorage writes under this name, so that order must hold.
     */
    String fileName;
    String accessToken;
    String stringUserId;
    String contextId;
    String dob;
    String profilePicUrl;
    /**
     * Batch id read from the profile response and passed to getDetailsFromBatchId to fetch the
     * course and batch names.
     */
    Integer batch;
    Integer userId;

    SharedPreferences preferences;
    SharedPreferences preferences1;

    TextView tvName;
    TextView tvBatch;
    TextView tvfirstChar;
    TextView tvAdmissionNo;
    TextView toolbarName;

    /**
     * Base API address from Url.volleyApi(), prefixed to every request path in this class.
     */
    String partUrl;

    ImageView profilePic;
    /**
     * One Bundle shared by both fragment transactions, so each fragment's arguments also carry the
     * keys put in for the other.
     */
    Bundle bundle;
    Fragment fragment;
    ImageButton addressFragment;
    ImageButton familyDetailsFragment;

    InternetDetector cd;
    Url apiUrl;
    Date date;
    String schoolName;
    LinearLayout viewMore;

    Boolean isClickedFragment = false;
    /**
     * These two flags record which tab is selected; a click on the tab already selected is
     * ignored, and selecting one tab clears the other.
     */
    Boolean isClickedFamilyButton = false;
    Boolean isClickedAddressButton = false;
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Starts empty so a missing or empty addressLine2 appends nothing but a space to the first
     * address line.
     */
    String address1 = "";
    Boolean isInternetPresent = false;
    DialogsUtils dialogsUtils;
    /**
     * Queue created for the profile request and reused for the batch request, so stopping it in
     * onDestroy halts both.
     */
    RequestQueue profileQueue;

    /**
     * Written by LoadImage on its background thread and returned to onPostExecute; if a download
     * fails, the previous value (null at first) is returned.
     */
    Bitmap bitmap;

    /**
     * Finishes directly instead of calling super, so Back closes the screen rather than first
     * popping the fragments that were added to the back stack.
     */
    @Override
    public void onBackPressed() {

        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the shared queue so responses arriving after the screen is gone are not delivered
        // to its views.
        if (profileQueue != null) {
            profileQueue.stop();
        }
        super.onDestroy();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profilenew);
        dialogsUtils = new DialogsUtils();
        // Views must be bound before the click listeners below are attached and before any
        // response tries to fill them.
        initializationUi();
        // Must run before the logo lookup below, because the cached logo's file name is built from
        // logoId.
        getAppPregerences();
        toolbarName = (TextView) findViewById(R.id.toolbar_name);
        toolbarName.setText("My Profile");

        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();

        // Runtime storage permission exists only from API 23 onward; on older versions it is
        // granted at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkPermission()) {
                requestPermission();
            }
        }

        Intent intent = getIntent();
        bundle = new Bundle();
        // The token and the user, context and role ids come from the launching Intent and are
        // reused as request headers.
        accessToken = intent.getStringExtra("accessToken");
        stringUserId = intent.getStringExtra("userid");
        contextId = intent.getStringExtra("contextId");
        roleId = intent.getStringExtra("roleId");
        cd = new InternetDetector(getApplicationContext());

        super.setSchoolName(schoolName);

        String ExternalStorageDirectoryPath = Environment
                .getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES)
                .toString();

        File targetDirectory = new File(ExternalStorageDirectoryPath + "/saved_images");

        // Logo file name built from the preference logo id; for example, logo id 7 gives
        // schoolImage7.jpg.
        String filelogoname ="schoolImage"+logoId+".jpg";


        // Use the cached school logo if it has been saved before
        File targetLocation = new File(targetDirectory, filelogoname);
        if(targetLocation.exists()) {

            String targetPathLogo = Environment
                    .getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES)
                    .getAbsolutePath() + "/saved_images/" + filelogoname;

            Bitmap bMap = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.outHeight = 50;
            options.outWidth = 50;

            // Decodes at a quarter of the width and height, so a 400x400 logo becomes 100x100 and
            // uses about one sixteenth of the memory.
            options.inSampleSize = 4;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            try {
                bMap = BitmapFactory.decodeFile(targetPathLogo, options);
                super.setSchoolLogo(bMap);
            } catch (OutOfMemoryError exception) {
                // Retries once with a purgeable bitmap after running out of memory; a second
                // failure is only logged and the logo stays unset.
                try {
                    options = new BitmapFactory.Options();
                    options.inPurgeable = true;
                    options.outHeight = 50;
                    options.outWidth = 50;

                    options.inSampleSize = 4;

                    bMap = BitmapFactory.decodeFile(targetPathLogo, options);
                    super.setSchoolLogo(bMap);
                } catch (Exception exception1) {
                    Log.e("error",exception1.toString());
                }
            }
        }

        isInternetPresent = cd.isConnectingToInternet();

        // Listeners are attached only in the online branch, so offline the buttons do nothing.
        if (isInternetPresent) {

            // The progress dialog opened here is dismissed by either profile callback and again by
            // receiveProfile.
            dialogsUtils.showProgressDialogs(AttendeeProfileActivity.this,"Loading Details....");

            sendValueProfile(AttendeeProfileActivity.this,stringUserId);

            familyDetailsFragment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!isClickedFamilyButton)
                    {
                        isClickedFamilyButton = true;
                        isClickedAddressButton = false;

                        FamilyLayout();
                    }

                }
            });

            addressFragment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(!isClickedAddressButton)
                    {
                        isClickedFamilyButton = false;
                        isClickedAddressButton = true;

                        // The pressed drawable marks the selected tab, while the other button is
                        // reset to the normal drawable.
                        addressFragment.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.buttons_payment_onclick));
                        familyDetailsFragment.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.buttons_payment_normal));

                        Fragment fragment;
                        fragment = new StudentAddressFragmentNew();
                        // The address fragment reads the combined address string that
                        // receiveProfile built, or null if no response has arrived yet.
                        bundle.putString("address",address);

                        fragment.setArguments(bundle);

                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.replace(R.id.view_more_layout, fragment);
                        // Each tab switch is added to the back stack, but onBackPressed finishes
                        // the activity instead of popping these entries.
                        ft.addToBackStack(null);

                        ft.commit();
                    }

                }
            });
        } else {
            // Offline, the dashboard is opened without finishing this activity, so it stays
            // underneath with empty views.
            Toast.makeText(AttendeeProfileActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
            Intent i = new Intent(AttendeeProfileActivity.this, DashboardActivityStudent.class);
            startActivity(i);
        }

    }

    private void initializationUi(){
        tvName = findViewById(R.id.textView_firstName);
        tvBatch = findViewById(R.id.textView_batch);
        tvfirstChar = findViewById(R.id.textView_firstChar);
        profilePic = findViewById(R.id.profile_pic);
        tvAdmissionNo = findViewById(R.id.admission_number);
        viewMore = (LinearLayout) findViewById(R.id.view_more_layout);
        familyDetailsFragment = (ImageButton) findViewById(R.id.family_details_button);
        addressFragment = (ImageButton) findViewById(R.id.address_button);
    }

    private void getAppPregerences() {
        schoolName = AppPreferenceHandler.getSchoolName(this);
        logoId = AppPreferenceHandler.getLogoId(this);
    }

    /**
     * Shows the family fragment and marks the family tab as selected. receiveProfile calls it once
     * parsing is done, making this the default tab, and the family button calls it later.
     */
    private void FamilyLayout()
    {
        // Setting the flag here also covers the call from receiveProfile, so a first tap on the
        // family button does not reload the fragment.
        isClickedFamilyButton = true;
        // This keeps the toolbar title at "My Profile", as onResume also does.
        toolbarName.setText("My Profile");
        familyDetailsFragment.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.buttons_payment_onclick));
        addressFragment.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.buttons_payment_normal));


        fragment = new StudentFamilyFragmentNew();

        // These values come from receiveProfile, which replaces empty or missing values with "-"
        // before this runs.
        bundle.putString("fName",fathername);
        bundle.putString("mName",mothername);
        bundle.putString("mobileNo",mobNo);
        bundle.putString("email",email);

        fragment.setArguments(bundle);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.view_more_layout, fragment);
        ft.addToBackStack(null);

        ft.commit();

    }


    @Override
    public void onResume() {
        super.onResume();
        toolbarName.setText("My Profile");
    }

    /**
     * Sends the profile GET for the given user and stores the new queue in profileQueue so
     * getDetailsFromBatchId can reuse it. Success parses the body in receiveProfile; a parse
     * failure shows a toast, and a network error shows the internet error toast. Both paths close
     * the progress dialog.
     */
    private RequestQueue sendValueProfile(Context context, final String stringUserId) {
        // For example, user id 42 gives the base address followed by User/GetByUserId/42?y=0.
        String Url = partUrl+"User/GetByUserId/"+stringUserId+"?y=0";
        RequestQueue rq1 = Volley.newRequestQueue(AttendeeProfileActivity.this);
        profileQueue = rq1;
        StringRequest request = new StringRequest(Request.Method.GET, Url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    dialogsUtils.dismissProgressDialog();
                    receiveProfile(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(AttendeeProfileActivity.this, "Unable to load profile details", Toast.LENGTH_SHORT).show();
                }
                Log.d("response", response);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error",error.toString());
                Toast.makeText(AttendeeProfileActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                dialogsUtils.dismissProgressDialog();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Every request carries the bearer token and the user, context and role ids read
                // from the launching Intent.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-UserId", stringUserId);
                headers.put("X-ContextId", contextId);
                headers.put("X-RX", roleId);
                return headers;
            }
        };
        // Allows 120000 ms for the first attempt and up to 3 retries; each retry raises the
        // timeout by the 2.0 backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(120000, 3, 2.0f));
        rq1.add(request);
        return rq1;
    }

    /**
     * Parses the profile JSON into fields, replacing an empty value or the text "null" with "-".
     * It starts the batch request, opens the family fragment, then fills the name, initial and
     * admission number views. A missing batchId or profilePictureId makes getInt throw, and the
     * JSONException reaches the caller's toast.
     */
    private void receiveProfile(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        if(jsonObject.has("userDetails")) {
            String userDetails = jsonObject.getString("userDetails");
            // The nested object arrives as a string; the text "null" means no details, so every
            // family field falls back to "-".
            if(!userDetails.equals("null")) {
                JSONObject userDetailsObject = new JSONObject(userDetails);
                if (userDetailsObject.has("parentFullName")) {
                    fathername = userDetailsObject.getString("parentFullName");
                    if (fathername.equals("") || fathername.equals("null"))
                        fathername = "-";

                } else {
                    fathername = "-";
                }

                if (userDetailsObject.has("email")) {
                    email = userDetailsObject.getString("email");
                    if (email.equals("") || email.equals("null"))
                        email = "-";

                } else {
                    email = "-";
                }

                if (userDetailsObject.has("motherFullName")) {
                    mothername = userDetailsObject.getString("motherFullName");
                    if (mothername.equals("") || mothername.equals("null"))
                        mothername = "-";

                } else {
                    mothername = "-";
                }

                if (userDetailsObject.has("addressLine1")) {
                    address = userDetailsObject.getString("addressLine1");
                    if (address.equals("") || address.equals("null"))
                        address = "-";

                    if(userDetailsObject.has("addressLine2"))
                    {
                        address1 = userDetailsObject.getString("addressLine2");
                        if(address1.equals("")|| address1.equals("null"))
                            address1 = "";
                    }

                    // Joins both lines with a space; for example, "12 Park Road" and "Block B"
                    // give "12 Park Road Block B", and no second line leaves a trailing space.
                    address = address+" "+address1;
                } else {
                    address = "-";
                }
            }else
            {
                address = "-";
                fathername = "-";
                email = "-";
                mothername = "-";
            }
        }else
        {
            address = "-";
            fathername = "-";
            email = "-";
            mothername = "-";
        }





        if (jsonObject.has("dob")) {
            dob = jsonObject.getString("dob");

            if (dob.equals("") || dob.equals("null"))
                dob = "-";

        } else {
            dob = "-";
        }

        // Parses server timestamps such as 2010-05-14T00:00:00; "-" fails to parse, the exception
        // is only printed, and date keeps its earlier value.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            date = df.parse(dob);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date != null) {
            df = new SimpleDateFormat("dd-MMMM-yyyy");
            df.format(date);
        }

        if (jsonObject.has("admissionNumber")) {
            admissionnumber = jsonObject.getString("admissionNumber");
            if (admissionnumber.equals("") || admissionnumber.equals("null"))
                admissionnumber = "-";

        } else {
            admissionnumber = "-";
        }

        // The batch request is queued here, before the remaining name fields are read, so it is
        // already sent even if a later getInt throws.
        batch = jsonObject.getInt("batchId");
        getDetailsFromBatchId(batch,stringUserId);

        if (jsonObject.has("firstName")) {
            firstName = jsonObject.getString("firstName");
            // Empty or "null" name parts become "" so they drop out of the display name, while a
            // missing key becomes "-".
            if (firstName.equals("") || firstName.equals("null"))
                firstName = "";

        } else {
            firstName = "-";
        }

        if (jsonObject.has("middleName")) {
            middleName = jsonObject.getString("middleName");
            if (middleName.equals("") || middleName.equals("null"))
                middleName = "";
        } else {
            middleName = "-";
        }

        if (jsonObject.has("lastName")) {
            lastName = jsonObject.getString("lastName");
            if (lastName.equals("") || lastName.equals("null"))
                lastName = "";

        } else {
            lastName = "-";
        }

        if (jsonObject.has("smsMobileNumber")) {
            mobNo = jsonObject.getString("smsMobileNumber");
            if (mobNo.equals("") || mobNo.equals("null"))
                mobNo = "-";

        } else {
            mobNo = "-";
        }

        // This id names both the cache file and the download path used below.
        profilePicId = jsonObject.getInt("profilePictureId");

        FamilyLayout();

        String firstChar = "";

        // The first letter of the first name is shown as the avatar initial; an empty first name
        // leaves it blank.
        if (firstName.length()>0)
        {
            firstChar = String.valueOf(firstName.charAt(0));
        }



        // trim removes only the outer spaces; for example, "Asha", "" and "Rao" give "Asha  Rao",
        // with two inner spaces.
        String displayName = (firstName+" "+middleName+" "+lastName).trim();
        if(displayName.equals("") || displayName.equals("null"))
            displayName = "-";
        fileName = "profileImage"+profilePicId+".jpg";
        String ExternalStorageDirectoryPath = Environment
                .getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES)
                .toString();

        File targetDirectory = new File(ExternalStorageDirectoryPath + "/saved_images");

        // Use the cached profile picture if present, otherwise download it
        File targetLocation = new File(targetDirectory, fileName);
        // A cached file skips the network; otherwise LoadImage downloads from fileblob/<id> and
        // saves under fileName for next time.
        if(targetLocation.exists()) {

            String targetPath = Environment
                    .getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES)
                    .getAbsolutePath() + "/saved_images/" + fileName;

            Bitmap bMap = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.outHeight = 50;
            options.outWidth = 50;

            // Same quarter-size sampling as the logo, keeping the decoded picture small.
            options.inSampleSize = 4;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            try {
            bMap = BitmapFactory.decodeFile(targetPath, options);
                profilePic.setImageBitmap(bMap);
            } catch (OutOfMemoryError exception) {
                // Second decode after running out of memory, with a purgeable bitmap; any further
                // failure is only logged.
                try {
                options = new BitmapFactory.Options();
                    options.inPurgeable = true;
                    options.outHeight = 50;
                    options.outWidth = 50;

                    options.inSampleSize = 4;

                bMap = BitmapFactory.decodeFile(targetPath, options);
                    profilePic.setImageBitmap(bMap);
            } catch (Exception exception1) {
                Log.e("error",exception1.toString());
              }
            }
        }else {
            profilePicUrl = partUrl+ "fileblob/" + profilePicId ;
            new LoadImage().execute(profilePicUrl);
        }

        tvfirstChar.setText(firstChar);
        tvAdmissionNo.setText(admissionnumber);
        tvName.setText(displayName);

        dialogsUtils.dismissProgressDialog();
    }

    /**
     * Fetches course and batch names for the batch id on the shared profile queue, with the same
     * headers as the profile request. Success goes to receiveProfileResponse, while parse and
     * network errors are only logged. This request keeps the queue's default retry policy.
     */
    private RequestQueue getDetailsFromBatchId(Integer batchId, final String stringUserId) {
        String Url = partUrl+"Batch?batchId="+batchId;
        RequestQueue rq = profileQueue;
        StringRequest request = new StringRequest(Request.Method.GET, Url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    receiveProfileResponse(response);
                    dialogsUtils.dismissProgressDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("response", response);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error",error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-UserId", stringUserId);
                headers.put("X-ContextId", contextId);
                headers.put("X-RX", roleId);
                return headers;
            }
        };
        rq.add(request);
        return rq;
    }

    /**
     * Reads a JSON array of batch records, and each element overwrites the names, so the last
     * element wins. An empty array leaves both fields at their earlier values, null on a first
     * load, giving the text "null (null)".
     */
    private void receiveProfileResponse(String response) throws JSONException {
        JSONArray ja = new JSONArray(response);
        for (int i = 0; i < ja.length(); i++) {
            JSONObject jsonObject = ja.getJSONObject(i);
            courseName = jsonObject.getString("courseName");
            batchName = jsonObject.getString("batchName");

        }

        // For example, course "Grade 5" and batch "A" show as "Grade 5 (A)".
        String displayCourseBatch = courseName+" ("+batchName+")";
        tvBatch.setText(displayCourseBatch);
    }

    // Downloads the profile picture, caches it on external storage and shows it
    private class LoadImage extends AsyncTask<String, String, Bitmap> {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }
        /**
         * Runs off the UI thread and opens the URL content stream without the auth headers used by
         * the Volley requests; the stream is closed even if decoding throws.
         */
        @Override
        protected Bitmap doInBackground(String... args) {

            try {
                InputStream in = (InputStream)new URL(args[0]).getContent();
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
        /**
         * Runs on the UI thread, so it can update profilePic; a null image is shown as empty and
         * is not saved.
         */
        @Override
        protected void onPostExecute(Bitmap image) {
            saveImageToExternalStorage(image);
            profilePic.setImageBitmap(image);}
    }

    /**
     * Writes the bitmap as a JPEG at quality 90 under Pictures/saved_images using fileName,
     * creating the folder if needed. An existing file is never overwritten. The media scan runs
     * even when nothing was written, so the file appears in the gallery.
     */
    private void saveImageToExternalStorage(Bitmap finalBitmap) {

        String ExternalStorageDirectoryPath = Environment
                .getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES)
                .toString();

        File targetDirectory = new File(ExternalStorageDirectoryPath + "/saved_images");
        targetDirectory.mkdirs();
        File file = new File(targetDirectory, fileName);

        if (!file.exists() && finalBitmap != null) {
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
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

    /**
     * True only when write access to external storage is already granted.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(AttendeeProfileActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {

        // When Android says a rationale should be shown, only a toast appears and no permission
        // request is made on this launch.
        if (ActivityCompat.shouldShowRequestPermissionRationale(AttendeeProfileActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(AttendeeProfileActivity.this, R.string.required_permissions, Toast.LENGTH_LONG).show();

        } else {
            ActivityCompat.requestPermissions(AttendeeProfileActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Only logs the outcome; no image is reloaded or saved again after a grant.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("value", "Permission Granted, Now you can use local drive .");
                } else {
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
            MenuItem changepassword = menu.findItem(R.id.action_change_password);
            // The leading "*" is a placeholder that the ImageSpan below replaces with the icon,
            // and the spaces separate the icon from the label.
            SpannableStringBuilder ssbchangepass = new SpannableStringBuilder("*     Change Password");
            // Span range 0 to 1 covers just the "*" character, so only that character is drawn as
            // the image.
            ssbchangepass.setSpan(new ImageSpan(AttendeeProfileActivity.this, R.drawable.change_password), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            changepassword.setTitle(ssbchangepass);


            MenuItem logout = menu.findItem(R.id.action_logout);
            SpannableStringBuilder ssblogout = new SpannableStringBuilder("*     Logout");
            ssblogout.setSpan(new ImageSpan(AttendeeProfileActivity.this, R.drawable.logout_icon), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            logout.setTitle(ssblogout);

        return true;
    }
}
