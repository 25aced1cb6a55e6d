package com.norvetia.android.maplepre.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.activities.BaseActivity;

import java.util.ArrayList;

/**
 * Student-name spinner with a hidden placeholder at position 0 in the drop-down. studentId,
 * updatedList and studentIdUpdated are stored but not read here.
 */
public class LeaveStudentNameSpinnerAdapter extends ArrayAdapter {
    TextView studentName;
    LayoutInflater inflater;
    Context context;
    ArrayList<String> stName;
    ArrayList<String> studentId;

    ArrayList<String> updatedList;
    ArrayList<String> studentIdUpdated;

    BaseActivity activity;

    public LeaveStudentNameSpinnerAdapter(Context context, ArrayList<String> stName, ArrayList<String> studentId, ArrayList<String> updatedList, ArrayList<String> studentIdUpdated) {
        super(context, R.layout.leave_student_name_spinner, stName);
        this.stName = stName;
        this.context = context;
        this.studentId = studentId;
        this.updatedList=updatedList;
        this.studentIdUpdated = studentIdUpdated;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        // inflating the layout of row in spinner.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Rows are never recycled; each call inflates a fresh row, so the GONE state set for
        // position 0 can never leak into another row.
        View row = inflater.inflate(R.layout.leave_student_name_spinner, parent, false);

        // getting reference of the id of the row layout.
        studentName = (TextView) row.findViewById(R.id.studentNameSpinner);

        // set tag
        // as position
        studentName.setTag(position);

        final String name = stName.get(position);

        // hiding the first entry in the drop-down list.
        if (position == 0) {
            // Only the text view is hidden, but since it is the row's content, the placeholder
            // takes no visible space.
            studentName.setVisibility(View.GONE);
        }

        // putting the value from the string variable in text view.
        studentName.setText(name);

        // return the row to display.
        return row;

    }

    /**
     * Used for the closed spinner; position 0 stays visible here so the placeholder can be shown
     * before a choice is made.
     */
    private View getCustomView(int position, View convertView, ViewGroup parent) {

        // inflating the layout of row in spinner.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.leave_student_name_spinner, parent, false);

        // getting reference of the id of the row layout.
        studentName = (TextView) row.findViewById(R.id.studentNameSpinner);

        // set tag as position
        studentName.setTag(position);

        // Throws if position is out of range for stName; the base adapter's count comes from the
        // same list.
        final String name = stName.get(position);

        // putting the value from the string variable in text view.
        studentName.setText(name);

        // return the row to display.
        return row;
    }
}
