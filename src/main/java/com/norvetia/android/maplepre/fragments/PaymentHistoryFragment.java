/*
 * Loads a student's fee payment history and shows it in a list. onCreateView reads the session
 * values from preferences, shows a progress dialog that can't be cancelled and sends a chain of
 * Volley GET requests on one queue. The module-setting request goes first, and its reply or
 * failure starts the history request. receivePaymentHistoryData turns that reply into parallel
 * per-row lists, and these feed a PaymentHistoryAdapter. Rows that have a payment note also send a
 * cheque request, whose reply appends to checkDate and CheckNumber and refreshes the adapter.
 * Every request carries the same authorization headers and is tagged with the fragment, so
 * onDestroyView can cancel them together.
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
import com.norvetia.android.maplepre.adapter.PaymentHistoryAdapter;

import java.text.DateFormat;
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

/**
 * Registered in onCreateView as the host activity's back listener, so the activity can call doBack
 * when back is pressed.
 */
public class PaymentHistoryFragment extends Fragment implements FeePaymentActivity.OnBackPressedListener {
    /**
     * Passed to DefaultRetryPolicy as the backoff multiplier. Each retry grows the timeout by
     * twice its current value, so 30000 ms becomes 90000 ms and then 270000 ms.
     */
    public static final float VOLLEY_BACKUP_MULTI = 2.0F;
    /**
     * Retries after the first attempt, so a request can be tried up to four times.
     */
    public static final int VOLLEY_MAX_RETRIES = 3;
    /**
     * Initial timeout in milliseconds for the history, cheque and particular requests; the module
     * request uses its own 120000.
     */
    public static final int VOLLEY_TIMEOUT = 30000;
    /**
     * Session values are read in onCreateView and sent as URL parameters and request headers.
     * moduleValue is set by the module request and passed to the adapter.
     */
    String accessToken, stringUserId, roleId, contextId,paymentNote,feeSubDate,partUrl,moduleValue,batchId;
    ListView listView;
    ProgressDialog pDialog;
    TextView textView;
    View view;
    Url apiUrl;
    /**
     * For each history row, eventAll holds one map with an "amount" key per particular, and
     * particularsIdAll holds the matching particular ids in the same order. getParticularIdName
     * combines the two with catalog names into eventAll1.
     */
    HashMap<String,String> partHashmap;
    ArrayList<HashMap<String,String>> particularNameMap;
    ArrayList<HashMap<String,String>> eventHistoryList;
    ArrayList<HashMap<String,String>> eventList1;
    ArrayList<ArrayList<HashMap<String,String>>> eventAll;
    ArrayList<ArrayList<HashMap<String,String>>> eventAll1;

    ArrayList<Integer> particulars;
    ArrayList<ArrayList<Integer>> particularsIdAll;
    /**
     * Filled by cheque replies, one pair per non-empty reply, in the order the replies arrive.
     * Both lists are passed to the adapter, and each reply refreshes it through
     * notifyDataSetChanged.
     */
    ArrayList checkDate=new ArrayList<>();
    ArrayList CheckNumber=new ArrayList<>();
    ArrayList<String> scheduleId,guId;



    /**
     * Display lists handed to the adapter. They are created once with the fragment and filled by
     * the copy step at the end of receivePaymentHistoryData; feeDateAll and feeDateAllUnsorted
     * hold the raw submission-date text.
     */
    ArrayList<String> totFeeAll=new ArrayList<>();
    ArrayList<String> feeDateAll=new ArrayList<>();
    ArrayList<String> feeDateNew=new ArrayList<>();
    ArrayList<String> feeDateAllUnsorted=new ArrayList<>();
    ArrayList<String> paidFeeAll=new ArrayList<>();
    ArrayList<String> modeAll=new ArrayList<>();
    ArrayList<String> noteAll=new ArrayList<>();
    ArrayList<String> collectionAll=new ArrayList<>();
    ArrayList<String> studentIdArrayAll=new ArrayList<>();
    ArrayList<String> batchIdArrayAll=new ArrayList<>();
    /**
     * Per-reply working lists, recreated at the start of receivePaymentHistoryData, with one entry
     * per history row at the same index.
     */
    ArrayList<String> feeDate,totFee,paidFee,mode,note,collection,studentIdArray,batchIdArray;
    String dateStr = "",dueData;
    Date newFeeSubDate;

    /**
     * Screen height in pixels, handed to the adapter.
     */
    int height;

