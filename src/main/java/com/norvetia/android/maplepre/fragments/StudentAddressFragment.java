/*
 * Shows a student's address, passed in through the fragment arguments, but only when a network
 * connection is detected. Otherwise it shows an error toast and opens the student dashboard
 * activity.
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

public class StudentAddressFragment extends Fragment {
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
        // The fragment must be created with an arguments Bundle holding the key "address". Without
        // one, getArguments() returns null and this line throws a NullPointerException.
        address=getArguments().getString("address");
        isInternetPresent=cd.isConnectingToInternet();
        // Offline, the view is still inflated and returned, with the address text left unset.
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
