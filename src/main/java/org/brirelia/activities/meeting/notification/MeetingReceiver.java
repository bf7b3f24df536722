/*
 * Turns a meeting reminder broadcast into a system notification. onReceive acts only on the
 * meeting_remind action. It reads the meeting id from the extras, loads the matching meetings
 * through MeetingDAO and hands the first one to showNotification. showNotification builds a
 * notification naming the other person; tapping it opens MyMeetingActivity and dismisses it.
 */
package org.brirelia.activities.meeting.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.brirelia.R;
import org.brirelia.activities.meeting.MeetingDAO;
import org.brirelia.activities.meeting.MeetingVO;
import org.brirelia.activities.meeting.MyMeetingActivity;
import org.brirelia.utils.L;

public class MeetingReceiver extends BroadcastReceiver {
    public static final String OPEN_MY_MEETINS_SCREEN = "open_my_meeting_screen";

    @Override
    public void onReceive(Context context, Intent intent) {
        L.d("receiver work");
        if (intent != null) {
            String action = intent.getAction();
            L.d("action: " + action);
            if("meeting_remind".equals(action)) {
                if(intent.getExtras() != null) {
                    // A missing meetin_id extra reads as 0 and is still looked up. When the lookup
                    // returns nothing, no notification is shown.
                    long requestId = intent.getExtras().getLong("meetin_id", 0);
                    L.d("request id: " + requestId);
                    MeetingDAO dao = new MeetingDAO();
                    List<MeetingVO> resultList = dao.getDataSafe(requestId);
                    if(!resultList.isEmpty()) {
                        // Only the first matching meeting is announced, even if the lookup returns
                        // several.
                        MeetingVO meetingItem = resultList.get(0);
                        showNotification(context, meetingItem);
                    }
                }
            }
        }
    }

    private void showNotification(Context theContext, MeetingVO meetingItem) {
        L.d(meetingItem.toString());
        NotificationManager mNM = (NotificationManager)theContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // StringUtils.join writes null elements as empty strings, and trim removes the separator
        // they leave behind. For example, a null last name gives the meetin_with text, a space and
        // the first name, with no trailing space.
        CharSequence text = StringUtils.join(
                new String[]{
                        theContext.getString(R.string.meetin_with),
                        meetingItem.getFirstName(),
                        meetingItem.getLastName()
                }
                , " "
        ).trim();
        Notification.Builder builder = new Notification.Builder(theContext);
        builder.setLargeIcon(BitmapFactory.decodeResource(theContext.getResources(), R.drawable.ic_launcher));
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentText(text);
        builder.setWhen(System.currentTimeMillis());
        Intent intent = new Intent(theContext, MyMeetingActivity.class);
        intent.setAction(OPEN_MY_MEETINS_SCREEN);
        // The request code is always 0 and the flags are always 0, and the intent is the same on
        // every call. So repeated reminders resolve to the same PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(theContext, 0, intent, 0);
        builder.setContentIntent(contentIntent);
        Notification notification;
        // Notification.Builder.build() exists from API 16; older releases only offer
        // getNotification().
        if (Build.VERSION.SDK_INT >= 16) {
            notification = builder.build();
        } else {
            notification = builder.getNotification();
        }
        // Plain assignment makes auto-cancel the only flag, so the notification is removed when
        // the user taps it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // The id is a fixed resource value, so a new reminder replaces any reminder notification
        // still showing instead of adding a second one.
        mNM.notify(R.string.call, notification);
    }
}
