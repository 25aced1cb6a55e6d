/*
 * Shows a date picker opened at today's date and reports the chosen day to the target fragment. It
 * calls that fragment's onActivityResult with RESULT_OK and puts the date, formatted as
 * MM/dd/yyyy, in the "selectedDate" extra.
 */
package com.norvetia.android.maplepre.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.util.Log;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DatePickerFragment extends AppCompatDialogFragment implements DatePickerDialog.OnDateSetListener {
    /**
     * Reused for each pick; only year, month and day are overwritten, and the output format shows
     * only those fields.
     */
    final Calendar c = Calendar.getInstance();
    private static final String TAG = "DatePickerFragment";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This local copy gives only the dialog's starting values; the chosen date is written into
        // the field instead.
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        return new DatePickerDialog(getActivity(),this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        c.set(Calendar.YEAR,year);
        // DatePickerDialog reports months from 0, the same as Calendar.MONTH, so a picked month of
        // 0 is formatted as "01".
        c.set(Calendar.MONTH,month);
        c.set(Calendar.DAY_OF_MONTH,dayOfMonth);

        String currentDate = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).format(c.getTime());

        Log.d(TAG, "onDateSet: " + currentDate);
        // The caller must call setTargetFragment before showing this dialog; the target's request
        // code is passed back so it can tell which picker answered.
        this.getTargetFragment().onActivityResult(this.getTargetRequestCode(), Activity.RESULT_OK,
                new Intent().putExtra("selectedDate", currentDate));
    }
}
