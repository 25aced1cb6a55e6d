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
 * Spinner whose first entry is treated as a placeholder: the closed spinner can show it, but it is
 * hidden in the drop-down list.
 */
public class LeaveBatchSpinnerAdapter extends ArrayAdapter {
    TextView batch;
    LayoutInflater inflater;
    Context context;
    ArrayList<String> stBatch;

    BaseActivity activity;

    ArrayList<String> stBatchId;

    public LeaveBatchSpinnerAdapter(Context context, ArrayList<String> stBatch, ArrayList<String> stBatchId) {
        super(context, R.layout.leave_batch_name_spinner, stBatch);
        this.stBatch = stBatch;
        this.context = context;
        // activity is assigned to itself here, so it stays null.
        this.activity = activity;
        this.stBatchId = stBatchId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        // inflating the layout of row in spinner.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is ignored, so a hidden row is never
        // reused for a visible position.
        View row = inflater.inflate(R.layout.leave_batch_name_spinner, parent, false);

        // getting reference of the id of the row layout.
        batch = (TextView) row.findViewById(R.id.text1);

        // set tag
        // as position
        batch.setTag(position);

        // declaring string variable and add the value from the array list.
        final String batchName = stBatch.get(position);

        // hiding the first entry in the drop-down list.
        if (position == 0) {
            // GONE hides the row's text view, so position 0 takes no visible space in the list but
            // is still counted as an adapter item.
            batch.setVisibility(View.GONE);
        }

        // putting the value from the string variable in text view.
        batch.setText(batchName);

        // return the row to display.
        return row;

    }

    /**
     * Same as the drop-down row but without hiding position 0, so the selected placeholder still
     * shows when the spinner is closed.
     */
    private View getCustomView(int position, View convertView, ViewGroup parent) {

        // inflating the layout of row in spinner.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.leave_batch_name_spinner, parent, false);

        // getting reference of the id of the row layout.
        batch = (TextView) row.findViewById(R.id.text1);

        // set tag as position
        batch.setTag(position);

        // declaring string variable and add the value from the array list.
        final String batchName = stBatch.get(position);

        // putting the value from the string variable in text view.
        batch.setText(batchName);

        // return the row to display.
        return row;
    }
}
