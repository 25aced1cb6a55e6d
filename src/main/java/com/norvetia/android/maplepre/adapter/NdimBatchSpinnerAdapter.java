/*
 * Supplies rows for a batch spinner. Both the closed view and each drop-down row come from the
 * same one-TextView layout, filled with the batch name at that position. The entry at index 0
 * shows when it is the selection but has its text hidden in the open drop-down. A new row is
 * inflated on every call and convertView is never reused, so each returned view is independent.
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

import java.util.ArrayList;

public class NdimBatchSpinnerAdapter extends ArrayAdapter {

    ArrayList<String> allBatch;
    TextView batch;
    LayoutInflater inflater;
    Context context;
    ArrayList<String> allBatchId;

    public NdimBatchSpinnerAdapter(Context context, ArrayList<String> allBatch, ArrayList<String> allBatchId) {
        // The list passed up feeds ArrayAdapter's count. The row views come from the overrides
        // below, not from ArrayAdapter's default views.
        super(context, R.layout.attendance_batch_name_spinner, allBatch);
        this.allBatch = allBatch;
        this.context = context;
        this.allBatchId = allBatchId;
    }

    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        return getCustomView(position, convertView, parent);

    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.attendance_batch_name_spinner, parent, false);
        batch = (TextView) row.findViewById(R.id.text1);
        // Stores the row's index on the text view, so for example the third batch carries tag 2.
        batch.setTag(position);
        String courseName = allBatch.get(position);
        // The first entry is a placeholder and is hidden in the drop-down
        if (position == 0) {
            // GONE hides only the text view; the row is still returned, so the indexes of later
            // entries stay aligned with allBatch.
            batch.setVisibility(View.GONE);
        }
        batch.setText(courseName);
        return row;
    }

    private View getCustomView(int position, View convertView, ViewGroup parent) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.attendance_batch_name_spinner, parent, false);
        batch = (TextView) row.findViewById(R.id.text1);
        batch.setTag(position);
        String courseName = allBatch.get(position);
        batch.setText(courseName);
        return row;
    }
}
