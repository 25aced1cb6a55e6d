/*
 * Fetches the current student's fee dues and lists them, one row per due with its breakdown of fee
 * particulars. On creation it registers as FeePaymentActivity's back-press listener, reads the
 * saved credentials, shows a blocking progress dialog and sends one GET request. The response is
 * parsed into parallel lists plus one list of particular maps per due, all passed to the adapter
 * together. A parse error only closes the dialog; a network error shows a toast and opens the
 * student dashboard, which is also where the back action leads. Both callbacks return early once
 * the fragment has no activity, and the queue is stopped in onDestroyView.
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
import com.norvetia.android.maplepre.adapter.PaymentDueAdapter;

import java.text.DecimalFormat;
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

public class PaymentDueFragment extends Fragment implements FeePaymentActivity.OnBackPressedListener {
    ListView listView;
    PaymentDueAdapter listViewAdapter;
    public static final int VOLLEY_TIMEOUT = 30000;
    public static final int VOLLEY_MAX_RETRIES = 3;
    public static final float VOLLEY_BACKUP_MULTI = 2;
    ProgressDialog pDialog;
    View view;
    /**
     * Parallel per-due lists filled by receivePaymentDueData; index i in each, and in allEvents,
     * describes the same due.
     */
    ArrayList<String> stuName;
    ArrayList<String> dueDateList;
    ArrayList<String> amountList;
    ArrayList<String> collection;
    ArrayList<HashMap<String,String>> eventDueList;
    /**
     * The particulars of the due being parsed; replaced with a new list for each due before being
     * added to allEvents.
     */
    ArrayList<HashMap<String,String>> eventList1;
    ArrayList<ArrayList<HashMap<String,String>>> allEvents;
    String roleId,accessToken,contextId,stringUserId;
    Url apiUrl;
    String partUrl;
    int height;
    Date newFeeDueDate;
    TextView textView;
    RequestQueue queue;

    /**
     * Called through the listener registered in onCreateView; it opens the student dashboard
     * instead of the default back behaviour.
     */
    @Override
    public void doBack() {
        startActivity(new Intent(getActivity(),DashboardActivityStudent.class));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((FeePaymentActivity) getActivity()).setOnBackPressedListener(this);
        view = inflater.inflate(R.layout.payment_due_fragment, container, false);

        textView = (TextView)view.findViewById(R.id.no_payment_due);
        textView.setVisibility(View.INVISIBLE);


        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen height in pixels, passed to the adapter.
        height = dm.heightPixels;


        apiUrl=new Url();
        partUrl = apiUrl.volleyApi();
        accessToken=AppPreferenceHandler.getAccessToken(getActivity());
        stringUserId= AppPreferenceHandler.getUserId(getActivity());
        contextId = AppPreferenceHandler.getContextId(getActivity());
        roleId = AppPreferenceHandler.getRoleId(getActivity());
        eventDueList = new ArrayList<>();


        // Shown before the request; each callback path that still has an activity dismisses it.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading Details...");
        pDialog.show();
        pDialog.setCancelable(false);

        getPaymentDueData();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops the queue's dispatchers when the view goes away, so no further queued requests are
        // sent for this fragment.
        if (queue != null) {
            queue.stop();
        }
        super.onDestroyView();
    }


    private RequestQueue getPaymentDueData() {
        // The URL carries no student id; the headers below are the only per-user data sent.
        String url = partUrl + "StudentWiseFeeDueReports/GetFeeDueByCurrentStudent";
        // A new queue per call, kept in a field so onDestroyView can stop it.
        queue = Volley.newRequestQueue(getActivity());

        StringRequest strReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // After detaching there is no context to build the adapter with, so the
                        // response is dropped.
                        if (getActivity() == null) {
                            return;
                        }
                        try {
                            receivePaymentDueData(response);

                            listView = (ListView)view.findViewById(R.id.payment_due_listView);
                            listViewAdapter = new PaymentDueAdapter(getActivity(), getActivity(), stuName, dueDateList, amountList, collection, allEvents, height);
                            listView.setAdapter(listViewAdapter);
                            // Here the dialog is dismissed, as on the error path.
                            pDialog.dismiss();

                        } catch (JSONException | ParseException | NumberFormatException e) {
                            e.printStackTrace();
                            pDialog.dismiss();
                        }

                        Log.d("response", response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                if (getActivity() == null) {
                    return;
                }
                // Shown only while attached, because the toast and the activity start both need a
                // context.
                Toast.makeText(getActivity(),R.string.internet_error,Toast.LENGTH_SHORT).show();
                pDialog.dismiss();
                Intent i=new Intent(getActivity(), DashboardActivityStudent.class);
                startActivity(i);

            }


        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();

                // HTTP header names are case-insensitive, so "X-contextID" matches the ContextID
                // header sent elsewhere; this request sends no Content-type header.
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("X-UserId",  stringUserId);
                headers.put("X-contextID",  contextId );
                headers.put("X-RX",  roleId);


                return headers;
            }
        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(VOLLEY_TIMEOUT, VOLLEY_MAX_RETRIES, VOLLEY_BACKUP_MULTI));
        queue.add(strReq);
        return queue;
    }


    /**
     * Replaces the lists, then reads each due object: due date, first name, amount formatted to
     * two decimals, collection name and the two particular arrays, with "-" for empty or "null"
     * text.
     */
    private void receivePaymentDueData(String response) throws JSONException, ParseException {

        allEvents = new ArrayList<>();
        stuName = new ArrayList<>();
        amountList = new ArrayList<>();
        dueDateList= new ArrayList<>();
        collection = new ArrayList<>();

        // A body that is not a JSON array throws JSONException, which the caller catches.
        JSONArray jsonArray=new JSONArray(response);
        // With an empty array the message is shown and the caller still builds an adapter over
        // empty lists.
        if (jsonArray.length() != 0) {
            for (int x=0; x<jsonArray.length();x++){
                JSONObject object = jsonArray.getJSONObject(x);

                // If parsing fails, newFeeDueDate stays null and the due date is shown as "-".
                newFeeDueDate = null;
                try {
                    // A missing key throws JSONException, which this inner catch does not handle,
                    // so the whole parse ends.
                    String date = object.getString("dueDate");
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                    newFeeDueDate =  simpleDateFormat.parse(date);
                }
                catch (ParseException e) {
                    System.out.println("Exception :" + e);
                }

                //due date format
                String due_Date = newFeeDueDate == null ? "-" : new SimpleDateFormat("dd MMMM yyyy").format(newFeeDueDate);
                // getString returns the text "null" for JSON null values, hence the check for that
                // text as well as for an empty string.
                String name = object.getString("firstName");
                if (name.equals("")||name.equals("null")){
                    name = "-";
                }

                String amount = object.getString("totalAmount");
                if (amount.equals("")||amount.equals("null")) {
                    amount="-";
                }
                else {
                    // Non-numeric text throws NumberFormatException, which the caller catches.
                    // For example, 1500 is shown as "1500.00", and 0.5 as "0.50".
                    double amountValue = Double.parseDouble(amount);
                    DecimalFormat formatter = new DecimalFormat("0.00");
                    amount = formatter.format(amountValue);
                }

                String collectionName = object.getString("collectionName");
                if (collectionName.equals("")||collectionName.equals("null")) {
                    collectionName = "-";
                }

                // These four appends happen before the particulars are read; if reading them
                // throws, parsing stops and the caller never builds the adapter, so mismatched
                // lists never reach it.
                collection.add(collectionName);
                stuName.add(name);
                amountList.add(amount);
                dueDateList.add(due_Date);

                // Both particular arrays are merged into one list per due. Amounts from
                // "feeParticular" show no trailing zeros ("200"), while those from "feeParticulars"
                // get two decimals ("200.00").
                eventList1 = new ArrayList<>();
                // Both "feeParticular" and "feeParticulars" must be present as arrays, or
                // getJSONArray throws and the whole parse fails.
                JSONArray feeParticularArray  = object.getJSONArray("feeParticular");

                //Each particular

                for (int i = 0 ; i<feeParticularArray.length() ; i++){
                    JSONObject particularObject = feeParticularArray.getJSONObject(i);
                    String particularName  = particularObject.getString("particularName");
                    // Fractional amounts keep their decimals, so 199.75 stays 199.75.
                    Double  Intparticular_amount = particularObject.getDouble("amount");
                    // The "0.##" pattern drops zero decimals, so 12.0 becomes "12" and 12.5
                    // becomes "12.5".
                    String particular_amount =  new DecimalFormat("0.##").format(Intparticular_amount);
                    HashMap<String , String > maps = new HashMap<>();
                    maps.put("name",particularName);
                    maps.put("amount",particular_amount);
                    eventList1.add(maps);
                }


                JSONArray feeParticularsArray  = object.getJSONArray("feeParticulars");
                for (int j = 0 ; j<feeParticularsArray.length() ; j++){
                    JSONObject particularObject = feeParticularsArray.getJSONObject(j);
                    String particularName  = particularObject.getString("particularName");
                    Double  Intparticular_amount1  = particularObject.getDouble("amount");
                    Double  Intparticular_amount  = Double.valueOf(Intparticular_amount1.toString());
                    DecimalFormat formatter = new DecimalFormat("0.00");
                    // Always two decimals here: 12.5 becomes "12.50".
                    String particular_amount_ISM = formatter.format(Intparticular_amount);
                    HashMap<String , String > maps = new HashMap<>();
                    maps.put("name",particularName);
                    maps.put("amount",particular_amount_ISM);
                    eventList1.add(maps);
                }
                // Exactly one list is added per due, so allEvents stays index-aligned with the
                // other lists.
                allEvents.add(eventList1);

            }
        }
        else{
            textView.setVisibility(View.VISIBLE);
        }
    }
}
