package com.norvetia.android.maplepre.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvetia.android.maplepre.R;

import java.util.ArrayList;

/**
 * Spinner adapter for the "interested in admission" Yes/No labels; admYesNoIdArray is kept in the
 * same order so a selected position maps to its id.
 */
public class AdmYesNoAdapter extends ArrayAdapter {
    Context context;
    private TextView nameTv;
    LayoutInflater inflater;
    ArrayList<String> admYesNoArray;
    ArrayList<String> admYesNoIdArray;


    public AdmYesNoAdapter(Context context, ArrayList<String> admYesNoArray, ArrayList<String> admYesNoIdArray) {
        super(context, R.layout.visitor_rating_spinner, admYesNoArray);
        this.admYesNoArray = admYesNoArray;
        this.context = context;
        this.admYesNoIdArray = admYesNoIdArray;
    }

    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.visitor_rating_spinner, parent,
                false);
        nameTv = (TextView) rowView.findViewById(R.id.vehicle_name);
        nameTv.setTag(position);
        nameTv.setText(admYesNoArray.get(position));
        return rowView;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.visitor_rating_spinner, parent, false);
        nameTv = (TextView) rowView.findViewById(R.id.vehicle_name);
        nameTv.setTag(position);
        nameTv.setText(admYesNoArray.get(position));
        nameTv.setTextColor(ContextCompat.getColor(context, R.color.text_black));
        return rowView;
    }
}
