/*
 * Shows the pictures of one gallery album in a three-column grid for a teacher, with buttons for
 * adding pictures and for a slideshow. onCreate reads the album id and name from the intent and
 * the session values from preferences. If a connection is found, it shows a progress dialog and
 * sends one authenticated GET through getAllImages. receiveImages parses the reply into four
 * parallel lists (picture ids, image URLs, video links, video flags), which the grid adapter and
 * the slideshow screen then read. Each handled outcome of the request dismisses the progress
 * dialog, and onPause dismisses it too.
 */
package com.norvetia.android.maplepre.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import com.norvetia.android.maplepre.adapter.TeachersGalleryImagesAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeachersGalleryItemActivity extends BaseClassActivity {

    /**
     * Session values are read from preferences by getAppPregerences and are sent as request
     * headers and handed to the grid adapter; galId and albumName come from the launching intent.
     */
    String accessToken,contextId,stringUserId,roleId,schoolName,galId,albumName,partUrl;
    int logoId,len;
    private static final int PERMISSION_REQUEST_CODE = 1;

    /**
     * Parallel lists: index i of each describes the same picture, in the order the server returned
     * them, so they must be appended together and kept the same length.
     */
    ArrayList<String> galleryPictureId = new ArrayList<>();
    ArrayList<String> imageUrl = new ArrayList<>();
    ArrayList<String> videoLinkArray = new ArrayList<>();
    ArrayList<Boolean> isVideoArray = new ArrayList<>();
    RecyclerView recyclerView;
    TextView toolbarName,galleryNameTv;
    Url apiUrl;
    InternetDetector cd;
    Boolean isInternetPresent = false;
    ImageView backBtn;
    Button add,slideShow;
    DialogsUtils dialogsUtils;
    TeachersGalleryImagesAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_teachers_images_activity);

        // The album id is placed into the request URL as is, so a missing galleryID extra puts the
        // text null into the query string.
        Intent getInt = getIntent();
        galId = getInt.getStringExtra("galleryID");
        albumName = getInt.getStringExtra("albumName");

        dialogsUtils = new DialogsUtils();
        // Must run before getAllImages, whose headers and adapter use these values.
        getAppPregerences();
        initializationUi();

        backBtn = (ImageView) findViewById(R.id.base_activity_back);
        backBtn.setOnClickListener(this);
        // This second call replaces the listener set just above, so a tap opens the gallery list
        // and closes this screen.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), TeachersGalleryActivity.class);
                startActivity(intent);
                finish();

            }
        });

        // Runs after initializationUi, so the gallery name view keeps the intent value; the
        // toolbar picks up this fallback in onResume.
        if (albumName == null || albumName.isEmpty()){
            albumName = AppPreferenceHandler.getAlbumName(this);
        }
        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();

        cd = new InternetDetector(getApplicationContext());
        // Storage permission is requested at runtime only from API 23 (M) on. The result is only
        // logged in onRequestPermissionsResult and does not gate loading.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkPermission()) {
                requestPermission();
            }
        }
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            dialogsUtils.progressDialog(this, "Loading Images....");
            dialogsUtils.showDialog();
            getAllImages();
        }
        else {
            // Without a connection no request is sent and the dashboard is opened on top; the
            // button listeners below are still set up.
            Toast.makeText(this,R.string.internet_error,Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, DashboardActivityStudent.class);
            startActivity(intent);
        }

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(TeachersGalleryItemActivity.this, AddAlbumImages.class);
                Bundle b = new Bundle();
                b.putString("galleryID",galId);
                in.putExtras(b);
                startActivity(in);
            }
        });

        slideShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id list serves as the emptiness test; it grows together with imageUrl in
                // receiveImages, so both give the same count.
                if (galleryPictureId.size() != 0) {
                    Intent in = new Intent(TeachersGalleryItemActivity.this,TeachersGallerySlider.class);
                    Bundle b = new Bundle();
                    // ArrayList is Serializable, so the URL list travels in the extras and
                    // TeachersGallerySlider reads it back under the same url key.
                    b.putSerializable("url",imageUrl);
                    in.putExtras(b);
                    startActivity(in);
                }
                else {
                    Toast.makeText(TeachersGalleryItemActivity.this,R.string.add_some_images,Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initializationUi() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        toolbarName = (TextView) findViewById(R.id.toolbar_name);
        galleryNameTv= (TextView) findViewById(R.id.gallery_name);
        galleryNameTv.setText(albumName);
        add= (Button)findViewById(R.id.add_album);
        slideShow = (Button) findViewById(R.id.slideshow);
        toolbarName.setText(albumName);
    }

    private void getAppPregerences() {
        accessToken = AppPreferenceHandler.getAccessToken(this);
        contextId = AppPreferenceHandler.getContextId(this);
        stringUserId = AppPreferenceHandler.getUserId(this);
        roleId = AppPreferenceHandler.getRoleId(this);
        schoolName = AppPreferenceHandler.getSchoolName(this);
        logoId = AppPreferenceHandler.getLogoId(this);
    }

    @Override
    public void onBackPressed() {
        Log.d("CDA", "onBackPressed Called");
        Intent setIntent = new Intent(this,TeachersGalleryActivity.class);
        // If a gallery list activity is already in the task, FLAG_ACTIVITY_CLEAR_TOP brings it
        // forward and removes the activities above it, including this one.
        setIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(setIntent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps the progress dialog from outliving the screen when another activity comes to the
        // front, for example the dashboard started after a failed load.
        dialogsUtils.dismissProgressDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the album name, which may have been replaced by the stored fallback after
        // initializationUi set it.
        toolbarName.setText(albumName);
    }

    /**
     * A new RequestQueue is created on every call and stopped when the reply arrives. The caller
     * does not use the returned queue.
     */
    private RequestQueue getAllImages() {
        // Example: with galId 17 the request goes to partUrl followed by
        // GalleryPicture/GetGalleryPictures?Id=17.
        String url = partUrl + "GalleryPicture/GetGalleryPictures?Id=" + galId;
        final RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest req = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The queue exists only for this request, so it is stopped as soon as a
                        // reply arrives; the error listener does the same.
                        queue.stop();
                        // A body made of the literal text null counts as an empty album. Any other
                        // body must be a JSON object with a galleryPicture array, or the catch
                        // below shows an error toast.
                        if (!response.equals("null")) {
                            try {
                                receiveImages(response);
                                // The adapter gets the same list objects this activity fills, not
                                // copies.
                                mAdapter = new TeachersGalleryImagesAdapter(TeachersGalleryItemActivity.this, accessToken, contextId, stringUserId, galleryPictureId, roleId, imageUrl, isVideoArray,videoLinkArray);
                                // Three columns per row.
                                RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
                                recyclerView.setLayoutManager(mLayoutManager);
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setAdapter(mAdapter);
                                dialogsUtils.dismissProgressDialog();

                            } catch (JSONException e) {
                                e.printStackTrace();
                                dialogsUtils.dismissProgressDialog();
                                Toast.makeText(TeachersGalleryItemActivity.this, "Unable to load pictures", Toast.LENGTH_SHORT).show();
                            }
                        } else{
                            Toast.makeText(TeachersGalleryItemActivity.this,R.string.no_pictures_in_album,Toast.LENGTH_SHORT).show();
                            dialogsUtils.dismissProgressDialog();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                Log.e("error", error.toString());
                Toast.makeText(TeachersGalleryItemActivity.this,R.string.internet_error,Toast.LENGTH_SHORT).show();
                dialogsUtils.dismissProgressDialog();
                // On any network or HTTP error the user is sent to the dashboard.
                Intent intent = new Intent(TeachersGalleryItemActivity.this, DashboardActivityStudent.class);
                startActivity(intent);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Bearer token plus the user, context and role ids, all read from preferences in
                // getAppPregerences.
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-UserId", stringUserId);
                headers.put("X-ContextId", contextId);
                headers.put("X-RX", roleId);
                return headers;
            }
        };
        // 120000 ms initial timeout, up to 3 retries, and a backoff multiplier of 2 that lengthens
        // the timeout on each retry.
        req.setRetryPolicy(new DefaultRetryPolicy(120000, 3, 2));
        queue.add(req);
        return queue;
    }

    private void receiveImages(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);
        // getJSONArray, getString and getBoolean throw JSONException when a key is missing or has
        // the wrong type, which ends the parse; pictures already appended stay in the lists.
        JSONArray galleryPictures = jsonObject.getJSONArray("galleryPicture");
        len = galleryPictures.length();
        if(galleryPictures.length()!= 0){
            for (int i = 0; i < galleryPictures.length(); i++) {
                JSONObject infoObject = galleryPictures.getJSONObject(i);
                String bolbId = infoObject.getString("blobId");
                String pictureId = infoObject.getString("galleryPictureId");
                String videoLink = infoObject.getString("videoLink");
                boolean isVideo = infoObject.getBoolean("isVideo");

                // All four lists are appended in the same iteration to keep their indexes aligned.
                galleryPictureId.add(pictureId);
                isVideoArray.add(isVideo);
                videoLinkArray.add(videoLink);
                // Images are fetched by blob id from the same API base: blobId abc gives partUrl
                // followed by fileblob/abc.
                String url = partUrl + "fileblob/" + bolbId;
                imageUrl.add(url);
            }


        }
    }

    private boolean checkPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            return false;
        }
        return true;
    }

    private void requestPermission() {
        String requiredPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Should we show an explanation?
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                requiredPermission)) {
            Toast.makeText(this,R.string.required_permissions,Toast.LENGTH_LONG).show();
        } else {
            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(this,
                    new String[]{requiredPermission},
                    PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults)
    {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty grantResults array, which Android delivers when the request is
                // cancelled, counts as denied.
                boolean storageAccepted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (storageAccepted) {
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
        MenuItem menuItemPassword = menu.findItem(R.id.action_change_password);
        // The leading asterisk is a placeholder that the ImageSpan over range 0 to 1 draws as the
        // icon; the spaces set the gap before the text.
        SpannableStringBuilder changePassword = new SpannableStringBuilder("*     Change Password");
        changePassword.setSpan(new ImageSpan(this, R.drawable.change_password), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        menuItemPassword.setTitle(changePassword);

        MenuItem menuItem = menu.findItem(R.id.action_logout);
        // The logout item uses the same icon-before-text technique.
        SpannableStringBuilder smallBuilder = new SpannableStringBuilder("*     Logout");
        smallBuilder.setSpan(new ImageSpan(this, R.drawable.logout_icon), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        menuItem.setTitle(smallBuilder);

        return true;
    }

}
