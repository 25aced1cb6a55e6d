/*
 * Supplies a custom month grid to the Caldroid calendar. Whenever CaldroidFragment needs the grid
 * for a month and year, it gets an AttendanceActivityCustomAdapter built from the current calendar
 * data and extraData.
 */
package com.norvetia.android.maplepre.fragments;

import com.norvetia.android.maplepre.adapter.AttendanceActivityCustomAdapter;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

public class CaldroidSampleCustomFragment extends CaldroidFragment {
    @Override
    public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
        return new AttendanceActivityCustomAdapter(getActivity(), month, year,
                getCaldroidData(), extraData);
    }
}
