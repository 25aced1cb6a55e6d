/*
 * Shows the organization's photo albums as a vertical list. onCreate reads the session values from
 * preferences, binds the views and checks connectivity. When online it shows a progress dialog and
 * calls checkSetting, which asks the server whether the gallery module is switched off. A
 * moduleValue of "1" ends in a blocking alert that leads to DashboardActivityStudent; any other
 * value calls getAllAlbumn. getAllAlbumn's response goes through receiveAlbums into three parallel
 * lists that the adapter also holds, and notifyDataSetChanged redraws them. Every network error
 * sends the user to the dashboard.
 */
package com.norvetia.android.maplepre.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import com.norvetia.android.maplepre.adapter.GalleryAlbumsAdapter;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class GalleryActivity extends BaseClassActivity {

    private RecyclerView recyclerView;
    /**
     * Parallel lists: index i of imageUrl, albumName and galId describes the same album. The
     * adapter is built on these same list objects, so receiveAlbums only appends to them and
     * notifyDataSetChanged redraws without a new adapter. They are never cleared.
     */
    ArrayList<String> imageUrl = new ArrayList<>();
    ArrayList<String> albumName = new ArrayList<>();
    ArrayList<String> galId = new ArrayList<>();
    private GalleryAlbumsAdapter adapter;
    InternetDetector cd;
    Boolean isInternetPresent = false;
    Url apiUrl;
    String partUrl;
    String accessToken;
    String stringUserId;
    String contextId;
    String roleId;
    Bitmap bitmap;
    /**
     * Size of the last album array parsed by receiveAlbums; it stays null until a response
     * arrives.
     */
    Integer len;
    TextView toolbarName;
    /**
     * Passed to requestPermissions; onRequestPermissionsResult only acts when this value comes
     * back.
     */
    private final static int PERMISSION_REQUEST_CODE = 1;
    /**
     * Set from the setting response; only the value "1" blocks the gallery.
     */
    String moduleValueGallery;
    Bundle bundle;
    String schoolName;
    int logoId;
    DialogsUtils dialogsUtils;


    @Override
    public void onBackPressed() {
        // Uses the framework fragment manager, not the support one. With nothing on its back stack
        // the activity closes; otherwise only the top fragment transaction is undone.
        int count = getFragmentManager().getBackStackEntryCount();
        if (count == 0) {
            finish();
        } else {
            getFragmentManager().popBackStack();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.galler_activity);
        dialogsUtils = new DialogsUtils();
        // Session values must be read before any request is built, since both requests send them
        // as headers and checkSetting also puts contextId in its URL.
        getAppPregerences();
        initializationUi();
        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();
        cd = new InternetDetector(getApplicationContext());
        // Runtime permission prompts exist only from API 23 (M); older versions grant the
        // permission at install time.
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
            dialogsUtils.progressDialog(GalleryActivity.this, "Loading Albums...");
            dialogsUtils.showDialog();
            // Starts the chain in which checkSetting's response decides whether getAllAlbumn runs;
            // the request is asynchronous, so this returns at once.
            checkSetting();
        }
        else {
            // Internet connection is not present
            // Ask user to connect to Internet
            Toast.makeText(GalleryActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();

            // When offline the dashboard is started, but this activity is not finished, so it
            // stays on the back stack and still builds its empty list below.
            Intent intent = new Intent(GalleryActivity.this, DashboardActivityStudent.class);
            startActivity(intent);
        }

        // The adapter is created after the request is queued. Volley delivers responses on the
        // main thread, which cannot run them until onCreate returns, so adapter is set before any
        // callback calls notifyDataSetChanged.
        adapter = new GalleryAlbumsAdapter(getApplicationContext(), albumName, galId, imageUrl);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    /*
* API CALL To CHECK WHETHER THE GALLERY MODULE IS DISABLED, THEN LOAD ALBUMS
* METHOD GET
* */

    private RequestQueue checkSetting() {
        // contextId goes both into the query as organizationId and into the headers.
        String url = partUrl + "OrganizationModuleSetting?organizationId=" + contextId + "&moduleValue=disableGalleryModuleSetting";
        Log.d("checkSettingApiUrl", url);
        // Each call makes its own RequestQueue with its own dispatcher threads; both listeners
        // stop it after the single response so those threads do not keep running.
        final RequestQueue queue = Volley.newRequestQueue(this);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        queue.stop();
                        if (!response.equals("null")) {
                            try {
                                receiveSetting(response);
                                // If the response was empty, receiveSetting leaves
                                // moduleValueGallery null, and the albums are loaded.
                                if ("1".equals(moduleValueGallery)) {
                                    Log.d("response", String.valueOf(response));
                                    // The alert cannot be cancelled and its Close button opens the
                                    // dashboard, so the user cannot stay on an empty gallery.
                                    showAlertDialog("Seems service is deactivated");
                                    Toast.makeText(getApplicationContext(), "Seems service is deactivated", Toast.LENGTH_SHORT).show();
                                    dialogsUtils.dismissProgressDialog();
                                } else {
                                    getAllAlbumn();
                                    dialogsUtils.dismissProgressDialog();
                                }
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
                queue.stop();
                Log.e("error", error.toString());
                // Hide Progress Dialog
                dialogsUtils.dismissProgressDialog();
                // A failed setting check is treated like a disabled module: no albums are fetched
                // and the dashboard opens.
                Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                startActivity(intent);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + accessToken);
                // Spelled X-contextID here but X-ContextId in the album request; HTTP header names
                // are case-insensitive, so the server sees one header.
                headers.put("X-contextID", contextId);
                headers.put("X-UserId", stringUserId);
                headers.put("X-RX", roleId);
                return headers;
            }
        };

        // 120 s first timeout, up to 3 retries, backoff 2.0. Volley adds the current timeout times
        // the multiplier on each retry, giving 120, 360, 1080 and 3240 s, so an unresponsive
        // server can keep this pending for about 80 minutes.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 3, 2.0f));
        queue.add(jsonObjectRequest);
        return queue;
    }

    /**
     * Reads moduleValue only when the object has at least one key, so an empty {} leaves
     * moduleValueGallery unchanged. getString throws JSONException when keys exist but moduleValue
     * is not one of them.
     */
    private void receiveSetting(JSONObject response) throws JSONException, ParseException {
        JSONObject jsonObject = new JSONObject(String.valueOf(response));
        if (jsonObject.length() != 0) {
            moduleValueGallery = jsonObject.getString("moduleValue");
            Log.d("moduleValueGallery", moduleValueGallery);
        }
    }

    /**
     * Modal alert with Close as its only way out; Close dismisses it and starts
     * DashboardActivityStudent without finishing this activity.
     */
    private void showAlertDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(GalleryActivity.this);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                        startActivity(intent);
                    }
                });
        final android.support.v7.app.AlertDialog alert = builder.create();
        alert.setTitle("Alert");
        alert.show();
    }

    // Initialize Views
    private void initializationUi() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        toolbarName = (TextView) findViewById(R.id.toolbar_name);
        // Set here and again in onResume, so the title is restored each time the screen returns.
        toolbarName.setText("My Gallery");

    }

    // GET APP PREFERENCES
    private void getAppPregerences() {
        accessToken = AppPreferenceHandler.getAccessToken(GalleryActivity.this);

        contextId = AppPreferenceHandler.getContextId(GalleryActivity.this);

        stringUserId = AppPreferenceHandler.getUserId(GalleryActivity.this);

        roleId = AppPreferenceHandler.getRoleId(GalleryActivity.this);

        schoolName = AppPreferenceHandler.getSchoolName(GalleryActivity.this);

        logoId = AppPreferenceHandler.getLogoId(GalleryActivity.this);
    }

    /**
     * Converting dp to pixel
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    private RequestQueue getAllAlbumn() {
        // No query parameters: which albums come back depends only on the headers sent.
        String url = partUrl + "StudentGallery";
        final RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        queue.stop();
                        try {
                            // receiveAlbums fills the shared lists and notifyDataSetChanged makes
                            // the adapter rebind every row. A parse error skips both and only
                            // prints the stack trace.
                            receiveAlbums(response);
                            adapter.notifyDataSetChanged();
                            // Hide Progress Dialog
                            dialogsUtils.dismissProgressDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d("response", response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                Log.e("error", error.toString());
                Toast.makeText(GalleryActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                dialogsUtils.dismissProgressDialog();
                Intent intent = new Intent(GalleryActivity.this, DashboardActivityStudent.class);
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
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 3, 2.0f));
        queue.add(stringRequest);
        return queue;
    }

    /**
     * Expects the body to be a JSON array of album objects; any other body throws JSONException.
     * An empty array shows a toast plus the alert (whose Close leaves for the dashboard) and adds
     * nothing.
     */
    private void receiveAlbums(String response) throws JSONException {
        JSONArray jsonArray = new JSONArray(response);
        len = jsonArray.length();
        if (len == 0) {
            dialogsUtils.dismissProgressDialog();
            Toast.makeText(GalleryActivity.this, R.string.empty_album, Toast.LENGTH_SHORT).show();
            showAlertDialog("School has not posted any album.");
        } else {
            for (int x = 0; x < jsonArray.length(); x++) {

                JSONObject jo = jsonArray.getJSONObject(x);
                String blobId = jo.getString("blobId");
                // Android's getString yields "null" for a JSON null, so both a null and an empty
                // blobId count as no cover. Example: blobId "42" gives imageUrl partUrl +
                // "fileblob/42".
                if (!blobId.equals("null") && !blobId.equals("")) {

                    String albumNameString = jo.getString("albumName");
                    String id = jo.getString("galleryID");
                    String image = partUrl + "fileblob/" + blobId;

                    albumName.add(albumNameString);
                    galId.add(id);
                    imageUrl.add(image);
                } else {
                    Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.emptyalbum, null);
                    ((BitmapDrawable) drawable).getBitmap();

                    String albumNameString = jo.getString("albumName");
                    String id = jo.getString("galleryID");
                    // Album without cover image
                    albumName.add(albumNameString);
                    galId.add(id);
                    // An empty URL keeps all three lists the same length, so index i still matches
                    // in each.
                    imageUrl.add("");
                }
            }
        }
    }


    /**
     * Item decoration that spaces a grid of spanCount columns, working from each view's adapter
     * position. Column is position % spanCount, e.g. position 7 with 3 spans is column 1.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            // With includeEdge the outer edges get a full spacing and each inner gap sums to
            // spacing: spanCount 3 and spacing 30 give left/right 30/10, 20/20 and 10/30 for
            // columns 0-2. Only the first row gets top spacing, and every item gets bottom
            // spacing.
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the title whenever the activity comes back to the foreground.
        toolbarName.setText("My Gallery");
    }

    /**
     * True only when WRITE_EXTERNAL_STORAGE is already granted.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(GalleryActivity.this, WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {

            return false;
        }
    }

    private void requestPermission() {

        // When the system says a rationale should be shown, only a toast appears and no request is
        // made this time.
        if (ActivityCompat.shouldShowRequestPermissionRationale(GalleryActivity.this, WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(GalleryActivity.this, R.string.required_permissions, Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(GalleryActivity.this, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty grantResults array, as when the request is interrupted, counts as
                // denied; either outcome is only logged.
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
        // Both items must exist in menu_main, since findItem returns null otherwise.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // prefix menu titles with icons
        MenuItem item = menu.findItem(R.id.action_change_password);
        SpannableStringBuilder ssb = new SpannableStringBuilder("*     Change Password");
        // The ImageSpan covers only the "*" at index 0, so the icon replaces it and the spaces
        // separate the icon from the text.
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
