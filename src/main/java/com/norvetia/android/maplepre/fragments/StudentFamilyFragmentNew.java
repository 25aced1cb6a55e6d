/*
 * Displays the family details handed in as fragment arguments: both parents' names, the email and
 * the mobile number. They go into four text views only while a network connection is detected.
 * Offline, an error toast appears, the student dashboard activity is started, and the view is
 * returned with those fields unset.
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

public class StudentFamilyFragmentNew extends Fragment {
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
        // The values are read from the keys "fName", "mName", "email" and "mobileNo". The fragment
        // must carry an arguments Bundle, or getArguments() is null and these calls throw.
        fathername=getArguments().getString("fName");
        mothername=getArguments().getString("mName");
        email=getArguments().getString("email");
        mobNum=getArguments().getString("mobileNo");
        apiUrl = new Url();
        partUrl = apiUrl. volleyApi();
        isInternetPresent=cd.isConnectingToInternet();
        // The connection is checked once at view creation. The fields are not filled later if the
        // connection comes back.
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
