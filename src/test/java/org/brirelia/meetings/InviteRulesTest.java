/*
 * Sends invites through SendInviteTask against a server seeded with two meetings tomorrow: one at
 * 11:00 from user 2 to user 3 with status 2, and one at 9:00 from the signed-in user to user 3
 * with status 0. Each test sends a 15-minute invite to user 2 and waits on the main looper for the
 * task's result or error. It then checks both the server's stored meetings and the local
 * MeetingProxy.
 */
package org.brirelia.meetings;

import org.brirelia.activities.meeting.MeetingEnum;
import org.brirelia.activities.meeting.MeetingProxy;
import org.brirelia.activities.meeting.MeetingVO;
import org.brirelia.activities.meeting.api.SendInviteTask;
import org.brirelia.model.Model;
import org.brirelia.stub.server.ForumServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import static org.brirelia.meetings.Meetings.HOUR;
import static org.brirelia.meetings.Meetings.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** An invite is kept for both users and saved as mine; one overlapping a meeting of either user is refused. */
@RunWith(RobolectricTestRunner.class)
public class InviteRulesTest {
    private final long day = Meetings.tomorrow();
    private ForumServer server;

    @Before
    public void setUp() throws Exception {
        server = Meetings.start(Meetings.meeting(1, 2, 3, day + 11 * HOUR, 2, "Demo"),
                Meetings.meeting(2, 1, 3, day + 9 * HOUR, 0, "Rejected"));
    }

    @After
    public void tearDown() {
        Meetings.stop(server);
    }

    /**
     * onResult and onError are both overridden to fill one reference, so the wait ends on either
     * outcome and the caller casts to the kind it expects.
     */
    private Object send(long start) throws Exception {
        final AtomicReference<Object> answer = new AtomicReference<>();
        MeetingVO invite = new MeetingVO();
        invite.setUserId(2);
        invite.setMessage("Hi");
        invite.setStartDate(start);
        // The invite lasts 900 s, the same 15 minutes as the seeded meetings, which keeps the
        // overlaps below easy to count.
        invite.setEndDate(start + 900);
        SendInviteTask task = new SendInviteTask() {
            @Override
            protected void onResult(MeetingVO result) {
                answer.set(result);
            }

            @Override
            protected void onError(Exception ex) {
                answer.set(ex);
            }
        };
        task.setInvite(invite, RuntimeEnvironment.getApplication(), 0);
        task.execute();
        waitFor(() -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void freeSlotIsKeptAndSavedAsMine() throws Exception {
        // 9:00 collides with the signed-in user's status-0 meeting, yet the invite is accepted, so
        // that meeting does not count as busy. The server gives the new meeting the next id, 3.
        MeetingVO sent = (MeetingVO) send(day + 9 * HOUR);
        assertEquals(3, sent.getRequestId());
        assertEquals(2, Meetings.stored(server, 3).get("user_id").getAsInt());
        MeetingVO saved = ((MeetingProxy) Model.instance().getProxy(MeetingProxy.NAME)).getMeetingByRequestId(3);
        assertTrue(saved.isOwner());
        assertEquals(MeetingEnum.IN_PROGRESS, saved.getStatus());
        assertEquals("Petro", saved.getFirstName());
        assertEquals(day + 9 * HOUR, saved.getStartDate());
    }

    @Test
    public void overlappingSlotIsRefused() throws Exception {
        // 11:10 to 11:25 overlaps user 2's meeting from 11:00 to 11:15, so the task ends in an
        // error. No third meeting is stored, and nothing is saved locally under id 3.
        Object answer = send(day + 11 * HOUR + 600);
        assertEquals("User is busy", ((Exception) answer).getMessage());
        assertEquals(2, Meetings.count(server));
        assertNull(((MeetingProxy) Model.instance().getProxy(MeetingProxy.NAME)).getMeetingByRequestId(3));
    }
}
