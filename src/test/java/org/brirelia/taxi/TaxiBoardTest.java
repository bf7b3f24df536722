/*
 * Drives MainTaxiActivity against a ForumServer loaded with rides. board() starts the server,
 * launches the activity and waits for the first load. Each test then works the board's list rows,
 * buttons and toolbar menu. It checks the intents started, the fragments shown, the route requests
 * counted and the ride handed on through TaxiRideHolder. The @After method calls Taxi.stop so that
 * activities, sign-in and the held ride do not carry into the next test.
 */
package org.brirelia.taxi;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import de.greenrobot.event.EventBus;

import java.util.concurrent.atomic.AtomicInteger;

import org.brirelia.R;
import org.brirelia.stub.server.ForumServer;
import org.brirelia.taxi.activity.MainTaxiActivity;
import org.brirelia.taxi.activity.OrderTaxiActivity;
import org.brirelia.taxi.fragment.OrderTaxiFragment;
import org.brirelia.taxi.fragment.RatingPassengersFragment;
import org.brirelia.taxi.fragment.TaxiHistoryFragment;
import org.brirelia.taxi.fragment.taxi_type_fragment.BoardTaxiFragment;
import org.brirelia.taxi.pojo.RowClickEvent;
import org.brirelia.taxi.utility.TaxiRideHolder;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.web.params.RestUrls;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.brirelia.taxi.Taxi.ride;
import static org.brirelia.taxi.Taxi.seat;
import static org.brirelia.taxi.Taxi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The taxi screen from the drawer (MainTaxiActivity): the board, its group rides, orders, history. */
@RunWith(RobolectricTestRunner.class)
public class TaxiBoardTest {
    private ForumServer server;
    private MainTaxiActivity activity;

    @After
    public void stop() {
        // Expects server to have been set, which happens because every test calls board first.
        Taxi.stop(server);
    }

    private ListView board(String... rides) throws Exception {
        server = Taxi.start(rides);
        // launch runs setup and records the controller for Taxi.stop.
        activity = Taxi.launch(MainTaxiActivity.class, new Intent());
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // The progress bar being GONE is taken as the sign that the board's first load has
        // finished.
        waitFor(() -> activity.findViewById(R.id.taxi_progress_bar).getVisibility() == View.GONE);
        return list;
    }

    private static long soon() {
        // Returns an epoch-seconds time one hour ahead. For example, at 1000000 ms this gives 1000
        // + 3600 = 4600.
        return System.currentTimeMillis() / 1000 + 3600;
    }

