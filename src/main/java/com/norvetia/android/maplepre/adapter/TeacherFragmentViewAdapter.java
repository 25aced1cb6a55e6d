/*
 * Shows a RecyclerView of people by first name, each row with a checkbox. The selected flag stored
 * on each PrincipalModelList item paints the row cyan when set and white otherwise. Tapping the
 * name toggles the flag and checking the box sets it, so selection lives in the caller's model
 * list and survives row recycling.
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
import com.norvetia.android.maplepre.model.PrincipalModelList;

import java.util.ArrayList;

public class TeacherFragmentViewAdapter extends RecyclerView.Adapter<TeacherFragmentViewAdapter.MyViewHolder> {

    Context context;
    private ArrayList<PrincipalModelList> modelLists;

    public TeacherFragmentViewAdapter(Context context, ArrayList<PrincipalModelList> modelLists) {
        this.context = context;
        this.modelLists = modelLists;
    }

    @NonNull
    @Override
    public TeacherFragmentViewAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row, parent, false);
        return new TeacherFragmentViewAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final TeacherFragmentViewAdapter.MyViewHolder holder, int position) {

        // The model is captured as final, so both listeners change the item bound at this
        // position.
        final PrincipalModelList model = modelLists.get(position);

        holder.textView.setText(model.getFirstName());


        holder.view.setBackgroundColor(model.isSelected() ? Color.CYAN : Color.WHITE);

        // Tapping the name flips the flag, repaints the row and ticks or clears the checkbox.
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                model.setSelected(!model.isSelected());

                holder.view.setBackgroundColor(model.isSelected() ? Color.CYAN : Color.WHITE);
                holder.checkbox.setChecked(model.isSelected());

            }
        });

        // Both branches paint from the model's flag, which was just set to the checkbox state, so
        // checked gives cyan and unchecked gives white.
        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                model.setSelected(compoundButton.isChecked());
                if (b) {


                    holder.view.setBackgroundColor(model.isSelected() ? Color.CYAN : Color.WHITE);
                } else {

                    holder.view.setBackgroundColor(model.isSelected() ? Color.CYAN : Color.WHITE);
                }
            }
        });
        // The new listener is attached before setChecked, so any callback this fires writes the
        // model's own value back to the same model instead of reaching a listener from the row's
        // previous binding.
        holder.checkbox.setChecked(model.isSelected());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return modelLists == null ? 0 :modelLists.size();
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
