/*
 * Shows past notices from four string lists passed in the fragment's arguments, or a no-notices
 * message when the date list is empty.
 */
package com.norvetia.android.maplepre.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.adapter.PastNoticesAdapter;

import java.util.ArrayList;

public class PreviousNoticesFragment extends Fragment {
    ArrayList <String> dateList;
    ArrayList <String > monthList,titleList,descList;
    ListView listView;
    TextView textView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.past_notices_fragment, container, false);
        textView = (TextView) view.findViewById(R.id.no_past_notices);
        // INVISIBLE keeps the message's layout space while it is hidden.
        textView.setVisibility(View.INVISIBLE);
        listView = (ListView) view.findViewById(R.id.past_notices_listView);
        // Arguments must be set with the date, month, title and description lists. A missing
        // bundle or date list throws a NullPointerException when it is read.
        Bundle bundle = this.getArguments();
        dateList=bundle.getStringArrayList("date");
        monthList = bundle.getStringArrayList("month");
        titleList = bundle.getStringArrayList("title");
        descList = bundle.getStringArrayList("description");

        // Only the date list's size decides between the message and the list.
        if (dateList.size() == 0) {
            textView.setVisibility(View.VISIBLE);
        } else {
            // The adapter receives all four lists together, one notice per list entry.
            PastNoticesAdapter adapter = new PastNoticesAdapter(getActivity(),dateList,monthList,titleList,descList);
            listView.setAdapter(adapter);
        }
        return view;
    }

    @Override
    public void onStart() {
        // Adds nothing beyond the base class's start.
        super.onStart();


    }
}
