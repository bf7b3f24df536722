/*
 * Fetches the system AlarmManager and builds an Intent addressed to GpsLocationReceiver, then
 * walks the given events. The two arrays hold millisecond offsets: 3 * 24 * 60 * 60 * 1000 =
 * 259,200,000 ms is three days, and 86,400,000 ms is one day.
 */
package org.brirelia.alam.managers;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.receivers.GpsLocationReceiver;

public class GeoAlarmManager {

    private long[] locationOnTimeOffEvent = {3 * 24 * 60 * 60 * 1000L, 1 * 24 * 60 * 60 * 1000L, 1};
    private long[] locationOffTimeOffEvent = {1 * 24 * 60 * 60 * 1000L, 1};

    public void setOnStartGeoTimeRelatively(Context context, List<Event> eventList) {

        AlarmManager alarmManager =
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, GpsLocationReceiver.class);

        for (Event event : eventList) {
        }
    }
}
