/*
 * Supplies spinner rows for a list of rating labels. getView delegates to getCustomView, and
 * getDropDownView repeats its steps: each inflates a new visitor_rating_spinner row, sets the
 * label at that position into its vehicle_name TextView and tags that view with the position. Only
 * the closed spinner view forces the text colour to text_black; drop-down rows keep the layout's
 * colour. ArrayAdapter receives the same visitorRatingArray, so its count matches the positions
 * read here.
 */
package com.norvetia.android.maplepre.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.activities.VisitorFeedback;

import java.util.ArrayList;

public class VisitorRatingAdapter extends ArrayAdapter {
    Context context;
    private TextView VehicleNameTv;
    LayoutInflater inflater;
    ArrayList<String> visitorRatingArray;
    ArrayList<String> visitorRatingIdArray;


    /**
     * The list passed to super is the very list kept in visitorRatingArray, so ArrayAdapter's
     * count and the positions read below refer to one list.
     */
    public VisitorRatingAdapter(VisitorFeedback context,ArrayList<String> visitorRatingArray,ArrayList<String> visitorRatingIdArray) {
        super(context, R.layout.visitor_rating_spinner,visitorRatingArray);
        this.visitorRatingArray = visitorRatingArray;
        this.context=context;
        this.visitorRatingIdArray = visitorRatingIdArray;

    }

    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        // convertView is ignored, so every call inflates a fresh row, and VehicleNameTv keeps only
        // the row built last.
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.visitor_rating_spinner, parent,
                false);
        VehicleNameTv = (TextView) rowView.findViewById(R.id.vehicle_name);
        VehicleNameTv.setTag(position);
        String name =visitorRatingArray.get(position);
        VehicleNameTv.setText(name);
        return rowView;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    private View getCustomView(int position, View convertView,
                               ViewGroup parent) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.visitor_rating_spinner, parent, false);
        VehicleNameTv = (TextView) rowView.findViewById(R.id.vehicle_name);
        VehicleNameTv.setTag(position);
        String name =visitorRatingArray.get(position);
        VehicleNameTv.setText(name);
        // ContextCompat.getColor resolves the colour resource on every API level, so the selected
        // rating always shows in text_black.
        VehicleNameTv.setTextColor(ContextCompat.getColor(context,R.color.text_black));

        return rowView;


    }
}
