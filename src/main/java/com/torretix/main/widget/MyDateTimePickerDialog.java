/*
 * Wraps the platform date picker so it opens on the current date and passes the picked date to the
 * caller's listener, with the month turned from the Calendar's 0-based value into a 1-based one.
 */
package com.torretix.main.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date picker dialog opening on today. OK reports the date with a 1-based month; Cancel reports
 * nothing.
 */
public class MyDateTimePickerDialog extends DatePickerDialog {

    public interface OnDateTimeSetListener {
        void onDateTimeSet(int year, int monthOfYear, int dayOfMonth);
    }

    public MyDateTimePickerDialog(Context context, OnDateTimeSetListener listener) {
        this(context, listener, Calendar.getInstance());
    }

    /**
     * One Calendar instance supplies year, month and day together, so all three come from the same
     * moment.
     */
    private MyDateTimePickerDialog(Context context, final OnDateTimeSetListener listener, Calendar today) {
        super(context, new OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The picker's month is 0-based, so March arrives as 2 and the listener gets 3.
                listener.onDateTimeSet(year, month + 1, dayOfMonth);
            }
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }
}
