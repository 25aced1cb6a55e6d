/*
 * Fetches the fee collections of the student's batch with one authenticated GET and shows those
 * whose demand is generated and that are not disabled. onCreateView reads the token, ids and batch
 * from AppPreferenceHandler, shows a blocking progress dialog and calls getDemandDetails. Its
 * response listener runs receiveDemandData to fill three parallel lists, then either binds them to
 * PaymentFeeBillAdapter or shows the empty message. The lists are shared fields, so they must be
 * filled before the adapter is built. A network error and the back action both send the user to
 * the student dashboard.
 */
package com.norvetia.android.maplepre.fragments;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.norvetia.android.maplepre.activities.DashboardActivityStudent;
import com.norvetia.android.maplepre.activities.FeePaymentActivity;
import com.norvetia.android.maplepre.adapter.PaymentFeeBillAdapter;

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

/**
 * Lists the fee collections of the student's batch for which a demand has been generated.
 */
public class PaymentFeeBillFragment extends Fragment implements FeePaymentActivity.OnBackPressedListener {

    View view;
    TextView noData;
    Date newFeeDueDate;
    String partUrl,accessToken,roleId,contextId,stringUserId,batchId;
    /**
     * Parallel lists: index i of each holds the id, formatted due date and collection name of the
     * same accepted entry.
     */
    ArrayList<String> dueDateList,scheduleId,collection;
    SharedPreferences sharedPreferences;

    SharedPreferences.Editor editor;
    ProgressDialog pDialog;
    Url apiUrl;
    LinearLayout listViewLayout;
    /**
     * Screen height in pixels, read in onCreateView and passed to the adapter.
     */
    int height;
    ListView listView;
    PaymentFeeBillAdapter listViewAdapter;

    /**
     * With Volley's DefaultRetryPolicy, the first attempt times out after 30000 ms, and each of up
     * to 3 retries adds the current timeout times the multiplier 2: 30000, then 90000, then
     * 270000, then 810000 ms.
     */
    public static final int VOLLEY_TIMEOUT = 30000;
    public static final int VOLLEY_MAX_RETRIES = 3;
    public static final float VOLLEY_BACKUP_MULTI = 2;

    /**
     * Static, so every instance of this fragment reuses the same queue once it is created.
     */
    private static RequestQueue requestQueue;

    /**
     * Starts the dashboard on back press; this fragment's activity is not finished here.
     */
    @Override
    public void doBack() {
        Intent intent=new Intent(getActivity(), DashboardActivityStudent.class);
        startActivity(intent);
    }
    /**
     * The host must be a FeePaymentActivity, because the first step casts to it to register this
     * fragment as its back handler; the list is filled later by the asynchronous request started
     * at the end.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((FeePaymentActivity)getActivity()).setOnBackPressedListener(this);
        view= inflater.inflate(R.layout.fee_demand_slip_fragment,container,false);
        apiUrl=new Url();
        partUrl=apiUrl.volleyApi();

        listViewLayout=(LinearLayout)view.findViewById(R.id.list_layout);
        noData=(TextView)view.findViewById(R.id.no_payment_bill);

        // Both stay hidden until the response decides whether the list or the empty message is
        // shown.
        noData.setVisibility(View.INVISIBLE);
        listViewLayout.setVisibility(View.INVISIBLE);

        // get the saved data from sharedPreferences
        accessToken= AppPreferenceHandler.getAccessToken(getActivity());
        roleId= AppPreferenceHandler.getRoleId(getActivity());
        contextId= AppPreferenceHandler.getContextId(getActivity());
        stringUserId= AppPreferenceHandler.getUserId(getActivity());
        batchId=AppPreferenceHandler.getBatchIdStr(getActivity());

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        height = displayMetrics.heightPixels;

        pDialog=new ProgressDialog(getActivity());
        pDialog.setMessage("Loading Details...");
        pDialog.show();
        // The dialog can't be dismissed by the user; each attached success or error path dismisses
        // it.
        pDialog.setCancelable(false);

        getDemandDetails(batchId);

        return view;
    }
    /**
     * Requests the fee collections of the batch and shows them in the list
     * @param batchId the batch whose fee collections are requested
     * @return the queue the request was added to
     */
    private RequestQueue getDemandDetails(final String batchId) {

        // The batch id is appended to the base address from Url.volleyApi() as a query parameter.
        String url = partUrl+ "/StudentFeeCollection?batchId="+batchId;
        // All calls share one request queue bound to the application context.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
        }
        RequestQueue queue = requestQueue;

