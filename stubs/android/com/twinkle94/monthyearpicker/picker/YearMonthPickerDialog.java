// Stand-in for the month-year picker library (not on Maven Central): a dialog with a month and a
// year picker that hands the chosen year and 0-based month to its listener.
package com.twinkle94.monthyearpicker.picker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public class YearMonthPickerDialog {
    public interface OnDateSetListener {
        void onYearMonthSet(int year, int month);
    }

    private final AlertDialog dialog;
    public final NumberPicker monthPicker;
    public final NumberPicker yearPicker;

    public YearMonthPickerDialog(Context context, final OnDateSetListener listener) {
        Calendar now = Calendar.getInstance();
        monthPicker = new NumberPicker(context);
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        monthPicker.setDisplayedValues(new DateFormatSymbols().getShortMonths());
        monthPicker.setValue(now.get(Calendar.MONTH));
        yearPicker = new NumberPicker(context);
        yearPicker.setMinValue(now.get(Calendar.YEAR) - 10);
        yearPicker.setMaxValue(now.get(Calendar.YEAR) + 10);
        yearPicker.setValue(now.get(Calendar.YEAR));
        LinearLayout layout = new LinearLayout(context);
        layout.addView(monthPicker);
        layout.addView(yearPicker);
        dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onYearMonthSet(yearPicker.getValue(), monthPicker.getValue());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