    PaymentHistoryAdapter adapter;
    /**
     * Created in each onCreateView and shared by every request, so onDestroyView can cancel them
     * all by tag and stop the queue.
     */
    RequestQueue queue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //notifies the activity on back pressed
        ((FeePaymentActivity) getActivity()).setOnBackPressedListener(this);

        // Inflated without attaching; the fragment manager adds the returned view to the
        // container.
        view = inflater.inflate(R.layout.payment_history_fragment, container, false);
        textView = (TextView) view.findViewById(R.id.no_payment_history);
        // Hidden until a history reply arrives as an empty array.
        textView.setVisibility(View.GONE);
        //getting screen height
        DisplayMetrics metrics = new DisplayMetrics();
        // The height comes from the default display's metrics for the host activity's window.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        height = metrics.heightPixels;

        //Getting user details from shared preferences
        apiUrl= new Url();
        // Base URL that every request path below is appended to.
        partUrl = apiUrl.volleyApi();
        accessToken = AppPreferenceHandler.getAccessToken(getActivity());
        stringUserId = AppPreferenceHandler.getUserId(getActivity());
        contextId = AppPreferenceHandler.getContextId(getActivity());
        roleId = AppPreferenceHandler.getRoleId(getActivity());
        batchId= AppPreferenceHandler.getBatchIdStr(getActivity());
        eventHistoryList = new ArrayList<HashMap<String,String>>();

