package com.norvetia.android.maplepre.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvetia.android.maplepre.R;

import java.util.ArrayList;

/**
 * Subject spinner; subjectId is kept alongside subName but not read here, so callers map the
 * selected position to an id themselves.
 */
public class LeaveSubjectSpinnerAdapter extends ArrayAdapter{
    TextView subject;
    LayoutInflater inflater;
    Context context;
    ArrayList<String> subName;

    ArrayList<String> subjectId;
    public LeaveSubjectSpinnerAdapter(Context context, ArrayList<String> subName, ArrayList<String> subjectId) {
        super(context, R.layout.leave_subject_name_spinner, subName);
        this.context= context;
        this.subName=subName;
        this.subjectId=subjectId;

    }
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        // inflating the layout of row in spinner.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated each time and convertView is ignored, so visibility changes stay
        // with this row.
        View row = inflater.inflate(R.layout.leave_subject_name_spinner, parent, false);

        // getting reference of the id of the row layout.
        subject = (TextView) row.findViewById(R.id.subject_name);

        // set tag
        // as position
        subject.setTag(position);

        // declaring string variable and add the value from the array list.
        final String subjectName = subName.get(position);

        // hiding the first entry in the drop-down list.
        if (position == 0) {
            // Position 0 is a placeholder entry: hidden in the open list, but selectable as the
            // default shown when closed.
            subject.setVisibility(View.GONE);
        }

        // putting the value from the string variable in text view.
        subject.setText(subjectName);

        // return the row to display.
        return row;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * This closed-state view never hides position 0, so the placeholder text is what appears until
     * the user chooses.
     */
    private View getCustomView(int position, View convertView, ViewGroup parent) {

        // inflating the layout of row in spinner.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.leave_subject_name_spinner, parent, false);

        // getting reference of the id of the row layout.
        subject = (TextView) row.findViewById(R.id.subject_name);

        // set tag as position
        subject.setTag(position);

        // declaring string variable and add the value from the array list.
        final String subjectName = subName.get(position);

        // putting the value from the string variable in text view.
        subject.setText(subjectName);

        // return the row to display.
        return row;
    }
}
