/*
 * Fetches one month's diary entries from the server and shows them in a list, with a year-month
 * picker to change the month. On creation it reads the saved credentials, shows a blocking
 * progress dialog and requests the current date; choosing a month in the picker requests again for
 * a date in that month. Each response is parsed into parallel lists, one value per entry at the
 * same index, which are handed together to the list adapter. An empty array or a parse failure
 * shows the no_assign message, and a network error opens the student dashboard. The request queue
 * is created lazily, shared by every request and stopped in onDestroy.
 */
package com.norvetia.android.maplepre.fragments;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.Util.AppPreferenceHandler;
import com.norvetia.android.maplepre.Util.Utils;
import com.norvetia.android.maplepre.activities.DashboardActivityStudent;
import com.norvetia.android.maplepre.adapter.DiaryHistoryAdapter;
import com.twinkle94.monthyearpicker.picker.YearMonthPickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiaryHistoryFragment extends Fragment implements View.OnClickListener {

    ListView listView;
    DiaryHistoryAdapter listViewAdapter;
    /**
     * Timeout in milliseconds for the first attempt. With 3 retries and a backoff multiplier of 2,
     * Volley's DefaultRetryPolicy grows it as timeout plus timeout times multiplier, so 30 s, then
     * 90 s, 270 s and 810 s.
     */
    public static final int VOLLEY_TIMEOUT = 30000;
    public static final int VOLLEY_MAX_RETRIES = 3;
    public static final float VOLLEY_BACKUP_MULTI = 2;
    ProgressDialog pDialog;
    View view;
    /**
     * Parallel per-entry lists. receiveDiaryHistoryData replaces all of them on every response, so
     * index i in each list, and in the ID lists below, describes the same entry.
     */
    ArrayList<String> content_list ;
    ArrayList<String>content_title_list ;
    ArrayList<String> dueDate_list ;
    ArrayList<String> time_list;
    TextView no_assign;

    /**
     * defaultFormattedDate is the value sent as the date query parameter; defaultDate is only the
     * label text shown in datePicker.
     */
    String defaultDate,defaultFormattedDate;
    TextView datePicker;
    LinearLayout calendarlayout;
    /**
     * Screen size in pixels, read once in onCreateView and passed to every adapter built.
     */
    int height,width;
    /**
     * Holds the timestamp parsed for the entry being read; it is a field, so its value carries
     * over between loop iterations.
     */
    Date newDueDate;

    String roleId,accessToken,contextId,stringUserId;
    Url apiUrl;
    String partUrl;
    ArrayList<String> assignmentId = new ArrayList<String>();
    ArrayList<String> subjectNameArray;
    ArrayList<String> batchNameArray;
    RequestQueue requestQueue;

    /**
     * One inner list of attachment ids per entry, kept at the same index as the other lists.
     */
    ArrayList<ArrayList<String>> blobIds = new ArrayList<ArrayList<String>>();

    /**
     * Every view and field used by the response callbacks (view, no_assign, pDialog, the
     * credentials) is set before getHistoryData runs, because the callbacks read them when the
     * response arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.diary_history_fragment, container, false);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        height = dm.heightPixels;
        width = dm.widthPixels;
        apiUrl=new Url();
        partUrl = apiUrl.volleyApi();

        no_assign = (TextView)view.findViewById(R.id.no_assign);
        // INVISIBLE rather than GONE keeps the message's layout space; it is made visible only
        // when a response is empty or fails to parse.
        no_assign.setVisibility(View.INVISIBLE);
        datePicker = (TextView)view.findViewById(R.id.datePicker);
        calendarlayout = (LinearLayout)view.findViewById(R.id.calendarlayout);

        // Both the label and the layout around it open the same month picker through onClick.
        datePicker.setOnClickListener(this);
        calendarlayout.setOnClickListener(this);

        //find date
        defaultDate = Utils.dateFormatmmyyyy();
        defaultFormattedDate = Utils.dateFormatyymmdd();
        datePicker.setText(defaultDate);


        // Read once here; getHeaders reads these fields for every request, including the ones made
        // after picking a month.
        roleId= AppPreferenceHandler.getRoleId(getActivity());
        accessToken=AppPreferenceHandler.getAccessToken(getActivity());
        contextId= AppPreferenceHandler.getContextId(getActivity());
        stringUserId=  AppPreferenceHandler.getUserId(getActivity());


        // The dialog is shown only for this first load and is hidden in both response callbacks;
        // later loads from the picker run without it.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading Diary History...");
        pDialog.show();
        pDialog.setCancelable(false);

        getHistoryData(defaultFormattedDate);
        return view;
    }

    @Override
    public void onClick(View v) {
        //date picker
        if(v.getId()==R.id.calendarlayout || v.getId()==R.id.datePicker) {
            YearMonthPickerDialog pd = createDialogWithoutDateField();
            pd.show();
        }
    }

    /**
     * A new picker is built on each click; its callback turns the chosen year and month into a
     * yyyy-MM-dd date, requests that date and updates the label.
     */
    private YearMonthPickerDialog createDialogWithoutDateField() {
        YearMonthPickerDialog pd = new YearMonthPickerDialog(getActivity(), new YearMonthPickerDialog.OnDateSetListener() {
            @Override
            public void onYearMonthSet(int year, int month) {
                // Only year and month are replaced, so the day of month stays at today's value,
                // capped at the last day of the chosen month so the date stays in that month.
                Calendar calendar = Calendar.getInstance();
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                // Setting day 1 before changing the month stops the calendar from rolling over: if
                // today is the 31st and the chosen month has 30 days, setting the month first
                // would carry the date into the next month.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat monthYearFormat = new SimpleDateFormat("MMM-yyyy");
                defaultFormattedDate = dateFormat.format(calendar.getTime());
                // Hides the message from a previous empty or failed load before the new request
                // starts.
                no_assign.setVisibility(View.INVISIBLE);
                getHistoryData(defaultFormattedDate);
                // The label changes at once, while the list changes only when the response
                // arrives.
                datePicker.setText(monthYearFormat.format(calendar.getTime()));
            }
        });
        return pd;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // Nulling the field makes a later getHistoryData call build a fresh queue instead of
        // adding to a stopped one.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    /**
     * All calls share one request queue; the server gets the full date along with selectedMonth
     * and selectedYear both set to 0.
     */
    private RequestQueue getHistoryData(String date) {
        // Only the date changes between calls; the month and year parameters are always sent as 0.
        String url = partUrl + "Assignment?date=" + date + "&selectedMonth=0&selectedYear=0";
        if (requestQueue == null) {
            // Created on the first call and reused afterwards, so requests from repeated month
            // picks share one queue.
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        RequestQueue queue = requestQueue;

        StringRequest strReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Parsing runs before the adapter is built because it replaces every
                            // list; if parsing throws, the adapter is not rebuilt, the progress
                            // dialog is hidden and the empty-list message is shown.
                            receiveDiaryHistoryData(response);

                            // The list view is looked up and a new adapter is set on every
                            // response, because parsing replaces the lists rather than updating
                            // the ones the previous adapter holds.
                            listView = (ListView)view.findViewById(R.id.diary_history_listView);
                            listViewAdapter = new DiaryHistoryAdapter(getActivity(),content_list, content_title_list, dueDate_list, time_list,assignmentId, height, width, subjectNameArray, batchNameArray , blobIds );
                            listView.setAdapter(listViewAdapter);

                            pDialog.hide();

                        } catch (JSONException | ParseException e) {
                            e.printStackTrace();
                            pDialog.hide();
                            no_assign.setVisibility(View.VISIBLE);
                        }

                        // Logged after either outcome, including a response that failed to parse.
                        Log.d("response", response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                Toast.makeText(getActivity(),R.string.internet_error,Toast.LENGTH_SHORT).show();
                pDialog.hide();
                Intent i=new Intent(getActivity(), DashboardActivityStudent.class);
                startActivity(i);

            }


        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-UserId",  stringUserId);
                headers.put("X-RX",  roleId );
                headers.put("X-ContextID", contextId);
                headers.put("Content-type", "application/json");

                return headers;
            }
        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(VOLLEY_TIMEOUT, VOLLEY_MAX_RETRIES, VOLLEY_BACKUP_MULTI));
        queue.add(strReq);

        return queue;
    }

    /**
     * Replaces all eight lists, then fills them from a JSON array of entry objects: each timestamp
     * becomes a display date and an am/pm time, empty or "null" text fields become "-", and the
     * blob ids become one inner list per entry.
     */
    private void receiveDiaryHistoryData(String response) throws JSONException, ParseException {

        content_list = new ArrayList<>();
        content_title_list = new ArrayList<>();
        dueDate_list = new ArrayList<>();
        time_list = new ArrayList<>();
        subjectNameArray =new ArrayList<>();
        batchNameArray = new ArrayList<>();
        assignmentId = new ArrayList<>();
        blobIds = new ArrayList<>();

        // A body that is not a JSON array throws JSONException here, before any list is filled.
        JSONArray jsonArray=new JSONArray(response);

        // With an empty array all lists stay empty and the message is shown, but the caller still
        // builds an adapter over the empty lists.
        if (jsonArray.length() != 0) {
            for (int i=0; i<jsonArray.length();i++) {
                JSONObject object = jsonArray.getJSONObject(i);

                try {
                    // A missing key throws JSONException, which this inner catch does not handle,
                    // so it ends the whole parse.
                    String date = object.getString("dateTimeStamp");
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                    newDueDate =  simpleDateFormat.parse(date);
                }
                catch (ParseException e) {
                    System.out.println("Exception :" + e);
                }

                String due_Date = new SimpleDateFormat("dd MMM yyyy").format(newDueDate);
                // Default-locale formats, so a time of 14:05 appears as "2:05 PM".
                String time_ampm = new SimpleDateFormat("h:mm a").format(newDueDate);

                // getInt throws JSONException for a missing or non-numeric id; the id is stored as
                // a string.
                int asgnId = object.getInt("assignmentId");

                String content = object.getString("content");
                // getString returns the text "null" for a JSON null value, so both that and an
                // empty string fall back to "-".
                if (content.equals("")||content.equals("null")){
                    content = "-";
                }

                String contentTitle = object.getString("title");
                if (contentTitle.equals("")||contentTitle.equals("null")){
                    contentTitle = "-";
                }


                String  subjectName = object.getString("subjectName");
                if (subjectName.equals("")||subjectName.equals("null")){
                    subjectName="-";
                }

                String  batchName = object.getString("batchName");
                if (batchName.equals("")||batchName.equals("null")){
                    batchName="-";
                }

                // The blob field is read as text; it may hold a JSON array of objects with an "id"
                // key, or other text.
                String ids = object.getString("blobId");


                //multiple blobIds
                if(!ids.equals("null")&&(!ids.equals(""))) {
                    try {
                        JSONArray idArray = new JSONArray(ids);
                        if(idArray.length()!=0) {
                            ArrayList<String> blobId = new ArrayList();
                            for (int j = 0; j < idArray.length(); j++) {
                                JSONObject idObject = idArray.getJSONObject(j);
                                String id = idObject.getString("id");
                                blobId.add(id);
                            }
                            blobIds.add(blobId);
                        }
                        else{
                            ArrayList<String> blobId = new ArrayList();
                            blobId.add(ids);
                            blobIds.add(blobId);
                        }
                    }
                    catch (JSONException e) {
                        // A failure partway through the array drops the ids collected so far and
                        // keeps the raw text instead.
                        ArrayList<String> blobId = new ArrayList();
                        blobId.add(ids);
                        blobIds.add(blobId);
                        e.printStackTrace();
                    }
                }
                //no blobId
                else{
                    ArrayList<String> blobId = new ArrayList();
                    blobId.add(ids);
                    blobIds.add(blobId);
                }

                // Nothing after the blobIds append can throw, so each entry grows all eight lists
                // together, or none of them if an earlier read throws.
                subjectNameArray.add(subjectName);
                batchNameArray.add(batchName);
                content_list.add(content);
                content_title_list.add(contentTitle);
                dueDate_list.add(due_Date);
                time_list.add(time_ampm);
                assignmentId.add(String.valueOf(asgnId));

            }
        }
        else{
            no_assign.setVisibility(View.VISIBLE);
        }

    }
}
