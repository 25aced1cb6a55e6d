/*
 * Feeds a tabbed pager with one timetable fragment per tab. Each outer list holds one inner list
 * per tab. getItem picks the inner lists at the page index and hands them, together with the
 * period list shared by all tabs, to TimeTableFragment.getArrays. The tab count is fixed at
 * construction, so every outer list needs at least that many entries.
 */
package com.norvetia.android.maplepre.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norvetia.android.maplepre.fragments.TimeTableFragment;

import java.util.ArrayList;

public class PageAdapter extends FragmentPagerAdapter {

    int mNumOfTabs;
    ArrayList<ArrayList<String>> eventListAll;
    ArrayList<ArrayList<String>> eventListAllTeacher;
    ArrayList<ArrayList<String>> eventListRepAllTeacher;
    ArrayList<ArrayList<String>> hasBreakAll;
    Integer position;
    ArrayList<String> eventList, eventListTeacher, eventListRepTeacher;
    ArrayList<String> hasBreak;
    ArrayList<String> periodList;

    public PageAdapter(FragmentManager fm, int NumOfTabs, ArrayList<ArrayList<String>> eventListAll, ArrayList<ArrayList<String>> eventListAllTeacher, ArrayList<ArrayList<String>> eventListRepAllTeacher, ArrayList<String> periodList, ArrayList<ArrayList<String>> hasBreakAll, Integer position) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
        this.eventListAll = eventListAll;
        this.periodList = periodList;
        this.position = position;
        this.eventListAllTeacher = eventListAllTeacher;
        this.eventListRepAllTeacher = eventListRepAllTeacher;
        this.hasBreakAll = hasBreakAll;
    }

    @Override
    public Fragment getItem(int position) {
        // Here position is the page index from the pager, not the field set in the constructor.
        // The eventList, eventListTeacher, eventListRepTeacher and hasBreak fields are overwritten on
        // each call, so they reflect only the last page built.
        eventList = eventListAll.get(position);
        eventListTeacher = eventListAllTeacher.get(position);
        eventListRepTeacher = eventListRepAllTeacher.get(position);
        hasBreak = hasBreakAll.get(position);
        return TimeTableFragment.getArrays(periodList, eventList, eventListTeacher, eventListRepTeacher, hasBreak);
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
