/*
 * Binds absence records into a RecyclerView, one card per index showing a date and its text. The
 * two lists are parallel: the date list sets the item count, so the text list must be at least as
 * long or binding throws.
 */
package com.norvetia.android.maplepre.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.activities.TeacherAttendanceReportActivity;

import java.util.ArrayList;

public class TeacherAttendanceReportAdapter extends RecyclerView.Adapter<TeacherAttendanceReportAdapter.MyViewHolder> {

    Context context;

    ArrayList<String> absentDateArray, absenttxtArray;

    /**
     * Takes the activity directly but keeps it only as a Context; the lists are held by reference,
     * so the caller's later changes appear once the adapter is notified.
     */
    public TeacherAttendanceReportAdapter(TeacherAttendanceReportActivity context, ArrayList<String> absentDateArray, ArrayList<String> absenttxtArray) {
        this.context = context;
        this.absentDateArray = absentDateArray;
        this.absenttxtArray = absenttxtArray;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.teacher_atd_rpot_card, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        holder.absentDateTv.setText(absentDateArray.get(position));
        holder.absentTxtTv.setText(absenttxtArray.get(position));

    }

    @Override
    public int getItemCount() {
        // The count comes only from the date list; an empty date list binds no rows.
        return absentDateArray.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView absentDateTv, absentTxtTv;

        public MyViewHolder(View view) {
            super(view);
            // Views are looked up once per holder, so each bind only sets text.
            absentDateTv=(TextView)itemView.findViewById(R.id.absent_date);
            absentTxtTv=(TextView)itemView.findViewById(R.id.absent_txt);

        }




    }
}
