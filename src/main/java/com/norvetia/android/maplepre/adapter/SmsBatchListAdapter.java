/*
 * Shows a checklist of batches and keeps the public BatchIdUpdated list in step with the check
 * boxes. Row labels come from stBatch. The checked state lives in the CheckModelClass objects of
 * stBatchId at the same position. A check adds that object's name to BatchIdUpdated once, and an
 * uncheck removes it. The constructor stores the caller's smsBatch reference as BatchIdUpdated, so
 * the caller sees these changes in its own list.
 */
package com.norvetia.android.maplepre.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.activities.BaseActivity;
import com.norvetia.android.maplepre.model.CheckModelClass;

import java.util.ArrayList;

public class SmsBatchListAdapter extends ArrayAdapter {
    Context context;
    BaseActivity activity;
    ArrayList<CheckModelClass> stBatch, stBatchId;
    /**
     * The constructor replaces this initial empty list with its smsBatch argument.
     */
    public ArrayList<String> BatchIdUpdated = new ArrayList<>();

    LayoutInflater inflater;

    public SmsBatchListAdapter(Context context, ArrayList<CheckModelClass> stBatch, ArrayList<CheckModelClass> stBatchId, ArrayList<String> smsBatch) {
        super(context, R.layout.sms_batchlist, stBatch);
        this.context = context;
        this.stBatch = stBatch;
        this.stBatchId = stBatchId;
        this.BatchIdUpdated = smsBatch;
    }

    private static class ViewHolder {
        TextView studentBatch;
        CheckBox checkBox;
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;

        if (view == null) {
            view = ((LayoutInflater) context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sms_batchlist, parent, false);
            holder = new ViewHolder();
            holder.studentBatch = (TextView) view.findViewById(R.id.text1);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);

            // The listener is attached once per inflated view and serves every position that view
            // is later reused for, which is why it reads the position from the tag.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int getPosition = (Integer) buttonView.getTag();  // Here we get the position that we have set for the checkbox using setTag.
                    stBatchId.get(getPosition).setSelected(buttonView.isChecked()); // Set the value of checkbox to maintain its state.
                    if (isChecked) {
                        if (!BatchIdUpdated.contains(stBatchId.get(getPosition).getName())) {
                            BatchIdUpdated.add(stBatchId.get(getPosition).getName());
                        }

                    } else {
                        // remove(Object) drops only the first equal name, which matches the single
                        // copy that the add branch allows.
                        BatchIdUpdated.remove(stBatchId.get(getPosition).getName());

                    }
                }
            });
            view.setTag(holder);
            view.setTag(R.id.text1, holder.studentBatch);
            view.setTag(R.id.checkbox, holder.checkBox);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.checkBox.setTag(position); // The checked-change listener reads the row position from this tag.
        holder.studentBatch.setText(stBatch.get(position).getName());
        // The tag is set before setChecked. If restoring the saved state fires the listener, it
        // therefore updates the entry for this position and not the view's previous one.
        holder.checkBox.setChecked(stBatchId.get(position).isSelected());

        return view;

    }


}
