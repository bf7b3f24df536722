/*
 * Opens MyMeetingActivity against the test server and checks three things: how its tabs sort four
 * meetings, how accepting or rejecting an invite reaches both the server and the local
 * MeetingProxy, and how MeetingDetailActivity shows one meeting and sets its reminder. Rows are
 * built through each tab's adapter instead of being read from the screen. Server state is read
 * with Meetings.stored while waitFor pumps the main looper. Times are seconds relative to the
 * moment the test object was created.
 */
package org.brirelia.meetings;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.brirelia.R;
import org.brirelia.activities.meeting.MeetingDetailActivity;
import org.brirelia.activities.meeting.MeetingEnum;
import org.brirelia.activities.meeting.MeetingProxy;
import org.brirelia.activities.meeting.MeetingVO;
import org.brirelia.activities.meeting.MyMeetingActivity;
import org.brirelia.model.Model;
import org.brirelia.stub.server.ForumServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.brirelia.meetings.Meetings.DAY;
import static org.brirelia.meetings.Meetings.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * My meetings: 1 Anna invited Petro (tomorrow), 2 Olha invited Anna (in two days), 3 Anna met Olha
 * (two days ago), 4 Petro invited Anna (in three days).
 */
@RunWith(RobolectricTestRunner.class)
public class MyMeetingsTest {
    /**
     * These are the pager positions of the first four tabs. The pager has a fifth tab, which these
     * tests do not read.
     */
    static final int ALL = 0, FROM_ME = 1, TO_ME = 2, PAST = 3;
    /**
     * Taken once per test instance, so the seeded meeting times and the expected reminder time
     * share one reference point.
     */
    private final long now = System.currentTimeMillis() / 1000;
    private ForumServer server;

    @Before
    public void setUp() throws Exception {
        // Owner is the sender and user the receiver, with user 1 signed in. The three future
        // invites have status 2, and the past meeting has status 1.
        server = Meetings.start(Meetings.meeting(1, 1, 2, now + DAY, 2, "Talk"),
                Meetings.meeting(2, 3, 1, now + 2 * DAY, 2, "Coffee?"),
                Meetings.meeting(3, 1, 3, now - 2 * DAY, 1, "Done"),
                Meetings.meeting(4, 2, 1, now + 3 * DAY, 2, "Demo"));
    }

    @After
    public void tearDown() {
        Meetings.stop(server);
    }

    static MeetingProxy proxy() {
        return (MeetingProxy) Model.instance().getProxy(MeetingProxy.NAME);
    }

    private Activity open() throws Exception {
        // setup() takes the activity through create, start and resume. The lists are read only
        // after the flipper is back on its first child.
        final Activity activity = Robolectric.buildActivity(MyMeetingActivity.class).setup().get();
        final ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.viewFlipperMeeting);
        waitFor(() -> flipper.getDisplayedChild() == 0);
        return activity;
    }

    private static ListView tab(Activity activity, int position) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        Fragment tab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
        return (ListView) tab.getView().findViewById(R.id.listViewEvent);
    }

    /**
     * getView with a null convert view builds a fresh row from the adapter's current data, so a
     * row fetched after an update shows the new state. A missing request id fails the test.
     */
    private static View row(ListView list, int requestId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MeetingVO) list.getAdapter().getItem(i)).getRequestId() == requestId) return list.getAdapter().getView(i, null, list);
        }
        throw new AssertionError("no row " + requestId);
    }

    @Test
    public void listsAllFromMeToMeAndPastFromTheServerThenFromTheDb() throws Exception {
        Activity activity = open();
        assertEquals(4, proxy().getAllMeeting().size());
        assertEquals(5, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
        // Upcoming meetings 1, 2 and 4 make ALL 3. FROM_ME holds only meeting 1 because meeting 3
        // is past. TO_ME holds 2 and 4, and PAST holds 3.
        int[] expected = {3, 1, 2, 1};
        for (int tab = ALL; tab <= PAST; tab++) assertEquals(expected[tab], tab(activity, tab).getAdapter().getCount());
        // A pending invite sent by the signed-in user shows Waiting and hides the accept and
        // reject buttons.
        TextView status = (TextView) row(tab(activity, FROM_ME), 1).findViewById(R.id.confirmed_tv);
        assertEquals("Waiting", status.getText().toString());
        assertEquals(View.GONE, row(tab(activity, FROM_ME), 1).findViewById(R.id.btn_container).getVisibility());

        // With the server stopped, the reopened screen must fill the same tabs from the meetings
        // saved during the first open.
        server.stop();
        activity = open();
        for (int tab = ALL; tab <= PAST; tab++) assertEquals(expected[tab], tab(activity, tab).getAdapter().getCount());
    }

    @Test
    public void acceptsAndRejectsInvites() throws Exception {
        Activity activity = open();
        // Both clicks go out before the wait, so the two requests may finish in either order; the
        // wait condition covers both.
        row(tab(activity, TO_ME), 2).findViewById(R.id.btn_confirm).performClick();
        row(tab(activity, TO_ME), 4).findViewById(R.id.btn_cancel).performClick();
        waitFor(() -> Meetings.stored(server, 2).get("status").getAsInt() == 1
                && Meetings.stored(server, 4).get("status").getAsInt() == 0);
        // Server status 1 becomes DONE in the local table, and status 0 becomes INGNORE.
        assertEquals(MeetingEnum.DONE, proxy().getMeetingByRequestId(2).getStatus());
        assertEquals(MeetingEnum.INGNORE, proxy().getMeetingByRequestId(4).getStatus());
        // The row is rebuilt from the adapter, so its hidden buttons show that the list now holds
        // the accepted state.
        assertEquals(View.GONE, row(tab(activity, TO_ME), 2).findViewById(R.id.btn_container).getVisibility());
    }

    @Test
    public void detailsShowTheMeetingAndAcceptSetsTheReminder() throws Exception {
        Activity list = open();
        row(tab(list, TO_ME), 2).performClick();
        // getNextStartedActivity takes the started intent off the queue so that the detail screen
        // can be built from it.
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(MeetingDetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("2", details.getStringExtra("position"));

        Activity activity = Robolectric.buildActivity(MeetingDetailActivity.class, details).setup().get();
        assertEquals("Olha Bondar", ((TextView) activity.findViewById(R.id.user_name)).getText().toString());
        // The detail screen joins position and company with a space.
        assertEquals("PM Lviv Labs", ((TextView) activity.findViewById(R.id.company_position)).getText().toString());
        assertEquals("Coffee?", ((TextView) activity.findViewById(R.id.message_tv)).getText().toString());
        assertEquals("Hall A", ((TextView) activity.findViewById(R.id.address_line)).getText().toString());
        // The buttons are visible because meeting 2 is still pending and was sent to the signed-in
        // user.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_container).getVisibility());

        activity.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> Meetings.stored(server, 2).get("status").getAsInt() == 1);
        assertEquals(View.GONE, activity.findViewById(R.id.btn_container).getVisibility());
        assertEquals(MeetingEnum.DONE, proxy().getMeetingByRequestId(2).getStatus());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Activity.ALARM_SERVICE));
        // The reminder is set 600 s (10 minutes) before the start and stored in milliseconds. A
        // start at now + 172800 s gives (now + 172200) * 1000.
        assertEquals((now + 2 * DAY - 600) * 1000, alarms.getNextScheduledAlarm().triggerAtTime);
    }
}
