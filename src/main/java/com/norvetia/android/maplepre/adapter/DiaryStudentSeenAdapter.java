/*
 * Shows an assignment's read status as numbered rows of student name, last-seen date and last-seen
 * time. The three lists are parallel by index. The row count comes from the name list, so the date
 * and time lists must be at least as long.
 */
package com.norvetia.android.maplepre.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.activities.BaseActivity;

import java.util.ArrayList;

public class DiaryStudentSeenAdapter extends RecyclerView.Adapter<DiaryStudentSeenAdapter.MyViewHolder> {
    BaseActivity activity;
    Context context;
    ArrayList<String> stName;
    ArrayList<String> timeArray;
    ArrayList<String> dateArray;

    public DiaryStudentSeenAdapter(Context context, BaseActivity activity, ArrayList<String> stName, ArrayList<String> timeArray, ArrayList<String> dateArray) {
        this.context = context;
        this.activity = activity;
        this.stName = stName;
        this.timeArray = timeArray;
        this.dateArray = dateArray;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context, so the stored context and activity are not needed
        // for layout.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.diary_history_student_seen_list, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.studentName.setText(stName.get(position));
        // Numbering starts at 1, so position 0 shows "1.".
        holder.count.setText(String.valueOf(position + 1) + ".");
        holder.lastSeenDate.setText(dateArray.get(position));
        holder.lastSeenTime.setText(timeArray.get(position));
    }

    @Override
    public int getItemCount() {
        return stName.size();
    }

    /**
     * A non-static inner class, so each holder keeps a reference to its adapter.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView studentName;
        TextView count;
        TextView lastSeenDate;
        TextView lastSeenTime;

        public MyViewHolder(View view) {
            super(view);
            studentName = (TextView) view.findViewById(R.id.content_textview);
            count = (TextView) view.findViewById(R.id.count);
            lastSeenTime = (TextView) view.findViewById(R.id.time_textview);
            // The date and time views are looked up separately and bound from dateArray and
            // timeArray at the same index as the name.
            lastSeenDate = (TextView) view.findViewById(R.id.date_textview);
        }
    }

}
