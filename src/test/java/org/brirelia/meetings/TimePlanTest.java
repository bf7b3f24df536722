/*
 * Exercises TimePlanActivity's day grid of quarter-hour slots for user 2 against a server seeded
 * with three meetings tomorrow, and provides static helpers that ProposeMeetingTest reuses. Each
 * test keeps the same order: build the activity, pick tomorrow (which starts the loads of both
 * schedules), wait on the adapter's own item list until the loaded statuses appear, then bind a
 * row and send. Holding the server's data lock around the pick, or around a row bind, decides
 * whether the screen sees the slots before or after the schedules arrive.
 */
package org.brirelia.meetings;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.List;

import org.brirelia.R;
import org.brirelia.activities.meeting.MeetingEnum;
import org.brirelia.activities.meeting.MeetingVO;
import org.brirelia.activities.meeting.TimePlanActivity;
import org.brirelia.activities.meeting.adapter.TimePlanAdapter;
import org.brirelia.stub.server.ForumServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.brirelia.meetings.Meetings.HOUR;
import static org.brirelia.meetings.Meetings.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The time plan with Petro (id 2) for tomorrow: 10:00 Anna meets Olha, 11:00 Petro meets Olha, 12:00 Petro invited Anna. */
@RunWith(RobolectricTestRunner.class)
public class TimePlanTest {
    /**
     * Slot index is the hour times four, for example 13:00 is 13 × 4 = 52.
     */
    static final int SLOT_10 = 40, SLOT_11 = 44, SLOT_12 = 48, SLOT_13 = 52;
    /**
     * In seconds: pick multiplies it by 1000 for Calendar, and invite times are compared against
     * it plus multiples of HOUR.
     */
    private final long day = Meetings.tomorrow();
    private ForumServer server;

    @Before
    public void setUp() throws Exception {
        // Three meetings an hour apart from 10:00; the third starts at 12:00 plus 5 × 60 = 300
        // seconds, to show a meeting filling the slot it falls in.
        server = Meetings.start(Meetings.meeting(1, 1, 3, day + 10 * HOUR, 1, "Coffee"),
                Meetings.meeting(2, 2, 3, day + 11 * HOUR, 2, "Demo"),
                Meetings.meeting(3, 2, 1, day + 12 * HOUR + 5 * 60, 2, "Lunch?"));
    }

    @After
    public void tearDown() {
        Meetings.stop(server);
    }

    static Intent planWith(String userId) {
        return new Intent(RuntimeEnvironment.getApplication(), TimePlanActivity.class).putExtra("key_user_id", userId);
    }

    static TimePlanAdapter adapter(Activity activity) {
        return (TimePlanAdapter) ((RecyclerView) activity.findViewById(R.id.listViewEvent)).getAdapter();
    }

    /**
     * Picks tomorrow in the date picker the date text opens. The server answers once the new list is bound:
     * the screen sorts that list in place while the loads it started merge into it.
     */
    static void pickTomorrow(Activity activity, ForumServer server) {
        synchronized (server.data()) {
            pick(activity);
        }
    }

    private static void pick(Activity activity) {
        activity.findViewById(R.id.textInviteCurrentTime).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        // tomorrow() is in seconds, while Calendar takes milliseconds.
        c.setTimeInMillis(Meetings.tomorrow() * 1000);
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the date listener posted, so the new day's list is bound before the caller
        // releases the lock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Binds the row of a slot as the list does and taps "send invite" with the message typed in. */
    @SuppressWarnings("unchecked")
    static RecyclerView.ViewHolder row(Activity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.listViewEvent);
        RecyclerView.Adapter a = list.getAdapter();
        // Creates and binds a holder straight from the adapter, so any position works without
        // laying the list out. The holder keeps what the item showed at bind time, and the view
        // type decides whether it has a send button.
        RecyclerView.ViewHolder holder = a.createViewHolder(list, a.getItemViewType(position));
        a.bindViewHolder(holder, position);
        return holder;
    }

    static void sendInvite(RecyclerView.ViewHolder row, String message) {
        ((EditText) row.itemView.findViewById(R.id.message_edit_text)).setText(message);
        // Busy rows have no send button, so this only works on a row bound as a free slot.
        row.itemView.findViewById(R.id.send_invite_button).performClick();
    }

