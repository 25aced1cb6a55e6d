/*
 * Fills a RecyclerView with one row per TransportAttendanceModel. onCreateViewHolder inflates the
 * row layout and MyViewHolder caches its child views. onBindViewHolder then copies the model's
 * name, admission number, batch, address and attendance label into those views and has Glide load
 * the student photo into the thumbnail. The row count always follows the size of the list passed
 * to the constructor.
 */
package com.norvetia.android.maplepre.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norvetia.android.maplepre.ImageLoader;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.activities.TransportAttendanceActivity;
import com.norvetia.android.maplepre.model.TransportAttendanceModel;

import java.util.ArrayList;

public class TransportAttendanceRecyleAdapter extends RecyclerView.Adapter<TransportAttendanceRecyleAdapter.MyViewHolder> {

    Context context;
    ArrayList<TransportAttendanceModel> transportAttendanceModelClassArrayList;
    int myColor;
    String partUrl;
    Url apiUrl;
    private ImageLoader imageLoaderTeacher;
    private String accessToken,userIdString,contextId,roleId;
    private String dateStr,attendance_Label,vehicleIdIndex,colorCode;

    /**
     * The caller's list itself is stored, not a copy, so the activity's later changes to it show
     * up here once the RecyclerView is told of them. Each element must be non-null, because
     * onBindViewHolder calls its getters directly.
     */
    public TransportAttendanceRecyleAdapter(TransportAttendanceActivity context, ArrayList<TransportAttendanceModel> transportAttendanceModelClassArrayList,String dateStr,String accessToken,String userId,String contextId,String roleId,String vehicleIdIndex) {
        this.context = context;
        this.dateStr = dateStr;
        this.accessToken = accessToken;
        this.userIdString = userId;
        this.contextId = contextId;
        this.roleId = roleId;
        this.vehicleIdIndex = vehicleIdIndex;
        this.transportAttendanceModelClassArrayList = transportAttendanceModelClassArrayList;
    }



    public class MyViewHolder extends RecyclerView.ViewHolder{

        TextView studentName,admissionNumber,batch,address,attendanceLableStatus;
        ImageView thumbnail;
        LinearLayout listLayout;

        /**
         * Looks up the child views once per inflated row, so binding a recycled row only sets new
         * values.
         */
        public MyViewHolder(View itemView) {
            super(itemView);

        studentName = (TextView)itemView.findViewById(R.id.stu_name);
        admissionNumber = (TextView)itemView.findViewById(R.id.transport_adm_no);
        batch = (TextView)itemView.findViewById(R.id.batch_name);
        address = (TextView)itemView.findViewById(R.id.transport_student_address);
        thumbnail = (ImageView)itemView.findViewById(R.id.studentImage);
        attendanceLableStatus = (TextView)itemView.findViewById(R.id.transport_student_status);
        listLayout = (LinearLayout)itemView.findViewById(R.id.list_id);

    }
}



    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout's own size parameters are applied.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.transport_attendance_student_name_listview, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        TransportAttendanceModel transportAttendanceModel = transportAttendanceModelClassArrayList.get(position);
        holder.studentName.setText(transportAttendanceModel.getStudentName());
        holder.admissionNumber.setText(transportAttendanceModel.getAdmissionNumber());
        holder.batch.setText(transportAttendanceModel.getBatch());
        holder.address.setText(transportAttendanceModel.getAddress());
        holder.attendanceLableStatus.setText(transportAttendanceModel.getAttendanceLabel());
        String fileBlob = "http://203.0.113.10:88/api/fileblob/";
        // The picture id is appended to a fixed blob path. A null id becomes the text "null"
        // through string concatenation, and if that load fails Glide shows the error drawable.
        String imgUrl = fileBlob + transportAttendanceModel.getProfilePictureId();

        // Glide.with(context) ties the request to the activity's lifecycle, and loading into
        // holder.thumbnail replaces any earlier request on that recycled view. The avt drawable
        // shows while loading and on failure, and DiskCacheStrategy.RESULT keeps the resized image
        // on disk so scrolling back reuses it.
        Glide.with(context)
                .load(imgUrl)
                .placeholder(R.drawable.avt)
                .error(R.drawable.avt)
                .priority(Priority.IMMEDIATE)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(holder.thumbnail);
    }

    @Override
    public int getItemCount() {
        return transportAttendanceModelClassArrayList.size();
    }
}
