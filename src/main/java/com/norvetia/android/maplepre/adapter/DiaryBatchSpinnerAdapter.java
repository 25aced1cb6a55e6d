/*
 * Supplies rows for a spinner of batch names. The closed spinner view and each drop-down row are
 * inflated fresh from the same layout and filled with the name at that position. In the drop-down
 * only, the entry at position 0 is hidden, so it can show as the selected value but cannot be
 * picked from the list. The id list is stored beside the names and shares their indices.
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

public class DiaryBatchSpinnerAdapter extends ArrayAdapter {
    TextView batch;
    BaseActivity activity;
    Context context;
    LayoutInflater inflater;
    ArrayList<String> stBatch;
    /**
     * Kept in step with stBatch by index; no method here reads it.
     */
    ArrayList<String>stBatchId;
    public DiaryBatchSpinnerAdapter(Context context, ArrayList<String> stBatch, ArrayList<String> stBatchId) {
        // Layout for spinner
        super(context, R.layout.diary_batch_name_spinner, stBatch);
        this.stBatch = stBatch;
        this.context = context;
        this.stBatchId = stBatchId;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused, so each call inflates a new row and never shows state left
        // over from another position.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.diary_batch_name_spinner, parent, false);
        batch = (TextView) row.findViewById(R.id.text1);
        batch.setTag(position);
        String name = stBatch.get(position);
        // Only the drop-down hides position 0. The closed spinner still shows that first name, for
        // example as the value displayed before any choice is made.
        if (position == 0){
            batch.setVisibility(View.GONE);
        }
        batch.setText(name);
        return row;
    }


    /**
     * Builds the same row as the drop-down but does not hide position 0.
     */
    private View getCustomView(int position, View convertView, ViewGroup parent) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.diary_batch_name_spinner, parent, false);
        batch = (TextView) row.findViewById(R.id.text1);
        batch.setTag(position);
        String name = stBatch.get(position);
        batch.setText(name);
        return row;
    }
}
