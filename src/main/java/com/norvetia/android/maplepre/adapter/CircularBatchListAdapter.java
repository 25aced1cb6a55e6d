/*
 * Lists batches with a checkbox on each row. Names come from stBatch, while checked state is held
 * in the CheckModelClass items of stBatchId at the same index. The names of checked items are also
 * collected in BatchIdUpdated, which is the caller's own list, so the caller reads the selection
 * from it directly. Rows are recycled through a ViewHolder. Each checkbox carries its current
 * position as a tag, which the listener created with the row reads to know which item changed.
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

public class CircularBatchListAdapter extends ArrayAdapter {

    ArrayList<CheckModelClass> stBatch,stBatchId;
    LayoutInflater inflater;
    /**
     * The empty initial list is replaced by the list passed to the constructor.
     */
    public ArrayList<String> BatchIdUpdated = new ArrayList<>();

    Context context;

    public CircularBatchListAdapter(Context context, ArrayList<CheckModelClass> stBatch, ArrayList<CheckModelClass> stBatchId, ArrayList<String> batchIdArray)
    {
        super(context, R.layout.sms_batchlist,stBatch);

        this.context=context;
        this.stBatch=stBatch;
        this.stBatchId=stBatchId;
        this.BatchIdUpdated=batchIdArray;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final ViewHolder holder;
        if(convertView==null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.sms_batchlist, parent, false);

            holder = new ViewHolder();

            holder.studentBatch = (TextView) convertView.findViewById(R.id.text1);

            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);

            // The listener is attached only once, when the row is first created, so it relies on
            // the position tag that getView updates on every bind.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    final int getPosition = (Integer)buttonView.getTag();
                    stBatchId.get(getPosition).setSelected(buttonView.isChecked());

                    if(isChecked)
                    {



                        // The contains check stops a name from being added twice when the same
                        // item is checked again, e.g. when a row is rebound.
                        if(!BatchIdUpdated.contains(stBatchId.get(getPosition).getName()))
                            BatchIdUpdated.add(stBatchId.get(getPosition).getName());
                    } else if(!isChecked){

                        // remove(Object) drops the first matching name and leaves the list
                        // unchanged if the name is absent.
                        BatchIdUpdated.remove(stBatchId.get(getPosition).getName());
                    }
                }
            });

            // The holder goes in the plain tag that the recycling branch reads; the keyed tags
            // also store the two views.
            convertView.setTag(holder);
            convertView.setTag(R.id.text1,holder.studentBatch);
            convertView.setTag(R.id.checkbox,holder.checkBox);

        }else {

            holder=(ViewHolder)convertView.getTag();
        }

        // setChecked below can fire the listener, which reads this tag, so the tag must already
        // hold the new position or the wrong item would be updated.
        holder.checkBox.setTag(position);
        holder.studentBatch.setText(stBatch.get(position).getName());
        // The state is restored from the model, so a recycled row does not show the previous row's
        // check mark.
        holder.checkBox.setChecked(stBatchId.get(position).isSelected());

        return convertView;
    }

    static class ViewHolder {

        TextView studentBatch;
        CheckBox checkBox;

    }
}
