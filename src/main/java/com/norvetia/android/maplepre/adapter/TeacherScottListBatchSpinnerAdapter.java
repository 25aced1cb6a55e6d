/*
 * Spinner adapter that lists batch names, inflating scott_list_batch_spinner both for the closed
 * spinner and for each drop-down row. The ArrayAdapter parent is given batchNameArray, so its item
 * count and getItem follow that list, with batchIdArray held alongside it by index. The two views
 * differ only in that the closed view forces the text_black colour, while drop-down rows keep the
 * colour from the layout.
 */
package com.norvetia.android.maplepre.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.activities.TeacherScottListActivity;

import java.util.ArrayList;

public class TeacherScottListBatchSpinnerAdapter extends ArrayAdapter {

    Context context;
    ArrayList<String> batchNameArray;
    ArrayList<String> batchIdArray;
    LayoutInflater inflater;
    private TextView batchNameTv;

    /**
     * Both lists are kept by reference, and the same name list also backs the ArrayAdapter parent.
     */
    public TeacherScottListBatchSpinnerAdapter(TeacherScottListActivity base, ArrayList<String> batchNameArray, ArrayList<String> batchIdArray) {
        super(base, R.layout.scott_list_batch_spinner, batchNameArray);
        this.context = base;
        this.batchNameArray = batchNameArray;
        this.batchIdArray = batchIdArray;

    }
    /**
     * Inflates a fresh row on every call instead of reusing convertView, and stores the position
     * as the text view's tag.
     */
    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("ViewHolder") View view = inflater.inflate(
                R.layout.scott_list_batch_spinner, parent, false);
        batchNameTv = (TextView) view.findViewById(R.id.scott_batch_name);

        batchNameTv.setTag(position);

        String name = batchNameArray.get(position);

        batchNameTv.setText(name);

        return view;
    }
    /**
     * Delegates to getCustomView, which builds the view shown while the spinner is closed.
     */
    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }
    private View getCustomView(int position, View convertView, ViewGroup parent) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("ViewHolder") View view = inflater.inflate(
                R.layout.scott_list_batch_spinner, parent, false);
        batchNameTv = (TextView) view.findViewById(R.id.scott_batch_name);
        batchNameTv.setTag(position);

        // Set the relevant data for each dynamic View
        String name = batchNameArray.get(position);

        batchNameTv.setText(name);
        // Only the selected-item view sets this colour explicitly.
        batchNameTv.setTextColor(ContextCompat.getColor(context, R.color.text_black));

        return view;
    }
}
