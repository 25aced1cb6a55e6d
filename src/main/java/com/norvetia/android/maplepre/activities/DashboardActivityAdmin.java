/*
 * Shows the admin dashboard. On creation it reads the saved session values, shows the school name
 * and logo through the superclass, wires the profile tile and asks for storage read access. The
 * logo comes from a JPEG cached on external storage under a name built from the logo id. When no
 * such file exists, LoadImage fetches the logo from the API base URL on a background thread, and
 * its main-thread callback saves it to that cache and shows it. The fileName field is set before
 * either path runs, and it links the cache lookup to the later save.
 */
package com.norvetia.android.maplepre.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvetia.android.maplepre.InternetDetector;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.Util.AppPreferenceHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import pub.devrel.easypermissions.EasyPermissions;

public class DashboardActivityAdmin extends BaseActivity implements View.OnClickListener {

    /**
     * Read once in onCreate; a missing connection only shows a toast and does not stop the rest of
     * setup.
     */
    Boolean isInternetPresent = false; // flag for Internet connection status
    InternetDetector cd; // Connection detector class
    Url url;
    private static final int PERMISSION_REQUEST_CODE = 101;
    /**
     * Base API address from Url.volleyApi(); the logo download URL is this plus "fileblob/" and
     * the logo id.
     */
    String partUrl;
    String schoolName;
    String userFullName;
    String accessToken;
    String roleId;
    String categoryId;
    String userId;
    String contextId;
    /**
     * Boxed, so if it is null it is concatenated as the text null into the cache file name and the
     * download URL.
     */
    Integer logoId;
    TextView toolbarName;
    LinearLayout myProfile;
    /**
     * Cache file name set by getAndSetSchoolProfilePicture and reused by
     * saveImageToExternalStorage, so a downloaded logo is saved under the same name it was looked
     * up by.
     */
    String fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard_admin);

        //set toolbar name
        toolbarName = (TextView) findViewById(R.id.toolbar_name);
        toolbarName.setText("Dashboard");

        url = new Url();
        partUrl = url.volleyApi();
        // creating connection detector class instance
        cd = new InternetDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet(); // getting Internet status
        if (!isInternetPresent) {
            Toast.makeText(this, R.string.internet_error, Toast.LENGTH_SHORT).show();
        }
        //get saved values from sharedPreference
        getSavedSharedPreferences();
        // Must follow the preference read, since the file name and school name come from logoId
        // and schoolName; uiInitialization must likewise precede menuItemCall, which attaches a
        // listener to the view it finds.
        getAndSetSchoolProfilePicture();
        uiInitialization();
        menuItemCall();

        // request storage permission
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // The request is asynchronous: its outcome arrives in onRequestPermissionsResult, which
        // only logs it, while the logo lookup above has already run.
        if (!EasyPermissions.hasPermissions(DashboardActivityAdmin.this, perms)) {
            EasyPermissions.requestPermissions(DashboardActivityAdmin.this, "Access for storage", PERMISSION_REQUEST_CODE, perms);
        }
    }

    private void menuItemCall() {
        myProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adminProfile();
            }
        });

    }

    private void adminProfile() {
        // Passes the user's full name and two event labels to the superclass event method before
        // opening the profile screen.
        super.fireBaseEvents(userFullName,"admin_profile_button_click","admin_profile");
        startActivity(new android.content.Intent(this, MyProfileAdmin.class));
    }

    private void uiInitialization() {
        myProfile = (LinearLayout) findViewById(R.id.menu_admin_profile);
    }

    private void getAndSetSchoolProfilePicture() {
        // For example, logo id 7 gives schoolImage7.jpg, which is looked up in the cache folder
        // and, if absent, fetched from partUrl + "fileblob/7".
        fileName = "schoolImage" + logoId + ".jpg";

        super.setSchoolName(schoolName);

        String external = Environment.getExternalStorageDirectory() +
                "/Maple Bear South Asia /";
        // The external path already ends in the folder name and the name is appended again, so the
        // cache sits in a same-named folder nested inside it; saveImageToExternalStorage builds
        // the identical path so reads and writes meet.
        final String savePath = external + "/Maple Bear South Asia /" + "/Profile Picture/";
        final File dir = new File(savePath);

        final File file = new File(dir, fileName);
        if (file.exists())  // If File exists
        {
            String filePath = Environment.getExternalStorageDirectory() + "/Maple Bear South Asia /";
            // Same location as file, rebuilt as a string because decodeFile takes a path.
            String path = filePath + "/Maple Bear South Asia /" + "/Profile Picture/" + fileName;
            // Sampling by 4 keeps one pixel in four along each side, so a 400 by 400 logo decodes
            // to 100 by 100, a sixteenth of the memory.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.outHeight = 50;
            options.outWidth = 50;
            options.inSampleSize = 4;      //reduces image size for optimizing memory
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            try{
                super.setSchoolLogo(BitmapFactory.decodeFile(path, options));
            } catch (OutOfMemoryError e) {
                // On running out of memory the decode is tried once more with purgeable pixel
                // memory; an exception from this retry is only logged, and no logo is set here.
                try {
                    BitmapFactory.Options options1 = new BitmapFactory.Options();
                    options1.inPurgeable = true;
                    options1.outHeight = 50;
                    options1.outWidth = 50;
                    options1.inSampleSize = 4;      //reduces image size for optimizing memory
                    super.setSchoolLogo(BitmapFactory.decodeFile(path, options1));
                } catch (Exception ex) {
                    Log.e("error",ex.toString());
                }
            }
        }else {
            // No cached copy, so download it; LoadImage's callback caches the result, and the next
            // launch takes the branch above.
            schoolPicUrl = partUrl + "fileblob/" + logoId;
            new DashboardActivityAdmin.LoadImage().execute(schoolPicUrl);
        }
    }

    /**
     * Downloads one image URL off the main thread; the result goes to the inherited bitmap field
     * and null is returned if the fetch fails.
     */
    private class LoadImage extends AsyncTask<String, String, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... args) {
            try {
                // Any failure to open, cast or read the stream is caught below and yields null.
                InputStream in = (InputStream)new URL(args[0]).getContent();
                try {
                    // decodeStream returns null for data it cannot decode, which onPostExecute
                    // treats the same as a failed fetch.
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap image) {
            if (image == null) {
                return;
            }
            // Runs on the main thread; caching first means a later start finds the file and skips
            // the network.
            saveImageToExternalStorage(image);
            DashboardActivityAdmin.super.setSchoolLogo(image);
        }
    }

    private void saveImageToExternalStorage(Bitmap finalBitmap)
    {
        String external = Environment.getExternalStorageDirectory() +
                "/Maple Bear South Asia /";
        final String savePath = external + "/Maple Bear South Asia /" + "/Profile Picture/";
        File dir = new File(savePath);
        // Creates any missing parent folders and leaves folders that already exist as they are.
        dir.mkdirs();
        File file = new File(dir, fileName);
        if (!file.exists())  // if file is not there then write it
        {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                // JPEG at quality 90 out of 100, matching the .jpg extension in fileName.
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
// Tell the media scanner about the new file so that it is
// immediately available to the user.
        MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        // The callback only logs the scanned path and the content URI the scanner
                        // assigned.
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
    }


    /**
     * Copies each saved session value into a field once per creation; later changes to the
     * preferences are not seen until the activity is created again.
     */
    private void getSavedSharedPreferences() {
        //get values from sharedPreferences
        schoolName = AppPreferenceHandler.getSchoolName(this);
        logoId = AppPreferenceHandler.getLogoId(this);
        categoryId = AppPreferenceHandler.getCategoryId(this);
        userFullName = AppPreferenceHandler.getUserFullName(this);
        accessToken = AppPreferenceHandler.getAccessToken(this);
        contextId = AppPreferenceHandler.getContextId(this);
        userId = AppPreferenceHandler.getUserId(this);
        roleId = AppPreferenceHandler.getRoleId(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Storage is requested with code 101 in onCreate, which this branch matches.
            case PERMISSION_REQUEST_CODE:
                // An empty result array, as for an interrupted request, counts as denied; only the
                // first entry is checked because one permission is asked for. Other request codes
                // fall through untouched.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("value", "Permission Granted, Now you can use local drive .");
                } else {
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                break;
        }
    }

    // hardware back button moves the task to the background
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // super still runs after the task is moved, and its result is returned for every key.
            moveTaskToBack(true);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }



    @Override
    public void onResume() {
        super.onResume();
        // The title is set again on every return to the foreground, not just at creation.
        toolbarName.setText("Dashboard");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem menuItem;

        menuItem = menu.findItem(R.id.action_change_password);
        // The leading asterisk is a placeholder that the icon span covers over range 0 to 1; the
        // spaces separate the icon from the label.
        SpannableStringBuilder spanString1 = new SpannableStringBuilder("*     Change Password");
        spanString1.setSpan(new ImageSpan(this, R.drawable.change_password), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        menuItem.setTitle(spanString1);

        menuItem = menu.findItem(R.id.action_logout);
        SpannableStringBuilder spanString2 = new SpannableStringBuilder("*     Logout");
        spanString2.setSpan(new ImageSpan(this, R.drawable.logout_icon), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        menuItem.setTitle(spanString2);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public void onClick(View view) {
        // Every click handed to this listener is passed on to the superclass.
        super.onClick(view);
    }
}
