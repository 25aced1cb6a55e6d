/*
 * Runs a camera screen that reads barcodes and reports each new one to the server. On creation it
 * asks the server whether the QR module is disabled for the organization. Only a reply other than
 * "1" reveals the scanner layout and builds the detector and camera source through resetUI.
 * onResume also builds them and onPause releases them, and the surface callback starts the camera
 * when the preview surface appears. Each detection is handed to the UI thread, checked against the
 * last code saved in preferences, and posted to ProcessQRCode; a success dialog then rebuilds the
 * scanner, while a failed request clears the saved code and opens the student dashboard.
 */
package com.norvetia.android.maplepre.activities;

import android.Manifest;
import android.arch.lifecycle.Lifecycle;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.norvetia.android.maplepre.InternetDetector;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.Util.AppPreferenceHandler;
import com.norvetia.android.maplepre.Util.DialogsUtils;

import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QRScannerActivity extends BaseClassActivity {


    TextView txtBarcodeValue,toolbar_Name;
    SurfaceView surfaceView;
    /**
     * barcodeDetector and cameraSource are replaced each time initialiseDetectorsAndSources runs.
     * The surface callback and onPause act on whichever instance the field holds at that moment.
     */
    private BarcodeDetector barcodeDetector;
    private CameraSource cameraSource;
    // Set while the preview surface is there: a camera source built then gets no surfaceCreated to start it
    private boolean surfaceShown;
    /**
     * Request code sent with the camera permission request, so that the result can be matched to
     * it.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 201;
    /**
     * Display value of the most recent detection. receiveQrResponse also reads it to build the
     * fallback success message.
     */
    String intentData = "";
    boolean isActive=true;
    Button btnAction;
    /**
     * Filled by getAppPreferences; userIdString, accessToken, contextId and roleId become the
     * request headers. message holds the server reply to the last scan, and moduleValueQR stays
     * null until a non-empty setting reply arrives.
     */
    String userIdString,accessToken,contextId,roleId,schoolName,categoryId,message,moduleValueQR;
    DialogsUtils dialogsUtils;
    Boolean isInternetPresent = false;
    /**
     * VOLLEY_MAX_RETRIES and VOLLEY_BACKUP_MULTI feed the retry policy of both requests below.
     */
    public static final int VOLLEY_MAX_RETRIES = 3;
    public static final int VOLLEY_TIMEOUT = 30000;
    public static final float VOLLEY_BACKUP_MULTI = 2f;
    Url apiUrl;
    Integer logoId;
    RelativeLayout hideLayout;
    View firstAnimation;
    Toolbar toolbar;
    String partUrl;
    InternetDetector cd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrscanner);
        // The base API address and the connectivity flag are read once here. checkSetting needs
        // partUrl, and the flag decides whether it runs at all.
        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();
        cd = new InternetDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        dialogsUtils = new DialogsUtils();
        // initialization must run before any view is touched. getAppPreferences must run before
        // checkSetting, because its URL and headers read contextId, accessToken, userIdString and
        // roleId.
        initialization();
        getAppPreferences();
        if(isInternetPresent){
            // Builds no camera itself; the scanner layout stays hidden until the setting reply
            // arrives.
            checkSetting();
        }
        else {
            Toast.makeText(QRScannerActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
            // Without a connection the dashboard opens on top, and this screen is not finished.
            Intent intent = new Intent(QRScannerActivity.this, DashboardActivityStudent.class);
            startActivity(intent);
        }

        LinearLayout ll = (LinearLayout) findViewById(R.id.scan);

        // The intro view plays this animation and is hidden when it ends.
        final Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {

                firstAnimation.setVisibility(View.GONE);

            }
        });
        // firstAnimation was found by initialization, which has already run by this point.
        firstAnimation.startAnimation(anim);

    }

    private RequestQueue checkSetting() {
    // The organization id is sent in the query string as well as in the X-contextID header.
    String checkSettingsDataApiUrl = partUrl +"OrganizationModuleSetting?organizationId="+contextId+"&moduleValue=disableTQrModuleSetting";
    Log.d("checkSettingApiUrl",checkSettingsDataApiUrl);
    // A new request queue is created on every call. It is returned, but onCreate does not keep it.
    RequestQueue requestQueue = Volley.newRequestQueue(QRScannerActivity.this);
    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,checkSettingsDataApiUrl,  new Response.Listener<JSONObject>() {
        public void onResponse(JSONObject response) {
        if(!response.equals("null")) {
            try {
                // Parsing fills moduleValueQR. A reply without a moduleValue key throws
                // JSONException, which lands in the catch below with the layout still hidden.
                receiveSetting(response);
                // moduleValueQR stays null if the response object is empty, which counts as
                // enabled. The value "1" means the module is disabled for this organization.
                if("1".equals(moduleValueQR)){
                    Log.d("response", String.valueOf(response));
                    // A screen the user has left has no window for the alert.
                    if (!isFinishing()) {
                        showAlertDialog("Seems service is deactivated");
                    }
                    Toast.makeText(getApplicationContext(), "Seems service is deactivated", Toast.LENGTH_SHORT).show();
                    dialogsUtils.dismissProgressDialog();
                }
               else {
                   // Reveals the scanner layout, then resetUI builds a fresh detector and camera
                   // source.
                   hideLayout.setVisibility(View.VISIBLE);
                   resetUI();
                   dialogsUtils.dismissProgressDialog();
                }
                dialogsUtils.dismissProgressDialog();
                Log.d("response", String.valueOf(response));
            } catch (JSONException | ParseException e) {
             
                dialogsUtils.dismissProgressDialog();
                e.printStackTrace();
            }
        }

        }}, new Response.ErrorListener() {
    @Override
    public void onErrorResponse(VolleyError error) {
        // Any network or HTTP failure that remains after the retries sends the user to the
        // dashboard, so the scanner is never shown.
        Log.e("error", error.toString());
        
        dialogsUtils.dismissProgressDialog();
        Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
        startActivity(intent);

    }

}) {

        @Override
        public Map<String, String> getHeaders() {
            // Added to every attempt, including retries, using the values loaded by
            // getAppPreferences.
            Map<String, String> header = new HashMap<>();
            header.put("Authorization", "Bearer " + accessToken);
            header.put("X-contextID",contextId);
            header.put("X-UserId",userIdString);
            header.put("X-RX",roleId);
            return header;
        }
    };
        // Volley grows the timeout by the multiplier on each retry: 120000 ms, then 120000 +
        // 120000 × 2 = 360000, then 1080000, then 3240000. A server that never answers is
        // therefore reported only after all four attempts time out.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
            VOLLEY_MAX_RETRIES,
            VOLLEY_BACKUP_MULTI
    ));
        requestQueue.add(jsonObjectRequest);
        return requestQueue;
}
    private void showAlertDialog(String alertMessage) {
        // Not cancelable, so back presses and outside taps do not close it. Close is the only way
        // out; it opens the dashboard without finishing this screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setMessage(alertMessage)
                .setCancelable(false)
                .setPositiveButton("Close",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                                startActivity(intent);

                            }
                        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setTitle("Alert");
        alertDialog.show();
    }

    private void receiveSetting(JSONObject response) throws JSONException, ParseException {
        // The reply is parsed again from its text. An empty object leaves moduleValueQR untouched.
        JSONObject jsonObject = new JSONObject(String.valueOf(response));
        if (jsonObject.length() != 0) {
            // getString throws JSONException when the key is absent.
            moduleValueQR = jsonObject.getString("moduleValue");
            Log.d("moduleValueQR",moduleValueQR);
        }
    }


    private void initialization() {
        toolbar_Name = (TextView) findViewById(R.id.toolbar_name);
        toolbar_Name.setText("QR Scanner");
        txtBarcodeValue = (TextView) findViewById(R.id.txtBarcodeValue);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        btnAction = (Button) findViewById(R.id.btnAction);
        firstAnimation = findViewById(R.id.first);
        hideLayout = (RelativeLayout) findViewById(R.id.hideLayout);
        // Stays hidden until the module setting reply allows the scanner.
        hideLayout.setVisibility(View.GONE);
    }

    private void getAppPreferences() {
        userIdString = AppPreferenceHandler.getUserId(QRScannerActivity.this);
        accessToken = AppPreferenceHandler.getAccessToken(QRScannerActivity.this);
        contextId = AppPreferenceHandler.getContextId(QRScannerActivity.this);
        roleId = AppPreferenceHandler.getRoleId(QRScannerActivity.this);
        schoolName = AppPreferenceHandler.getSchoolName(QRScannerActivity.this);
        logoId = AppPreferenceHandler.getLogoId(QRScannerActivity.this);
        categoryId = AppPreferenceHandler.getCategoryId(QRScannerActivity.this);
    }

    private void initialiseDetectorsAndSources() {
        // ALL_FORMATS accepts every barcode type the library can read, not only QR codes.
        barcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.ALL_FORMATS)
                .build();
        // The camera source passes its frames to barcodeDetector. 1920×1080 is only the requested
        // preview size, and autofocus is switched on.
        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setRequestedPreviewSize(1920, 1080)
                .setAutoFocusEnabled(true)
                .build();

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceShown = true;
                try {
                    // If the permission is missing it is requested; the permission dialog pauses
                    // the screen, and the camera source that onResume builds starts once it is granted.
                    if (ActivityCompat.checkSelfPermission(QRScannerActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        cameraSource.start(surfaceView.getHolder());
                    } else {
                        ActivityCompat.requestPermissions(QRScannerActivity.this, new
                                String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceShown = false;
                // Only stops the preview when the surface goes away. The camera source itself is
                // released in onPause or resetUI.
                cameraSource.stop();
            }
        });

        barcodeDetector.isOperational();
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                // Runs on the detector's own thread for each processed frame. An empty array means
                // no barcode was found in that frame.
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (barcodes.size() != 0) {
                    // Setting text and sending the request must happen on the UI thread, so the
                    // work is posted through the label view.
                    txtBarcodeValue.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only the first barcode found in the frame is used, by its display
                            // value.
                            intentData = barcodes.valueAt(0).displayValue;
                            // Only submit a code that differs from the last one sent
                            String scannedData = AppPreferenceHandler.getScannedData(getApplicationContext());
                            // The last code is kept in preferences, so a repeat is skipped even
                            // after the screen is reopened, until a failed request clears it.
                            // Example: scanning ABC and then ABC sends one request; scanning ABC
                            // and then XYZ sends two.
                            if(!scannedData.equals(intentData)){
                                // Saved before the request goes out. Later frames showing the same
                                // code, which keep arriving while the request is pending, are
                                // therefore ignored.
                                AppPreferenceHandler.setScannedData(getApplicationContext(),intentData);
                                txtBarcodeValue.setText(intentData);
                                postBarcodeScan(intentData);
                                intentData = "";
                            }

                        }
                    });
                }
            }
        });
        // On a surface that is already there (back from a pause that did not stop the screen, or
        // after the success dialog) the new camera source starts at once.
        if (surfaceShown && ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            try {
                cameraSource.start(surfaceView.getHolder());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void resetUI(){
        intentData = "";
        txtBarcodeValue.setText(intentData);
        // This builds a new detector and camera source each time it runs: after the settings check
        // and after the success dialog closes. While the screen is resumed the older one is live,
        // and may hold the camera, so it is released first; while paused, onPause released it.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            cameraSource.release();
        }
        initialiseDetectorsAndSources();
    }

    private RequestQueue postBarcodeScan(String intentData) {
        // The scanned text is the only body field, sent under the key scanedData.
        String processQrCodeUrl = partUrl +"ProcessQRCode";
        RequestQueue requestQueue = Volley.newRequestQueue(QRScannerActivity.this);
        JSONObject scanParam = new JSONObject();

        try {
            scanParam.put("scanedData",intentData);
            Log.d("scanedData",intentData);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, processQrCodeUrl,scanParam, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {

                try {
                    // receiveQrResponse sets message for the toast and the dialog. If the reply
                    // fails to parse, neither is shown and the scanner carries on as it is.
                    receiveQrResponse(response);
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    dialogsUtils.dismissProgressDialog();
                    // Closing this dialog runs resetUI, which rebuilds the detector and camera
                    // source for the next scan.
                    showAlertDialogWithoutIntent(message);
                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
               // Clearing the saved code lets the same code be sent again after a failed request.
               AppPreferenceHandler.setScannedData(getApplicationContext(),"");
                Log.e("error", error.toString());
                dialogsUtils.dismissProgressDialog();
                Intent intent = new Intent(QRScannerActivity.this, DashboardActivityStudent.class);
                startActivity(intent);
            }

        }) {
                @Override
                public Map<String, String> getHeaders() {
                Map<String, String> header = new HashMap<>();
                header.put("Authorization", "Bearer " + accessToken);
                header.put("X-contextID",contextId);
                header.put("X-UserId",userIdString);
                header.put("X-RX",roleId);
                return header;
            }
                };
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                        VOLLEY_MAX_RETRIES,
                        VOLLEY_BACKUP_MULTI
                ));
                requestQueue.add(jsonObjectRequest);
                return requestQueue;

}

    private void receiveQrResponse(JSONObject response) throws JSONException, ParseException {
        // Parsed again from its text. An empty object leaves message as the previous scan set it,
        // or null.
        JSONObject responseObject = new JSONObject(String.valueOf(response));
        if (responseObject.length() != 0) {

            // getString throws when the key is absent and returns the text "null" for a JSON null,
            // which is why that text is checked below.
            message= responseObject.getString("message");
            if(message==null||message.equals("")||message.equals("null")) {
                // Example: if intentData holds ABC, an empty message becomes "Mark attendance for
                // ABC student."
                message = "Mark attendance for "+ intentData +" student.";
            }
            Log.d("message",message);

        }
    }

    private void showAlertDialogWithoutIntent(String alertMessage) {
        // Unlike showAlertDialog, this dialog opens no other screen; its Close button keeps the
        // user on the scanner.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Success");
        alertDialog.setMessage(alertMessage);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Close",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        resetUI();

                    }
                });
        alertDialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing frees the camera. onResume builds a new detector and camera source, so the
        // released one is never used again.
        cameraSource.release();
        intentData = "";
        // The labels return to their idle text while the screen is paused.
        btnAction.setText("Find QR Code");
        txtBarcodeValue.setText("No Barcode Detected");
        toolbar_Name.setText("QR Scanner");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on first start, before the module setting reply arrives. The layout stays
        // hidden until then, and an allowed reply rebuilds the camera through resetUI.
        initialiseDetectorsAndSources();
        toolbar_Name.setText("QR Scanner");
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem item=menu.findItem(R.id.action_change_password);
        // The spaces after the "*" leave a gap between the icon and the label text.
        SpannableStringBuilder builder = new SpannableStringBuilder("*     Change Password");
        builder.setSpan(new ImageSpan(this,R.drawable.change_password), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // replace leading "*" with the icon
        item.setTitle(builder);


        MenuItem item2=menu.findItem(R.id.action_logout);
        SpannableStringBuilder builder2 = new SpannableStringBuilder("*     Logout");
        builder2.setSpan(new ImageSpan(this,R.drawable.logout_icon), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // replace leading "*" with the icon
        item2.setTitle(builder2);
        return true;
    }





}
