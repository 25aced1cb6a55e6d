/*
 * Supplies a spinner of department names. The closed spinner shows any entry through
 * getCustomView. The drop-down inflates sms_department_name_spinner for each row and sets the text
 * view at position 0 to GONE. The first name can therefore appear as the selection while its text
 * is absent from the open list.
 */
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

public class SmsDepartmentSpinnerListAdapter extends ArrayAdapter {

    Context context;
    BaseActivity activity;
    ArrayList<String> departmentName;
    LayoutInflater inflater;
    TextView department;

    public SmsDepartmentSpinnerListAdapter(Context context, ArrayList<String> departmentName) {
        // An empty departmentName gives zero items, so neither view method is called.
        super(context, R.layout.sms_department_name_spinner, departmentName);
        this.context = context;
        this.departmentName = departmentName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.sms_department_name_spinner, parent, false);

        department = (TextView) view.findViewById(R.id.text1);
        department.setTag(position);

        String content = departmentName.get(position);
        if (position == 0) {
            department.setVisibility(View.GONE);

        }
        department.setText(content);
        return view;
    }

    private View getCustomView(int position, View view, ViewGroup parent) {
        inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.sms_department_name_spinner, parent, false);

        department = (TextView) view.findViewById(R.id.text1);
        // department and inflater are fields shared by both view methods, so each call overwrites
        // the references left by the previous one.
        department.setTag(position);

        String content = departmentName.get(position);
        department.setText(content);


        return view;
    }
}
