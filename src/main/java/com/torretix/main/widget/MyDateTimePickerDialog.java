package com.torretix.main.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import com.torretix.main.R;

import java.util.Calendar;

/**
 * Date picker dialog opening on today. OK reports the date with a 1-based month; Cancel reports
 * nothing.
 */
public class MyDateTimePickerDialog extends AlertDialog {

    public interface OnDateTimeSetListener {
        void onDateTimeSet(int year, int monthOfYear, int dayOfMonth);
    }

    public MyDateTimePickerDialog(Context context, final OnDateTimeSetListener listener) {
        super(context);
        final DatePicker datePicker = new DatePicker(context);
        Calendar calendar = Calendar.getInstance();
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);
        setView(datePicker);
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        datePicker.clearFocus();
                        if (listener != null) {
                            listener.onDateTimeSet(datePicker.getYear(), datePicker.getMonth() + 1,
                                    datePicker.getDayOfMonth());
                        }
                    }
                });
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel),
                (DialogInterface.OnClickListener) null);
    }
}
