/*
 * Shows the signed-in teacher's profile. onCreate reads session values from preferences and binds
 * the views, and when a connection is present it sends a Volley request for the user record.
 * receiveProfile fills the name and login views, then sends two more requests whose list responses
 * are searched for the teacher's department and category. The profile picture is decoded from a
 * cached file under Pictures/saved_images if one exists; otherwise LoadImage downloads it, saves
 * it to that folder and shows it. Each Volley request reads the same session fields for its
 * headers, and each one's error handler shows a toast and opens DashboardActivityStudent.
 */
package com.norvetia.android.maplepre.activities;

import android.content.Context;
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
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.norvetia.android.maplepre.InternetDetector;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.Util.AppPreferenceHandler;
import com.norvetia.android.maplepre.Util.DialogsUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view and value lives in instance fields so the Volley listeners and the AsyncTask callback
 * can reach them after onCreate returns.
 */
public class MyProfileActivityTeachers extends BaseClassActivity {

    /**
     * Used once in onCreate to decide whether to send the first request at all.
     */
    InternetDetector cd;
    Boolean isInternetPresent = false;
    /**
     * One progress dialog, shown in onCreate and dismissed from the response and error callbacks
     * and again at the end of receiveProfile.
     */
    DialogsUtils dialogsUtils;
    //Variables Declaration
    TextView teacherName, teacherId, teacherCategory, teacherDepartment, teacherfirstChar, toolbarName;
    ImageView profilePic;
    /**
     * accessToken, contextId, stringUserId and roleId come from preferences and feed every
     * request's headers; the name fields, uId and fileName are filled by receiveProfile.
     */
    String stringUserId, accessToken, contextId, roleId, schoolName,
            departmentName, profilePicUrl, partUrl, categoryName, uId, firstName, lastName,
            fileName, middleName;
    /**
     * profilePicId builds both the cached file name and the download URL; department and category
     * hold the ids that the lists are matched against.
     */
    Integer profilePicId, department, category, logoId;

    //Api variables
    Url apiUrl;

