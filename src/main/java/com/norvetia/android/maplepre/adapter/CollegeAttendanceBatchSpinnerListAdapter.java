/*
 * Supplies batch names to a spinner. The collapsed view and each drop-down row are both inflated
 * fresh from the same layout and show the allBatch entry at the given position. The collapsed view
 * is also fixed to a width of 8 ems. allBatchId is stored as a public list parallel to allBatch
 * and is not read by this class.
 */
package com.norvetia.android.maplepre.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvetia.android.maplepre.R;

import java.util.ArrayList;

public class CollegeAttendanceBatchSpinnerListAdapter extends ArrayAdapter {


    /**
     * The empty initial lists are replaced by the constructor's arguments.
     */
    public ArrayList<String> allBatch = new ArrayList<>();
    public ArrayList<String> allBatchId = new ArrayList<>();

    /**
     * The batch and inflater fields are overwritten each time a view is built, so they hold only
     * the most recently built view.
     */
    TextView batch;

    Context context;
    LayoutInflater inflater;


    public CollegeAttendanceBatchSpinnerListAdapter(Context context, ArrayList<String> allBatch, ArrayList<String> allBatchId)
    {
        super(context, R.layout.attendance_batch_name_spinner,allBatch);

        this.allBatch=allBatch;
        this.context=context;
        this.allBatchId = allBatchId;
    }

    public View getView(int position, View convertView, ViewGroup parent) {


        // convertView is passed along but not reused, because getCustomView inflates a new row.
        return getCustomView(position, convertView, parent);
    }

    // This view starts when we click the spinner.
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View row = inflater.inflate(R.layout.attendance_batch_name_spinner, parent, false);

        batch = (TextView) row.findViewById(R.id.text1);

        // Tags the text view with its position, matching what getCustomView does.
        batch.setTag(position);
        String selected_name = allBatch.get(position);
        batch.setText(selected_name);

        return row;
    }

    // Builds the collapsed spinner view showing the batch at the given position
    private View getCustomView(int position, View convertView, ViewGroup parent)
    {


        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View row = inflater.inflate(R.layout.attendance_batch_name_spinner, parent, false);

        batch = (TextView) row.findViewById(R.id.text1);

        batch.setTag(position);
        String selected_name = allBatch.get(position);
        batch.setText(selected_name);

        // Only the collapsed view gets this fixed width; drop-down rows keep the width set by the
        // layout.
        batch.setEms(8);

        return row;
    }
}
