package com.norvetia.android.maplepre.adapter;

import android.content.Context;

import com.roomorama.caldroid.CaldroidGridAdapter;

import java.util.Map;

/**
 * Date cells of the attendance and school calendars; Caldroid draws each cell with the background
 * the activity set for its date.
 */
public class AttendanceActivityCustomAdapter extends CaldroidGridAdapter {

    public AttendanceActivityCustomAdapter(Context context, int month, int year,
                                           Map<String, Object> caldroidData,
                                           Map<String, Object> extraData) {
        super(context, month, year, caldroidData, extraData);
    }
}
