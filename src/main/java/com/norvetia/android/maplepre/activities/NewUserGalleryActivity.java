/*
 * Lists the photo albums of one fixed gallery. With a connection it shows a progress dialog and
 * requests the album array with Volley; without one it only shows a toast. getReceiveAllAlbums
 * appends each album's name, gallery id and cover URL to three parallel lists, and the response
 * handler then installs a new NewUserGalleryAlbumsAdapter over those lists. The queue is kept so
 * onDestroy can stop it.
 */
package com.norvetia.android.maplepre.activities;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import com.norvetia.android.maplepre.Util.DialogsUtils;
import com.norvetia.android.maplepre.adapter.NewUserGalleryAlbumsAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewUserGalleryActivity extends BaseActivity {

    Url apiUrl;
    String partUrl;
    Boolean isInternetPresent = false;
    InternetDetector cd;
    DialogsUtils dialogsUtils;
    TextView toolbarName;
    RecyclerView gRecyclerView;
    NewUserGalleryAlbumsAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Parallel lists: index i in each describes the same album, since both parsing branches append
     * to all three. An empty string in imageUrl marks an album without a cover blob.
     */
    ArrayList<String> imageUrl = new ArrayList<String>();
    ArrayList<String> albumName = new ArrayList<String>();
    ArrayList<String> galId = new ArrayList<String>();
    /**
     * Kept so onDestroy can stop pending work when the activity closes.
     */
    private RequestQueue albumQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user_gallery);
        // Runs first because the toolbar and RecyclerView used below are looked up there.
        initializationUi();
        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();
        dialogsUtils = new DialogsUtils();
        cd = new InternetDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();

        if (isInternetPresent) {
            dialogsUtils.progressDialog(NewUserGalleryActivity.this, "Loading Albums...");
            dialogsUtils.showDialog();
            albumQueue = getAllAlbum();
        } else {
            Toast.makeText(this, R.string.internet_error, Toast.LENGTH_SHORT).show();
        }
        // The adapter is installed at once over the still-empty lists, so the RecyclerView has an
        // adapter offline too; a successful response replaces it.
        adapter = new NewUserGalleryAlbumsAdapter(this, albumName, galId, imageUrl);
        layoutManager = new LinearLayoutManager(this);
        gRecyclerView.setLayoutManager(layoutManager);
        gRecyclerView.setItemAnimator(new DefaultItemAnimator());

        gRecyclerView.setAdapter(adapter);
    }

    private void initializationUi() {
        toolbarName = (TextView) findViewById(R.id.toolbar_name);
        toolbarName.setText("Gallery");

        gRecyclerView = (RecyclerView) findViewById(R.id.gallery_recycler_view);
    }

    private RequestQueue getAllAlbum() {
        // Fixed query that selects one gallery; the response body is parsed as a JSON array of
        // album objects.
        String volleyUrl = partUrl + "StaticSite/GetGalary?guid=bee95a88-ed09-4c02-819e-9526885a7abf&mode=1&gallery=lkvvsd";
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest sr = new StringRequest(Request.Method.GET, volleyUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            getReceiveAllAlbums(response);
                            // A fresh adapter and layout manager are set after parsing, so the
                            // view shows the filled lists.
                            adapter = new NewUserGalleryAlbumsAdapter(NewUserGalleryActivity.this, albumName, galId, imageUrl);
                            layoutManager = new LinearLayoutManager(getApplicationContext());
                            gRecyclerView.setLayoutManager(layoutManager);
                            gRecyclerView.setItemAnimator(new DefaultItemAnimator());
                            gRecyclerView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            // On a JSONException the catch block below dismisses it; the empty-array
                            // branch in getReceiveAllAlbums dismisses it itself.
                            dialogsUtils.dismissProgressDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dialogsUtils.dismissProgressDialog();
                            Toast.makeText(NewUserGalleryActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                        }
                        Log.d("response", response);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The error is only reported: the empty adapter stays, and no retry happens beyond
                // the policy below.
                Log.e("error", error.toString());
                Toast.makeText(NewUserGalleryActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                dialogsUtils.dismissProgressDialog();


            }
        });
        // 120 s timeout and up to 3 retries, each adding twice the current timeout: 120 s, 360 s,
        // 1080 s, then 3240 s.
        sr.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                3,
                2.0f));
        queue.add(sr);
        return queue;
    }

    /**
     * Parses the album array and appends to the lists. A JSONException from a missing key stops
     * the loop, leaving the albums read so far in the lists. An empty array only dismisses the
     * dialog and shows the empty-album toast.
     */
    private void getReceiveAllAlbums(String string) throws JSONException {
        JSONArray albumArray = new JSONArray(string);
        if (albumArray.length() == 0) {
            dialogsUtils.dismissProgressDialog();
            Toast.makeText(NewUserGalleryActivity.this, R.string.empty_album, Toast.LENGTH_SHORT).show();
        } else {
            for (int i = 0; i < albumArray.length(); i++) {
                JSONObject obj = albumArray.getJSONObject(i);
                String blobId = obj.getString("blobId");
                // A JSON null blobId comes back from getString as "null"; both that and "" mean no
                // cover, so the else branch stores an empty URL. Otherwise, e.g. blobId 15 gives
                // partUrl + "fileblob/15".
                if (!blobId.equals("null") && !blobId.equals("")) {
                    String name = obj.getString("albumName");
                    String gallId = obj.getString("galleryID");
                    String urlLink = partUrl + "fileblob/" + blobId;
                    albumName.add(name);
                    galId.add(gallId);
                    imageUrl.add(urlLink);
                } else {

                    Resources resources = getResources();
                    Bitmap bitmap = ((BitmapDrawable) ResourcesCompat.getDrawable(resources, R.drawable.emptyalbum, null)).getBitmap();
                    String name = obj.getString("albumName");
                    String gallId = obj.getString("galleryID");
                    albumName.add(name);
                    galId.add(gallId);
                    imageUrl.add("");
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the toolbar title each time the activity comes back to the foreground.
        toolbarName.setText("Gallery");
    }

    @Override
    protected void onDestroy() {
        // Null when the activity started offline, since no request was made then.
        if (albumQueue != null) {
            albumQueue.stop();
        }
        super.onDestroy();
    }
}
