/*
 * Admin tab list of AddUserTabBarActivity: one row per ModelList with its first name and a
 * checkbox, cyan when selected. The selected flag lives on the model objects, which the activity
 * reads when Done is tapped. The second constructor argument is not used.
 */
package com.norvetia.android.maplepre.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.model.ModelList;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds each ModelList to a row that shows its first name and a checkbox. The selected flag is
 * stored on the model, and tapping the name or the box flips it and recolours the row, cyan when
 * selected and white otherwise.
 */
public class AdminFragmentViewAdapter extends RecyclerView.Adapter<AdminFragmentViewAdapter.MyViewHolder> {

    Context context;
    /**
     * The adapter changes these objects in place, so whoever passed in the list sees the
     * selections without a callback.
     */
    private ArrayList<ModelList> modelLists;

    public AdminFragmentViewAdapter(Context context, List<ModelList> mModelList, ArrayList<ModelList> modelLists) {
        this.context = context;
        this.modelLists = modelLists;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        // Each bind captures the current model, and the listeners are replaced on each bind, so a
        // recycled holder always acts on the row it shows now.
        final ModelList model = modelLists.get(position);

        holder.textView.setText(model.getFirstName());
        holder.view.setBackgroundColor(model.isSelected() ? Color.CYAN : Color.WHITE);

        // A tap on the name flips the flag and then calls setChecked. That fires the checkbox
        // listener, which writes the same value back.
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                model.setSelected(!model.isSelected());
                holder.view.setBackgroundColor(model.isSelected() ? Color.CYAN : Color.WHITE);
                holder.checkbox.setChecked(model.isSelected());
            }
        });

        // The new listener must be set before the setChecked below. Otherwise the listener left
        // from a recycled row's earlier bind would fire and change that other model.
        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                model.setSelected(isChecked);
                holder.view.setBackgroundColor(model.isSelected() ? Color.CYAN : Color.WHITE);
            }
        });
        // setChecked fires the listener only when the state changes, and then it stores the
        // model's own value, so binding never alters selections.
        holder.checkbox.setChecked(model.isSelected());
    }

    @Override
    public int getItemCount() {
        // A null list gives no rows instead of throwing.
        return modelLists == null ? 0 : modelLists.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private TextView textView;
        CheckBox checkbox;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView;
            textView = (TextView) itemView.findViewById(R.id.text_view);
            checkbox = (CheckBox) itemView.findViewById(R.id.c_checkbox);
        }
    }
}
