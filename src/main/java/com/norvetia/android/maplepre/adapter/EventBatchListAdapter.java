/*
 * Shows a checkable list of batches and keeps BatchIdUpdated in step with the checkboxes. A row's
 * label comes from stBatch, but its selected flag and the name added to or removed from
 * BatchIdUpdated come from stBatchId at the same index, so the two lists must line up. Rows are
 * recycled through a ViewHolder. Its checkbox listener is attached once, and it finds its row
 * through the position tag set on each bind.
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
import com.norvetia.android.maplepre.model.CheckModelClass;

import java.util.ArrayList;

public class EventBatchListAdapter extends ArrayAdapter {

    Context context;
    LayoutInflater inflater;

    ArrayList<CheckModelClass> stBatch;
    ArrayList<CheckModelClass> stBatchId;

    /**
     * Replaced by the constructor's list; because the reference is kept, the caller's list sees
     * every add and remove made by the listener.
     */
    public ArrayList<String> BatchIdUpdated = new ArrayList<>();

    public EventBatchListAdapter(Context context,
                                  ArrayList<CheckModelClass> stListBatch,
                                 ArrayList<CheckModelClass> stListId,
                                 ArrayList<String> batchId) {
        super(context, R.layout.event_batch_list, stListBatch);
        this.context = context;
        this.stBatch = stListBatch;
        this.stBatchId = stListId;
        this.BatchIdUpdated = batchId;
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        EventBatchListAdapter.ViewHolder holder;

        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.event_batch_list, parent, false);
            holder = new EventBatchListAdapter.ViewHolder();
            holder.studentBatch = (TextView) convertView.findViewById(R.id.text1);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton vw, boolean isChecked) {
                    // The tag holds the row position from the latest bind, so a recycled checkbox
                    // updates the entry for the row it now shows.
                    int getPosition = (Integer) vw.getTag();
                    stBatchId.get(getPosition).setSelected(vw.isChecked());
                    if (isChecked){
                        // The contains check stops duplicates: checking row 2 whose stBatchId name
                        // is B7 adds B7 once, a repeat call finds it present, and unchecking
                        // removes that single entry.
                        if (!BatchIdUpdated.contains(stBatchId.get(getPosition).getName())) {
                            BatchIdUpdated.add(stBatchId.get(getPosition).getName());
                        }

                    } else {
                        BatchIdUpdated.remove(stBatchId.get(getPosition).getName());

                    }

                }
            });
            convertView.setTag(holder);
            convertView.setTag(R.id.text1, holder.studentBatch);
            convertView.setTag(R.id.checkbox, holder.checkBox);
        } else {
            holder = (EventBatchListAdapter.ViewHolder) convertView.getTag();
        }
        // The tag must be set before setChecked, because setChecked can fire the listener, which
        // reads and unboxes this tag for the current row.
        holder.checkBox.setTag(position);
        holder.studentBatch.setText(stBatch.get(position).getName());
        holder.checkBox.setChecked(stBatchId.get(position).isSelected());

        return convertView;
    }

    private static class ViewHolder {

        TextView studentBatch;
        CheckBox checkBox;
    }
}
