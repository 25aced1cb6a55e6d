/*
 * Shows a timetable in a ListView from five string lists passed as fragment arguments. getArrays
 * packs the lists into a Bundle under fixed keys. onCreateView reads them back and hands them, in
 * the same order, to TimeTableAdapter, which the ListView uses to build its rows.
 */
package com.norvetia.android.maplepre.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.adapter.TimeTableAdapter;

import java.util.ArrayList;

public class TimeTableFragment extends Fragment{
    ListView listView;
    ArrayList<String> period,subject,teacher, repTeacher, hasBreak;
    TextView replacement;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.timetable_fragment, container, false);
        View rowView=inflater.inflate(R.layout.timetable_fragment_listview,null);
        listView=view.findViewById(R.id.timetable_list_view);
        replacement=rowView.findViewById(R.id.timetable_teacher);

        // The arguments must come from getArrays. Without them, args is null and the first
        // getStringArrayList call throws a NullPointerException, and a missing key yields null for
        // that list.
        Bundle args = getArguments();
        period=args.getStringArrayList("periods");
        subject=args.getStringArrayList("subjects");
        teacher=args.getStringArrayList("teachers");
        repTeacher=args.getStringArrayList("repTeacher");
        hasBreak=args.getStringArrayList("hasBreak");

        TimeTableAdapter adapter=new TimeTableAdapter(getContext(),period,subject,teacher, repTeacher, hasBreak);
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    // Passing Arguments
    public static TimeTableFragment getArrays(ArrayList<String> periods, ArrayList<String> subjects, ArrayList<String> teachers, ArrayList<String> repTeacher, ArrayList<String> hasBreak) {

        // The keys written here, "periods", "subjects", "teachers", "repTeacher" and "hasBreak",
        // must match the ones read in onCreateView, or the adapter receives null lists.
        TimeTableFragment fragInfo = new TimeTableFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("periods",periods);
        args.putStringArrayList("subjects",subjects);
        args.putStringArrayList("teachers",teachers);
        args.putStringArrayList("repTeacher", repTeacher);
        args.putStringArrayList("hasBreak", hasBreak);
        fragInfo.setArguments(args);
        return fragInfo;

    }

}
