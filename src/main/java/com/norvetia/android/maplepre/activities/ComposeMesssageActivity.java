/*
 * Sends a message to recipients chosen on another screen. Their names and ids arrive as two
 * parallel string lists in the launching intent and are shown in a RecyclerView. The send control
 * posts the typed text and the comma-joined ids as a JSON body with session headers. onCreate
 * loads session values from preferences before any request can be built. After a successful send,
 * the text box and both lists are emptied, so recipients must be picked again. The add-user
 * control opens a picker that depends on the role, and back always lands on the communication
 * screen.
 */
package com.norvetia.android.maplepre.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import com.norvetia.android.maplepre.adapter.EmployeeCatgListAdapter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ComposeMesssageActivity extends BaseClassActivity {

    Toolbar toolbar;
    TextView toolbar_Name, addUser, setUserDetails, sendMessage;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    EditText messageEt;
    String accessToken, userIdString, contextId, roleId, partUrl, schoolName, categoryId;
    Url apiUrl;
    DialogsUtils dialogsUtils, dialogsUtils2;
    InternetDetector cd;
    Boolean isInternetPresent = false;
    Integer logoId;
    /**
     * Replaced in onCreate by the intent extras, so either list can become null when the activity
     * starts without them.
     */
    private ArrayList<String> updatedList = new ArrayList<>();
    private ArrayList<String> updatedIdList = new ArrayList<>();
    /**
     * Created on the first send, reused, then stopped and set to null in onDestroy.
     */
    private RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compose_messsage);

        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();

        cd = new InternetDetector(getApplicationContext());
        // Connectivity is measured once here; the send path does not read it again.
        isInternetPresent = cd.isConnectingToInternet();

        initialization();
        getAppPreferences();
        addUserAction();

        updatedList = getIntent().getStringArrayListExtra("updatedList");
        updatedIdList = getIntent().getStringArrayListExtra("updatedIdList");
        Log.d("model", String.valueOf(updatedList));
        // An adapter is attached only when names arrive, so without the extra the list stays
        // without an adapter.
        if (updatedList != null) {

            Log.d("model", String.valueOf(updatedList));
            // The adapter receives these same list objects, so clearing them after a send empties
            // the displayed rows once notifyDataSetChanged runs.
            mAdapter = new EmployeeCatgListAdapter(this, updatedList, updatedIdList);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
        sendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String message = messageEt.getText().toString();

                // Only exactly empty text is rejected; text made only of spaces is sent.
                if (message.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please type message", Toast.LENGTH_SHORT).show();
                } else if (updatedIdList == null || updatedIdList.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please select Employee", Toast.LENGTH_SHORT).show();

                } else {

                    sentCompose(message, updatedIdList, updatedList);
                }
                Log.d("model", String.valueOf(updatedIdList));
            }
        });
    }

    private void getAppPreferences() {
        userIdString = AppPreferenceHandler.getUserId(this);
        accessToken = AppPreferenceHandler.getAccessToken(this);
        contextId = AppPreferenceHandler.getContextId(this);
        roleId = AppPreferenceHandler.getRoleId(this);
        schoolName = AppPreferenceHandler.getSchoolName(this);
        logoId = AppPreferenceHandler.getLogoId(this);
        categoryId=AppPreferenceHandler.getCategoryId(this);
    }

    private RequestQueue sentCompose(final String message, final ArrayList<String> updatedIdList, final ArrayList<String> updatedList) {

        String composeUrl = partUrl + "MailMessage";

        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(this);
        }
        RequestQueue queue = mQueue;

        // ArrayList.toString gives "[4, 9]" for ids "4" and "9", and the regex strips both
        // brackets, giving "4, 9", so ids are separated by a comma and a space.
        String toIds = updatedIdList.toString().replaceAll("[\\[\\]]", "");

        Log.d("abc", toIds);
        final JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("body", message);
            jsonBody.put("toIds", toIds);
            Log.d("object", jsonBody.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // StringRequest treats any reply text, even empty, as success. The JSON body is supplied
        // by overriding getBody and getBodyContentType.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, composeUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        messageEt.setText("");
                        // These are the activity's own field lists passed in, so the adapter loses
                        // its rows as well.
                        updatedIdList.clear();
                        updatedList.clear();
                        mAdapter.notifyDataSetChanged();
                        Log.d("response", String.valueOf(response));
                        Toast.makeText(ComposeMesssageActivity.this, "Sent", Toast.LENGTH_SHORT).show();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // networkResponse is null when no reply arrived, such as on a timeout, so a status
                // is logged only when the server answered; every failure shows the same toast.
                if (error.networkResponse != null) {
                    Log.d("st", String.valueOf(error.networkResponse.statusCode));
                }
                Toast.makeText(ComposeMesssageActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();

            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // Encoded as UTF-8 to match the charset declared in getBodyContentType.
                    return jsonBody.toString().getBytes("utf-8");
                } catch (UnsupportedEncodingException uec) {
                    uec.printStackTrace();
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + accessToken);
                // HTTP header names are case-insensitive, so this spelling matches the X-ContextId
                // form used on the password screen.
                headers.put("X-contextID", contextId);
                headers.put("X-UserId", userIdString);
                headers.put("X-RX", roleId);


                return headers;

            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

        };
        // 120 s timeout with zero retries, so Volley sends the message at most once; the
        // multiplier has no effect without retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 0, 2));
        queue.add(stringRequest);
        return queue;

    }

    private void addUserAction() {
        addUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Role "2" opens the student picker, and every other role opens the tabbed picker;
                // this activity stays open under either one.
                if (roleId.equals("2")) {

                    Intent intent = new Intent(getApplicationContext(), AddStudentActivity.class);
                    startActivity(intent);
                } else {

                    Intent intent = new Intent(getApplicationContext(), AddUserTabBarActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    private void initialization() {
        toolbar_Name = (TextView) findViewById(R.id.toolbar_name);
        toolbar_Name.setText("Compose");
        setUserDetails = (TextView) findViewById(R.id.set_user);
        addUser = (TextView) findViewById(R.id.add_user_icon);
        sendMessage = (TextView) findViewById(R.id.send_message);
        messageEt = (EditText) findViewById(R.id.compose);
        // View keeps a single click listener, so the send handler set in onCreate after this
        // method returns replaces this one.
        sendMessage.setOnClickListener(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_emp_catg);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the title each time the screen returns to the foreground.
        toolbar_Name.setText("Compose");
    }

    @Override
    protected void onDestroy() {
        if (mQueue != null) {
            // Stopping halts the queue's threads, and nulling releases the reference so a new
            // queue would be built on the next send.
            mQueue.stop();
            mQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem item = menu.findItem(R.id.action_change_password);


        // Same placeholder pattern as the password screen: the span turns the first "*" into the
        // icon.
        SpannableStringBuilder str = new SpannableStringBuilder("*     Change Password");
        str.setSpan(new ImageSpan(this, R.drawable.change_password), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        item.setTitle(str);


        MenuItem logoutItem = menu.findItem(R.id.action_logout);
        SpannableStringBuilder logout = new SpannableStringBuilder("*     Logout");
        logout.setSpan(new ImageSpan(this, R.drawable.logout_icon), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        logoutItem.setTitle(logout);

        return true;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), StudentCommunicationActivity.class);
        startActivity(intent);
        finish();



    }
}
