/*
 * Pages exam timetables: tab i gets an ExaminationFragment built from the i-th inner list of the
 * subject, date, day and time lists. The page count is the NumOfTabs value passed in, so each
 * outer list needs at least that many inner lists.
 */
package com.norvetia.android.maplepre.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norvetia.android.maplepre.fragments.ExaminationFragment;

import java.util.ArrayList;

public class ExamAdapter extends FragmentPagerAdapter {

    Integer position;
    ArrayList<ArrayList<String>> subjectAllList;
    ArrayList<String> subjectList;
    ArrayList<ArrayList<String>> dateAllList;
    ArrayList<String> dateList;
    ArrayList<ArrayList<String>> dayAllList;
    ArrayList<String> dayList;
    ArrayList<ArrayList<String>> timeAllList;
    ArrayList<String> timeList;
    int mNumOfTabs;
    public ExamAdapter(FragmentManager fm, int NumOfTabs, ArrayList<ArrayList<String>> sub, ArrayList<ArrayList<String>> date, ArrayList<ArrayList<String>>     day, ArrayList<ArrayList<String>> time, Integer pos) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
        this.subjectAllList = sub;
        this.dateAllList = date;
        this.position =pos;
        this.dayAllList = day;
        this.timeAllList = time;


    }

    @Override
    public Fragment getItem(int position) {
        // The four fields are overwritten on every call and only hold the lists for the page being
        // built; for position 1 they hold the second inner list of each outer list.
        subjectList = subjectAllList.get(position);
        dateList = dateAllList.get(position);
        dayList = dayAllList.get(position);
        timeList = timeAllList.get(position);
        return ExaminationFragment.getArrays(subjectList, dateList, dayList, timeList);
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