    private Fragment shown(String tag) {
        // Runs pending transactions first, so a fragment committed asynchronously can be found by
        // its tag.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void showsOpenGroupRidesSoonAndJoinsOne() throws Exception {
        // All three are group rides by user 2. Ride 6 differs from ride 5 only by starting 86400 s
        // later, and ride 7 differs only by status 0. The count of 1 expects both of them to be
        // left out.
        ListView list = board(ride(5, 2, 1, 1, 3, soon(), seat(2, "Petro Shevchuk")),
                ride(6, 2, 1, 1, 3, soon() + 86400, seat(2, "Petro Shevchuk")),
                ride(7, 2, 0, 1, 3, soon(), seat(2, "Petro Shevchuk")));
        assertEquals("1", ((TextView) activity.findViewById(R.id.group_taxi_count)).getText().toString());
        // Measuring and laying out with fixed bounds makes the ListView create its row views, so
        // getChildAt(0) is not null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View row = list.getChildAt(0);
        row.findViewById(R.id.companionGroup1).performClick();
        row.findViewById(R.id.join_group_btn).performClick();
        // getNextStartedActivity also removes the intent from the shadow's queue.
        Intent join = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderTaxiActivity.class.getName(), join.getComponent().getClassName());
        // The extras carry the ride id 5 as a long under "ID", and a key whose value is the key's
        // own text.
        assertEquals(5L, join.getLongExtra("ID", 0));
        assertEquals("JOIN TO GROUP TAXI", join.getStringExtra("JOIN TO GROUP TAXI"));
    }

    @Test
    public void eachRideRowKeepsItsOwnSeatsAndRoute() throws Exception {
        // Counts the finished route requests for the rides in this test.
        final AtomicInteger routes = new AtomicInteger();
        // The listener sits on the app's shared request queue and matches only URLs for the route
        // base with the latitude that both rides are rewritten to below.
        RequestQueueUtil.getQueue(RuntimeEnvironment.getApplication()).addRequestFinishedListener(request -> {
            if (request.getUrl().startsWith(RestUrls.TAXI_ROAD + "?from=50.4502")) routes.incrementAndGet();
        });
        // a start of their own, so that no other test's route is counted
        ListView list = board(ride(5, 2, 1, 1, 3, soon(), seat(2, "Petro Shevchuk")).replace("50.4501", "50.4502"),
                ride(6, 3, 1, 1, 3, soon() + 60, seat(3, "Olha Bondar")).replace("50.4501", "50.4502"));
        // the window lays the rows out (a layout of another size binds them again)
        waitFor(() -> list.getChildCount() == 2 && routes.get() == 2);
        // After the wait there are two rows and exactly two finished route requests, one for each
        // ride.
        View first = list.getChildAt(0), second = list.getChildAt(1);

        first.findViewById(R.id.companionGroup1).performClick();
        // Expanding the second row must still leave that row's own join button visible, so
        // expanded state is not shared between rows.
        second.findViewById(R.id.companionGroup1).performClick();
        assertEquals(View.VISIBLE, second.findViewById(R.id.join_group_btn).getVisibility());

        // The getMapAsync callbacks store their maps in this array by row.
        final GoogleMap[] maps = new GoogleMap[2];
        ((MapView) first.findViewById(R.id.mapview)).getMapAsync(map -> maps[0] = map);
        ((MapView) second.findViewById(R.id.mapview)).getMapAsync(map -> maps[1] = map);
        // Only the first row's map is expanded.
        first.findViewById(R.id.collapse_group_map_btn).performClick();
        // The first map gets a polyline, and the second map's polylines must stay empty, so one
        // row's route is not drawn on another row's map.
        waitFor(() -> maps[0] != null && !maps[0].polylines.isEmpty());
        assertTrue(maps[1].polylines.isEmpty());
    }

    @Test
    public void theBoardOpensTheOrderFormForAGroupRide() throws Exception {
        // Sets the current city before the activity launches.
        org.brirelia.UserPreferences.setCurrentCity("Kyiv");
        // No rides, so taxi_rides is empty and the board loads an empty list.
        board();
        ((TextView) activity.findViewById(R.id.from_edit_text_view)).setText("Khreshchatyk 1");
        // With an empty destination the click sets the taxi_enter_address error on the destination
        // field instead of opening the form.
        activity.findViewById(R.id.call_group_taxi_btn).performClick();
        assertEquals("an empty destination is asked for", activity.getString(R.string.taxi_enter_address),
                String.valueOf(((TextView) activity.findViewById(R.id.destination_text_view)).getError()));
        ((TextView) activity.findViewById(R.id.destination_text_view)).setText("Boryspil airport");
        // The condition is already true, so this runs a single main-looper idle for the tasks
        // queued by setText.
        waitFor(() -> true);
        activity.findViewById(R.id.call_group_taxi_btn).performClick();
        // shown executes pending transactions before the lookup by tag.
        OrderTaxiFragment order = (OrderTaxiFragment) shown(OrderTaxiFragment.FRAGMENT_TAG);
        assertTrue(order.isAdded());
        assertEquals("Boryspil airport", ((TextView) order.getView().findViewById(R.id.address_to)).getText().toString());
        // The form opens with the group option checked and the destination carried over.
        assertTrue(((android.widget.RadioButton) order.getView().findViewById(R.id.radio_group_ride)).isChecked());
    }

    @Test
    public void historyAndRidesOpenFromTheBoard() throws Exception {
        // Ride 3 is owned by user 1, has status 2 and one place, and user 1 is its only seat.
        String done = ride(3, 1, 2, 0, 1, 1700000000, seat(1, "Anna Koval"));
        board(done);
        // stored as well: the history shows the stored rides and the server's, whichever comes last
        Taxi.saveLocal(done);
        ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(
                ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu().getItem(0).getItemId(), 0);
        waitFor(() -> shown(TaxiHistoryFragment.FRAGMENT_TAG) != null);
        ListView history = (ListView) activity.findViewById(R.id.my_taxi_history_list);
        // Ride 3 is both in the database and on the server, and the count of 1 expects it to be
        // listed only once.
        waitFor(() -> history.getAdapter().getCount() == 1);

        // Posts a RowClickEvent straight on the default EventBus instead of clicking a row; the
        // check is that the rating fragment then appears.
        EventBus.getDefault().post(new RowClickEvent(3, (short) 2));
        waitFor(() -> shown(RatingPassengersFragment.FRAGMENT_TAG) != null);

        // Back leaves the rating fragment and returns to the history.
        activity.onBackPressed();
        history.measure(0, 0);
        history.layout(0, 0, 1000, 2000);
        // The list needs a layout before its first row's recreate button can be reached.
        history.getChildAt(0).findViewById(R.id.recreate_taxi_btn).performClick();
        // The wait ends when the board's start field holds ride 3's start address.
        waitFor(() -> "Khreshchatyk 1".equals(((TextView) shown(BoardTaxiFragment.FRAGMENT_TAG).getView()
                .findViewById(R.id.from_edit_text_view)).getText().toString()));
        assertEquals(3, TaxiRideHolder.getTaxiRide().getId());
    }
}
