// Stand-in for Android-PickerView (com.bigkoo.pickerview), which is not served: a date picker shown
// as the platform DatePickerDialog within the range given to the builder. Submitting reports the
// picked day (at 00:00) and the view passed to show(); the picker then stays on that day.
package com.bigkoo.pickerview.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TimePickerView {
    private final Context context;
    private final OnTimeSelectListener listener;
    private final String cancelText;
    private final String submitText;
    private final String titleText;
    private final boolean outSideCancelable;
    private final Calendar startDate;
    private final Calendar endDate;
    private final Calendar date = Calendar.getInstance();

    public TimePickerView(Context context, OnTimeSelectListener listener, String cancelText, String submitText,
                          String titleText, boolean outSideCancelable, Calendar startDate, Calendar endDate) {
        this.context = context;
        this.listener = listener;
        this.cancelText = cancelText;
        this.submitText = submitText;
        this.titleText = titleText;
        this.outSideCancelable = outSideCancelable;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public void setDate(Calendar date) {
        this.date.setTimeInMillis(date.getTimeInMillis());
    }

    public void show(final View v) {
        DatePickerDialog dialog = new DatePickerDialog(context, (picker, year, month, dayOfMonth) -> {
            date.setTime(new GregorianCalendar(year, month, dayOfMonth).getTime());
            listener.onTimeSelect(date.getTime(), v);
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMinDate(startDate.getTimeInMillis());
        dialog.getDatePicker().setMaxDate(endDate.getTimeInMillis());
        dialog.setTitle(titleText);
        // A null submit or cancel text hides that button here, while the library shows its own
        // default labels.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, submitText, dialog);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText, dialog);
        dialog.setCanceledOnTouchOutside(outSideCancelable);
        dialog.show();
    }
}
