/*
 * Supplies the rows of a batch spinner from a list of names, with a parallel list of ids at
 * matching indexes for the caller to use. The closed spinner and the drop-down both use rows that
 * getCustomView inflates fresh from one layout. In the drop-down, the row at position 0 has its
 * text hidden, so the first entry can be the spinner's shown value but appears blank in the list.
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

/**
 * Batch spinner of AddStudentActivity. Entry 0 is the "-Select Batch-" placeholder: the closed
 * spinner can show it, but it is hidden in the drop-down list. Ids run parallel to the names.
 */
public class AddStudentBatchSpinnerAdapter extends ArrayAdapter {
    LayoutInflater inflater;
    Context context;
    ArrayList<String> stBatch;
    /**
     * The id at index i belongs to the name at index i; this class never reads it.
     */
    ArrayList<String> stBatchId;

    public AddStudentBatchSpinnerAdapter(Context context, ArrayList<String> stBatch, ArrayList<String> stBatchId) {
        super(context, R.layout.leave_batch_name_spinner, stBatch);
        this.context = context;
        this.stBatch = stBatch;
        this.stBatchId = stBatchId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates a new row.
        return getCustomView(position, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View row = getCustomView(position, parent);
        if (position == 0) {
            // Only the TextView is made GONE; the row itself stays in the drop-down.
            row.findViewById(R.id.text1).setVisibility(View.GONE);
        }
        return row;
    }

    private View getCustomView(int position, ViewGroup parent) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.leave_batch_name_spinner, parent, false);
        TextView batch = (TextView) row.findViewById(R.id.text1);
        // The tag records which position the row was built for.
        batch.setTag(position);
        batch.setText(stBatch.get(position));
        return row;
    }
}