    @Test
    public void showsBothSchedulesAndInvitesToAFreeSlot() throws Exception {
        final Activity activity = Robolectric.buildActivity(TimePlanActivity.class, planWith("2")).setup().get();
        pickTomorrow(activity, server);
        // This is the adapter's own list, updated in place as the loads finish, so the conditions
        // below see the loaded statuses.
        final List<MeetingVO> slots = adapter(activity).getItems();
        // Status follows user 1's meetings and userStatus follows user 2's; each comes from its
        // own load, so both are waited on.
        waitFor(() -> slots.get(SLOT_12).getStatus() == MeetingEnum.IN_PROGRESS && slots.get(SLOT_11).getUserStatus() == MeetingEnum.BUSY);

        assertEquals(MeetingEnum.DONE, slots.get(SLOT_10).getStatus());
        assertEquals(MeetingEnum.FREE, slots.get(SLOT_10).getUserStatus());
        assertEquals(MeetingEnum.FREE, slots.get(SLOT_11).getStatus());
        assertEquals(MeetingEnum.BUSY_ME, slots.get(SLOT_12).getUserStatus());
        assertEquals("Petro", slots.get(SLOT_12).getFirstName());
        assertEquals(3, slots.get(SLOT_12).getRequestId());
        for (int busy : new int[]{SLOT_10, SLOT_11, SLOT_12}) {
            // Busy rows use view type 1, whose layout has no send button.
            assertEquals(1, adapter(activity).getItemViewType(busy));
            assertTrue(row(activity, busy).itemView.findViewById(R.id.send_invite_button) == null);
        }
        assertEquals(0, adapter(activity).getItemViewType(SLOT_13));

        sendInvite(row(activity, SLOT_13), "Let's talk");
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The invite stored after the three seeded meetings.
        JsonObject invite = Meetings.stored(server, 4);
        assertEquals(1, invite.get("owner_id").getAsInt());
        assertEquals(2, invite.get("user_id").getAsInt());
        assertEquals(day + 13 * HOUR, invite.get("timeStart").getAsLong());
        // One slot long: 900 seconds.
        assertEquals(day + 13 * HOUR + 900, invite.get("timeEnd").getAsLong());
        assertEquals("Let's talk", invite.get("msg").getAsString());
        assertEquals(2, invite.get("status").getAsInt());
    }

    /** A slot shown free that turns out busy once both schedules are in is refused on the phone. */
    @Test
    public void refusesASlotThatIsBusy() throws Exception {
        Activity activity;
        RecyclerView.ViewHolder row;
        // Holding the lock through setup, pick and bind keeps the schedules from arriving until
        // slot 11's row is bound as free.
        synchronized (server.data()) {
            activity = Robolectric.buildActivity(TimePlanActivity.class, planWith("2")).setup().get();
            pick(activity);
            row = row(activity, SLOT_11);
        }
        final List<MeetingVO> slots = adapter(activity).getItems();
        // Only now does the loaded schedule mark the slot busy, while the row bound earlier still
        // has its send button.
        waitFor(() -> slots.get(SLOT_11).getUserStatus() == MeetingEnum.BUSY);
        sendInvite(row, "Now?");
        assertEquals("User is busy", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Still only the three seeded meetings.
        assertEquals(3, Meetings.count(server));
    }

    /** 96 quarter-hour slots from midnight; a meeting at 12:05 fills the 12:00 slot; past slots send nothing. */
    @Test
    public void slotRules() throws Exception {
        // Without a picked date the grid shows today.
        Activity activity = Robolectric.buildActivity(TimePlanActivity.class, planWith("2")).setup().get();
        List<MeetingVO> today = adapter(activity).getItems();
        assertEquals(96, today.size());
        assertEquals("00:00", today.get(0).getMeetingTime());
        assertEquals("23:45", today.get(95).getMeetingTime());
        // 900 seconds is 15 minutes, and each slot starts where the previous one ends.
        assertEquals(900, today.get(0).getEndDate() - today.get(0).getStartDate());
        assertEquals(today.get(0).getEndDate(), today.get(1).getStartDate());

        // Slot 0 today is midnight, already past.
        sendInvite(row(activity, 0), "Too late");
        Meetings.waitFor(() -> true);
        assertFalse(activity.isFinishing());
        // No toast either, unlike the busy case.
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        pickTomorrow(activity, server);
        final List<MeetingVO> slots = adapter(activity).getItems();
        waitFor(() -> slots.get(SLOT_12).getStatus() == MeetingEnum.IN_PROGRESS);
        // The slot takes the meeting's own start, day + 12 × 3600 + 300.
        assertEquals(day + 12 * HOUR + 300, slots.get(SLOT_12).getStartDate());
        // The 12:15 slot stays free, because the meeting marks only the slot it starts in.
        assertEquals(MeetingEnum.FREE, slots.get(SLOT_12 + 1).getStatus());
        assertEquals(3, Meetings.count(server));
    }
}
