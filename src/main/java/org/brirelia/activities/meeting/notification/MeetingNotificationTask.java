package org.brirelia.activities.meeting.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Sets the reminder of an accepted meeting: at the given time the alarm sends "meeting_remind"
 * with the request id under "meetin_id" within the app, where MeetingReceiver shows the
 * notification.
 */
public class MeetingNotificationTask {
    public static final String ACTION_MEETING_REMIND = "meeting_remind";
    public static final String KEY_MEETING_ID = "meetin_id";

    private final Context context;

    public MeetingNotificationTask(Context context) {
        this.context = context;
    }

    /**
     * One alarm per meeting: the request id is the PendingIntent's request code, so setting the
     * reminder of the same meeting again moves it.
     */
    public void createAlarm(int requestId, long triggerAtMillis) {
        Intent intent = new Intent(ACTION_MEETING_REMIND);
        intent.setPackage(context.getPackageName());
        intent.putExtra(KEY_MEETING_ID, (long) requestId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
    }
}
