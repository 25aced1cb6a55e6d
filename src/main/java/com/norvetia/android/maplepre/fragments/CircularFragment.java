/*
 * Loads organisation news items from a web API and shows them in a list, or a "no circulars"
 * message when the server returns an empty array. onCreateView first sets up the dialog helper,
 * connectivity flag and base URL, then reads credentials from AppPreferenceHandler. It shows a
 * progress dialog and starts a Volley GET only when a connection is present. The response listener
 * parses the JSON through circularResponse into parallel lists that feed CircularAdapter. Error
 * and parse-failure paths dismiss the dialog and show a toast. onDestroyView cancels the tagged
 * request and stops the queue, so no callback reaches a destroyed view.
 */
package com.norvetia.android.maplepre.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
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
import com.norvetia.android.maplepre.adapter.CircularAdapter;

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

public class CircularFragment extends Fragment {
    ListView listView;
    String contextId;
    ArrayList<String> monthCircularList;
    TextView textView;
    String accessToken, roleId, userId;
    ArrayList<String> startdateList, titleCircularList, contentList;
    /**
     * One inner list of attachment blob ids per circular, at the same index as that circular's
     * date, title and content; a circular without attachments gets an empty inner list.
     */
    ArrayList<ArrayList<String>> blobId;
    DialogsUtils dialogsUtils;
    InternetDetector cd;
    Boolean isInternetPresent = false;
    Url apiUrl;
    String partUrl;
    RequestQueue requestQueue;
    public static final int VOLLEY_TIMEOUT = 30 * 1000;
    public static final int VOLLEY_MAX_RETRIES = 3;
    public static final float VOLLEY_BACKUP_MULTI = 2f;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.circulars_fragment, container, false);
        listView = (ListView) view.findViewById(R.id.circulars_listView);
        textView = (TextView) view.findViewById(R.id.no_circulars);
        textView.setVisibility(View.INVISIBLE);

        // Must run before the connectivity check and the request, because it sets dialogsUtils,
        // isInternetPresent and partUrl, which the next steps read.
        uiInitialization();

        // Credentials must be loaded before the request is queued, since getHeaders reads these
        // fields when Volley sends it.
        getAppPreferences(getActivity());

        if (isInternetPresent) {
            dialogsUtils.progressDialog(getActivity(), "Loading circular....");
            dialogsUtils.showDialog();
            // The queue is kept so onDestroyView can cancel the pending request and stop the
            // queue's worker threads.
            requestQueue = getCircularlist();
        } else {
            Toast.makeText(getActivity(), R.string.internet_error, Toast.LENGTH_SHORT).show();
        }
        return view;

    }

    private void getAppPreferences(Activity activity) {
        roleId = AppPreferenceHandler.getRoleId(activity);
        accessToken = AppPreferenceHandler.getAccessToken(activity);
        contextId = AppPreferenceHandler.getContextId(activity);
        userId = AppPreferenceHandler.getUserId(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        // requestQueue is null when there was no connection; in that case no request was queued
        // and no dialog was shown, so there is nothing to undo.
        if (requestQueue != null) {
            // Matches the tag set on the request in getCircularlist, so only this fragment's
            // request is cancelled and its listeners are not called.
            requestQueue.cancelAll(this);
            requestQueue.stop();
            requestQueue = null;
            dialogsUtils.dismissProgressDialog();
        }
        super.onDestroyView();
    }

    /**
     * A new request queue is created on each call; onDestroyView cancels its request and stops it.
     */
    private RequestQueue getCircularlist() {
        // For example, with contextId "42" the request goes to partUrl followed by
        // OrgNews?orgId=42.
        String url = partUrl + "OrgNews?orgId=" + contextId;

        RequestQueue queue = Volley.newRequestQueue(getActivity());
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Replaces all the lists before the size check below, so the check
                            // sees only this response's entries.
                            circularResponse(response);

                            // An empty JSON array leaves startdateList empty; the placeholder text
                            // is then shown and no adapter is set.
                            if (startdateList.size() == 0) {
                                textView.setVisibility(View.VISIBLE);
                            } else {
                                CircularAdapter adapter = new CircularAdapter(getActivity(), startdateList, monthCircularList, titleCircularList, contentList, blobId);
                                listView.setAdapter(adapter);
                            }

                            dialogsUtils.dismissProgressDialog();
                        } catch (JSONException | ParseException e) {
                            e.printStackTrace();
                            dialogsUtils.dismissProgressDialog();
                            Toast.makeText(getActivity(), "Unable to load circulars", Toast.LENGTH_SHORT).show();
                        }
                        Log.d("response", response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                Toast.makeText(getActivity(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                dialogsUtils.dismissProgressDialog();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                // Built each time Volley sends the request, from the role, token, context and user
                // values read from preferences.
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-UserId", userId);
                params.put("X-ContextId", contextId);
                params.put("X-RX", roleId);
                return params;
            }
        };

        // 120000 ms initial timeout with up to 3 retries. Volley's DefaultRetryPolicy grows the
        // timeout by itself times 2.0 on each retry, giving 120 s, 360 s, 1080 s and 3240 s across
        // the four attempts.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 3, 2.0f));
        // The tag lets onDestroyView cancel this request through cancelAll(this).
        stringRequest.setTag(this);
        queue.add(stringRequest);
        return queue;
    }

    /**
     * Expects a JSON array of objects. Each object must carry startDate, content, title, addedBy
     * and newsId, or getString throws JSONException and parsing stops. Results are appended at the
     * same index in all five lists.
     */
    private void circularResponse(String responseBody) throws JSONException, ParseException {
        startdateList = new ArrayList<>();
        monthCircularList = new ArrayList<>();
        titleCircularList = new ArrayList<>();
        contentList = new ArrayList<>();
        blobId = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(responseBody);

        if (jsonArray.length() != 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                ArrayList<String> blobIdList = new ArrayList<>();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String startDate = jsonObject.getString("startDate");
                // parse(String) needs only a leading match, so any text after the seconds field is
                // ignored. A string that does not start with this pattern throws ParseException.
                // Locale.US keeps the parsing independent of the device language.
                Date parsedDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(startDate);

                String formattedDate = Utils.getDate(parsedDate);
                String content = jsonObject.getString("content");
                // org.json's getString turns a JSON null into the text "null", so both that and an
                // empty string are shown as "-".
                if (content.equals("") || content.equals(("null"))) {
                    content = "-";
                }
                String title = jsonObject.getString("title");
                if (title.equals("") || title.equals(("null"))) {
                    title = "-";
                }
                // Both fields are required in each entry
                jsonObject.getString("addedBy");
                jsonObject.getString("newsId");
                // isNull is true for a missing key as well as a JSON null, so attachments are
                // optional; such entries keep the empty blobIdList.
                if (!jsonObject.isNull("attachments")) {
                    JSONArray attachments = jsonObject.getJSONArray("attachments");
                    for (int j = 0; j < attachments.length(); j++) {
                        JSONObject jAttachment = attachments.getJSONObject(j);
                        blobIdList.add(jAttachment.getString("blobId"));
                        Log.d("blob", String.valueOf(blobIdList));
                    }
                }
                // The same formatted date is stored in both the start-date and the month lists;
                // the adapter receives both.
                startdateList.add(formattedDate);
                monthCircularList.add(formattedDate);
                titleCircularList.add(title);
                contentList.add(content);
                blobId.add(blobIdList);
            }
        }
    }

    /**
     * Connectivity is sampled once here, so a connection lost or regained later does not change
     * whether this screen loads.
     */
    private void uiInitialization() {
        dialogsUtils = new DialogsUtils();
        cd = new InternetDetector(getActivity());
        isInternetPresent = cd.isConnectingToInternet();
        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();
    }


}
