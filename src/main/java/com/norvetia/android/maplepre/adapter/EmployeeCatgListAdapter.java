/*
 * Shows the chosen recipients of ComposeMesssageActivity by name, one row each. The id list is
 * kept in step with the names by the caller, which sends it.
 */
package com.norvetia.android.maplepre.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows one row per entry of updatedList in the platform simple list layout. The row count follows
 * the names only.
 */
public class EmployeeCatgListAdapter extends RecyclerView.Adapter<EmployeeCatgListAdapter.MyViewHolder> {

    Context context;
    /**
     * The adapter keeps the caller's lists rather than copies, so the caller's changes appear once
     * it notifies the adapter.
     */
    ArrayList<String> updatedList, updatedIdList;

    public EmployeeCatgListAdapter(Context context, ArrayList<String> updatedList, ArrayList<String> updatedIdList) {
        super();
        this.context = context;
        this.updatedList = updatedList;
        this.updatedIdList = updatedIdList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The platform layout's single TextView is android.R.id.text1, which the holder looks up.
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.name.setText(updatedList.get(position));
    }

    @Override
    public int getItemCount() {
        return updatedList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        public MyViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(android.R.id.text1);
        }
    }
}
