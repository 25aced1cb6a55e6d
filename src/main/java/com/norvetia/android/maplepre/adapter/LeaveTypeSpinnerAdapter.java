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
 * Leave-type spinner with a placeholder at index 0; leaveTypeId, updatedList and studentIdUpdated
 * are stored but not read in this class.
 */
public class LeaveTypeSpinnerAdapter extends ArrayAdapter {
    TextView leaveType;
    LayoutInflater inflater;
    Context context;
    ArrayList<String> leaveTypeArray;
    ArrayList<String> leaveTypeId;

    ArrayList<String> updatedList;
    ArrayList<String> studentIdUpdated;

    BaseActivity activity;

    public LeaveTypeSpinnerAdapter(Context context, ArrayList<String> leaveTypeArray, ArrayList<String> leaveTypeId, ArrayList<String> updatedList, ArrayList<String> studentIdUpdated) {
        super(context, R.layout.leave_type_spinner, leaveTypeArray);
        this.context=context;
        this.leaveTypeArray = leaveTypeArray;
        this.leaveTypeId=leaveTypeId;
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
        // Inflating anew on every call means rows hidden for position 0 are never handed back as
        // convertView for other items.
        View row = inflater.inflate(R.layout.leave_type_spinner, parent, false);

        // getting reference of the id of the row layout.
        leaveType = (TextView) row.findViewById(R.id.leaveType);

        // set tag
        // as position
        leaveType.setTag(position);

        final String leaveTypeName = leaveTypeArray.get(position);

        // hiding the first entry in the drop-down list.
        if (position == 0) {
            // The placeholder at index 0 is removed from the visible drop-down list, yet it still
            // counts toward the item count and its index.
            leaveType.setVisibility(View.GONE);
        }

        // putting the value from the string variable in text view.
        leaveType.setText(leaveTypeName);

        // return the row to display.
        return row;

    }

    /**
     * Closed-spinner view; unlike the drop-down, it shows index 0, so the placeholder appears
     * until a real type is picked.
     */
    private View getCustomView(int position, View convertView, ViewGroup parent) {

        // inflating the layout of row in spinner.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.leave_type_spinner, parent, false);

        // getting reference of the id of the row layout.
        leaveType = (TextView) row.findViewById(R.id.leaveType);

        // set tag as position
        leaveType.setTag(position);

        final String leaveTypeName = leaveTypeArray.get(position);

        // putting the value from the string variable in text view.
        leaveType.setText(leaveTypeName);

        // return the row to display.
        return row;
    }
}
