/*
 * Follows the reminder from scheduling to display. MeetingNotificationTask schedules an alarm for
 * a request id, and the test fires it by sending its PendingIntent and then idling the main
 * looper. A notification appears only when a meeting with that id is in MeetingProxy's table. Its
 * text names the saved first and last name, and its tap intent opens MyMeetingActivity.
 */
package org.brirelia.meetings;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.brirelia.activities.meeting.MeetingEnum;
import org.brirelia.activities.meeting.MeetingProxy;
import org.brirelia.activities.meeting.MeetingVO;
import org.brirelia.activities.meeting.MyMeetingActivity;
import org.brirelia.activities.meeting.notification.MeetingNotificationTask;
import org.brirelia.model.Model;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reminder alarm of a meeting sends meeting_remind; MeetingReceiver shows it and opens my meetings. */
@RunWith(RobolectricTestRunner.class)
public class MeetingReminderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * getNextScheduledAlarm also removes the alarm from the shadow's list. Idling the main looper
     * afterwards lets the sent broadcast reach its receiver before the test looks for
     * notifications.
     */
    private void fireNextAlarm() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alarmShowsTheNotificationThatOpensMyMeetings() throws Exception {
        MeetingVO meeting = new MeetingVO();
        meeting.setRequestId(7);
        meeting.setFirstName("Petro");
        meeting.setLastName("Shevchuk");
        // The meeting is saved before the alarm is made because the second test shows that an id
        // missing from the table yields no notification.
        meeting.setStatus(MeetingEnum.DONE);
        ((MeetingProxy) Model.instance().getProxy(MeetingProxy.NAME)).saveMeeting(meeting);
        // Alarm times are wall-clock milliseconds, here one minute ahead. The assertions check the
        // exact trigger time and the RTC_WAKEUP type.
        long at = System.currentTimeMillis() + 60000;

        new MeetingNotificationTask(app).createAlarm(7, at);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(at, alarms.peekNextScheduledAlarm().triggerAtTime);
        assertEquals(AlarmManager.RTC_WAKEUP, alarms.peekNextScheduledAlarm().type);
        fireNextAlarm();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Meeting with Petro Shevchuk", shadowOf(shown).getContentText().toString());
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MyMeetingActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("open_my_meeting_screen", opens.getAction());
    }

    @Test
    public void noNotificationForAMeetingNotInTheTable() throws Exception {
        // Id 8 is never saved, so the fired alarm must leave no notification behind.
        new MeetingNotificationTask(app).createAlarm(8, System.currentTimeMillis() + 1000);
        fireNextAlarm();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
