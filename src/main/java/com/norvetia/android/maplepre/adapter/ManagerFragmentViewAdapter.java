/*
 * Shows a list of ManagerModelList entries, one row each with the entry's first name, a checkbox
 * and a background that marks selection. The selected flag lives on each model object rather than
 * in the adapter or the views, so it survives row recycling. Every bind repaints the row from
 * model.isSelected() and wires both listeners to that row's current model. Tapping the text
 * toggles the flag, and ticking the box sets the flag to the box state; either way the background
 * is redrawn at once, cyan when selected and white otherwise.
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
import com.norvetia.android.maplepre.model.ManagerModelList;

import java.util.ArrayList;

public class ManagerFragmentViewAdapter extends RecyclerView.Adapter<ManagerFragmentViewAdapter.MyViewHolder> {

    Context context;
    /**
     * Held by reference, so flag changes made by the row listeners are visible to whoever passed
     * the list in.
     */
    private ArrayList<ManagerModelList> modelLists;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkbox;
        private TextView textView;
        private View view;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView;
            textView = (TextView) itemView.findViewById(R.id.text_view);
            checkbox = (CheckBox) itemView.findViewById(R.id.c_checkbox);
        }
    }

    public ManagerFragmentViewAdapter(Context context, ArrayList<ManagerModelList> modelLists) {
        this.context = context;
        this.modelLists = modelLists;
    }

    @NonNull
    @Override
    public ManagerFragmentViewAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_row, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, final int position) {

        final ManagerModelList model = modelLists.get(position);
        myViewHolder.textView.setText(model.getFirstName());

        // Painting on every bind means a recycled row never keeps the colour of the item it showed
        // before.
        myViewHolder.view.setBackgroundColor(model.isSelected() ? Color.CYAN : Color.WHITE);

        myViewHolder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                model.setSelected(!model.isSelected());
                myViewHolder.view.setBackgroundColor(model.isSelected() ? Color.CYAN : Color.WHITE);
                myViewHolder.checkbox.setChecked(model.isSelected());
            }
        });

        // Setting a new listener on each bind replaces the one tied to the previous model, so a
        // tick on a recycled row only changes the current item.
        myViewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                model.setSelected(buttonView.isChecked());
                if (isChecked) {
                    myViewHolder.view.setBackgroundColor(model.isSelected() ? Color.CYAN : Color.WHITE);
                } else {
                    myViewHolder.view.setBackgroundColor(model.isSelected() ? Color.CYAN : Color.WHITE);
                }
            }
        });

        // This runs after the new listener is attached. If the box state changes here, the
        // listener fires and writes the same value back to the model, so the model is unchanged.
        myViewHolder.checkbox.setChecked(model.isSelected());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, giving zero rows.
        return modelLists == null ? 0 : modelLists.size();
    }
}
