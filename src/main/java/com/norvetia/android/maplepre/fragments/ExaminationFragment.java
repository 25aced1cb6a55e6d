/*
 * Shows an exam timetable list built from four string lists passed in as fragment arguments.
 * getArrays creates the fragment and stores the lists in its argument bundle; onCreateView reads
 * them back under the same keys and hands them to the list adapter. A fragment created without
 * getArrays has no arguments, so getArguments() returns null and reading the bundle fails.
 */
package com.norvetia.android.maplepre.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.adapter.ExamListAdapter;

import java.util.ArrayList;

public class ExaminationFragment extends Fragment {

    ListView listView;
    ArrayList<String> subject,date,day,time;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =inflater.inflate(R.layout.examination_fragment,container,false);

        listView = (ListView)v.findViewById(R.id.exam_list_view);

        // The keys must match those written in getArrays; a missing key yields a null list.
        Bundle bundle = getArguments();
        subject = bundle.getStringArrayList("subject");
        date = bundle.getStringArrayList("date");
        day = bundle.getStringArrayList("day");
        time = bundle.getStringArrayList("time");

        ExamListAdapter adapter = new ExamListAdapter(getContext(),subject,date,day,time);
        listView.setAdapter(adapter);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Factory for this fragment; the four lists reach the adapter in this order: subjects, dates,
     * days, times.
     */
    public static ExaminationFragment getArrays(ArrayList<String> subjects,ArrayList<String> dates,ArrayList<String> days,ArrayList<String> times)
    {
        ExaminationFragment examinationFragment  =  new ExaminationFragment();

        Bundle bundle = new Bundle();
        bundle.putStringArrayList("subject",subjects);
        bundle.putStringArrayList("date",dates);
        bundle.putStringArrayList("day",days);
        bundle.putStringArrayList("time",times);

        examinationFragment.setArguments(bundle);
        return examinationFragment;
    }
}
