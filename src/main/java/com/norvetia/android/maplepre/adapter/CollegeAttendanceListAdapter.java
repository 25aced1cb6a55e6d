/*
 * Shows attendance per subject, with each row pairing a subject name with the present and absent
 * counts at the same index. The subject list backs the ArrayAdapter and sets the row count, so
 * both count lists need at least as many entries. Rows are recycled through a ViewHolder kept in
 * the view's tag, so each inflated row looks up its text views only once. The counts are displayed
 * as the strings given.
 */
package com.norvetia.android.maplepre.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvetia.android.maplepre.R;

import java.util.ArrayList;

public class CollegeAttendanceListAdapter extends ArrayAdapter {

    ArrayList<String> subjectNmae, presentCount, absentCount, holidayDateList;

    Context applicationContext;

    public CollegeAttendanceListAdapter(Context applicationContext, ArrayList<String> subjectNmae, ArrayList<String> presentCount, ArrayList<String> absentCount) {

        // The subject list is what ArrayAdapter counts, so it decides how many rows getView is
        // asked for.
        super(applicationContext, R.layout.college_attendance_studentname_listview,subjectNmae);

        this.applicationContext=applicationContext;
        this.absentCount=absentCount;
        this.subjectNmae=subjectNmae;
        this.presentCount=presentCount;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
         ViewHolder holder;
        // A new row is inflated only when there is no recycled view to reuse.
        if(convertView==null)
        {
            LayoutInflater inflater = (LayoutInflater) applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.college_attendance_studentname_listview, parent, false);
            holder = new ViewHolder();

            holder.subjectNameTv = (TextView) convertView.findViewById(R.id.sub_name_tv);
            holder.absentCountTv = (TextView) convertView.findViewById(R.id.absent_count_tv);
            holder.presentCountTv = (TextView) convertView.findViewById(R.id.present_count_tv);

            // The holder goes in the plain tag that the else branch reads back; the keyed tags
            // also store each text view by its id.
            convertView.setTag(holder);
            convertView.setTag(R.id.sub_name_tv, holder.subjectNameTv);
            convertView.setTag(R.id.absent_count_tv, holder.absentCountTv);
            convertView.setTag(R.id.present_count_tv, holder.presentCountTv);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        // All three texts are set on every bind, so a recycled row never keeps values from its
        // earlier position.
        holder.subjectNameTv.setTag(position);
        holder.subjectNameTv.setText(subjectNmae.get(position));
        holder.absentCountTv.setText(absentCount.get(position));
        holder.presentCountTv.setText(presentCount.get(position));


        return convertView;
    }

    private static class ViewHolder {

        TextView subjectNameTv, absentCountTv,presentCountTv;

    }
}
