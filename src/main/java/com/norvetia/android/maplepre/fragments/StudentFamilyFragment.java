/*
 * Shows the student's father's and mother's names, email and mobile number from the fragment
 * arguments, filling the four text views only when a network connection is detected. Without a
 * connection it shows an error toast and starts the student dashboard activity, and the returned
 * view keeps its text views unset.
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
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.activities.DashboardActivityStudent;

import java.util.Date;

public class StudentFamilyFragment extends Fragment {
    View view;
    Url apiUrl;
    Boolean isInternetPresent = false;
    InternetDetector cd;
    Date date;
    TextView phone,eMail,fatherName,motherName;
    String partUrl,fathername,mothername,email,mobNum;
    ProgressDialog pDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.profile_family_fragment,container,false);
        cd = new InternetDetector(getActivity());
        phone = view.findViewById(R.id.textView_phone);
        eMail = view.findViewById(R.id.textView_email);
        fatherName=view.findViewById(R.id.fathername);
        motherName=view.findViewById(R.id.mothername);
        // The four values come from the arguments Bundle under the keys "fName", "mName", "email"
        // and "mobileNo". Without an arguments Bundle these calls throw a NullPointerException.
        fathername=getArguments().getString("fName");
        mothername=getArguments().getString("mName");
        email=getArguments().getString("email");
        mobNum=getArguments().getString("mobileNo");
        apiUrl = new Url();
        partUrl = apiUrl. volleyApi();
        isInternetPresent=cd.isConnectingToInternet();
        // The connection check runs only once, when the view is created, so a connection that
        // returns later does not fill the fields.
        if(isInternetPresent) {
            fatherName.setText(fathername);
            motherName.setText(mothername);
            phone.setText(mobNum);
            eMail.setText(email);
        }
        else{
            Toast.makeText(getActivity(),R.string.internet_error,Toast.LENGTH_SHORT).show();
            Intent intent=new Intent(getActivity(),DashboardActivityStudent.class);
            startActivity(intent);
        }

        return view;
    }
}
