/*
 * Keeps two index-aligned lists, which onActivityResult fills: decoded thumbnails for the grid
 * adapter and the picked content URIs. The upload button sets the shared counters pending and
 * failed, then starts the upload of every picture at once. Each upload copies the content to a
 * cache file, sends it through Ion and, when an id comes back, posts the picture record with
 * Volley. Every path of one picture ends in exactly one uploadDone call, and the call that brings
 * pending to zero reports the result, reopens the album screen and finishes this one.
 */
package com.norvetia.android.maplepre.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.Util.AppPreferenceHandler;
import com.norvetia.android.maplepre.Util.DialogsUtils;
import com.norvetia.android.maplepre.adapter.GalleryGridAdapter;
import com.norvetia.android.maplepre.model.BitmapModelClass;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks pictures for the album named by the "galleryID" extra, shows them in a grid (the cross
 * drops one), and uploads each: the file goes up as a blob, then a GalleryPicture record joins
 * the blob to the album.
 */
public class AddAlbumImages extends BaseClassActivity {

    /**
     * Request code that ties the picker's result back to onActivityResult.
     */
    private static final int SELECT_IMAGES = 1339;

    String accessToken, contextId, stringUserId, roleId, partUrl, galId;
    ArrayList<BitmapModelClass> photos = new ArrayList<>();
    ArrayList<String> mArrayUri = new ArrayList<>();
    RecyclerView recyclerView;
    Button pickImages, uploadImages;
    GalleryGridAdapter adapter;
    DialogsUtils dialogsUtils;
    /**
     * pending counts pictures whose upload chain has not ended, and failed counts those that ended
     * in an error; both are reset on each upload tap.
     */
    int pending, failed;
    /**
     * Created on the first post and reused for every picture record.
     */
    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_album_images);

        // The activity must be started with a galleryID extra, because getExtras() returning null
        // would throw here; galId goes into each picture record and is passed back on return.
        galId = getIntent().getExtras().getString("galleryID");
        accessToken = AppPreferenceHandler.getAccessToken(this);
        contextId = AppPreferenceHandler.getContextId(this);
        stringUserId = AppPreferenceHandler.getUserId(this);
        roleId = AppPreferenceHandler.getRoleId(this);
        partUrl = new Url().volleyApi();
        dialogsUtils = new DialogsUtils();

        tvToolBar.setText(AppPreferenceHandler.getAlbumName(this));
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        pickImages = (Button) findViewById(R.id.pick_images);
        uploadImages = (Button) findViewById(R.id.upload_images);
        adapter = new GalleryGridAdapter(this, photos, mArrayUri);
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
        recyclerView.setAdapter(adapter);

        pickImages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // EXTRA_ALLOW_MULTIPLE lets the picker return several pictures in ClipData; a
                // picker that ignores it returns one picture through getData.
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                startActivityForResult(Intent.createChooser(intent, "Select Pictures"), SELECT_IMAGES);
            }
        });

        uploadImages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mArrayUri.isEmpty()) {
                    Toast.makeText(AddAlbumImages.this, R.string.add_some_images, Toast.LENGTH_SHORT).show();
                    return;
                }
                dialogsUtils.progressDialog(AddAlbumImages.this, "Uploading....");
                dialogsUtils.showDialog();
                // pending holds the full count before any upload starts, so a copy that fails at
                // once cannot bring it to zero while other pictures are still queued.
                pending = mArrayUri.size();
                failed = 0;
                for (int i = 0; i < mArrayUri.size(); i++) {
                    uploadImage(Uri.parse(mArrayUri.get(i)));
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a cancelled picker or missing data leave the lists unchanged.
        if (requestCode != SELECT_IMAGES || resultCode != RESULT_OK || data == null) {
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        // Multi-select results arrive as ClipData; a single pick may come only through getData.
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                uris.add(data.getClipData().getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            // A picture that cannot be opened or decoded is skipped, and the other picks still
            // load.
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = sampleSize(uri);
                Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
                if (bitmap != null) {
                    // Both lists grow only for decoded pictures, and always together, so index i
                    // of photos and of mArrayUri is the same picture.
                    photos.add(new BitmapModelClass(bitmap));
                    mArrayUri.add(uri.toString());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads only the picture's bounds through a second stream, because a stream used for the
     * bounds can't be decoded again. It then picks a power-of-two sample that keeps each side at
     * least a third of the screen width, about the width of one grid cell.
     */
    private int sampleSize(Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        // Math.max(1, ...) keeps the target above zero, so the doubling loop ends.
        int target = Math.max(1, getResources().getDisplayMetrics().widthPixels / 3);
        int sample = 1;
        // On a 1080-pixel-wide screen a 4000x3000 picture gives a target of 360: the halvings
        // 2000x1500, 1000x750 and 500x375 all pass and 250 does not, so the sample is 8. Failed
        // bounds give -1 sizes and a sample of 1.
        while (bounds.outWidth / (sample * 2) >= target && bounds.outHeight / (sample * 2) >= target) {
            sample *= 2;
        }
        return sample;
    }

    /** Copies the picture into the cache (Ion sends files) and uploads it as a multipart "image". */
    private void uploadImage(Uri uri) {
        // The cache name joins the album id with the URI's last segment. Slashes are replaced so
        // the file sits directly in the cache directory, and a null segment becomes "null".
        // Picking the same picture again reuses and overwrites the same file.
        File file = new File(getCacheDir(), "album_" + galId + "_" + String.valueOf(uri.getLastPathSegment()).replace('/', '_'));
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int len; (len = in.read(buf)) != -1; ) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            // A failed copy counts as one failure and ends this picture's chain at once, with no
            // network call.
            e.printStackTrace();
            failed++;
            uploadDone();
            return;
        }
        // The file goes to a URL built from volleyApiWithoutApiString with contextId as oId, not
        // to partUrl as the picture record does.
        String url = new Url().volleyApiWithoutApiString() + "data/onboarding/org?mode=1&oId=" + contextId
                + "&batchId=0&blobId=0&dpId=0&imgId=0&token=";
        // Ion posts the cache file as a multipart part named image, typed image/jpeg whatever
        // format was picked, and parses the reply as JSON.
        Ion.with(this)
                .load("POST", url)
                .setTimeout(Url.VOLLEY_TIMEOUT)
                .setMultipartFile("image", "image/jpeg", file)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // Only a reply that carries an id counts as stored, and that id becomes
                        // the record's blobId. A null reply, a reply without id, or an exception
                        // each count as one failure.
                        if (result != null && result.has("id")) {
                            addPicture(result.get("id").getAsString());
                        } else {
                            if (e != null) {
                                e.printStackTrace();
                            }
                            failed++;
                            uploadDone();
                        }
                    }
                });
    }

    /**
     * Sends the record that links the uploaded blob to this album. The success listener ends the
     * chain, and post's error listener counts the failure and then ends it.
     */
    private void addPicture(String blobId) {
        final JSONObject body = new JSONObject();
        try {
            body.put("galleryID", galId);
            body.put("blobId", blobId);
            body.put("isVideo", false);
            body.put("videoLink", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post("GalleryPicture", body, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                uploadDone();
            }
        });
    }

    /**
     * Builds one StringRequest per call with the session headers and a UTF-8 JSON body. Any Volley
     * error left after the retry policy counts one failure and calls uploadDone, so a picture's
     * chain ends on either outcome.
     */
    private void post(String path, final JSONObject body, Response.Listener<String> listener) {
        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }
        StringRequest req = new StringRequest(Request.Method.POST, partUrl + path, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                failed++;
                uploadDone();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-UserId", stringUserId);
                headers.put("X-ContextId", contextId);
                headers.put("X-RX", roleId);
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                return body.toString().getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        req.setRetryPolicy(new DefaultRetryPolicy(Url.VOLLEY_TIMEOUT, Url.VOLLEY_MAX_RETRIES, Url.VOLLEY_BACKUP_MULTI));
        queue.add(req);
    }

    /** After the last picture, returns to the album, which loads its pictures again. */
    private void uploadDone() {
        // With three pictures, pending goes 3→2→1→0 over the three completions, and only the last
        // call gets past this check.
        if (--pending > 0) {
            return;
        }
        dialogsUtils.dismissProgressDialog();
        if (failed > 0) {
            // The not-added message is formatted with the failure count and the number of picked
            // pictures, for example 1 and 3.
            Toast.makeText(this, getString(R.string.pictures_not_added, failed, mArrayUri.size()), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.pictures_added, Toast.LENGTH_SHORT).show();
        }
        Intent intent = new Intent(this, TeachersGalleryItemActivity.class);
        intent.putExtra("galleryID", galId);
        intent.putExtra("albumName", AppPreferenceHandler.getAlbumName(this));
        // With CLEAR_TOP, an album screen already in the task is brought back with the screens
        // above it closed, rather than a second copy being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
