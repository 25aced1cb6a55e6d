/*
 * Lists students on a transport vehicle with their details, a profile picture and in/out
 * attendance labels, taking each label's text and background color from the row's model. Tapping
 * the in or out label posts an attendance record with mode 1 or 2. The reply's label and color
 * string are parsed, stored back into that row's model, and the list is redrawn. Rows share the
 * mode field, the last parsed labels and colors, and one lazily created request queue. Each
 * request snapshots the mode so a reply can restore it.
 */
package com.norvetia.android.maplepre.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.model.TransportAttendanceModel;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TransportAttendanceListAdapter extends ArrayAdapter<TransportAttendanceModel> {
    String partUrl;
    Url apiUrl;
    Context context;
    /**
     * The same list object is given to the base adapter, so getItem and getCount agree, and models
     * updated in place show up on the next redraw.
     */
    private ArrayList<TransportAttendanceModel> transportAttendanceModelClassArrayList;
    /**
     * inColor and outColor hold the raw color strings from the latest reply; the label fields hold
     * the latest parsed labels, shared across all rows.
     */
    private String outColor, dateStr, accessToken, userIdString, contextId,inColor,roleId,vehicleIdIndex;
    private String outAttendanceLabel,inAttendanceLabel;
    /**
     * Created on the first tap and reused by every later request from this adapter.
     */
    private RequestQueue requestQueue;
    /**
     * attendanceMode is one field shared by every row. Each request restores its own mode before
     * its reply is read and applied: 1 means in, 2 means out.
     */
    private int attendanceMode, outColorInt,inColorInt;

    public TransportAttendanceListAdapter(@NonNull Context context, @NonNull ArrayList<TransportAttendanceModel> transportAttendanceModelClassArrayList, String dateStr, String accessToken, String userIdString, String contextId,String roleId,String vehicleIdIndex) {
        super(context, R.layout.transport_attendance_student_name_listview, transportAttendanceModelClassArrayList);
        this.context = context;
        this.dateStr = dateStr;
        this.accessToken = accessToken;
        this.userIdString = userIdString;
        this.contextId = contextId;
        this.roleId = roleId;
        this.vehicleIdIndex = vehicleIdIndex;
        this.transportAttendanceModelClassArrayList = transportAttendanceModelClassArrayList;
    }

    @NonNull
    @Override
    public Context getContext() {
        // Returns the context stored by the constructor, which is the same one given to the base
        // adapter.
        return context;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Nullable
    @Override
    public TransportAttendanceModel getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public int getCount() {
        return transportAttendanceModelClassArrayList.size();
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final ViewHolder holder;
        // partUrl is refreshed on each bind. markAttendance and the picture URL below are both
        // built from it, and a label can only be tapped after its row is bound.
        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();
        final TransportAttendanceModel transportAttendanceModel = getItem(position);
        // A recycled row already carries its ViewHolder as its tag, so findViewById runs only when
        // a view is first inflated.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.transport_attendance_student_details_listview,
                    parent,
                    false);

            holder = new ViewHolder();
            holder.studentName = (TextView) convertView.findViewById(R.id.stu_name);
            holder.admissionNumber = (TextView) convertView.findViewById(R.id.transport_adm_no);
            holder.batch = (TextView) convertView.findViewById(R.id.batch_name);
            holder.address = (TextView) convertView.findViewById(R.id.transport_student_address);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.studentImage);
            holder.listLayout = (LinearLayout) convertView.findViewById(R.id.list_id);
            holder.inAttendanceLabelTv = (TextView) convertView.findViewById(R.id.transport_in_attendance_label);
            holder.outAttendanceLabelTv = (TextView) convertView.findViewById(R.id.transport_out_attendance_label);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        convertView.setTag(holder);

        // Setting a listener makes the layout clickable, so taps on the row body are absorbed here
        // and do nothing.
        holder.listLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Listeners are replaced on every bind, so a recycled view always acts on the position and
        // model it currently shows.
        holder.inAttendanceLabelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared field is set just before the call, so markAttendance snapshots the
                // mode for this tap.
                attendanceMode = 1;
                markAttendance(transportAttendanceModel.getUserId(), dateStr, position, holder.inAttendanceLabelTv);
            }
        });
        holder.outAttendanceLabelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attendanceMode = 2;
                markAttendance(transportAttendanceModel.getUserId(), dateStr, position, holder.outAttendanceLabelTv);
            }
        });
        holder.studentName.setText(transportAttendanceModel.getStudentName());
        holder.admissionNumber.setText(transportAttendanceModel.getAdmissionNumber());
        holder.batch.setText(transportAttendanceModel.getBatch());
        holder.address.setText(transportAttendanceModel.getAddress());
        holder.inAttendanceLabelTv.setText(transportAttendanceModel.getInAttendanceLable());
        holder.outAttendanceLabelTv.setText(transportAttendanceModel.getOutAttendanceLable());
        // Colors are stored as ints produced by Color.parseColor in receiveData, so they can go
        // straight to setBackgroundColor.
        holder.inAttendanceLabelTv.setBackgroundColor(transportAttendanceModel.getInColorCode());
        holder.outAttendanceLabelTv.setBackgroundColor(transportAttendanceModel.getOutColorCode());
        // Loads the profile picture from base + "fileblob/" + picture id. The avatar drawable
        // shows while loading and on failure, and the transformed result is cached on disk.
        Glide.with(context)
                .load(partUrl + "fileblob/" + transportAttendanceModel.getProfilePictureId())
                .placeholder(R.drawable.avt)
                .error(R.drawable.avt)
                .priority(Priority.IMMEDIATE)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(holder.thumbnail);

        return convertView;
    }

    private RequestQueue markAttendance(String userId, String attendanceDate, final int position, final TextView textView) {
        // For example, with base B the target is "BTransportAttendance".
        String url = partUrl + "TransportAttendance";
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getContext());
        }
        RequestQueue queue = requestQueue;
        // Captured because attendanceMode is shared. If In is tapped on row 0 and then Out on row
        // 3 before row 0's reply arrives, the field reads 2, but row 0's reply resets it to 1 and
        // reads the in keys.
        final int mode = attendanceMode;
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("userId", userId);
            jsonBody.put("attendanceDate", attendanceDate);
            jsonBody.put("transportVehicleId", vehicleIdIndex);
            // Sends the field value, which equals mode at this point because no other code runs
            // between the snapshot and here.
            jsonBody.put("attendanceMode", attendanceMode);
            Log.d("date", attendanceDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    attendanceMode = mode;
                    // receiveData fills the label and color fields for the restored mode, and the
                    // branch below copies them into this row's model.
                    receiveData(response, position, textView);
                    if (attendanceMode==1){
                        transportAttendanceModelClassArrayList.get(position).setInAttendanceLable(inAttendanceLabel);
                        transportAttendanceModelClassArrayList.get(position).setInColorCode(inColorInt);
                        // Redraws every row from the models, which refills the label that
                        // receiveData cleared.
                        notifyDataSetChanged();
                        Log.d("attendance_Label", inAttendanceLabel);
                    }else if (attendanceMode==2){
                        transportAttendanceModelClassArrayList.get(position).setOutAttendanceLable(outAttendanceLabel);
                        transportAttendanceModelClassArrayList.get(position).setOutColorCode(outColorInt);
                        notifyDataSetChanged();
                        Log.d("attendance_Label", outAttendanceLabel);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (JSONException | IllegalArgumentException e) {
                    e.printStackTrace();
                    notifyDataSetChanged();
                    Toast.makeText(getContext(), "Unable to mark attendance", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                // Only a toast is shown. The label keeps its old text because receiveData never
                // ran.
                Toast.makeText(getContext(), "Please make sure your internet connection", Toast.LENGTH_SHORT).show();
            }
        })
        {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + accessToken);
                params.put("X-UserId", userIdString);
                params.put("X-RX", roleId);
                params.put("X-ContextID", contextId);

                return params;
            }
        };

        // Same schedule as the gallery delete: a 120000 ms timeout, growing by 2.0 times per
        // retry, for up to 3 retries.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 3, 2.0F));
        queue.add(jsonRequest);

        return queue;
    }

    /**
     * Reads "inAttendanceLable"/"inColorCode" for mode 1 or "outAttendanceLable"/"outColorCode"
     * for mode 2. Color.parseColor accepts forms such as "#RRGGBB" and throws
     * IllegalArgumentException for others, which the listener catches as it does a missing key.
     */
    private void receiveData(JSONObject jsonObject, final int position, final TextView textView) throws ParseException, JSONException {
        // Builds a second JSONObject from the reply's string form and reads the keys from that
        // copy.
        JSONObject user = new JSONObject(String.valueOf(jsonObject));
        // The tapped label is blanked before parsing. Both the success and failure paths redraw it
        // from the model afterwards.
        textView .setText("");
        // A mode other than 1 or 2 reads nothing and leaves the previous label and color fields in
        // place.
        if (attendanceMode==1) {
            inAttendanceLabel = user.getString("inAttendanceLable");
            inColor = user.getString("inColorCode");
            inColorInt = Color.parseColor(inColor);
            Log.d("inColor",inColor);
        }else if (attendanceMode==2){
            outAttendanceLabel = user.getString("outAttendanceLable");
            outColor = user.getString("outColorCode");
            outColorInt = Color.parseColor(outColor);
            Log.d("outColor",outColor);

        }
    }

    /**
     * Caches the row's views and is stored as the row's tag, so recycled rows skip the lookups.
     */
    private static class ViewHolder {

        TextView studentName;
        TextView admissionNumber;
        TextView batch;
        TextView address;
        ImageView thumbnail;
        LinearLayout listLayout;
        TextView inAttendanceLabelTv;
        TextView outAttendanceLabelTv;
    }
}
