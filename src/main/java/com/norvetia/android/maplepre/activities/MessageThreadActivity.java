/*
 * Shows one message thread and lets the user reply to it. onCreate reads the thread id, sender
 * name and recipient id from the launching intent, binds the views, loads the stored user, token,
 * context and role values, and fetches the thread when a connection is present. The GET for the
 * thread and the POST for a reply both go through one lazily created Volley queue, which onDestroy
 * stops. A successful post starts a fresh fetch, so the list is rebuilt with the new message
 * included. Each fetch parses the JSON array into parallel lists, hands them to a new adapter and
 * scrolls to the last row.
 */
package com.norvetia.android.maplepre.activities;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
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
import com.norvetia.android.maplepre.Util.Utils;
import com.norvetia.android.maplepre.adapter.MessageThreadAdapter;

import java.io.UnsupportedEncodingException;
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

public class MessageThreadActivity extends BaseClassActivity {

    Toolbar toolbar;
    String accessToken;
    String roleId, contextId, userIdString, partUrl, categoryId;
    InternetDetector cd;
    Boolean isInternetPresent = false;
    /**
     * Parallel lists: index i of every list describes the same message. receiveInboxMessageList
     * replaces them on each fetch.
     */
    ArrayList<String> sentOnDateArray, sentByNameArray, fromArray, messageArray, userIdArray;
    ArrayList<String> messageIdArray, profileImageIdOfSenderArray;
    Url apiUrl;
    /**
     * Filled from intent extras in onCreate; a missing extra leaves the field null.
     */
    String messageId = "";
    String sentByName = "";
    String toUserID = "";
    /**
     * Overwritten for each parsed row, so after a fetch they hold the last message's recipient and
     * sender.
     */
    String fromLastValue = "", toLastValue = "";
    RecyclerView recyclerView;
    MessageThreadAdapter messageThreadAdapter;
    EditText messageET;
    TextView send;
    TextView toolbar_Name;
    String schoolName;
    Integer logoId;
    /**
     * Created on first use by getRequestQueue and shared by both requests.
     */
    RequestQueue messageQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.norvetia.android.maplepre.R.layout.activity_message_thread);

        // The extras are read before initialization because initialization puts sentByName into
        // the toolbar.
        messageId = getIntent().getStringExtra("messageId");
        sentByName = getIntent().getStringExtra("sentByName");
        toUserID = getIntent().getStringExtra("toUserID");


        // Both calls must finish before getMessageList: partUrl comes from initialization and the
        // request headers come from getAppPreferences.
        initialization();
        getAppPreferences();
        isInternetPresent = cd.isConnectingToInternet();
        // When offline, only a toast is shown and the list stays empty.
        if (isInternetPresent) {
            getMessageList();
        } else {
            Toast toast = Toast.makeText(MessageThreadActivity.this, R.string.internet_error, Toast.LENGTH_SHORT);
            toast.show();
        }


        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String messageContent = messageET.getText().toString();
                // Only an exactly empty field is rejected; text made only of spaces is still sent.
                if (messageContent.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please type message", Toast.LENGTH_SHORT).show();
                } else {
                    sentMessage(messageContent, toUserID);
                }
                Log.d("model", toUserID);
            }
        });

    }

    //send the message to server
    private RequestQueue sentMessage(String message, String toId) {
        // Each call uses the activity's shared RequestQueue; the queue is also returned to the caller.
        String url = partUrl + "UserMail";
        RequestQueue requestQueue = getRequestQueue();


        // Declared final so the anonymous request's getBody can serialize it when Volley sends the
        // request.
        final JSONObject object = new JSONObject();
        try {
            object.put("body", message);
            // The recipient is the thread's toUserID taken from the intent.
            object.put("toIds", toUserID);
            object.put("messageId", messageId);
            object.put("from", userIdString);

            Log.d("object", object.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The input is cleared and the thread is fetched again so the sent message shows
                // up in the list.
                messageET.setText("");
                getMessageList();
                Log.d("response", String.valueOf(response));
                Toast.makeText(MessageThreadActivity.this, "Sent", Toast.LENGTH_SHORT).show();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // no network response on timeouts or connection failures
                if (error.networkResponse != null) {
                    Log.d("st", String.valueOf(error.networkResponse.statusCode));
                }
                Toast.makeText(MessageThreadActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // The encoding matches the charset declared in getBodyContentType; null is
                    // returned only if UTF-8 is unavailable.
                    return object.toString().getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return null;

            }

            @Override

            public Map<String, String> getHeaders() {
                // The bearer token plus the context, user and role ids that the server reads on
                // every call in this activity.
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + accessToken);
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

        // Timeout of 120000 ms with no retries, so a slow reply is not posted more than once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                0, 2.0F));
        requestQueue.add(stringRequest);

        return requestQueue;
    }

    private RequestQueue getMessageList() {
        // messageId and UserId are appended as raw query values.
        String url = partUrl + "UserMail/GetMessageThread?" + "messageId=" + messageId + "&UserId=" + toUserID;
        RequestQueue requestQueue = getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // An empty array or empty body means no messages yet; the previous adapter, if
                // any, stays in place.
                if (response.equals("[]") || response.equals("")) {

                    Toast toast = Toast.makeText(MessageThreadActivity.this, "Start Conversation", Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    try {
                        // Parsing fills the list fields first, because the adapter below is built
                        // from them.
                        receiveInboxMessageList(response);

                        // A new adapter and layout manager are attached on every fetch rather than
                        // updating the existing ones.
                        messageThreadAdapter = new MessageThreadAdapter(MessageThreadActivity.this, sentByNameArray, sentOnDateArray, messageIdArray, profileImageIdOfSenderArray, messageArray, userIdArray, userIdString, roleId, fromArray);
                        LinearLayoutManager llm = new LinearLayoutManager(MessageThreadActivity.this);
                        recyclerView.setLayoutManager(llm);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        recyclerView.setAdapter(messageThreadAdapter);

                        // Posting defers the scroll until the RecyclerView has laid out the new
                        // adapter; with 5 messages it scrolls to position 4.
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView.smoothScrollToPosition(messageThreadAdapter.getItemCount() - 1);
                            }
                        });
                        Log.d("response", response);

                    } catch (JSONException | ParseException e) {
                        e.printStackTrace();
                        Toast.makeText(MessageThreadActivity.this, "Unable to load messages", Toast.LENGTH_SHORT).show();
                    }
                }

                Log.d("response", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());

                Toast toast = Toast.makeText(MessageThreadActivity.this, R.string.internet_error, Toast.LENGTH_SHORT);
                toast.show();

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-UserId", userIdString); //user id

                params.put("X-ContextId", contextId);
                params.put("X-RX", roleId);
                return params;
            }
        };

        // Retrying is acceptable here because a GET changes nothing on the server. Volley grows
        // the timeout by the 2.0 multiplier on each retry: 120000 ms, then 360000 ms, then 1080000
        // ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                3, 2.0F));
        requestQueue.add(stringRequest);

        return requestQueue;
    }

    /**
     * Every list gets a fresh instance, so each fetch rebuilds the thread instead of appending to
     * it.
     */
    private void receiveInboxMessageList(String response) throws JSONException, ParseException {
        sentOnDateArray = new ArrayList<>();
        sentByNameArray = new ArrayList<>();
        messageArray = new ArrayList<>();
        userIdArray = new ArrayList<>();
        fromArray = new ArrayList<>();
        messageIdArray = new ArrayList<>();
        profileImageIdOfSenderArray = new ArrayList<>();

        // Throws JSONException if the response is not a JSON array; onResponse catches it.
        JSONArray jsonArray = new JSONArray(response);
        if (jsonArray.length() == 0) {

        } else {
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                // getString throws if a key is missing, and it returns a JSON null as the text
                // "null", which is why sentByName is checked for that text.
                String sent = jsonObject.getString("sentOn");
                if (sent.equals("")) {
                } else {
                    // parse(String) does not need to consume the whole input, so trailing
                    // fractional seconds are ignored. A value shorter than the pattern throws
                    // ParseException.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                    Date sentOnDate = simpleDateFormat.parse(sent);
                    // The parsed date is replaced by the display text "date / time" built by
                    // Utils.
                    sent = Utils.getDate(sentOnDate) + " / " + Utils.getTime(sentOnDate);
                }

                String sentByNameString = jsonObject.getString("sentByName");
                String body = jsonObject.getString("body");
                String toUserIDString = jsonObject.getString("toUserID");
                String fromString = jsonObject.getString("from");
                String messageIdTemp = jsonObject.getString("messageId");
                String profileImageIdOfSenderString = jsonObject.getString("profileImageIdOfSender");

                // Empty fields become "-" so the adapter never shows a blank cell.
                if (sent.equals("")) {
                    sent = "-";
                }

                if (sentByNameString.equals("") || sentByNameString.equals("null")) {
                    sentByNameString = "-";
                }

                if (body.equals("")) {
                    body = "-";
                }

                toLastValue = toUserIDString;
                fromLastValue = fromString;


                // All seven lists are appended in the same step so their indexes stay aligned for
                // the adapter.
                sentOnDateArray.add(sent);
                sentByNameArray.add(sentByNameString);
                messageArray.add(body);
                userIdArray.add(toUserIDString);
                fromArray.add(fromString);
                messageIdArray.add(messageIdTemp);
                profileImageIdOfSenderArray.add(profileImageIdOfSenderString);

            }

        }
    }


    /**
     * These values are read once in onCreate; the request headers use them at send time.
     */
    private void getAppPreferences() {
        userIdString = AppPreferenceHandler.getUserId(this);

        accessToken = AppPreferenceHandler.getAccessToken(this);

        contextId = AppPreferenceHandler.getContextId(this);

        roleId = AppPreferenceHandler.getRoleId(this);

        schoolName = AppPreferenceHandler.getSchoolName(this);
      logoId = AppPreferenceHandler.getLogoId(this);
categoryId = AppPreferenceHandler.getCategoryId(this);

    }

    private void initialization() {
        toolbar_Name = (TextView)findViewById( R.id.toolbar_name );
        toolbar_Name.setText(sentByName);


        apiUrl = new Url();
        // Base address shared by the UserMail post and the GetMessageThread fetch.
        partUrl = apiUrl.volleyApi();
        cd = new InternetDetector(getApplicationContext());

        messageET = (EditText) findViewById(R.id.compose_thread);
        send = (TextView) findViewById(R.id.send_message_thread);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_message_list);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the sender name in the toolbar again each time the activity returns to the
        // foreground.
        toolbar_Name.setText(sentByName);

    }

    private RequestQueue getRequestQueue() {
        // Lazy creation means one queue serves every request, so stopping it in onDestroy covers
        // all of them.
        if (messageQueue == null) {
            messageQueue = Volley.newRequestQueue(MessageThreadActivity.this);
        }
        return messageQueue;
    }

    @Override
    public void onDestroy() {
        if (messageQueue != null) {
            // Stops the queue's dispatchers so no more requests are processed after the activity
            // is gone.
            messageQueue.stop();
        }
        super.onDestroy();
    }


}
