/*
 * Shows the pictures of one album in a three-column grid. onCreate takes the album id and name
 * from the launching intent, reads the session values and binds the views. When online,
 * getAllImages requests that album's pictures, and receiveImages appends them to four parallel
 * lists shared with the adapter. Only then is the adapter attached to the grid. The slideshow
 * button hands the URL list to TeachersGallerySlider, and the back button returns to
 * GalleryActivity.
 */
package com.norvetia.android.maplepre.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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
import com.norvetia.android.maplepre.adapter.GalleryImagesAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class GalleryItemActivity extends BaseClassActivity {

    /**
     * Both come from the launching intent's extras and are null if those extras are absent.
     */
    String galId;
    String albumName;
    InternetDetector cd;
    Boolean isInternetPresent = false;
    Url apiUrl;
    String partUrl;
    /**
     * Parallel lists: index i in imageUrl, blobIds, isVideoArray and videoLinkArray describes the
     * same picture; the adapter holds these same list objects.
     */
    ArrayList<String> imageUrl = new ArrayList<>();
    ArrayList<String> blobIds = new ArrayList<>();
    ArrayList<Boolean> isVideoArray = new ArrayList<>();
    ArrayList<String> videoLinkArray = new ArrayList<>();
    RecyclerView recyclerView;
    ImageView backBtn;
    String accessToken;
    String stringUserId;
    String contextId;
    String roleId;
    TextView toolbarName;
    /**
     * Size of the last galleryPicture array parsed.
     */
    int len;
    GalleryImagesAdapter mAdapter;
    Button slideShow;
    private final static int PERMISSION_REQUEST_CODE = 1;
    TextView galleryNameTv;
    String schoolName;
    int logoId;
    DialogsUtils dialogsUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_item_activity);
        dialogsUtils = new DialogsUtils();
        // Get Gallery Id And AlbumName From PreviousActivity
        Intent intent = getIntent();
        // If galleryID is missing, galId is null and the request URL ends with "Id=null".
        galId = intent.getStringExtra("galleryID");
        albumName = intent.getStringExtra("albumName");
        getAppPregerences();
        initializationUi();
        // On Click On BAck Button
        backBtn = (ImageView) findViewById(R.id.base_activity_back);
        backBtn.setOnClickListener(this);
        // Opens GalleryActivity and finishes this screen.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), GalleryActivity.class);
                startActivity(intent);
                finish();
            }
        });
        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();
        cd = new InternetDetector(getApplicationContext());
        // Runtime prompts exist only from API 23 (M).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkPermission()) {
                requestPermission();
            }
        }
        // check internet connection
        isInternetPresent = cd.isConnectingToInternet();
        // check for Internet status
        if (isInternetPresent) {
            // Internet Connection is Present
            dialogsUtils.progressDialog(GalleryItemActivity.this, "Loading Images...");
            dialogsUtils.showDialog();
            // Asynchronous; the lists stay empty until the response is parsed.
            getAllImages();
        } else {
            // Internet connection is not present
            // Ask user to connect to Internet
            Toast.makeText(GalleryItemActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
            // When offline the dashboard opens, but this activity is not finished.
            Intent intent1 = new Intent(GalleryItemActivity.this, DashboardActivityStudent.class);
            startActivity(intent1);
        }

        // Built on the same list objects that receiveImages fills. It is attached to recyclerView
        // only in the success path of getAllImages, so the grid shows nothing until then.
        mAdapter = new GalleryImagesAdapter(GalleryItemActivity.this, getSupportFragmentManager(), imageUrl, blobIds, isVideoArray, videoLinkArray);
        // Three columns; rows follow from the number of items.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        slideShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // blobIds is empty until a response has been parsed, so tapping before then, or on
                // an empty album, only shows a toast.
                if (blobIds.size() != 0) {

                    Intent intent = new Intent(GalleryItemActivity.this, TeachersGallerySlider.class);
                    Bundle bundle = new Bundle();
                    // ArrayList is Serializable, so the whole URL list travels in the extras under
                    // "url". Video entries are included, since their URLs are built from blobId in
                    // the same way.
                    bundle.putSerializable("url", imageUrl);
                    intent.putExtras(bundle);
                    startActivity(intent);

                } else {
                    Toast.makeText(GalleryItemActivity.this, R.string.add_some_images, Toast.LENGTH_SHORT).show();

                }
            }
        });
    }

    // Initialize Views
    private void initializationUi() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        toolbarName = (TextView) findViewById(R.id.toolbar_name);
        slideShow = (Button) findViewById(R.id.slideshow);
        galleryNameTv = (TextView) findViewById(R.id.gallery_name);
        galleryNameTv.setText(albumName);
        toolbarName.setText(albumName);
    }

    // Get App Preferences
    private void getAppPregerences() {
        accessToken = AppPreferenceHandler.getAccessToken(GalleryItemActivity.this);

        contextId = AppPreferenceHandler.getContextId(GalleryItemActivity.this);

        stringUserId = AppPreferenceHandler.getUserId(GalleryItemActivity.this);

        roleId = AppPreferenceHandler.getRoleId(GalleryItemActivity.this);

        schoolName = AppPreferenceHandler.getSchoolName(GalleryItemActivity.this);

        logoId = AppPreferenceHandler.getLogoId(GalleryItemActivity.this);
    }

    @Override
    public void onResume() {
        super.onResume();
        toolbarName.setText(albumName);
    }

    private RequestQueue getAllImages() {
        // Only the album id is in the query; the user and context go in the headers.
        String url = partUrl + "GalleryPicture/GetGalleryPictures?Id=" + galId;
        final RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        queue.stop();
                        // A body that is literally "null" means the album has no pictures. A parse
                        // failure also hides the progress dialog and says so.
                        if (!response.equals("null")) {
                            try {
                                receiveImages(response);
                                // Setting the adapter here, after the lists are filled, is what
                                // makes the grid appear.
                                recyclerView.setAdapter(mAdapter);
                                // Hide Progress Dialog
                                dialogsUtils.dismissProgressDialog();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                dialogsUtils.dismissProgressDialog();
                                Toast.makeText(GalleryItemActivity.this, "Unable to load pictures", Toast.LENGTH_SHORT).show();
                            }
                            Log.d("response", response);
                        } else {
                            Toast.makeText(GalleryItemActivity.this, R.string.no_pictures_in_album, Toast.LENGTH_SHORT).show();
                            // The back action runs before the dialog is dismissed.
                            onBackPressed();
                            dialogsUtils.dismissProgressDialog();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                Log.e("error", error.toString());
                // A failed request shows the connection message and opens the dashboard.
                Toast.makeText(GalleryItemActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                // Hide Progress Dialog
                dialogsUtils.dismissProgressDialog();
                Intent intent = new Intent(GalleryItemActivity.this, DashboardActivityStudent.class);
                startActivity(intent);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-UserId", stringUserId);
                headers.put("X-ContextId", contextId);
                headers.put("X-RX", roleId);
                return headers;
            }
        };

        // 120 s first timeout, up to 3 retries, backoff 2.0, giving timeouts of 120, 360, 1080 and
        // 3240 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 3, 2.0f));
        queue.add(stringRequest);
        return queue;
    }

    /**
     * Expects an object holding a galleryPicture array. A missing array, or an entry without
     * blobId, isVideo or videoLink, throws JSONException, which the caller turns into a toast. An
     * empty array adds nothing and shows no message. Example: blobId "7" gives partUrl +
     * "fileblob/7", whatever isVideo is.
     */
    private void receiveImages(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        JSONArray jsonArray = jsonObject.getJSONArray("galleryPicture");
        len = jsonArray.length();
        if (jsonArray.length() != 0) {


            for (int x = 0; x < jsonArray.length(); x++) {
                JSONObject jo = jsonArray.getJSONObject(x);
                String blobId = jo.getString("blobId");
                Boolean isVideo = jo.getBoolean("isVideo");
                String videoLink = jo.getString("videoLink");
                String image = partUrl + "fileblob/" + blobId;
                blobIds.add(blobId);
                isVideoArray.add(isVideo);
                videoLinkArray.add(videoLink);
                imageUrl.add(image);

            }

        }
    }


    private boolean checkPermission() {
        // True only when WRITE_EXTERNAL_STORAGE is already granted.
        int result = ContextCompat.checkSelfPermission(GalleryItemActivity.this, WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {

            return false;
        }
    }

    private void requestPermission() {

        // When a rationale should be shown, only a toast appears and no request is made.
        if (ActivityCompat.shouldShowRequestPermissionRationale(GalleryItemActivity.this, WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(GalleryItemActivity.this, R.string.required_permissions, Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(GalleryItemActivity.this, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty grantResults array counts as denied; the outcome is only logged.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    Log.e("value", "Permission Granted, Now you can use local drive .");
                else
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                break;
        }
    }

    // Inflate the Menu; this adds items to the action bar if it is present.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // prefix menu titles with icons
        MenuItem item = menu.findItem(R.id.action_change_password);
        SpannableStringBuilder ssb = new SpannableStringBuilder("*     Change Password");
        // The ImageSpan replaces the "*" at index 0 with the icon; findItem returns null if
        // menu_main lacks either item.
        ssb.setSpan(new ImageSpan(this, R.drawable.change_password), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        item.setTitle(ssb);

        MenuItem action_logout = menu.findItem(R.id.action_logout);
        SpannableStringBuilder ssb1 = new SpannableStringBuilder("*     Logout");
        ssb1.setSpan(new ImageSpan(this, R.drawable.logout_icon), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        action_logout.setTitle(ssb1);


        // Returning true makes the menu display.
        return true;
    }
}
