/*
 * Loads and lists the signed-in user's mail messages. onCreate reads stored credentials, checks
 * connectivity and, if online, sends one authenticated GET whose response fills seven parallel
 * lists that back a RecyclerView adapter. An empty response shows a start-conversation prompt
 * instead of the list. The compose button opens the compose screen, and pressing back returns to
 * the student dashboard.
 */
package com.norvetia.android.maplepre.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.norvetia.android.maplepre.Util.Utils;
import com.norvetia.android.maplepre.adapter.StudentCommunicationAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentCommunicationActivity extends BaseClassActivity {
    String userIdString;
    Integer logoId;
    String accessToken;
    String contextId;
    String roleId;
    String partUrl;
    String schoolName;
    String categoryId;
    Button compose;
    LinearLayout listHide;
    LinearLayout informationHide;
    TextView hideStartConversation;

    InternetDetector cd;
    Url apiUrl;
    /**
     * Holds the result of the connectivity check made once in onCreate; it is not refreshed later.
     */
    Boolean isInternetPresent = false;
    DialogsUtils dialogsUtils, dialogsUtils2;
    /**
     * Parallel lists rebuilt on each parse: index i in every list describes the same message, and
     * the adapter relies on all seven having equal length.
     */
    ArrayList<String> sentOnDateArray, sentOnTimeArray, sentByNameArray, messageArray, userIdArray, messageIdArray, profileImageIdOfSenderArray;
    RecyclerView inboxList;
    StudentCommunicationAdapter studentCommunicationAdapter;
    /**
     * Stays null when the device was offline at creation, because no request is made then;
     * onDestroy checks for that.
     */
    RequestQueue inboxQueue;
    private RecyclerView.LayoutManager layoutManager;

    Toolbar toolbar;
    String moduleValueStr;
    TextView toolbar_Name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_communication);

        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();
        cd = new InternetDetector(getApplicationContext());

        dialogsUtils = new DialogsUtils();
        dialogsUtils2 = new DialogsUtils();


        // Views must be looked up before the layout manager is set and the compose listener
        // attached, because both use these fields.
        initialization();
        // Must run before getInboxMessageList, since the URL and the request headers are built
        // from these stored values.
        getAppPreferences();


        inboxList.setLayoutManager(layoutManager);
        inboxList.setItemAnimator(new DefaultItemAnimator());


        // Runs after initialization, so the listener set here replaces the one that initialization
        // attached to the same button.
        composeMessage();


        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {

            // The dialog is dismissed by whichever response or error callback runs, so it stays up
            // until the request ends.
            dialogsUtils.progressDialog(StudentCommunicationActivity.this, "Loading Details....");
            dialogsUtils.showDialog();

            inboxQueue = getInboxMessageList();

        } else {
            Toast.makeText(StudentCommunicationActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void composeMessage() {
        compose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ComposeMesssageActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds a fresh queue for this call and returns it so the caller can keep it and stop it in
     * onDestroy.
     */
    private RequestQueue getInboxMessageList() {

        String url = partUrl + "UserMail?t=1&userId=" + userIdString;
        RequestQueue queue = Volley.newRequestQueue(StudentCommunicationActivity.this);
        StringRequest myReq = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    public void onResponse(String response) {


                        // Both a bare empty JSON array and an empty body count as no messages: the
                        // list is hidden and the prompt is shown.
                        if (response.equals("[]") || response.equals("")) {
                            hideStartConversation.setVisibility(View.VISIBLE);
                            listHide.setVisibility(View.GONE);

                            Toast.makeText(StudentCommunicationActivity.this, "Start Conversation", Toast.LENGTH_SHORT).show();

                        } else {
                            hideStartConversation.setVisibility(View.GONE);
                            listHide.setVisibility(View.VISIBLE);

                            try {
                                // Parses before the adapter is created, because the adapter is
                                // handed the lists that this call replaces.
                                receiveInboxMessageList(response);
                                studentCommunicationAdapter = new StudentCommunicationAdapter(StudentCommunicationActivity.this,
                                        sentByNameArray, sentOnDateArray, messageIdArray, profileImageIdOfSenderArray, messageArray, userIdArray, sentOnTimeArray);

                                // Swaps in a new vertical LinearLayoutManager before the adapter
                                // is attached so the RecyclerView can lay out its rows.
                                LinearLayoutManager mLayoutManager = new LinearLayoutManager(StudentCommunicationActivity.this);
                                inboxList.setLayoutManager(mLayoutManager);
                                inboxList.setItemAnimator(new DefaultItemAnimator());
                                inboxList.setAdapter(studentCommunicationAdapter);


                                Log.d("response", response);
                                dialogsUtils.dismissProgressDialog();

                            } catch (JSONException | ParseException e) {
                                e.printStackTrace();
                                Toast.makeText(StudentCommunicationActivity.this, "Unable to load messages", Toast.LENGTH_SHORT).show();
                                dialogsUtils.dismissProgressDialog();
                            }

                        }
                        Log.d("response", response);
                        // Runs on every successful response, including the empty case, so the
                        // progress dialog is closed whichever branch ran.
                        dialogsUtils.dismissProgressDialog();
                    }
                },
                new Response.ErrorListener() {
                    // Network failures and timeouts reach here, and the user sees the same
                    // internet error message as when offline.
                    public void onErrorResponse(VolleyError error) {
                        Log.e("error", error.toString());
                        Toast.makeText(StudentCommunicationActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                        dialogsUtils.dismissProgressDialog();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-UserId", userIdString);
                params.put("X-ContextId", contextId);
                params.put("X-RX", roleId);
                return params;
            }
        };
        // A single attempt with a 120 s timeout, so the error listener runs after at most
        // about two minutes.
        myReq.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                0,
                2.0F));
        queue.add(myReq);

        return queue;
    }

    /**
     * Throws instead of skipping bad entries, so a single bad message stops the whole list from
     * being shown.
     */
    private void receiveInboxMessageList(String responseMessageList) throws JSONException, ParseException {

        // New lists on each call, so a repeated fetch replaces earlier rows instead of appending
        // to them.
        sentOnDateArray = new ArrayList<>();
        sentOnTimeArray = new ArrayList<>();
        sentByNameArray = new ArrayList<>();
        messageArray = new ArrayList<>();
        userIdArray = new ArrayList<>();
        messageIdArray = new ArrayList<>();
        profileImageIdOfSenderArray = new ArrayList<>();

        JSONArray jsonmessage = new JSONArray(responseMessageList);

        // With zero entries, the lists stay empty and only the dialog is closed.
        if (jsonmessage.length() == 0) {
            dialogsUtils.dismissProgressDialog();

        } else {
            for (int i = 0; i < jsonmessage.length(); i++) {
                JSONObject jsonobject = jsonmessage.getJSONObject(i);

                String date, time, timedate;
                // getString throws JSONException when the key is missing, which is reported by the
                // caller's catch block.
                String sentOn = jsonobject.getString("sentOn");

                // An empty timestamp gives "-" for both date and time, so each list still gets
                // exactly one entry for this message.
                if (sentOn.equals("")) {
                    date = "-";
                    time = "-";
                } else {
                    // The pattern needs a seconds field and no zone suffix, so a value with
                    // fractional seconds or a zone still parses, because SimpleDateFormat ignores
                    // trailing text, while one without seconds throws ParseException.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                    Date sentOnDate = sdf.parse(sentOn);
                    date = Utils.getDate(sentOnDate);
                    time = Utils.getTime(sentOnDate);

                    timedate = date + " / " + time;
                }

                // The "sentToLable" text fills the name column, and an empty value or the literal
                // text "null" is shown as "-".
                String sentByName = jsonobject.getString("sentToLable");
                if (sentByName.equals("") || sentByName.equals("null")) {
                    sentByName = "-";
                }

                String body = jsonobject.getString("body");
                if (body.equals("")) {
                    body = "-";
                }
                // IDs are kept as strings exactly as received and are passed to the adapter
                // without any checks.
                String userId = jsonobject.getString("toUserID");
                String messageId = jsonobject.getString("messageId");
                String profileImageId = jsonobject.getString("profileImageIdOfSender");


                sentOnDateArray.add(date);
                sentOnTimeArray.add(time);
                sentByNameArray.add(sentByName);
                messageArray.add(body);
                userIdArray.add(userId);
                messageIdArray.add(messageId);
                profileImageIdOfSenderArray.add(profileImageId);
            }
        }
    }

    /**
     * Reads every value once per creation, so changes to the stored preferences take effect only
     * when the activity is recreated.
     */
    private void getAppPreferences() {
        userIdString = AppPreferenceHandler.getUserId(StudentCommunicationActivity.this);
        accessToken = AppPreferenceHandler.getAccessToken(StudentCommunicationActivity.this);
        contextId = AppPreferenceHandler.getContextId(StudentCommunicationActivity.this);
        roleId = AppPreferenceHandler.getRoleId(StudentCommunicationActivity.this);
        schoolName = AppPreferenceHandler.getSchoolName(StudentCommunicationActivity.this);
        logoId = AppPreferenceHandler.getLogoId(StudentCommunicationActivity.this);
        categoryId = AppPreferenceHandler.getCategoryId(StudentCommunicationActivity.this);
    }

    private void initialization() {
        toolbar_Name = (TextView) findViewById(R.id.toolbar_name);
        toolbar_Name.setText("Communication");

        listHide = (LinearLayout) findViewById(R.id.hide_inbox_list);

        hideStartConversation = (TextView) findViewById(R.id.hide_start_conversation);

        informationHide = (LinearLayout) findViewById(R.id.hide_result_not_found);
        inboxList = (RecyclerView) findViewById(R.id.inboxList);
        compose = (Button) findViewById(R.id.compose);
        compose.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the title each time the screen returns to the foreground.
        toolbar_Name.setText("Communication");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers, so a request still in flight does not deliver
        // to a destroyed activity.
        if (inboxQueue != null) {
            inboxQueue.stop();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Starts the dashboard explicitly after the default back handling, then finishes this
        // screen so it leaves the back stack.
        startActivity(new Intent(getApplicationContext(), DashboardActivityStudent.class));
        finish();
    }
}
