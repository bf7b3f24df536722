/*
 * The closed and drop-down views both come from ArrayAdapter with the platform's spinner layouts;
 * format then replaces the text ArrayAdapter wrote from the Long with the day in DateFormatUtil's
 * day-and-month form.
 */
package org.brirelia.activities.meeting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.brirelia.utils.DateFormatUtil;

/**
 * Spinner of the days of an event's tables; each item is the day's start in seconds, shown as a date.
 */
public class DateMeetingSpinnerAdapter extends ArrayAdapter<Long> {

    public DateMeetingSpinnerAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return format(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return format(position, super.getDropDownView(position, convertView, parent));
    }

    private View format(int position, View view) {
        // Items are seconds: 1500000000 becomes 1500000000000 ms; a null item throws on unboxing.
        Date day = new Date(TimeUnit.SECONDS.toMillis(getItem(position)));
        ((TextView) view).setText(DateFormatUtil.getDdMmmmDateFormat().format(day));
        return view;
    }
}
