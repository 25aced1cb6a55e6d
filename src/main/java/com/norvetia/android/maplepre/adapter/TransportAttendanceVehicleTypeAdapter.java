/*
 * Feeds a spinner with vehicle names. getView hands off to getCustomView, and getDropDownView
 * repeats the same steps: it inflates a new transport_attendnace_vehicle_spinner row, puts the
 * name at that position into its vehicle_name TextView and tags that view with the position. The
 * list given to super is the same vehicleName list, so ArrayAdapter's count and items line up with
 * the positions read here.
 */
package com.norvetia.android.maplepre.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvetia.android.maplepre.R;

import java.util.ArrayList;

public class TransportAttendanceVehicleTypeAdapter extends ArrayAdapter {
    Context context;
    private TextView VehicleNameTv;
    LayoutInflater inflater;
    private ArrayList<String> vehicleName,vehicleNameIdArray;

    public TransportAttendanceVehicleTypeAdapter(Context context, ArrayList<String> vehicleName,ArrayList<String> vehicleNameIdArray) {
        super(context, R.layout.transport_attendnace_vehicle_spinner,vehicleName);
        this.context=context;
        this.vehicleName=vehicleName;
        this.vehicleNameIdArray = vehicleNameIdArray;
    }
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        // convertView is ignored, so each call inflates and returns a new row, and VehicleNameTv
        // only points at the row built most recently.
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.transport_attendnace_vehicle_spinner, parent,
                false);
        VehicleNameTv = (TextView) rowView.findViewById(R.id.vehicle_name);
        VehicleNameTv.setTag(position);
        String name =vehicleName.get(position);
        VehicleNameTv.setText(name);
        return rowView;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    private View getCustomView(int position, View convertView,
                               ViewGroup parent) {
        // Uses the same steps as getDropDownView, so the closed spinner and its open list show
        // identical rows.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.transport_attendnace_vehicle_spinner, parent, false);
        VehicleNameTv = (TextView) rowView.findViewById(R.id.vehicle_name);
        VehicleNameTv.setTag(position);
        String name =vehicleName.get(position);
        VehicleNameTv.setText(name);
        return rowView;


    }
}
