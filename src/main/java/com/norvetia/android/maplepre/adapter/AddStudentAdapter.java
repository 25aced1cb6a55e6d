/*
 * Student list of AddStudentActivity: one row per student of the chosen batch with the name and a
 * checkbox. Ticking a box sets the selected flag on that AddStudentModelList, which the activity
 * reads when Done is tapped; select all/none change the flags and redraw.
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
import com.norvetia.android.maplepre.model.AddStudentModelList;

import java.util.ArrayList;

public class AddStudentAdapter extends RecyclerView.Adapter<AddStudentAdapter.MyViewHolder> {

    Context context;
    ArrayList<String> studentNameArray, studentIdArray;
    ArrayList<AddStudentModelList> addStudentModelLists;

    public AddStudentAdapter(Context context, ArrayList<String> studentNameArray, ArrayList<String> studentIdArray, ArrayList<AddStudentModelList> addStudentModelLists) {
        super();
        this.context = context;
        this.studentNameArray = studentNameArray;
        this.studentIdArray = studentIdArray;
        this.addStudentModelLists = addStudentModelLists;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.studentName.setText(addStudentModelLists.get(position).getStudentNameArray());

        // The checkbox is tagged with its position, so a recycled view always changes the row it
        // shows now.
        holder.checkBox.setTag(position);
        holder.checkBox.setChecked(addStudentModelLists.get(position).isSelected());
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                int pos = (Integer) cb.getTag();
                addStudentModelLists.get(pos).setSelected(cb.isChecked());
            }
        });
    }

    @Override
    public int getItemCount() {
        return addStudentModelLists.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView studentName;
        CheckBox checkBox;

        public MyViewHolder(View itemView) {
            super(itemView);
            studentName = (TextView) itemView.findViewById(R.id.text_view);
            checkBox = (CheckBox) itemView.findViewById(R.id.c_checkbox);
        }
    }
}
