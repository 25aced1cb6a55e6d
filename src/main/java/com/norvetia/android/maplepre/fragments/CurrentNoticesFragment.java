/*
 * Shows a list of notices passed in through the fragment's arguments, with no network access of
 * its own. The caller must supply four string array lists under "date", "month", "title" and
 * "description". The size of the date list decides between the empty message and a
 * CurrentNoticesAdapter over all four lists.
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
import com.norvetia.android.maplepre.adapter.CurrentNoticesAdapter;

import java.util.ArrayList;

public class CurrentNoticesFragment extends Fragment {
    ListView listView;
    ArrayList<String> dateList, titleList, descList, monthList;
    TextView textView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.current_notices_fragment, container, false);
        listView = (ListView) view.findViewById(R.id.current_notices_listView);
        textView = (TextView) view.findViewById(R.id.no_current_notices);
        textView.setVisibility(View.INVISIBLE);
        // The fragment must be created with an arguments Bundle holding all four lists, because
        // they are read here without any checks.
        Bundle bundle = getArguments();
        dateList = bundle.getStringArrayList("date");
        monthList = bundle.getStringArrayList("month");
        titleList = bundle.getStringArrayList("title");
        descList = bundle.getStringArrayList("description");

        // Only the date list's size is checked; the other lists are expected to have the same
        // length and index order.
        if (dateList.size() == 0) {
            textView.setVisibility(View.VISIBLE);
        } else {
            CurrentNoticesAdapter adapter = new CurrentNoticesAdapter(getActivity(), dateList, monthList, titleList, descList);
            listView.setAdapter(adapter);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }


}
