/*
 * Shows the signed-in administrator's profile. It reads the stored session values, shows the
 * cached school logo, then fetches the user record with Volley and fills the name, login id,
 * initial and picture views. The picture comes from a JPEG cached under the public
 * Pictures/saved_images folder when one exists. Otherwise LoadImage downloads it in the background
 * and saveImageToExternalStorage writes it to that cache under the name receiveProfile stored in
 * fileName. When there is no connection, or the request fails, a toast is shown and
 * DashboardActivityAdmin is started. Menu titles get icons through image spans, and the permission
 * helpers check and request storage write access.
 */
package com.norvetia.android.maplepre.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import java.io.OutputStream;
import java.net.URL;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileAdmin extends BaseActivity {

    Url apiUrl;
    /**
     * Set by uiInitialization from InternetDetector; onCreate reads it only after that call.
     */
    Boolean isInternetPresent = false;
    InternetDetector cd;
    DialogsUtils dialogsUtils;
    String partUrl;
    TextView toolbarName, adminName, adminId, adminPhone, adminEmail, adminCategory, adminAddress, firshCharName;
    ImageView profilePic;
    /**
     * Session values loaded by getSavedSharedPreferences; they go into the request URL and
     * headers. fileName is set by receiveProfile and read later by saveImageToExternalStorage,
     * which works because receiveProfile is what starts the download.
     */
    String accessToken, stringUserId, roleId, schoolName, fileName;
    /**
     * Id of the school logo; getAndSetSchoolProfilePicture builds the cached file name from it,
     * e.g. 7 gives schoolImage7.jpg.
     */
    Integer logoId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile_admin);
        // Order matters here: preferences come first because the logo lookup needs logoId and
        // uiInitialization passes schoolName to the base class. uiInitialization then sets
        // partUrl, dialogsUtils and isInternetPresent, all used just below.
        getSavedSharedPreferences();
        getAndSetSchoolProfilePicture();
        uiInitialization();

        if (isInternetPresent) {
            // The progress dialog stays up until the response or error listener dismisses it.
            dialogsUtils.progressDialog(MyProfileAdmin.this, "Loading Details....");
            dialogsUtils.showDialog();
            getProfileDetails();
        } else {
            Toast.makeText(this, R.string.internet_error, Toast.LENGTH_SHORT).show();
            // The dashboard is started on top; this activity is not finished here.
            Intent intent = new Intent(MyProfileAdmin.this, DashboardActivityAdmin.class);
            startActivity(intent);
        }
    }

    /**
     * Sends an authenticated GET for the current user's record and hands the body to
     * receiveProfile on the main thread. A new RequestQueue is created on each call and returned.
     */
    private RequestQueue getProfileDetails() {
        String url = partUrl + "User/GetByUserId/" + stringUserId + "?y=0";
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest sr = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            receiveProfile(response);
                            // A JSONException, for example from a missing profilePictureId or
                            // loginName, skips this dismissal, but the dismissal after the catch
                            // still runs.
                            dialogsUtils.dismissProgressDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        Log.d("response", response);
                        dialogsUtils.dismissProgressDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Reached on an HTTP error or once every retry has timed out; the user is told and
                // sent to the dashboard.
                Log.e("error", error.toString());
                Toast.makeText(MyProfileAdmin.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                dialogsUtils.dismissProgressDialog();
                Intent intent = new Intent(MyProfileAdmin.this, DashboardActivityAdmin.class);
                startActivity(intent);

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
        // Volley timeout of 120 s with up to 3 retries. The multiplier 2.0 adds twice the current
        // timeout on each retry, so the four attempts wait 120 s, 360 s, 1080 s and 3240 s.
        sr.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                3,
                2.0f));
        queue.add(sr);
        return queue;
    }

    /**
     * Parses the user JSON object and fills the name, id and initial views, then shows the picture
     * from the cache, by download, or as the default avatar. Each name part becomes "" when it is
     * an empty string or JSON null (which getString returns as "null"), and becomes "-" when the
     * key is absent.
     */
    private void receiveProfile(String string) throws JSONException, ParseException {
        JSONObject obj = new JSONObject(string);
        String getFirstName, getMiddleName, getLastName, fullName, userId, firstChar;
        int imageBlobId;
        if (obj.has("firstName")) {
            getFirstName = obj.getString("firstName");
            if (getFirstName.equals("") || getFirstName.equals("null")) {
                getFirstName = "";
            }
        } else {
            getFirstName = "-";
        }
        if (obj.has("middleName")) {
            getMiddleName = obj.getString("middleName");
            if (getMiddleName.equals("") || getMiddleName.equals("null")) {
                getMiddleName = "";
            }
        } else {
            getMiddleName = "-";
        }
        if (obj.has("lastName")) {
            getLastName = obj.getString("lastName");
            if (getLastName.equals("") || getLastName.equals("null")) {
                getLastName = "";
            }
        } else {
            getLastName = "-";
        }
        imageBlobId = obj.getInt("profilePictureId");
        userId = obj.getString("loginName");
        // The initial is the first character of the first name as resolved above, so a missing
        // firstName key yields "-".
        if (getFirstName.length() > 0)
            firstChar = String.valueOf(getFirstName.charAt(0));
        else
            firstChar = "";

        // The parts are joined with single spaces and trimmed, so "", "", "" gives "" and the "-"
        // fallback below applies; the "null" check cannot match after upper-casing.
        fullName = getFirstName + " " + getMiddleName + " " + getLastName;
        // A blank middle name leaves two spaces inside, e.g. first "a", middle null, last "b"
        // gives "A  B"; trim removes only the outer spaces.
        fullName = fullName.trim().toUpperCase();
        if (fullName.equals("") || fullName.equals("null")) {
            fullName = "-";
        }

        // The cache name is keyed by blob id, e.g. 42 gives profileImage42.jpg, so a new picture
        // id means a new file and a fresh download. It is kept in a field so the later save can
        // use it.
        fileName = "profileImage" + imageBlobId + ".jpg";

        // An id of 0 means there is no picture, and the bundled avatar is shown.
        if (imageBlobId != 0) {
            String path = android.os.Environment.getExternalStoragePublicDirectory(
                    android.os.Environment.DIRECTORY_PICTURES).toString();
            File savedImages = new File(path + "/saved_images");
            File myFile = new File(savedImages, fileName);
            if (myFile.exists()) {
                String fullPath = android.os.Environment.getExternalStoragePublicDirectory(
                        android.os.Environment.DIRECTORY_PICTURES).getAbsolutePath()
                        + "/saved_images/" + fileName;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.outHeight = 50;
                options.outWidth = 50;
                // inSampleSize 4 keeps every fourth pixel in each direction, so an 800x600 file
                // decodes to 200x150, a sixteenth of the memory.
                options.inSampleSize = 4;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                try {
                    Bitmap bMap = BitmapFactory.decodeFile(fullPath, options);
                    profilePic.setImageBitmap(bMap);
                } catch (OutOfMemoryError e) {
                    try {
                        BitmapFactory.Options options1 = new BitmapFactory.Options();
                        options1.inPurgeable = true;
                        options1.outHeight = 50;
                        options1.outWidth = 50;
                        options1.inSampleSize = 4;
                        Bitmap bMap = BitmapFactory.decodeFile(fullPath, options1);
                        profilePic.setImageBitmap(bMap);
                    } catch (Exception e1) {
                        Log.e("error", e1.toString());
                    }
                }
            } else {
                // Not cached yet, so LoadImage fetches the blob over HTTP, then shows and caches
                // it.
                String profilePicUrl = partUrl + "fileblob/" + imageBlobId;
                new LoadImage().execute(profilePicUrl);
            }
        } else {
            profilePic.setImageDrawable(getResources().getDrawable(R.drawable.avatar));
        }

        adminId.setText(userId);
        firshCharName.setText(firstChar.toUpperCase());
        adminName.setText(fullName);
    }

    /**
     * Writes the downloaded bitmap as a JPEG into Pictures/saved_images under the fileName set by
     * receiveProfile, then asks the media scanner to index it. An existing file is left as it is,
     * so the first saved copy for a blob id is kept.
     */
    private void saveImageToExternalStorage(Bitmap bitmap) {
        String path = android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_PICTURES).toString();
        OutputStream fOut = null;
        File savedImages = new File(path + "/saved_images");
        // Creates the folder on first use; when it already exists, nothing changes.
        savedImages.mkdirs();
        File file = new File(savedImages, fileName); // the File to save to
        if (!file.exists() && bitmap != null) {
            try {
                fOut = new FileOutputStream(file);
                // JPEG at quality 90; a null bitmap (a failed download) is not written, so no
                // empty file is cached.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                fOut.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fOut != null) {
                    try {
                        fOut.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The scan runs whether or not a file was written here; its callback only logs the path
        // and URI.
        MediaScannerConnection.scanFile(MyProfileAdmin.this, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Log.i("ExternalStorage", "Scanned " + path + ":");
                Log.i("ExternalStorage", "-> uri=" + uri);
            }
        });
    }

    /**
     * Binds the views and creates the helpers. It must run after getSavedSharedPreferences,
     * because it passes schoolName to the base class. It must also run before the connectivity
     * check in onCreate, which reads isInternetPresent set here.
     */
    private void uiInitialization() {
        toolbarName = (TextView) findViewById(R.id.toolbar_name);
        toolbarName.setText("My Profile");
        super.setSchoolName(schoolName);
        dialogsUtils = new DialogsUtils();
        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();
        cd = new InternetDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();


        adminName = (TextView) findViewById(R.id.textView_firstName);
        adminId = (TextView) findViewById(R.id.textView_id);
        adminCategory = (TextView) findViewById(R.id.textView_category);
        adminPhone = (TextView) findViewById(R.id.textView_phone);
        adminEmail = (TextView) findViewById(R.id.textView_email);
        adminAddress = (TextView) findViewById(R.id.textView_address);
        firshCharName = (TextView) findViewById(R.id.textView_firstChar);
        profilePic = (ImageView) findViewById(R.id.profile_pic);
    }

    /**
     * Copies the stored session values into fields; the logo lookup, URL and headers all read
     * these fields rather than the preferences.
     */
    private void getSavedSharedPreferences() {
        accessToken = AppPreferenceHandler.getAccessToken(this);
        contextId = AppPreferenceHandler.getContextId(this);
        stringUserId = AppPreferenceHandler.getUserId(this);
        roleId = AppPreferenceHandler.getRoleId(this);
        schoolName = AppPreferenceHandler.getSchoolName(this);
        logoId = AppPreferenceHandler.getLogoId(this);
    }

    /**
     * Downloads one image off the main thread, then caches and shows it back on the main thread.
     * args[0] is the blob URL built by receiveProfile.
     */
    private class LoadImage extends AsyncTask<String, String, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Bitmap doInBackground(String... args) {
            try {
                // Any failure, such as a bad URL or a network or I/O error, is logged, and the
                // current value of the bitmap field is returned. decodeStream gives null for data
                // it cannot decode.
                InputStream in = (InputStream) new URL(args[0]).getContent();
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    // Closed in finally, so the stream is released even when decoding throws.
                    in.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap image) {

            // A null image is not written to disk because of the check in
            // saveImageToExternalStorage, but it is still passed to the view, which clears the
            // picture.
            saveImageToExternalStorage(image);
            profilePic.setImageBitmap(image);
        }
    }

    /**
     * Shows the cached logo Pictures/saved_images/schoolImage<logoId>.jpg through the base class
     * when that file exists, using the same 1/4 sampling and out-of-memory retry as the profile
     * picture. Nothing is downloaded here, and a null logoId gives the name schoolImagenull.jpg.
     */
    private void getAndSetSchoolProfilePicture() {
        String fullSchoolPath = android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_PICTURES).toString();
        File fullSchoolImages = new File(fullSchoolPath + "/saved_images");
        String schoolImageName = "schoolImage" + logoId + ".jpg";
        File schoolImageFile = new File(fullSchoolImages, schoolImageName);
        if (schoolImageFile.exists()) {
            String fullPath = android.os.Environment.getExternalStoragePublicDirectory(
                    android.os.Environment.DIRECTORY_PICTURES).getAbsolutePath()
                    + "/saved_images/" + schoolImageName;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.outHeight = 50;
            options.outWidth = 50;
            options.inSampleSize = 4;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            try {
                Bitmap bMap = BitmapFactory.decodeFile(fullPath, options);
                super.setSchoolLogo(bMap);
            } catch (OutOfMemoryError e) {
                try {
                    BitmapFactory.Options options1 = new BitmapFactory.Options();
                    options1.inPurgeable = true;
                    options1.outHeight = 50;
                    options1.outWidth = 50;
                    options1.inSampleSize = 4;
                    Bitmap bMap = BitmapFactory.decodeFile(fullPath, options1);
                    super.setSchoolLogo(bMap);
                } catch (Exception e1) {
                    Log.e("error", e1.toString());
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the toolbar title each time the activity returns to the foreground.
        toolbarName.setText("My Profile");
    }

    /**
     * Request code matched again in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    /**
     * True only when WRITE_EXTERNAL_STORAGE is currently granted.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(MyProfileAdmin.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {

            return true;

        } else {

            return false;

        }
    }

    private void requestPermission() {
        // When the system says a rationale should be shown, only a toast appears and no request is
        // made. Otherwise the permission dialog opens with PERMISSION_REQUEST_CODE.
        if (ActivityCompat.shouldShowRequestPermissionRationale(MyProfileAdmin.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(MyProfileAdmin.this, R.string.required_permissions, Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(MyProfileAdmin.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty result array, which the system gives when the request is cancelled,
                // counts as denied; either way the outcome is only logged.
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
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem item_password = menu.findItem(R.id.action_change_password);
        SpannableStringBuilder passwordString = new SpannableStringBuilder("*     Change Password");
        ImageSpan passwordSpan = new ImageSpan(this, R.drawable.change_password);
        // The ImageSpan over index 0 to 1 draws the icon in place of the asterisk, and the spaces
        // after it separate the icon from the text.
        passwordString.setSpan(passwordSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        item_password.setTitle(passwordString);

        MenuItem item_logout = menu.findItem(R.id.action_logout);
        SpannableStringBuilder logoutString = new SpannableStringBuilder("*     Logout");
        ImageSpan span = new ImageSpan(this, R.drawable.logout_icon);
        logoutString.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        item_logout.setTitle(logoutString);

        return true;
    }

}
