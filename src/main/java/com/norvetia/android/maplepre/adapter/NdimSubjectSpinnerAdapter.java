/*
 * Supplies subject rows to a spinner from a list of subject names. Both the closed form and the
 * drop-down form inflate a fresh row with one text view on every call. Index 0 shows its text when
 * it is the selection but is hidden in the open list.
 */
package com.norvetia.android.maplepre.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.activities.BaseActivity;

import java.util.ArrayList;

public class NdimSubjectSpinnerAdapter extends ArrayAdapter {

    ArrayList<String> subName;
    TextView subject;
    LayoutInflater inflater;
    Context context;
    ArrayList<String> subjectId;
    BaseActivity activity;

    public NdimSubjectSpinnerAdapter(Context context, ArrayList<String> subName, ArrayList<String> subjectId) {
        // The layout given to ArrayAdapter differs from the one inflated below. Because getView
        // and getDropDownView are both overridden, only ndim_subject_name_spinner is ever drawn by
        // this adapter.
        super(context, R.layout.attendance_subject_name_spinner, subName);
        this.context = context;
        this.subName = subName;
        this.subjectId = subjectId;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.ndim_subject_name_spinner, parent, false);
        subject = (TextView) row.findViewById(R.id.subject_name);
        subject.setTag(position);
        String subjectName = subName.get(position);
        // The first entry is a placeholder and is hidden in the drop-down
        if (position == 0) {
            // Hiding the entry instead of skipping it keeps drop-down indexes aligned with
            // subName, so a selected index still maps straight to its name.
            subject.setVisibility(View.GONE);
        }
        subject.setText(subjectName);
        return row;
    }

    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        return getCustomView(position, convertView, parent);

    }

    /**
     * Used for the closed spinner. Unlike the drop-down path it never hides index 0, so that
     * entry's text shows when it is the current selection.
     */
    private View getCustomView(int position, View convertView, ViewGroup parent) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.ndim_subject_name_spinner, parent, false);
        subject = (TextView) row.findViewById(R.id.subject_name);
        subject.setTag(position);
        String subjectName = subName.get(position);
        subject.setText(subjectName);
        return row;
    }
}
