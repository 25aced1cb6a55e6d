/*
 * Supplies batch names to a Spinner and inflates a fresh view on every call instead of reusing
 * convertView. The closed spinner uses one layout for every position. The drop-down list uses a
 * second layout and hides the row at position 0, so that entry can show as the selection but is
 * not visible among the choices.
 */
package com.norvetia.android.maplepre.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvetia.android.maplepre.R;

import java.util.ArrayList;

public class SubjectSchedulesBatchSpinnerAdapter extends ArrayAdapter {
    ArrayList<String> allBatch;
    ArrayList<String> allBatchId;
    Context context;
    TextView batch;
    LayoutInflater inflater;
    public SubjectSchedulesBatchSpinnerAdapter(Context context, ArrayList<String> allbatch, ArrayList<String> allBatchId) {
        super(context, R.layout.attendance_batch_name_spinner, allbatch);
        allBatch = allbatch;
        this.context=context;
        this.allBatchId=allBatchId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView( position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The batch and inflater fields are overwritten on every call, so they only ever refer to
        // the last view built.
        inflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE) ;
        View itemView = inflater.inflate(R.layout.subject_schedules_batch_name_spinner, parent, false);
        batch = (TextView) itemView.findViewById(R.id.text1);
        batch.setTag(position);
        String batchName = allBatch.get(position);
        if (position == 0){
            batch.setVisibility(View.GONE);
        }
        batch.setText(batchName);
        return itemView;
    }

    /**
     * getView sends the closed spinner here, and unlike the drop-down list this view keeps
     * position 0 visible.
     */
    private View getCustomView(int position, View convertView, ViewGroup parent) {
        inflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE) ;
        View itemView = inflater.inflate(R.layout.attendance_batch_name_spinner, parent, false);
        batch = (TextView) itemView.findViewById(R.id.text1);
        batch.setTag(position);
        String batchName = allBatch.get(position);
        batch.setText(batchName);
        return itemView;
    }
}
