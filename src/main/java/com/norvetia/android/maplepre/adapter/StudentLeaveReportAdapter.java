/*
 * Binds one leave request per RecyclerView row from four parallel string lists, where index i of
 * the reason, start date, end date and status lists describes the same request. The constructor
 * stores references to the caller's lists, so changes the caller makes to them show after it
 * notifies the adapter. The row count comes from the reason list alone, so the other three lists
 * must be at least as long or binding throws IndexOutOfBoundsException.
 */
package com.norvetia.android.maplepre.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.activities.StudentApplyLeaveReportActivity;

import java.util.ArrayList;

public class StudentLeaveReportAdapter  extends RecyclerView.Adapter<StudentLeaveReportAdapter.MyViewHolder> {

    Context context;
    ArrayList<String> reasonArray,startDateArray,endDateArray,statusArray;
    /**
     * Holds the four text views of one inflated card so that binding a recycled row does not
     * search the view tree again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
         public TextView reasonTv,startDateTv,endDateTv,statusTv;
        public MyViewHolder(View view) {
            super(view);
            reasonTv = (TextView) view.findViewById(R.id.reason);
            startDateTv = (TextView) view.findViewById(R.id.start_date);
            endDateTv = (TextView) view.findViewById(R.id.end_date);
            statusTv = (TextView) view.findViewById(R.id.status);
        }
    }
    /**
     * The lists are used as given, so a null list fails on the first getItemCount or bind call.
     */
    public StudentLeaveReportAdapter(StudentApplyLeaveReportActivity context, ArrayList<String> reasonArray, ArrayList<String> startDateArray, ArrayList<String> endDateArray, ArrayList<String> statusArray) {
      this.context=context;
      this.reasonArray=reasonArray;
      this.startDateArray=startDateArray;
      this.endDateArray=endDateArray;
      this.statusArray=statusArray;


    }

    @Override
    public StudentLeaveReportAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets the RecyclerView attach the card itself, while
        // passing the parent still lets the card's layout parameters be read.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.student_leave_rpot_card, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Each label is prefixed to its value, so a reason of "Sick" shows as "Reason : Sick".
        String reason = "Reason : "+reasonArray.get(position);
        holder.reasonTv.setText(reason);

        String startDate = "Start Date : "+startDateArray.get(position);
        holder.startDateTv.setText(startDate);

        String endDate = "End Date : "+endDateArray.get(position);
        holder.endDateTv.setText(endDate);


        // Status is matched as a string code. Any other value, including "3", clears the status
        // text and background so a recycled holder does not show a stale status.
        switch (statusArray.get(position)) {
            // Codes "0", "2" and "4" share the same rounded background, and only "1" uses a
            // different one, so the text is what tells those three apart.
            case "0":
                holder.statusTv.setText("Pending");
                holder.statusTv.setTextColor(Color.parseColor("#ffffff"));
                holder.statusTv.setBackgroundResource(R.drawable.leave_pending_rounded);
                break;
            case "1":
                holder.statusTv.setText("Approved");
                holder.statusTv.setTextColor(Color.parseColor("#ffffff"));
                holder.statusTv.setBackgroundResource(R.drawable.present_student_bg);
                break;
            case "2":
                holder.statusTv.setText("Rejected");
                holder.statusTv.setTextColor(Color.parseColor("#ffffff"));
                holder.statusTv.setBackgroundResource(R.drawable.leave_pending_rounded);
                break;
            case "4":
                holder.statusTv.setText("Delete");
                holder.statusTv.setTextColor(Color.parseColor("#ffffff"));
                holder.statusTv.setBackgroundResource(R.drawable.leave_pending_rounded);
                break;
            default:
                holder.statusTv.setText("");
                holder.statusTv.setBackgroundResource(0);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return reasonArray.size();
    }
}
