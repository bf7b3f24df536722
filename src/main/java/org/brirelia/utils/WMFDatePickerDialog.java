package org.brirelia.utils;

import android.app.DatePickerDialog;
import android.content.Context;

import java.util.Date;

/**
 * The app's date picker dialog, with a lower bound for the days that can be picked.
 */
public class WMFDatePickerDialog extends DatePickerDialog {

    public WMFDatePickerDialog(Context context, OnDateSetListener listener, int year, int month, int dayOfMonth) {
        super(context, listener, year, month, dayOfMonth);
    }

    /**
     * Days before the given date can't be picked.
     */
    public void setMinDate(Date date) {
        getDatePicker().setMinDate(date.getTime());
    }
}
