/*
 * Drives a meeting proposal to user 2 across two screens. MeetingActivityNew loads the user and
 * takes a meeting type, a place and a message, then starts TimePlanActivity for a result, passing
 * the user id and the place type in the intent. The test builds that second screen itself from the
 * recorded intent and uses TimePlanTest's helpers to pick tomorrow and send from the 13:00 slot.
 * It then checks the invite the server stored and feeds RESULT_OK back to the first screen. Each
 * test gets a server from Meetings.start in setUp, which tearDown stops.
 */
package org.brirelia.meetings;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.brirelia.R;
import org.brirelia.activities.meeting.MeetingActivityNew;
import org.brirelia.activities.meeting.MeetingVO;
import org.brirelia.activities.meeting.TimePlanActivity;
import org.brirelia.stub.server.ForumServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.brirelia.meetings.Meetings.HOUR;
import static org.brirelia.meetings.Meetings.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Anna proposes a meeting to Petro: place and message on the first screen, a free slot of tomorrow on the time plan. */
@RunWith(RobolectricTestRunner.class)
public class ProposeMeetingTest {
    private ForumServer server;

    @Before
    public void setUp() throws Exception {
        server = Meetings.start();
    }

    @After
    public void tearDown() {
        Meetings.stop(server);
    }

    @Test
    public void proposesTypePlaceAndAddressThenSendsTheInvite() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MeetingActivityNew.class).putExtra("key_user_id", "2");
        ActivityController<MeetingActivityNew> controller = Robolectric.buildActivity(MeetingActivityNew.class, open).setup();
        final MeetingActivityNew proposal = controller.get();
        // The name arrives from the server after setup returns, so the title and the hidden
        // progress bar are only checked once the name is shown.
        waitFor(() -> "Petro Shevchuk".equals(((TextView) proposal.findViewById(R.id.user_name)).getText().toString()));
        assertEquals("Meeting with Petro Shevchuk", proposal.getSupportActionBar().getTitle().toString());
        assertEquals(View.GONE, proposal.findViewById(R.id.progressBarLayout).getVisibility());
        ((Spinner) proposal.findViewById(R.id.spinner1)).setSelection(2);
        ((Spinner) proposal.findViewById(R.id.place_spinner)).setSelection(2);
        // Choosing the third place fills the address line from the place type; that text is what
        // the server later stores as where.
        waitFor(() -> "At the entrance, inside".equals(((TextView) proposal.findViewById(R.id.address_line)).getText().toString()));
        ((EditText) proposal.findViewById(R.id.textViewCompany)).setText("About the forum");
        proposal.findViewById(R.id.buttonTripItem).performClick();

        // Robolectric records the started activity instead of launching it, so the time plan has
        // to be built by hand from this intent and its extras.
        ShadowActivity.IntentForResult next = shadowOf(proposal).getNextStartedActivityForResult();
        assertEquals(TimePlanActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(MeetingActivityNew.REQUEST_CODE, next.requestCode);
        assertEquals("2", next.intent.getStringExtra("key_user_id"));
        assertEquals(MeetingVO.AT_THE_ENTRANCE_INSIDE, next.intent.getIntExtra(TimePlanActivity.WHERE_TYPE_KEY, 0));

        Activity plan = Robolectric.buildActivity(TimePlanActivity.class, next.intent).setup().get();
        TimePlanTest.pickTomorrow(plan, server);
        // Waits until the server's meeting count is 0 and all 96 quarter-hour slots are in the
        // adapter, so slot 52 exists before its row is bound.
        waitFor(() -> Meetings.count(server) == 0 && TimePlanTest.adapter(plan).getItemCount() == 96);
        // The row message is empty, yet the stored msg checked below is the text typed on the
        // first screen.
        TimePlanTest.sendInvite(TimePlanTest.row(plan, TimePlanTest.SLOT_13), "");
        waitFor(plan::isFinishing);

        JsonObject invite = Meetings.stored(server, 1);
        assertEquals(2, invite.get("user_id").getAsInt());
        assertEquals(Meetings.tomorrow() + 13 * HOUR, invite.get("timeStart").getAsLong());
        assertEquals("About the forum", invite.get("msg").getAsString());
        assertEquals("At the entrance, inside", invite.get("where").getAsString());
        assertEquals(MeetingVO.AT_THE_ENTRANCE_INSIDE, invite.get("where_type").getAsInt());

        // Hands the OK result back to the proposal screen, which finishes on it.
        shadowOf(proposal).receiveResult(next.intent, Activity.RESULT_OK, new Intent());
        assertTrue(proposal.isFinishing());
    }
}