    //Bitmap Variable for Profile Picture
    Bitmap bitmap;
    /**
     * Overwritten on every loop pass in receiveDepartment and receiveCategory, so after the loop
     * they hold the last list entry's id, not the matched one.
     */
    int departmentId, categoryId;
    /**
     * Echoed back to onRequestPermissionsResult to recognise the answer to this request.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    @Override
    protected void onCreate(@Nullable Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.profile_teachers);
        dialogsUtils = new DialogsUtils();

        // Must run before any request is queued, because getHeaders reads these fields when Volley
        // sends the request.
        getAppPregerences();
        // Assigning UI elements to variables
        initializationUi();
        //Getting Full Url from Api class
        apiUrl = new Url();
        // Base prefix that every endpoint path in this class is appended to.
        partUrl = apiUrl.volleyApi();

        /// Checking the runtime permission for storing image
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //Runtime Permission check
            // The request is asynchronous; the profile load below goes ahead without waiting for
            // the user's answer.
            if (!checkPermission()) { //check whether you have permission to access external memory or not.
                requestPermission(); // If you do not have permission, ask for it
            }
        }
        /// Checking for network availability
        cd = new InternetDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        // When offline, the user is sent to the dashboard and this activity is not finished here.
        if (isInternetPresent) {
            // Shown before the request so the user waits for the profile; closed by whichever
            // callback runs.
            dialogsUtils.progressDialog(this, "Loading Details....");
            dialogsUtils.showDialog();
            sendValueProfile(this, stringUserId);
        } else {
            Toast.makeText(this, R.string.internet_error, Toast.LENGTH_SHORT).show();
            Intent backToDashboard = new Intent(MyProfileActivityTeachers.this, DashboardActivityStudent.class);
            startActivity(backToDashboard);
        }
    }

    private void initializationUi() {
        toolbarName = findViewById(R.id.toolbar_name);
        toolbarName.setText("My Profile");
        teacherName = findViewById(R.id.textView_firstName);
        teacherId = findViewById(R.id.textView_batch);
        teacherCategory = findViewById(R.id.textView_address);
        teacherDepartment = findViewById(R.id.textView_phone);
        teacherfirstChar = findViewById(R.id.textView_firstChar);
        profilePic = findViewById(R.id.profile_pic);
    }

    // Getting data from the login shared preferences
    private void getAppPregerences() {
        accessToken = AppPreferenceHandler.getAccessToken(this);
        contextId = AppPreferenceHandler.getContextId(this);
        stringUserId = AppPreferenceHandler.getUserId(this);
        roleId = AppPreferenceHandler.getRoleId(this);
        schoolName = AppPreferenceHandler.getSchoolName(this);
        logoId = AppPreferenceHandler.getLogoId(this);
    }


    /// Setting toolbar account name onResume
    @Override
    public void onResume() {
        super.onResume();
        // Resets the title on each resume, repeating what initializationUi set.
        toolbarName.setText("My Profile");
    }

    //Here we are hitting users api to get users details(userId)
    private RequestQueue sendValueProfile(Context context, final String stuUserId) {
        // For user id 42 this gives partUrl + "User/GetByUserId/42?y=0".
        String url = partUrl + "User/GetByUserId/" + stuUserId + "?y=0";
        // A new queue is created on every call rather than shared with the other requests.
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest getRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // If parsing throws, the dismiss on the next line is skipped and the
                            // exception is only printed.
                            receiveProfile(response);
                            dialogsUtils.dismissProgressDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Logged whether or not parsing succeeded.
                        Log.d("response", response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("error", error.toString());
                        Toast.makeText(MyProfileActivityTeachers.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                        dialogsUtils.dismissProgressDialog();
                        Intent backToDashboard = new Intent(MyProfileActivityTeachers.this, DashboardActivityStudent.class);
                        startActivity(backToDashboard);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                // Rebuilt each time Volley asks: a bearer token plus the user, context and role
                // ids read from preferences.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-UserId", stringUserId);
                headers.put("X-contextID", contextId);
                headers.put("X-RX", roleId);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        // 120 s initial timeout with up to 3 retries; the 2f backoff multiplier lengthens the
        // timeout on each retry.
        int socketTimeout = 120000;//120 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 2f);
        getRequest.setRetryPolicy(policy);
        queue.add(getRequest);
        return queue;
    }

    // Here we are parsing json data received
    private void receiveProfile(String response) throws JSONException, ParseException {
        JSONObject recObj = new JSONObject(response);

        ////////> Parsing First Name <////////////
        if (recObj.has("firstName")) {
            firstName = recObj.getString("firstName");
            if (firstName.equals("") || firstName.equals("null")) {
                firstName = "";
            }
        } else {
            firstName = "-";
        }

        ////////> Parsing middle Name <////////////
        if (recObj.has("middleName")) {
            middleName = recObj.getString("middleName");
            if (middleName.equals("") || middleName.equals("null")) {
                middleName = "";
            }
        } else {
            middleName = "-";
        }

        ////////> Parsing last Name <////////////
        if (recObj.has("lastName")) {
            lastName = recObj.getString("lastName");
            if (lastName.equals("") || lastName.equals("null")) {
                lastName = "";
            }
        } else {
            lastName = "-";
        }
        /////////////// > Parsing department<///////////////////
        if (!recObj.isNull("departmentId")) {
            department = recObj.getInt("departmentId");
            getDepartmentName(department);

        }
        /////////////// > Parsing category<///////////////////
        if (!recObj.isNull("categoryId")) {
            category = recObj.getInt("categoryId");
            getCategoryName(category);
        }

        //Parsing Profile Pic Id
        profilePicId = recObj.getInt("profilePictureId");

        //Parsing Login Details
        uId = recObj.getString("loginName");

        //Variable to get first char of a string
        String firstC;
        // If the firstName key was missing, firstName is "-" and the initial shown is "-".
        if (firstName.length() > 0) {
            firstC = String.valueOf(firstName.charAt(0));
        } else {
            firstC = "";
        }
        //Name variable to store string after concatenating first,middle and last name
        String name = (firstName + " " + middleName + " " + lastName).trim();
        name = name.toUpperCase();
        // Falls back to "-" when all three parts were empty.
        if (name.equals("") || name.equals("null")) {
            name = "-";
        }
        //Setting name formatted for image file saving purpose
        fileName = "profileImage" + profilePicId + ".jpg";


        //Passing profile picture here
        if (profilePicId != 0) {
            //Setting path to save the image
            String path = Environment.getExternalStoragePublicDirectory
                    (Environment.DIRECTORY_PICTURES).toString();
            // The cache folder used here must match the one saveImageToExternalStorage writes to.
            File file = new File(path + "/saved_images");
            File f = new File(file, fileName);
            // A cached file means no download; the image is decoded straight from disk.
            if (f.exists()) {

                String imagePath = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES).getAbsolutePath() +
                        "/saved_images/" + fileName;
                // If file is available then setting image directly
                BitmapFactory.Options options;
                Bitmap bitmap = null;
                options = new BitmapFactory.Options();
                options.outHeight = 50;
                options.outWidth = 50;
                // inSampleSize 4 decodes at a quarter of the width and height, so a 400x400 file
                // becomes 100x100, a sixteenth of the pixels.
                options.inSampleSize = 4;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                try {
                    bitmap = BitmapFactory.decodeFile(imagePath, options);
                    profilePic.setImageBitmap(bitmap);
                } catch (OutOfMemoryError e) {
                    try {
                        options = new BitmapFactory.Options();
                        options.inPurgeable = true;
                        options.outHeight = 50;
                        options.outWidth = 50;
                        options.inSampleSize = 4;
                        bitmap = BitmapFactory.decodeFile(imagePath, options);
                        profilePic.setImageBitmap(bitmap);
                    } catch (Exception exception) {
                        Log.e("error", exception.toString());
                    }
                }

            } else {
                // For picture id 17 this is partUrl + "fileblob/17".
                profilePicUrl = partUrl + "fileblob/" + profilePicId;
                //If not available then downloading very first time only
                new LoadImage().execute(profilePicUrl);
            }

        } else {
            profilePic.setImageDrawable(getResources().getDrawable(R.drawable.avatar));
        }
        // Set only after parsing reached this point, so a parse error leaves these views
        // unchanged.
        teacherId.setText(uId);
        teacherfirstChar.setText(firstC.toUpperCase());
        teacherName.setText(name);
        // Closes the dialog once the name fields are set, before the department and category
        // responses have arrived.
        dialogsUtils.dismissProgressDialog();
    }

    /// getting department name by hitting Department directory api
    private RequestQueue getDepartmentName(final Integer department) {
        // The whole department list for the context is fetched and filtered on the device by id.
        String url = partUrl + "EmployeeDepartment/" + contextId + "?y=0";
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest getRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A parse error here is only printed; the department view keeps its
                            // layout text.
                            receiveDepartment(response, department);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d("response", response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("error", error.toString());
                        Toast.makeText(MyProfileActivityTeachers.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                        dialogsUtils.dismissProgressDialog();
                        Intent backToDashboard = new Intent(MyProfileActivityTeachers.this, DashboardActivityStudent.class);
                        startActivity(backToDashboard);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-UserId", stringUserId);
                headers.put("X-contextID", contextId);
                headers.put("X-RX", roleId);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        int socketTimeout = 120000;//120 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 2f);
        getRequest.setRetryPolicy(policy);
        queue.add(getRequest);
        return queue;
    }

    //Here we are parsing json data received
    private void receiveDepartment(String response, Integer department) throws JSONException {
        // Each entry whose id equals department sets the text, so the last match wins and no match
        // leaves the view as it was. Example: department 3 with [{1,"Math"},{3,"Science"}] shows
        // "Science".
        JSONArray departmentArray = new JSONArray(response);

        if (departmentArray.length() != 0) {

            for (int i = 0; i < departmentArray.length(); i++) {

                JSONObject receivedObject = departmentArray.getJSONObject(i);
                //parsing department id

                departmentId = receivedObject.getInt("departmentId");

                //parsing department name
                departmentName = receivedObject.getString("departmentName");
                if (department.intValue() == departmentId) {
                    //Setting parsed data to widget
                    teacherDepartment.setText(departmentName);
                }


            }
        }
    }

    /// getting category name by hitting teacher's category api
    private RequestQueue getCategoryName(final Integer category) {
        // Unlike the department URL, this one has no "?y=0" suffix.
        String url = partUrl + "EmployeeCategory/Get/" + contextId;
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest getRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            receiveCategory(response, category);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d("response", response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("error", error.toString());
                        Toast.makeText(MyProfileActivityTeachers.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                        dialogsUtils.dismissProgressDialog();
                        Intent backToDashboard = new Intent(MyProfileActivityTeachers.this, DashboardActivityStudent.class);
                        startActivity(backToDashboard);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-UserId", stringUserId);
                headers.put("X-contextID", contextId);
                headers.put("X-RX", roleId);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        int socketTimeout = 120000;//120 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 2f);
        getRequest.setRetryPolicy(policy);
        queue.add(getRequest);
        return queue;
    }

    //Here we are parsing json data received
    private void receiveCategory(String response, Integer category) throws JSONException {
        // Same matching as receiveDepartment: the last entry whose categoryId equals category sets
        // the view; an empty array does nothing.
        JSONArray categoryArray = new JSONArray(response);

        if (categoryArray.length() != 0) {

            for (int i = 0; i < categoryArray.length(); i++) {

                JSONObject receivedObject = categoryArray.getJSONObject(i);
                //parsing category id

                categoryId = receivedObject.getInt("categoryId");

                //parsing category name
                categoryName = receivedObject.getString("categoryName");
                if (category.intValue() == categoryId) {
                    //Setting parsed data to widget
                    teacherCategory.setText(categoryName);
                }


            }
        }
    }

    // Downloading the image asynchronously
    private class LoadImage extends AsyncTask<String, String, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Runs off the UI thread and returns the decoded bitmap to onPostExecute.
         */
        @Override
        protected Bitmap doInBackground(String... args) {
            try {
                // Any failure, including a bad URL or stream, is caught and printed, and the
                // activity's bitmap field is returned, which stays null if no download has yet
                // succeeded.
                InputStream in = (InputStream) new URL(args[0]).getContent();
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
         * Runs on the UI thread; the image is saved before it is shown, and a null image clears
         * the view.
         */
        @Override
        protected void onPostExecute(Bitmap image) {
            //Saving the image
            saveImageToExternalStorage(image);
            //Setting the downloaded image
            profilePic.setImageBitmap(image);

        }
    }

    // Saving downloaded image to External storage
    private void saveImageToExternalStorage(Bitmap finalBitmap) {
        String path = Environment.getExternalStoragePublicDirectory
                (Environment.DIRECTORY_PICTURES).toString();
        File file = new File(path + "/saved_images");
        // Creates the folder if it is missing; the result is not checked and a failure surfaces as
        // an exception on the write below.
        file.mkdirs();
        File f = new File(file, fileName);
        // An existing file is never overwritten, and a null bitmap writes nothing.
        if (!f.exists() && finalBitmap != null) {
            try {
                FileOutputStream out = new FileOutputStream(f);
                try {
                    // JPEG at quality 90; flush before close so all bytes reach the file.
                    finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.flush();
                } finally {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Asks the media scanner to index the file so it appears in galleries; this runs even when
        // nothing was written.
        MediaScannerConnection.scanFile(MyProfileActivityTeachers.this, new String[]{f.toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });

    }

    // Checking the runtime permission to save the image
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // True only when WRITE_EXTERNAL_STORAGE is already granted.
        return result == PackageManager.PERMISSION_GRANTED;

    }

    // It will ask for runtime permission
    private void requestPermission() {

        // When a rationale should be shown, only a toast is displayed and no request is made.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            Toast.makeText(this, R.string.required_permissions, Toast.LENGTH_LONG).show();

        } else {

            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }

    // Checking the status of runtime permission
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only this class's request code is handled; the outcome is logged and nothing else
        // changes.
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

    // Overriding onCreateOptionsMenu to display icon with menu items
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem item = menu.findItem(R.id.action_change_password);
        // The leading "*" is a placeholder that the ImageSpan covers from index 0 to 1, and the
        // spaces separate the icon from the label.
        SpannableStringBuilder ssb = new SpannableStringBuilder("*     Change Password");

        ImageSpan imageSpan = new ImageSpan(MyProfileActivityTeachers.this, R.drawable.change_password);
        ssb.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        item.setTitle(ssb);
        MenuItem menuItem = menu.findItem(R.id.action_logout);
        // Same placeholder-and-icon layout as the change-password item.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("*     Logout");

        ImageSpan span = new ImageSpan(MyProfileActivityTeachers.this, R.drawable.logout_icon);
        spannableStringBuilder.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        menuItem.setTitle(spannableStringBuilder);
        // Returning true makes the menu display.
        return true;
    }

}
