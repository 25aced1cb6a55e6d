/*
 * Supplies spinner rows for a list of class names, one row per entry of classNameArray, which also
 * sets the ArrayAdapter count. The collapsed view and the dropdown rows are both inflated fresh
 * from the visitor_rating_spinner layout, with the name shown in its vehicle_name text view. Only
 * the collapsed view forces black text.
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
import com.norvetia.android.maplepre.activities.EnquiryActivity;

import java.util.ArrayList;

public class EnquiryClassAdapter extends ArrayAdapter {
    LayoutInflater inflater;
    EnquiryActivity context;
    private TextView VehicleNameTv;
    private ArrayList<String> classNameArray;
    private ArrayList<String>classNameIdArray;


    public EnquiryClassAdapter(EnquiryActivity context, ArrayList<String>classNameArray,ArrayList<String>classNameIdArray) {
        // Passing classNameArray to super makes getCount follow its size, so every position handed
        // to the view methods is a valid index into it.
        super(context, R.layout.visitor_rating_spinner, classNameArray);
        this.context = context;
        this.classNameArray=classNameArray;
        this.classNameIdArray=classNameIdArray;
    }


    public View getDropDownView(int position, View cnvrtView, ViewGroup prnt) {
        inflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on every call and cnvrtView is not reused; the text view reference
        // is kept in a field, which each call overwrites.
        View rowView= inflater.inflate(R.layout.visitor_rating_spinner, prnt, false);
        VehicleNameTv = (TextView) rowView.findViewById(R.id.vehicle_name);
        VehicleNameTv.setTag(position);
        String className = classNameArray.get(position);
        VehicleNameTv.setText(className);

        return rowView;


    }

    @Override
    public View getView(int position, View cnvrtView, ViewGroup prnt) {
        return getCustomView(position, cnvrtView, prnt);
    }



    private View getCustomView(int position, View cnvrtView, ViewGroup prnt) {
        inflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.visitor_rating_spinner, prnt, false);
        VehicleNameTv = (TextView) rowView.findViewById(R.id.vehicle_name);
        VehicleNameTv.setTag(position);
        String className = classNameArray.get(position);
        VehicleNameTv.setText(className);
        // Only this path sets the text colour, so the item shown in the closed spinner is black
        // whatever the layout's default is.
        VehicleNameTv.setTextColor(ContextCompat.getColor(context, R.color.text_black));

        return rowView;


    }

}
