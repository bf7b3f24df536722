/*
 * Shows the platform date picker preset to the current day and forwards the chosen date to the
 * first listener it finds.
 */
package org.brirelia.taxi.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Picks a day, starting from today, and hands it to the target or parent fragment, or else the
 * activity, that implements OnDatePickListener.
 */
public class DatePickerDialog extends DialogFragment implements android.app.DatePickerDialog.OnDateSetListener {

    public static final String FRAGMENT_TAG = DatePickerDialog.class.getSimpleName();

    public interface OnDatePickListener {
        /**
         * month is zero-based as in Calendar, so March arrives as 2.
         */
        void onDatePicked(int year, int month, int day);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        // Calendar.getInstance uses the default time zone, so the preset is the device's local
        // date.
        return new android.app.DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The order decides the receiver: a target fragment wins over the parent fragment, which
        // wins over the activity; null entries fail instanceof and are passed over.
        Object[] candidates = {getTargetFragment(), getParentFragment(), getActivity()};
        for (Object candidate : candidates) {
            if (candidate instanceof OnDatePickListener) {
                ((OnDatePickListener) candidate).onDatePicked(year, month, day);
                // Only the first match is told; if none implements the interface, the date is
                // dropped.
                return;
            }
        }
    }
}
