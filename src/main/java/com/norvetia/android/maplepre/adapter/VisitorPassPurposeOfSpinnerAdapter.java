/*
 * Supplies spinner rows for a list of purposes. getView delegates to getCustomView, and
 * getDropDownView repeats its steps: each inflates a new visitor_pass_purpose_of_spinner row, sets
 * the name at that position into its vehicle_name TextView and tags that view with the position.
 * Only the closed spinner view sets the text colour to text_black; drop-down rows keep the colour
 * from the layout. ArrayAdapter gets the same purposeOfArray, so its count matches the positions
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
import com.norvetia.android.maplepre.activities.VisitorsPassActivity;

import java.util.ArrayList;

public class VisitorPassPurposeOfSpinnerAdapter extends ArrayAdapter {
    Context context;
    private TextView VehicleNameTv;
    LayoutInflater inflater;
    private ArrayList<String> purposeOfArray,purposeOfIdArray;

    public VisitorPassPurposeOfSpinnerAdapter(VisitorsPassActivity context, ArrayList<String> purposeOfArray, ArrayList<String> purposeOfIdArray) {
        super(context, R.layout.visitor_pass_purpose_of_spinner,purposeOfArray);
        this.context=context;
        this.purposeOfArray=purposeOfArray;
        this.purposeOfIdArray = purposeOfIdArray;
    }
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        // convertView is ignored, so each call inflates a new row, and VehicleNameTv ends up
        // pointing at the last row built.
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.visitor_pass_purpose_of_spinner, parent,
                false);
        VehicleNameTv = (TextView) rowView.findViewById(R.id.vehicle_name);
        VehicleNameTv.setTag(position);
        String name =purposeOfArray.get(position);
        VehicleNameTv.setText(name);
        return rowView;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    private View getCustomView(int position, View convertView,
                               ViewGroup parent) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.visitor_pass_purpose_of_spinner, parent, false);
        VehicleNameTv = (TextView) rowView.findViewById(R.id.vehicle_name);
        VehicleNameTv.setTag(position);
        String name =purposeOfArray.get(position);
        VehicleNameTv.setText(name);
        // ContextCompat.getColor resolves the colour resource on old and new API levels alike, so
        // the closed spinner text is always text_black.
        VehicleNameTv.setTextColor(ContextCompat.getColor(context,R.color.text_black));
        return rowView;


    }
}
