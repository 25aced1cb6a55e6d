/*
 * Displays the student address taken from the fragment arguments once a network connection is
 * detected. With no connection it shows an error toast and starts the student dashboard activity
 * instead.
 */
package com.norvetia.android.maplepre.fragments;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.norvetia.android.maplepre.InternetDetector;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.activities.DashboardActivityStudent;

import java.util.Date;

public class StudentAddressFragmentNew extends Fragment {
    View view;
    Boolean isInternetPresent = false;
    InternetDetector cd;
    Date date;
    String address;
    TextView tvAddress;
    ProgressDialog pDialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.profile_address_fragment,container,false);
        cd = new InternetDetector(getActivity());
        tvAddress =view.findViewById(R.id.textView_address);
        // The address is read from the key "address". The fragment must have an arguments Bundle,
        // or getArguments() returns null and this call throws a NullPointerException.
        address=getArguments().getString("address");
        isInternetPresent=cd.isConnectingToInternet();
        // The check runs once, when the view is created. Offline, the view is still returned, with
        // its address field left unset.
        if(isInternetPresent) {
            tvAddress.setText(address);
        }
        else{
            Toast.makeText(getActivity(),R.string.internet_error,Toast.LENGTH_SHORT).show();
            Intent intent=new Intent(getActivity(),DashboardActivityStudent.class);
            startActivity(intent);
        }

        return view;
    }
}
