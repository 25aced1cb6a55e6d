/*
 * Feeds a list of subject names to a spinner, drawing both the closed view and the dropdown rows
 * from the same layout. Each call inflates a fresh row instead of reusing convertView. The first
 * entry is hidden in the dropdown, so it can't be picked there, but the closed view still shows it
 * while it is the selection.
 */
package com.norvetia.android.maplepre.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.activities.BaseActivity;

import java.util.ArrayList;

public class AttendanceSubjectSpinnerAdapter extends ArrayAdapter{
    LayoutInflater inflater;
    TextView subject;
    BaseActivity activity ;
    ArrayList<String> subName, subjectId;
    Context context;

    public AttendanceSubjectSpinnerAdapter(Context context, ArrayList<String> subName, ArrayList<String> subjectId) {
        // The superclass is given subName, so the spinner's count and positions follow that list.
        super(context, R.layout.attendance_subject_name_spinner, subName);
        this.context = context;
        this.subName = subName;
        this.subjectId = subjectId;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent){
        inflater = ( LayoutInflater )context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated each time and convertView is ignored, so no row state carries over
        // between positions.
        @SuppressLint("ViewHolder") final View spinnerRow = inflater.inflate(R.layout.attendance_subject_name_spinner, parent, false);
        subject = (TextView) spinnerRow.findViewById(R.id.subject_name);
        subject.setTag(position);
        String sub = subName.get(position);
        // Position 0 is hidden with GONE, which removes its text from the dropdown while keeping
        // its position for every later entry.
        if(position == 0){
            subject.setVisibility(View.GONE);
        }
        subject.setText(sub);

        return spinnerRow;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    private View getCustomView(int position, View convertView, ViewGroup parent) {
        inflater = ( LayoutInflater )context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("ViewHolder") final View spinnerRow = inflater.inflate(R.layout.attendance_subject_name_spinner, parent, false);
        subject = (TextView) spinnerRow.findViewById(R.id.subject_name);
        subject.setTag(position);
        String sub = subName.get(position);
        subject.setText(sub);
        // Fixes the closed view's text width at eight ems, whatever the subject name's length.
        subject.setEms(8);

        return spinnerRow;
    }
}
