/*
 * Builds ListView rows for a timetable from five string lists indexed by period position. A row
 * shows only the break layout when its flag reads "true" or its period is named "Break". Otherwise
 * it shows the period, subject, teacher and replacement teacher, and the teacher's name turns red
 * whenever a replacement other than "N.A." is set.
 */
package com.norvetia.android.maplepre.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetia.android.maplepre.R;

import java.util.ArrayList;

public class TimeTableAdapter extends ArrayAdapter {

    /**
     * All lists must be aligned with period; the base adapter counts period, so every other list
     * must be at least that long.
     */
    private ArrayList<String> period, subject, teacher, repTeacher;
    private ArrayList<String> hasBreak;
    private Context context;

    public TimeTableAdapter(Context context, ArrayList<String> period, ArrayList<String> subject, ArrayList<String> teacher, ArrayList<String> repTeacher, ArrayList<String> hasBreak) {
        // Only the period list affects the base adapter's count. This layout is not used for rows,
        // because getView inflates its own.
        super(context, R.layout.timetable_fragment, period);
        this.context = context;
        this.period = period;
        this.subject = subject;
        this.teacher = teacher;
        this.repTeacher = repTeacher;
        this.hasBreak = hasBreak;
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call, and the recycled view passed in is ignored.
        View rowView = inflater.inflate(R.layout.timetable_fragment_listview, parent, false);
        TextView periodTextView = (TextView) rowView.findViewById(R.id.timetable_period);
        TextView subjectTextView = (TextView) rowView.findViewById(R.id.timetable_subject);
        TextView teacherTextView = (TextView) rowView.findViewById(R.id.timetable_teacher);
        TextView teacherRepTextView = (TextView) rowView.findViewById(R.id.timetable_rep_teacher);
      LinearLayout breakLayout = (LinearLayout) rowView.findViewById(R.id.layout_break);
      LinearLayout noBreakLayout = (LinearLayout) rowView.findViewById(R.id.layout_no_break);
        LinearLayout mainLayout=(LinearLayout) rowView.findViewById(R.id.timetable_nocolor);
        final String periodString=period.get(position);
        // hasBreak holds strings, so only the exact text "true" counts. Either condition hides the
        // normal fields, leaving them unset.
        if (hasBreak.get(position).equals("true") || periodString.equals("Break")) {

            noBreakLayout.setVisibility(View.GONE);
            breakLayout.setVisibility(View.VISIBLE);
        }else {
            noBreakLayout.setVisibility(View.VISIBLE);
            breakLayout.setVisibility(View.GONE);
            System.out.println("11"+periodTextView);
            String periodName=period.get(position);
            System.out.println("22"+periodName);
            if (!periodTextView.equals("null")){
                periodTextView.setText(periodName);}
            subjectTextView.setText(subject.get(position));
            teacherTextView.setText(teacher.get(position));
            String repTeacherString = repTeacher.get(position);
            // The replacement text is shown even when it is "N.A.".
            teacherRepTextView.setText(repTeacherString);
            if (!repTeacherString.equals("N.A.")) {
                // The teacher name is wrapped in an HTML font tag so it renders in red, which
                // marks that a replacement covers the period.
                teacherTextView.setText(Html.fromHtml("<font color='#FF0000'>" + teacher.get(position)));
            }
        }

        return rowView;

    }
}
