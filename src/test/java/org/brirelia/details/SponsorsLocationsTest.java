/*
 * Drives the sponsors and locations screens of event 7 from server data to the screen. Each test
 * loads a data set, marks event 7 as the open event, and sends the same request the event screen
 * uses. The listener from keep() parks the reply in fetched, and the test waits until it is set.
 * The matching save runnable then stores the rows, and only after that is the activity built, so
 * it reads what was stored. laidOut forces a layout pass so RecyclerView binds the view holders
 * that the assertions and clicks reach.
 */
package org.brirelia.details;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.android.volley.Response;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.brirelia.R;
import org.brirelia.activities.event.EventLocationActivity;
import org.brirelia.activities.event.SponsorActivity;
import org.brirelia.activities.event.SponsorDetailActivity;
import org.brirelia.activities.event.api.LocationsArraysRequest;
import org.brirelia.activities.event.api.SponsorsJSONRequest;
import org.brirelia.activities.event.fragment.EventLocationPlanFragment;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.utils.SaveLocationsRunnable;
import org.brirelia.activities.event.utils.SaveSponsorsRunnable;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.utils.EventProxyUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sponsors and locations screens of the open event, after the event screen has stored what the
 * server lists (as AboutEventFragment does with the same requests and save runnables).
 */
public class SponsorsLocationsTest extends ServerTest {

    /**
     * Holds the array delivered to the listener from keep(). It stays null until the request
     * answers, which is the condition each test waits on. JUnit builds a new instance per test, so
     * it starts null every time.
     */
    private JSONArray fetched;

    /**
     * Registers an event whose id, 7, matches the event_id the requests ask for and the save
     * runnables store under.
     */
    private void openEvent() {
        Event event = new Event();
        event.setEventId(7);
        EventProxyUtil.getEventProxy().setOpenEvent(event);
    }

    /**
     * Returns a listener that does nothing but store the reply. The requests pass null as the
     * error listener, so a failed request never sets fetched.
     */
    private Response.Listener<JSONArray> keep() {
        return new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                fetched = response;
            }
        };
    }

    /**
     * Measures with a zero spec and lays the list out in a 1080 by 1920 box. Without a layout pass
     * RecyclerView has no view holders, and findViewHolderForAdapterPosition would return null.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void sponsorsAreListedByCategoryAndOpenTheirDetail() throws Exception {
        // Both sponsors are in category Gold, but only the first belongs to event 7. The request
        // and the save are both scoped to event 7.
        startServer(Data.with("'sponsors': [{'event_id': 7, 'id': 5, 'company_name': 'Cloud Co', 'category_name': 'Gold',"
                + " 'image': '', 'link': 'http://cloud.example', 'description': 'Hosting'},"
                + "{'event_id': 8, 'id': 6, 'company_name': 'Other', 'category_name': 'Gold', 'image': '', 'link': '', 'description': ''}]"));
        openEvent();
        RequestQueueUtil.addRequest(RuntimeEnvironment.getApplication(), new SponsorsJSONRequest(7, "en", keep(), null));
        waitFor(() -> fetched != null);
        // Calls run() directly on the test thread instead of posting the runnable, so the rows are
        // stored before SponsorActivity is built.
        new SaveSponsorsRunnable(RuntimeEnvironment.getApplication(), fetched, 7).run();

        SponsorActivity sponsors = Robolectric.buildActivity(SponsorActivity.class).setup().get();
        RecyclerView grid = laidOut((RecyclerView) sponsors.findViewById(R.id.temp_recycler_view_list));
        // Two adapter items: a section header for Gold at position 0 and event 7's single sponsor
        // at position 1. The event 8 sponsor gets no row.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("Gold", ((TextView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.section_text)).getText().toString());
        // The click does not really launch the detail. The started intent is read back from the
        // shadow and then used to build the detail activity by hand.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(sponsors).getNextStartedActivity();
        assertEquals("Cloud Co", detail.getStringExtra(SponsorDetailActivity.SPONSOR_KEY));
        SponsorDetailActivity screen = Robolectric.buildActivity(SponsorDetailActivity.class, detail).setup().get();
        assertEquals("Hosting", ((TextView) screen.findViewById(R.id.sponsorDescriptionTv)).getText().toString());
        assertEquals("http://cloud.example", ((TextView) screen.findViewById(R.id.sponsorLinkTv)).getText().toString());
        // Sponsor 6 is another event's: the open event has no such row, so the detail closes.
        detail.putExtra(SponsorDetailActivity.SPONSOR_ID_KEY, 6);
        // isFinishing is checked straight after setup, so the detail must already have called
        // finish while it was being created.
        assertTrue(Robolectric.buildActivity(SponsorDetailActivity.class, detail).setup().get().isFinishing());
    }

    @Test
    public void locationsOpenAsAListAndAPlan() throws Exception {
        // Both locations belong to event 7, so the list below must show two rows.
        startServer(Data.with("'locations': [{'event_id': 7, 'id': 1, 'address': 'Hall A, floor 1', 'image': ''},"
                + "{'event_id': 7, 'id': 2, 'address': 'Hall B, floor 2', 'image': ''}]"));
        openEvent();
        RequestQueueUtil.addRequest(RuntimeEnvironment.getApplication(), new LocationsArraysRequest(7, keep(), null));
        waitFor(() -> fetched != null);
        new SaveLocationsRunnable(RuntimeEnvironment.getApplication(), fetched, 7).run();

        ActivityController<EventLocationActivity> controller = Robolectric.buildActivity(EventLocationActivity.class).setup();
        settle();
        // Recreates the screen as a configuration change would. The check that exactly one
        // fragment is attached afterwards guards against the fragment being added again on
        // recreation.
        controller.recreate();
        settle();
        EventLocationActivity screen = controller.get();
        assertEquals(1, screen.getSupportFragmentManager().getFragments().size());
        RecyclerView list = laidOut((RecyclerView) screen.findViewById(R.id.locationsList));
        assertEquals(2, list.getAdapter().getItemCount());
        // Clicking the second row must open the plan fragment, found by its tag, with that row's
        // address in its label.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        Fragment plan = screen.getSupportFragmentManager().findFragmentByTag(EventLocationPlanFragment.FRAGMENT_TAG);
        assertEquals("Hall B, floor 2", ((TextView) plan.getView().findViewById(R.id.locationAddress)).getText().toString());
    }
}
