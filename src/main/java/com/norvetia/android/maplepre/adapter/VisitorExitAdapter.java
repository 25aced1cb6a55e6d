/*
 * Lists visitors in a RecyclerView from parallel lists that share one index per visitor, and lets
 * the user record a visitor's exit. A row whose status flag is true shows the green exit view,
 * which only reports that the visitor already left. Otherwise, tapping exit opens a confirm
 * dialog, and confirming shows a progress dialog and sends a PUT through one static Volley queue.
 * The response handler stores the server's message, dismisses the progress dialog and shows a
 * dialog whose Close button relaunches VisitorExitActivity; errors dismiss the progress dialog and
 * show a toast.
 */
package com.norvetia.android.maplepre.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.Util.DialogsUtils;
import com.norvetia.android.maplepre.activities.VisitorExitActivity;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VisitorExitAdapter extends RecyclerView.Adapter<VisitorExitAdapter.MyViewHolder> {

    Context context;
    /**
     * Each of these lists is indexed by row position. All of them must hold at least as many
     * entries as visitorNameArray, since that list alone sets the item count and the others are
     * read at the same index.
     */
    ArrayList<String> visitorNameArray;
    ArrayList<String> visitorMobileArray;
    ArrayList<String> visitorPassArray;
    ArrayList<String> imageSrcArray;
    ArrayList<String> numberOfPersonArray;
    ArrayList<String> addressArray;
    ArrayList<String> visitorIdArray;
    ArrayList<String> visitorDateTime;
    /**
     * Each entry is unboxed in onBindViewHolder, so a null entry throws NullPointerException
     * there.
     */
    ArrayList<Boolean> isStatusArray;
    /**
     * receiveMessage writes message and the response handler reads it right after, so the two must
     * run in that order.
     */
    String accessToken,userIdString,contextId,roleId,message,partUrl;
    DialogsUtils dialogsUtils;
    Url apiUrl;
    /**
     * Static, so every adapter instance shares one queue. It is built lazily from the application
     * context, so it does not keep any single activity alive.
     */
    private static RequestQueue requestQueue;

    public VisitorExitAdapter(VisitorExitActivity context,ArrayList<String> visitorNameArray,ArrayList<String> visitorMobileArray,ArrayList<String> visitorPassArray,
                              ArrayList<String> imageSrcArray,ArrayList<String> addressArray,ArrayList<String> numberOfPersonArray,
                              ArrayList<String> visitorIdArray,String userIdString, String accessToken, String contextId, String roleId,ArrayList<String> visitorDateTime,ArrayList<  Boolean> isStatusArray) {
        this.context = context;
        this.visitorNameArray = visitorNameArray;
        this.visitorMobileArray = visitorMobileArray;
        this.addressArray = addressArray;
        this.visitorPassArray = visitorPassArray;
        this.imageSrcArray = imageSrcArray;
        this.numberOfPersonArray = numberOfPersonArray;
        this.visitorIdArray = visitorIdArray;
        this.accessToken = accessToken;
        this.userIdString = userIdString;
        this.contextId = contextId;
        this.roleId = roleId;
        this.visitorDateTime = visitorDateTime;
        this.isStatusArray = isStatusArray;
        dialogsUtils = new DialogsUtils();
    }



    public class MyViewHolder extends RecyclerView.ViewHolder{

        public TextView visitorName,visitorExit,visitorTime,visitorExitGreen;
        public ImageView imageView;

        public MyViewHolder(View itemView) {
            super(itemView);

            visitorName = (TextView)itemView.findViewById(R.id.visitor_name);
            visitorExit = (TextView) itemView.findViewById(R.id.visitor_exit);
            visitorTime = (TextView)itemView.findViewById(R.id.visitor_time);
            visitorExitGreen = (TextView) itemView.findViewById(R.id.visitor_exit_green);
            imageView = (ImageView) itemView.findViewById(R.id.visitor_photo);

        }
    }



    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.visitor_exit_card, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        //bitmap conversion
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        // imageSrcArray holds Base64 text. Base64.decode throws IllegalArgumentException on
        // malformed input, and decodeByteArray returns null for bytes that are not an image, which
        // leaves the ImageView empty.
        byte[] decode = Base64.decode(imageSrcArray.get(position), Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
        Log.i("Base 64 " ,String.valueOf(bitmap));

        // Each branch hides the other exit view. A GONE view takes no clicks, so a listener left
        // from an earlier binding of this recycled holder cannot fire.
        if(isStatusArray.get(position)){
            holder.visitorExit.setVisibility(View.GONE);
            holder.visitorExitGreen.setVisibility(View.VISIBLE);
            holder.visitorExitGreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    visitorExitGreenMethod(position);
                }
            });

        }
        else{
            holder.visitorExit.setVisibility(View.VISIBLE);
            holder.visitorExitGreen.setVisibility(View.GONE);
            holder.visitorExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    visitorExitMethod(position);
                }
            });
        }

        holder.imageView.setImageBitmap(bitmap);
        holder.visitorName.setText(visitorNameArray.get(position));
        holder.visitorTime.setText(visitorDateTime.get(position));

    }

    /**
     * Only shows an information dialog; no request is sent for a visitor already marked as exited.
     */
    private void visitorExitGreenMethod(int position) {
        showAlertDialog(visitorNameArray.get(position)+" already Exit.","Success");
    }

    private void visitorExitMethod(final int position) {

        String visitor_name = visitorNameArray.get(position);
        String visitor_mobile = visitorMobileArray.get(position);
        String visitor_pass = visitorPassArray.get(position);
        String visitor_no_Person = numberOfPersonArray.get(position);
        String visitor_address = addressArray.get(position);

        String msg = "Name : " + visitor_name+ "\nMobile : "+ visitor_mobile+ "\nPass : "+visitor_pass+"" +
                "\nNo. of person : " +visitor_no_Person+"\nAddress : "+visitor_address;

        // The id is captured as final so the positive button can pass it to putVistiorExit after
        // this method has returned.
        final String VISITOR_ID = visitorIdArray.get(position);
        // With setCancelable(false) the user must press Exit! or Cancel; the back button and
        // outside taps do not close the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Confirm your action?");
        //Setting message manually and performing action on button click
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("Exit!", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int id) {

                        // The progress dialog is shown before the request is queued, and
                        // putVistiorExit dismisses it on success, on a parse failure and on a
                        // network error.
                        dialogsUtils.progressDialog(context,"Please wait....");
                        dialogsUtils.showDialog();
                        putVistiorExit(VISITOR_ID,position);

                    }})
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //  Action for 'NO' Button
                        dialog.cancel();

                    }
                });
        //Creating dialog box
        AlertDialog alert = builder.create();

        alert.show();
    }


    @Override
    public int getItemCount() {
        return visitorNameArray.size();
    }

    /**
     * Sends a PUT to the VisitorPass endpoint with body {"id": <visitor id>} and returns the shared
     * queue; the position is passed in but not read.
     */
    private RequestQueue putVistiorExit(final String visitorId, final int position) {
        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();
        String url = partUrl + "VisitorPass";

        // All calls share one request queue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        RequestQueue queue = requestQueue;
        // The body is built once here and getBody serialises it on each send, so every retry sends
        // the same id. If put fails, the exception is only logged and the request still goes out
        // with whatever the object holds.
        JSONObject json = new JSONObject();
        try {
            json.put("id", visitorId);
            Log.d("object",json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringRequest putRequest = new StringRequest(Request.Method.PUT, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // response
                        try {
                            // receiveMessage must succeed before the toast and dialog, since both
                            // read the message field it sets. A parse failure skips both and only
                            // closes the progress dialog.
                            receiveMessage(response);
                            dialogsUtils.dismissProgressDialog();
                            Toast.makeText(context,message,Toast.LENGTH_LONG).show();
                            showAlertDialogIntent(message,"Success");
                        } catch (JSONException | ParseException e) {
                            e.printStackTrace();
                            dialogsUtils.dismissProgressDialog();
                        }

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        if (error.networkResponse != null) {
                            Log.d("st",String.valueOf(error.networkResponse.statusCode));
                        }
                        Log.e("error", error.toString());
                        Toast.makeText(context,"Something went wrong.",Toast.LENGTH_LONG).show();
                        dialogsUtils.dismissProgressDialog();
                    }
                }
        ) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // UTF-8 is a charset every Java platform must support, so the catch branch
                    // does not run in practice.
                    return json.toString().getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    uee.printStackTrace();
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() {
                // Volley asks for headers on each attempt, so every attempt carries the bearer
                // token plus the context, user and role ids given to the constructor.
                Map<String, String> params = new HashMap<>();
                params.put("Authorization","Bearer " + accessToken);
                params.put("X-contextID",contextId);
                params.put("X-UserId",userIdString);
                params.put("X-RX",roleId);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // The timeout starts at 120000 ms, and Volley adds the current timeout times 2 on each of
        // up to 3 retries: 120 s, then 360 s, 1080 s and 3240 s. A silent server can therefore
        // keep the progress dialog open for over an hour in total.
        putRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 3, 2f));
        queue.add(putRequest);
        // This is the shared static queue. The request runs asynchronously, and Volley delivers
        // its listener calls later on the main thread.
        return queue;
    }

    /**
     * Close dismisses the dialog and starts VisitorExitActivity with FLAG_ACTIVITY_CLEAR_TOP,
     * which closes any activities above an existing instance of it in the task. The second
     * argument becomes the dialog title.
     */
    private void showAlertDialogIntent(String message, String success) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // set dialog message
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Intent intent = new Intent(context,VisitorExitActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setTitle(success);
        // show it
        alertDialog.show();
    }

    /**
     * getString throws JSONException when the reply has no message key, and an empty message is
     * replaced with the fixed thank-you text. For example, {"message":""} yields that text, while
     * {"message":"Done"} yields Done.
     */
    private void receiveMessage(String response) throws JSONException, ParseException {
        JSONObject jsonObject = new JSONObject(response);
        message = jsonObject.getString("message");
            if(message.isEmpty())
            {
                message = "Thanks for your visit, visitor left the school!";
            }

    }

    /**
     * Shows the same dialog as showAlertDialogIntent, but Close only dismisses it and leaves the
     * current screen in place.
     */
    private void showAlertDialog(String message, String success) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // set dialog message
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setTitle(success);
        // show it
        alertDialog.show();

    }
}
