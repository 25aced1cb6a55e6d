/*
 * Binds a checkbox list of batches for a RecyclerView and keeps a caller-owned list of ticked
 * batch names in step with taps. Row text comes from stBatch, while the checked state and the name
 * that gets recorded come from stBatchId at the same index, so the two lists must be parallel. All
 * three lists are held by reference, so each toggle updates the caller's objects directly, and the
 * caller can read stUpdatedBatchId once the user is done.
 */
package com.norvetia.android.maplepre.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.activities.BaseActivity;
import com.norvetia.android.maplepre.model.CheckModelClass;

import java.util.ArrayList;

public class GalleryBatchesAdapter extends RecyclerView.Adapter<GalleryBatchesAdapter.MyViewHolder> {
    Context context;
    BaseActivity activity;
    ArrayList<CheckModelClass> stBatch;
    ArrayList<CheckModelClass> stBatchId;
    /**
     * Names of the batches currently ticked; each name appears at most once because adds are
     * guarded by contains.
     */
    ArrayList<String> stUpdatedBatchId;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView text;
        CheckBox checkBox;

        public MyViewHolder(View view) {
            super(view);
            text = (TextView) view.findViewById(R.id.text1);
            checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        }
    }

    public GalleryBatchesAdapter(Context context, ArrayList<CheckModelClass> stBatch, ArrayList<CheckModelClass> stBatchId, ArrayList<String> stUpdatedBatchId) {
        this.context = context;
        this.stBatch = stBatch;
        this.stBatchId = stBatchId;
        this.stUpdatedBatchId = stUpdatedBatchId;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.teachers_gallery_batch_adapter, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.text.setText(stBatch.get(position).getName());
        // The tag carries the bound index to the click listener, which reads it back from the view
        // instead of relying on a captured value.
        holder.checkBox.setTag(position);
        // Set on every bind because rows are recycled; without it a reused checkbox would show the
        // previous row's state.
        holder.checkBox.setChecked(stBatchId.get(position).isSelected());
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CheckBox cb = (CheckBox) view;
                int pos=(int)cb.getTag();

                // The selection is saved to the model first, so a later rebind of this row
                // restores the tick.
                stBatchId.get(pos).setSelected(cb.isChecked());

                if (cb.isChecked()) {
                        if (!stUpdatedBatchId.contains(stBatchId.get(pos).getName())) {
                            stUpdatedBatchId.add(stBatchId.get(pos).getName());
                        }



                } else {

                    // remove(Object) deletes the matching name if present and otherwise does
                    // nothing; with ["A","B"], unticking A leaves ["B"].
                    stUpdatedBatchId.remove(stBatchId.get(pos).getName());

                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // The count follows stBatch, so stBatchId must hold at least as many entries for binding
        // to find a model at each index.
        return stBatch.size();
    }

}
