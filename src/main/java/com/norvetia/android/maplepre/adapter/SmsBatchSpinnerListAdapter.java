/*
 * Supplies a spinner of batch names, with every row built from sms_batchname_spinner and the name
 * placed in text1. The closed spinner shows the selected entry through getCustomView. The
 * drop-down hides the text view at position 0, so the first entry can appear as the selection
 * while its text is not shown in the open list.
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

public class SmsBatchSpinnerListAdapter extends ArrayAdapter {

    Context context;
    BaseActivity activity;
    ArrayList<String> stBatch;
    LayoutInflater inflater;
    TextView studentBatch;

    public SmsBatchSpinnerListAdapter(Context context, ArrayList<String> stBatch) {
        super(context, R.layout.sms_batchname_spinner, stBatch);
        this.context = context;
        this.stBatch = stBatch;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.sms_batchname_spinner, parent, false);

        studentBatch = (TextView) view.findViewById(R.id.text1);
        studentBatch.setTag(position);

        String content = stBatch.get(position);
        // Only the text view is set to GONE, and the inflated row itself stays in the list.
        if (position == 0) {
            studentBatch.setVisibility(View.GONE);

        }
        studentBatch.setText(content);

        return view;


    }

    /**
     * A fresh view is inflated on each call, so the convertView passed in is overwritten without
     * being used.
     */
    private View getCustomView(int position, View view, ViewGroup parent) {
        inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.sms_batchname_spinner, parent, false);

        studentBatch = (TextView) view.findViewById(R.id.text1);

        studentBatch.setTag(position);

        String content = stBatch.get(position);
        studentBatch.setText(content);


        return view;

    }


}