        //progress dialog
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading Details...");
        pDialog.show();
        // Not cancelable, so the dialog stays up until one of the response or error handlers
        // dismisses it.
        pDialog.setCancelable(false);
        pDialog.show();
        // A new queue is made for each view; onDestroyView stops it.
        queue = Volley.newRequestQueue(getActivity().getApplicationContext());
        //getting fee paid details
        getModuleValue(contextId);
        // Looked up after the first request is queued, but it is set before any reply uses it,
        // because Volley delivers responses on the main thread, which is busy until this method
        // returns.
        listView = (ListView) view.findViewById(R.id.payment_history_listView);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancels every pending request tagged with this fragment, so no handler runs against a
        // destroyed view; stop then halts the queue's dispatcher threads.
        queue.cancelAll(this);
        queue.stop();
        super.onDestroyView();
    }

    @Override
    public void doBack() {
        // Starts the student dashboard activity on top of the current one.
        Intent in= new Intent(getActivity(), DashboardActivityStudent.class);
        startActivity(in);
    }


    /*******************************************************
     * Volley API GET request to get payment history data *
     ******************************************************/
    private RequestQueue getPaymentHistoryData() {
        // userId is the logged-in user, and both flags are sent as 0.
        String url =partUrl+"StudentFeeHistory?userId="+stringUserId+"&feePaymentHistory=0" +"&feePayment=0";
        //Request a string response from the provided URL.
        RequestQueue requestQueue = queue;
        // On success, the reply is parsed into the row lists, the dialog is closed, and an adapter
        // over the display lists is set on the list.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            //Handling the response
                            receivePaymentHistoryData(s);
                            // Dismissed only after parsing, so the dialog covers the whole wait.
                            pDialog.dismiss();

                            //setting listview
                            adapter = new PaymentHistoryAdapter(getActivity(), getActivity(), feeDateNew, totFeeAll, paidFeeAll,collectionAll, modeAll, noteAll,height,checkDate,CheckNumber,moduleValue,guId,scheduleId,stringUserId,batchId,studentIdArrayAll,batchIdArrayAll);
                            // The adapter is built after every row has been copied into the
                            // display lists; cheque data can still arrive later.
                            listView.setAdapter(adapter);

                        } catch (JSONException | NumberFormatException e) {
                            // Ends here when the body isn't a JSON array, a field is missing, or a
                            // fee isn't a number. The dialog is closed but no adapter is set, so
                            // the list stays empty.
                            e.printStackTrace();
                            pDialog.dismiss();
                        }
                        Log.d("response", s);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                //Handling the response errors - showing toast of response error message
                Log.e("error", volleyError.toString());
                // Any network or HTTP error shows a toast and leaves for the dashboard.
                Toast.makeText(getActivity(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                pDialog.dismiss();
                //going back to the dashboard on error
                Intent in= new Intent(getActivity(), DashboardActivityStudent.class);
                startActivity(in);

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                // The same four headers go on every request: the bearer token, the user id, the
                // organization context id and the role id.
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-UserId", stringUserId);
                params.put("X-contextID", contextId);
                params.put("X-RX", roleId);
                return params;
            }
        };
        // 30000 ms at first, up to three retries, each growing the timeout by the multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(VOLLEY_TIMEOUT, VOLLEY_MAX_RETRIES, VOLLEY_BACKUP_MULTI));
        // The tag lets onDestroyView cancel this request with the others.
        stringRequest.setTag(this);
        requestQueue.add(stringRequest);

        // Returns the shared queue, not a new one.
        return requestQueue;
    }

    /**************************************
     *  handle payment history response *
     **************************************/
    private void receivePaymentHistoryData(String s) throws JSONException {
        // Resets the per-reply lists so that index i in each refers to row i of this reply.
        scheduleId=new ArrayList<>();
        eventAll=new ArrayList<>();
        guId=new ArrayList<>();
        feeDate=new ArrayList<>();
        totFee=new ArrayList<>();
        paidFee=new ArrayList<>();
        mode=new ArrayList<>();
        note=new ArrayList<>();
        collection=new ArrayList<>();
        particularsIdAll=new ArrayList<>();
        studentIdArray=new ArrayList<>();
        batchIdArray= new ArrayList<>();

        // Throws JSONException unless the body is a JSON array.
        JSONArray jsonArray = new JSONArray(s);

        if (jsonArray.length() != 0) {
            // amount is declared outside the row loop, but each row sets it again from its own
            // total.
            String amount="-",feeSchId;
            Integer bId,stId;
            Double totFees;

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject childJSONObject = jsonArray.getJSONObject(i);

                //payment note
                paymentNote= childJSONObject.getString("paymentNote");
                // getString returns a JSON null as the text "null", so both null and empty text
                // show "-". Any other note sends a cheque request for this row's schedule and
                // student, which is answered later.
                if(paymentNote.equals("") || paymentNote.equals("null"))
                    paymentNote="-";
                else
                    getCheckDate(childJSONObject.getString("feeScheduleId"),childJSONObject.getString("studentId"));

                //fee submission date; one that can't be read is shown as "-"
                newFeeSubDate=null;
                try
                {
                    feeSubDate=childJSONObject.getString("feeSubmissionDate");
                    // The raw text is stored before parsing, so the row still has a date entry
                    // when parsing fails.
                    feeDateAllUnsorted.add(feeSubDate);
                    // Parsed in the device's default time zone, since none is set on the format.
                    DateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                    newFeeSubDate=dateFormat.parse(feeSubDate);
                }
                catch (ParseException e)
                {
                    System.out.println("Exception :"+e);
                }


                String guid=childJSONObject.getString("guid");
                //formatted date
                SimpleDateFormat displayFormat = new SimpleDateFormat("dd MMMM yyyy");
                // The display format has no locale, so the month name follows the device's default
                // locale.
                dateStr = newFeeSubDate == null ? "-" : displayFormat.format(newFeeSubDate);

                //total fee
                totFees=childJSONObject.getDouble("totalFees");
                // totFees is a Double, so comparing it with a String is always false and the
                // else branch always runs; 1500 becomes "1500.00".
                if(totFees.equals("") || totFees.equals("null"))
                {
                    totFees=0.0;
                }
                else
                {
                    double v=Double.parseDouble(String.valueOf(totFees));
                    amount= new DecimalFormat("0.00").format(v);
                }

                //fee schedule id
                feeSchId=childJSONObject.getString("feeScheduleId");

                //fee paid
                String paymentAmount=childJSONObject.getString("feesPaid");
                // Fee text such as "250" becomes "250.00". Text that isn't a number throws
                // NumberFormatException, which the history onResponse catches.
                if(paymentAmount.equals("") || paymentAmount.equals("null"))
                    paymentAmount="-";
                else
                {
                    double v=Double.parseDouble(paymentAmount);
                    paymentAmount= new DecimalFormat("0.00").format(v);
                }
                //payment mode
                String paymentMode=childJSONObject.getString("paymentMode");
                if(paymentMode.equals("") || paymentMode.equals("null"))
                    paymentMode="-";

                //collection name
                String collectionName=childJSONObject.getString("collectionName");
                if(collectionName.equals("") || collectionName.equals("null"))
                    collectionName="-";

                //student id
                stId=childJSONObject.getInt("studentId");
                // getInt throws JSONException if studentId is missing or not a number, and that
                // ends parsing of the whole reply.
                if(stId.equals("") || stId.equals("null"))
                    stId=0;


                //batch id

                bId=childJSONObject.getInt("batchId");
                if(bId.equals("") || bId.equals("null"))
                    bId=0;


                //particular id and name array
                eventList1=new ArrayList<>();
                particulars = new ArrayList<>();
                JSONArray array=childJSONObject.getJSONArray("feeSubmissionMetaData");

                for (int j=0;j<array.length();j++)
                {
                    JSONObject particularObject = array.getJSONObject(j);
                    //getting particular amount
                    Double partAmount= particularObject.getDouble("particularAmount");
                    // Each particular's amount is formatted to two decimals, so 200 becomes
                    // "200.00".
                    double v=Double.parseDouble(partAmount.toString());
                    final String partAm= new DecimalFormat("0.00").format(v);
                    Integer partId= particularObject.getInt("particularId");
                    // Ids are added in the same order as the amount maps, which
                    // getParticularIdName relies on to pair names with amounts.
                    particulars.add(partId);

                    Boolean isDiscount= particularObject.getBoolean("isDiscount");
                    // Each discount particular lowers this row's total by its amount and reformats
                    // it. A total of 1500 with discounts of 200 and 100 shows "1200.00".
                    if(isDiscount.equals(true))
                    {
                        totFees=totFees-partAmount;
                        if(totFees.equals("") || totFees.equals("null"))
                        {
                            amount="-";
                        }
                        else
                        {
                            double v1=totFees;
                            amount= new DecimalFormat("0.00").format(v1);
                        }
                    }

                    // Only the amount is stored here; getParticularIdName adds the name later.
                    partHashmap=new HashMap<>();
                    partHashmap.put("amount",partAm);
                    eventList1.add(partHashmap);
                }


                // Appends exactly one entry to each per-reply list for this row, which keeps all
                // the lists the same length.
                studentIdArray.add(String.valueOf(stId));
                batchIdArray.add(String.valueOf(bId));
                scheduleId.add(feeSchId);
                feeDateAll.add(feeSubDate);
                feeDate.add(dateStr);
                totFee.add(amount);
                paidFee.add(paymentAmount);
                mode.add(paymentMode);
                note.add(paymentNote);
                collection.add(collectionName);
                particularsIdAll.add(particulars);
                eventAll.add(eventList1);
                guId.add(guid);

            }
            // Row i always finds its own raw date in feeDateAllUnsorted; rows with the same date
            // stop at the first match, but row i's values are still the ones copied. Each row is
            // therefore appended once to the display lists, in reply order.
            for (int i =0;i<feeDateAll.size();i++)
            {
                for (int j =0;j<feeDateAllUnsorted.size();j++)
                {
                    if(feeDateAll.get(i).equals(feeDateAllUnsorted.get(j)))
                    {
                        totFeeAll.add(totFee.get(i));
                        feeDateNew.add(feeDate.get(i));
                        modeAll.add(mode.get(i));
                        noteAll.add(note.get(i));
                        paidFeeAll.add(paidFee.get(i));
                        collectionAll.add(collection.get(i));
                        studentIdArrayAll.add(studentIdArray.get(i));
                        batchIdArrayAll.add(batchIdArray.get(i));
                        break;
                    }
                }
            }
            // Debug print of the collected collection names.
            System.out.println("000 : "+collectionAll);

        } else {
            // For an empty reply, the empty-history text is shown. onResponse still builds an
            // adapter, over lists that gained no rows.
            pDialog.dismiss();
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Queues a cheque lookup for one history row. feeScheduleId and studentId are captured so the
     * reply can be matched to that row.
     */
    private RequestQueue getCheckDate(final String feeScheduleId, final String studentId) {
        // The row's student id goes in the URL, while the headers still carry the logged-in user.
        String url =partUrl+"StudentFeeHistory?userId="+studentId+"&feeChequeAck=0";
        //Request a string response from the provided URL.
        RequestQueue requestQueue = queue;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            //Handling the response
                            receiveCheckDate(s,feeScheduleId,studentId);

                            // adapter is created only after the main history response, and not at
                            // all when that response can't be read, so a cheque reply may find none.
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                            // all data is in checkDate and CheckNumber array


                        } catch (JSONException e) {
                            // A body that isn't a JSON array is only logged, and no cheque pair is
                            // appended.
                            e.printStackTrace();
                        }
                        Log.d("response", s);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                //Handling the response errors - showing toast of response error message
                Log.e("error", volleyError.toString());
                Toast.makeText(getActivity(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                // A failed cheque lookup also closes the dialog and leaves for the dashboard, even
                // after the history has already been shown.
                pDialog.dismiss();
                //going back to the dashboard on error
                Intent in= new Intent(getActivity(), DashboardActivityStudent.class);
                startActivity(in);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-UserId", stringUserId);
                params.put("X-contextID", contextId);
                params.put("X-RX", roleId);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(VOLLEY_TIMEOUT, VOLLEY_MAX_RETRIES, VOLLEY_BACKUP_MULTI));
        stringRequest.setTag(this);
        requestQueue.add(stringRequest);

        return requestQueue;
    }

    /**
     * Scans every entry for one whose userId and feeScheduleId match the row, and the last match
     * wins. One date and number pair is appended for each non-empty reply; both are null when no
     * entry matched.
     */
    private void receiveCheckDate(String s, String feeSchedule, String studentId) throws JSONException {
        JSONArray jsonArray = new JSONArray(s);

        if (jsonArray.length() != 0) {
            String checkDate = null;
            String checkNumber= null;
            Date parsedCheckDate=null;

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject childJSONObject = jsonArray.getJSONObject(i);
                int stId=childJSONObject.getInt("userId");
                int scId=childJSONObject.getInt("feeScheduleId");

                if(studentId.equals(String.valueOf(stId)) && feeSchedule.equals(String.valueOf(scId)))
                {
                    // Reset for each match, so an unreadable date doesn't reuse an earlier match's
                    // parsed date.
                    parsedCheckDate=null;
                    // For post-dated cheques the date comes from chequeDate; for other entries it
                    // comes from createdOn. Both kinds read cheQueNumber.
                    Boolean pdc=childJSONObject.getBoolean("isPDC");
                    if(pdc.equals(true))
                    {
                        //check date
                        String privCheckDate=childJSONObject.getString("chequeDate");

                        try
                        {
                            DateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                            parsedCheckDate=dateFormat.parse(privCheckDate);
                        }
                        catch (ParseException e)
                        {
                            e.printStackTrace();
                        }
                        //formatted date
                        SimpleDateFormat displayFormat = new SimpleDateFormat("dd MMMM yyyy");
                        // A cheque date that can't be read is shown as "-".
                        checkDate = parsedCheckDate == null ? "-" : displayFormat.format(parsedCheckDate);

                        //cheque number
                        checkNumber=childJSONObject.getString("cheQueNumber");
                    }
                    else
                    {
                        //check date
                        String nonPrivCheckDate=childJSONObject.getString("createdOn");

                        try
                        {
                            DateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                            parsedCheckDate=dateFormat.parse(nonPrivCheckDate);
                        }
                        catch (ParseException e)
                        {
                            e.printStackTrace();
                        }
                        //formatted date
                        SimpleDateFormat displayFormat = new SimpleDateFormat("dd MMMM yyyy");
                        checkDate = parsedCheckDate == null ? "-" : displayFormat.format(parsedCheckDate);

                        //cheque number
                        checkNumber=childJSONObject.getString("cheQueNumber");
                    }
                }
            }
            // Appended once per reply, after the scan, not once per matching entry.
            this.checkDate.add(checkDate);
            this.CheckNumber.add(checkNumber);
        }
    }

    /*****************************************
     * Volley API GET request to get particular name *
     ******************************************/
    public RequestQueue getParticularName() {
        // Fetches the catalog of fee particulars, whose id and name fields are matched against the
        // ids gathered from the history.
        String url =partUrl+"StudentFeeParticular";
        //Request a string response from the provided URL.

        RequestQueue requestQueue = queue;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            //Handling the response
                            getParticularIdName(s);
                        } catch (JSONException e) {
                            // A bad catalog body throws after eventAll1 has already been reset to
                            // an empty list, so eventAll1 stays empty.
                            e.printStackTrace();
                        }
                        Log.d("response", s);
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                //Handling the response errors - showing toast of response error message
                Log.e("error", volleyError.toString());
                Toast.makeText(getActivity(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                pDialog.dismiss();
                //going back to the dashboard on error
                Intent in= new Intent(getActivity(), DashboardActivityStudent.class);
                startActivity(in);

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-UserId", stringUserId);
                params.put("X-contextID", contextId);
                params.put("X-RX", roleId);
                // Only this request also sends a JSON Content-type header.
                params.put("Content-type", "application/json");

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(VOLLEY_TIMEOUT, VOLLEY_MAX_RETRIES, VOLLEY_BACKUP_MULTI));
        stringRequest.setTag(this);
        requestQueue.add(stringRequest);

        return requestQueue;
    }

    /**************************************
     *  handle particular id-name response *
     **************************************/
    private void getParticularIdName(String s) throws JSONException {

        // Holds one name per particular entry across all rows, in row order.
        ArrayList<String> particular=new ArrayList<>();
        eventAll1=new ArrayList<>();

        // Throws JSONException unless the catalog body is a JSON array.
        final JSONArray jsonArray = new JSONArray(s);
        particularNameMap=new ArrayList<>();

        // Flattens the particular names for all rows in order, taking the first catalog entry
        // whose id matches; ids with no match add "-", so every entry keeps its own name.
        for (int i =0;i<particularsIdAll.size();i++)
        {
            ArrayList<Integer> particularIds = particularsIdAll.get(i);

            for (int j=0;j<particularIds.size();j++)
            {
                Integer particularId=particularIds.get(j);
                String particularName="-";
                // Scans the whole catalog for each id, so the work grows with the number of
                // particular entries times the catalog size.
                for (int k =0;k<jsonArray.length();k++)
                {
                    JSONObject childJSONObject = jsonArray.getJSONObject(k);
                    Integer catalogId= childJSONObject.getInt("id");
                    if (catalogId.equals(particularId)) {
                        particularName = childJSONObject.getString("particularName");
                        break;
                    }
                }
                particular.add(particularName);

            }
        }
        // the index advances once per particular entry of every event
        int i =0;
        // particular holds exactly one name per particular entry in eventAll, so a single pass
        // over eventAll leaves i equal to its size and ends the loop. With no entries, the loop
        // never runs. For example, rows with 2 and 1 particulars take names 0 and 1, and then 2.
        while (i<particular.size())
        {
            for (int j =0;j<eventAll.size();j++)
            {
                ArrayList<HashMap<String, String>> event = eventAll.get(j);

                ArrayList<HashMap<String,String>> arrayList = new ArrayList<>();

                for (int k=0;k<event.size();k++)
                {
                    HashMap<String, String >hashMap= new HashMap<>();

                    // getting each hashmap from arraylist
                    HashMap<String, String> map = event.get(k);

                    hashMap.put("name", particular.get(i));
                    i=i+1;
                    // The amount comes from the row's own map, so each name is paired with the
                    // amount at the same position.
                    hashMap.put("amount", map.get("amount"));
                    //adding name and amount values
                    arrayList.add(hashMap);
                }
                for (int l =0;l<arrayList.size();l++)
                {
                }
                // Each row's list of maps with name and amount is added in row order.
                eventAll1.add(arrayList);

            }
        }
    }

    /*****************************************
     * Volley API GET request to get module value *
     ******************************************/
    private RequestQueue getModuleValue(final String contextId) {
        // Asks whether the fee receipt button is enabled for this organization; the history
        // request starts only after this replies or fails, so moduleValue is settled before the
        // adapter is built.
        String url = partUrl+"OrganizationModuleSetting?moduleValue=showFeeReceiptButtonOnParentApp&organizationId="+contextId;
        //Request a string response from the provided URL.

        RequestQueue requestQueue = queue;
        // The reply decides moduleValue, and every path that doesn't throw then starts the history
        // request.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // A body that is the literal text null means no setting exists, and
                        // moduleValue becomes "0".
                        if (!s.equals("null")) {
                            try {
                                //Handling the response
                                receiveModuleValue(s);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Log.d("response", s);
                        }
                        else
                            moduleValue="0";
                        // Runs even when the module JSON can't be read, in which case moduleValue
                        // keeps its earlier value.
                        getPaymentHistoryData();

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                //Handling the response errors - logging the error; the history is still
                //requested, and moduleValue stays unset, so no receipt button is shown
                Log.e("error", volleyError.toString());
                getPaymentHistoryData();

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-UserId", stringUserId);
                params.put("X-contextID", contextId);
                params.put("X-RX", roleId);
                return params;
            }
        };
        // A longer first timeout of 120000 ms for this request; retries still grow by the
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, VOLLEY_MAX_RETRIES, VOLLEY_BACKUP_MULTI));
        stringRequest.setTag(this);
        requestQueue.add(stringRequest);

        return requestQueue;
    }

    private void receiveModuleValue(String s) throws JSONException {
        // Expects a JSON object with a moduleValue field. Otherwise it throws, and moduleValue is
        // left unchanged.
        JSONObject jsonObject = new JSONObject(s);
        moduleValue=jsonObject.getString("moduleValue");
    }

}
