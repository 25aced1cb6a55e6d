/*
 * Fetches the albums and the teacher's batches in parallel on start, both through one lazily
 * created Volley queue with the same session headers. Albums land in three index-aligned lists
 * that the grid adapter reads, and batches in two aligned lists. The batch adapter shares
 * selectedBatchIds with the create button. Creating an album posts the name and the chosen batch
 * ids, then reloads the album list. The single progress dialog is closed by the album response, by
 * any request error, or by onPause.
 */
package com.norvetia.android.maplepre.activities;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.norvetia.android.maplepre.InternetDetector;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.Util.AppPreferenceHandler;
import com.norvetia.android.maplepre.Util.DialogsUtils;
import com.norvetia.android.maplepre.adapter.GalleryBatchesAdapter;
import com.norvetia.android.maplepre.adapter.TeachersGalleryAlbumAdapter;
import com.norvetia.android.maplepre.model.CheckModelClass;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The school's gallery albums for a teacher: lists them from StudentGallery (tapping one opens its
 * pictures, the overflow deletes it) and creates a new album for the ticked batches.
 */
public class TeachersGalleryActivity extends BaseClassActivity {

    String accessToken, contextId, stringUserId, roleId, partUrl;
    /**
     * albumName, galId and imageUrl hold one album each at the same index, and getAlbums refills
     * them together.
     */
    ArrayList<String> albumName = new ArrayList<>();
    ArrayList<String> galId = new ArrayList<>();
    ArrayList<String> imageUrl = new ArrayList<>();
    /**
     * stBatch holds the labels and stBatchId the ids, matched by index.
     */
    ArrayList<CheckModelClass> stBatch = new ArrayList<>();
    ArrayList<CheckModelClass> stBatchId = new ArrayList<>();
    /**
     * This same list object is handed to GalleryBatchesAdapter and read by createAlbum, so it has
     * to stay this instance.
     */
    ArrayList<String> selectedBatchIds = new ArrayList<>();
    RecyclerView recyclerView, batchRecyclerView;
    EditText albumNameEt;
    Button createAlbum;
    TextView noAlbumTv;
    DialogsUtils dialogsUtils;
    TeachersGalleryAlbumAdapter mAdapter;
    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teachers_gallery);

        accessToken = AppPreferenceHandler.getAccessToken(this);
        contextId = AppPreferenceHandler.getContextId(this);
        stringUserId = AppPreferenceHandler.getUserId(this);
        roleId = AppPreferenceHandler.getRoleId(this);
        partUrl = new Url().volleyApi();
        dialogsUtils = new DialogsUtils();

        tvToolBar.setText(R.string.gallery);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        batchRecyclerView = (RecyclerView) findViewById(R.id.batch_recycler_view);
        albumNameEt = (EditText) findViewById(R.id.album_name);
        createAlbum = (Button) findViewById(R.id.create_album);
        noAlbumTv = (TextView) findViewById(R.id.no_album_tv);

        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter reads the three album lists directly, so they are cleared and refilled in
        // place, never replaced.
        mAdapter = new TeachersGalleryAlbumAdapter(this, albumName, galId, imageUrl, accessToken, contextId, stringUserId, roleId);
        recyclerView.setAdapter(mAdapter);
        batchRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        batchRecyclerView.setAdapter(new GalleryBatchesAdapter(this, stBatch, stBatchId, selectedBatchIds));

        createAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed, so a name of only spaces is rejected like an empty one.
                String name = albumNameEt.getText().toString().trim();
                if (name.isEmpty()) {
                    albumNameEt.setError(getString(R.string.enter_album_name));
                } else if (selectedBatchIds.isEmpty()) {
                    Toast.makeText(TeachersGalleryActivity.this, R.string.select_batch, Toast.LENGTH_SHORT).show();
                } else {
                    createAlbum(name);
                }
            }
        });

        if (new InternetDetector(getApplicationContext()).isConnectingToInternet()) {
            dialogsUtils.progressDialog(this, "Loading Albums....");
            dialogsUtils.showDialog();
            // Both requests run at once, and only the album reply closes the dialog, so a batch
            // reply that arrives first leaves it up.
            getAlbums();
            getBatches();
        } else {
            Toast.makeText(this, R.string.internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The session values read in onCreate go on every request: bearer token, user id, school
     * context and role id.
     */
    private Map<String, String> headers() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + accessToken);
        headers.put("X-UserId", stringUserId);
        headers.put("X-ContextId", contextId);
        headers.put("X-RX", roleId);
        return headers;
    }

    /**
     * Shared by all three calls: it makes the queue on first use, attaches the headers and a UTF-8
     * JSON body, and applies the common timeout and retry policy. A failure of any call, the batch
     * list included, closes the dialog and shows the connection error.
     */
    private void send(int method, String url, final String body, Response.Listener<String> listener) {
        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }
        StringRequest req = new StringRequest(method, url, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                dialogsUtils.dismissProgressDialog();
                Toast.makeText(TeachersGalleryActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return headers();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // A null body, as for the GETs, sends no body.
                return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        req.setRetryPolicy(new DefaultRetryPolicy(Url.VOLLEY_TIMEOUT, Url.VOLLEY_MAX_RETRIES, Url.VOLLEY_BACKUP_MULTI));
        queue.add(req);
    }

    /** Albums of the school; a blobId that is null or empty means the album has no cover. */
    private void getAlbums() {
        send(Request.Method.GET, partUrl + "StudentGallery", null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialogsUtils.dismissProgressDialog();
                try {
                    albumName.clear();
                    galId.clear();
                    imageUrl.clear();
                    JSONArray albums = new JSONArray(response);
                    for (int i = 0; i < albums.length(); i++) {
                        JSONObject album = albums.getJSONObject(i);
                        // optString gives "" for a missing key and "null" for a JSON null, which
                        // is why both are checked. A blobId of 42 gives partUrl + "fileblob/42".
                        String blobId = album.optString("blobId");
                        albumName.add(album.getString("albumName"));
                        galId.add(album.getString("galleryID"));
                        imageUrl.add(blobId.isEmpty() || blobId.equals("null") ? "" : partUrl + "fileblob/" + blobId);
                    }
                    // The empty-state text appears only when the server returns no albums.
                    noAlbumTv.setVisibility(albums.length() == 0 ? View.VISIBLE : View.GONE);
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** Batches allotted to the teacher, as "course(batch)" labels with their ids. */
    private void getBatches() {
        send(Request.Method.GET, partUrl + "EmployeeBatchMappingApp", null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray batches = new JSONArray(response);
                    // Rows are appended without clearing, since this runs once per onCreate; a
                    // batch's name and id go to the same index.
                    for (int i = 0; i < batches.length(); i++) {
                        JSONObject batch = batches.getJSONObject(i);
                        stBatch.add(new CheckModelClass(batch.getString("batchName")));
                        stBatchId.add(new CheckModelClass(batch.getString("batchId")));
                    }
                    // No dialog call here, because the album response closes it.
                    batchRecyclerView.getAdapter().notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void createAlbum(String name) {
        JSONObject body = new JSONObject();
        try {
            body.put("albumName", name);
            // With the name "Sports Day" and batches 4 and 7 ticked, the body is
            // {"albumName":"Sports Day","batchIds":["4","7"]}.
            body.put("batchIds", new JSONArray(selectedBatchIds));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The dialog stays up until getAlbums, called on success, gets its reply, or until an
        // error closes it.
        dialogsUtils.progressDialog(this, "Please wait....");
        dialogsUtils.showDialog();
        send(Request.Method.POST, partUrl + "Gallery", body.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Toast.makeText(TeachersGalleryActivity.this, R.string.album_created, Toast.LENGTH_SHORT).show();
                // Only the name field is reset; selectedBatchIds is not cleared here.
                albumNameEt.setText("");
                // Reloading clears and refills the lists, so the new album appears with the cover
                // state the server returns.
                getAlbums();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closing on pause keeps the dialog from outliving the visible window; requests still
        // running can finish and update the lists.
        dialogsUtils.dismissProgressDialog();
    }

    @Override
    public void onDestroy() {
        // Stopping before super halts the queue's dispatchers, so waiting requests are not sent
        // after the screen is destroyed. The queue is null if no request was ever made.
        if (queue != null) {
            queue.stop();
        }
        super.onDestroy();
    }
}