        StringRequest demandRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The response can arrive after the fragment is detached; then no views
                        // are touched.
                        if (getActivity() == null) {
                            return;
                        }
                        try {
                            receiveDemandData(response);

                            // receiveDemandData adds to all three lists together, so they always
                            // have the same size and this test means at least one entry was
                            // accepted.
                            if (scheduleId.size()!=0 && dueDateList.size()!=0 && collection.size()!=0){
                                listViewLayout.setVisibility(View.VISIBLE);
                                listView=(ListView)view.findViewById(R.id.payment_due_listView);
                                listViewAdapter=new PaymentFeeBillAdapter(getActivity(),getActivity(),scheduleId,dueDateList,collection,height,batchId,stringUserId);
                                listView.setAdapter(listViewAdapter);
                            }
                            else {
                                noData.setVisibility(View.VISIBLE);
                            }
                            pDialog.dismiss();
                        } catch (JSONException | ParseException e) {
                            e.printStackTrace();
                            noData.setVisibility(View.VISIBLE);
                            pDialog.dismiss();
                        }

                        Log.d("response", response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Logged before the attachment check, so failures are recorded even after
                        // detachment.
                        Log.e("error", error.toString());
                        if (getActivity() == null) {
                            return;
                        }
                        // alert message when internet or server error
                        Toast.makeText(getActivity(),R.string.internet_error,Toast.LENGTH_SHORT).show();
                        // dismiss dialog on error
                        pDialog.dismiss();
                        // Reached only after every retry has failed.
                        Intent intent=new Intent(getActivity(),DashboardActivityStudent.class);
                        startActivity(intent);
                    }
                }){
            // Sent with each attempt: the bearer token plus the user, role and context ids read in
            // onCreateView.
            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer "+accessToken);
                params.put("X-UserId",stringUserId);
                params.put("X-RX",roleId);
                params.put("Content-type", "application/json");
                params.put("X-contextID",contextId);

                return params;
            }

        };
        demandRequest.setRetryPolicy(new DefaultRetryPolicy(VOLLEY_TIMEOUT, VOLLEY_MAX_RETRIES,
                VOLLEY_BACKUP_MULTI));
        queue.add(demandRequest);
        return queue;
    }

    /**
     * Initialize json array and parse json response for scheduler Id,collection Name and due date
     * @throws JSONException
     * @throws ParseException
     */
    private void receiveDemandData(String response) throws JSONException, ParseException {

        // New lists on each call, so a repeated response replaces entries instead of appending
        // duplicates.
        scheduleId=new ArrayList<String>();
        dueDateList=new ArrayList<String>();
        collection=new ArrayList<String>();

        String dueDateText, format;
        // The body must be a top-level JSON array; anything else throws JSONException.
        JSONArray json = new JSONArray(response);
        // take a boolean check to check the value of Demand generate is true or false

        if (json.length() != 0) {

            for (int i = 0; i < json.length(); i++) {

                JSONObject jsonObject = json.getJSONObject(i);

                // getBoolean throws JSONException if the key is missing or is not a boolean, which
                // aborts the whole parse.
                Boolean demandGenerate =jsonObject.getBoolean("demandGenerate");
                Boolean isDisable=jsonObject.getBoolean("isDisable");

                // Only entries whose demand is generated and that are not disabled are kept; all
                // others are skipped.
                if (demandGenerate.equals(true) && isDisable.equals(false)) {

                    // A due date that can't be read is shown as "-".
                    newFeeDueDate = null;
                    // Reset for each entry, so a date that fails to parse is not replaced by the
                    // previous entry's date.
                    try {
                        dueDateText = jsonObject.getString("dueDate");
                        // Expects date and time to the second with a literal T and no zone, read
                        // with US locale rules.
                        format = "yyyy-MM-dd'T'HH:mm:ss";
                        SimpleDateFormat parserSDF = new SimpleDateFormat(format, Locale.US);
                        // DateFormat.parse reads from the start of the text and ignores anything
                        // after the pattern. A missing dueDate key throws JSONException, which
                        // this catch does not handle.
                        newFeeDueDate = parserSDF.parse(dueDateText);

                    } catch (ParseException e) {
                        System.out.println("Exception :" + e);
                    }

                    // Formats as a two-digit day, the short month name in the device's default
                    // locale, and a four-digit year.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy");
                    String dueDate=newFeeDueDate == null ? "-" : simpleDateFormat.format(newFeeDueDate);

                    String collectionName=jsonObject.getString("collectionName");
                    // org.json's getString turns a JSON null into the text "null", so both that
                    // and an empty string become "-".
                    if(collectionName.equals("") || collectionName.equals("null")){
                        collectionName = "-";
                    }
                    // getString also turns a numeric id into text.
                    String cyclePeriodId=jsonObject.getString("id");
                    if(cyclePeriodId.equals("") || cyclePeriodId.equals("null")){
                        cyclePeriodId = "-";
                    }

                    // All three adds happen together for each accepted entry, which keeps the
                    // lists aligned by index for the adapter.
                    collection.add(collectionName);
                    scheduleId.add(cyclePeriodId);
                    dueDateList.add(dueDate);

                }
            }
        }
    }
}
