/*
 * Dialog fragment that shows a system DatePickerDialog and passes the picked day to an
 * OnDateSetListener as milliseconds. One Calendar is set from the argument when the dialog is
 * built and is changed in place when a day is picked. This is why the argument's time of day is
 * kept.
 */
package org.brirelia.activities.event.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * A date picker that opens at the "date" argument (ms) and reports the chosen day (ms, at the
 * time of day of that argument).
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface OnDateSetListener {
        void onDateSet(long date);
    }

    private OnDateSetListener dateSetListener;
    /**
     * Shared by onCreateDialog and onDateSet, it carries the hours, minutes, seconds and
     * milliseconds from the argument.
     */
    private final Calendar calendar = Calendar.getInstance();

    public void setDateSetListener(OnDateSetListener dateSetListener) {
        this.dateSetListener = dateSetListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments must not be null. Without a "date" key, the dialog opens at the current
        // time.
        calendar.setTimeInMillis(getArguments().getLong("date", System.currentTimeMillis()));
        return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // set(year, month, day) leaves the time fields as they were, so 1 March 10:30 with 5 March
        // picked gives 5 March 10:30. The month is zero-based, as the dialog reports it.
        calendar.set(year, month, dayOfMonth);
        // With no listener set, the picked date goes nowhere.
        if (dateSetListener != null) {
            dateSetListener.onDateSet(calendar.getTimeInMillis());
        }
    }
}
