/*
 * Shows TaxiHistoryFragment in Taxi.Host over a ForumServer that holds four rides, two of which
 * are also in the local database. The tests then check the order of the listed ids, deletion,
 * refresh and recreating a ride. HeldProfile blocks getId off the main thread until it is
 * released. open(true) uses it to make the stored-rides read finish after the server's answer, and
 * checks that the server's list is what stays shown. ids reads rows from the adapter, and row lays
 * the list out to reach a row's buttons.
 */
package org.brirelia.taxi;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import de.greenrobot.event.EventBus;

import org.brirelia.R;
import org.brirelia.model.Model;
import org.brirelia.profile.model.Profile;
import org.brirelia.profile.model.ProfileProxy;
import org.brirelia.stub.server.ForumServer;
import org.brirelia.taxi.entity.TaxiRide;
import org.brirelia.taxi.fragment.TaxiHistoryFragment;
import org.brirelia.taxi.pojo.RecreateRideEvent;
import org.brirelia.taxi.utility.TaxiRideHolder;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;

import static org.brirelia.taxi.Taxi.ride;
import static org.brirelia.taxi.Taxi.seat;
import static org.brirelia.taxi.Taxi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** My rides: the stored ones, then the server's; delete one, order one again. */
@RunWith(RobolectricTestRunner.class)
public class TaxiHistoryTest {
    private ForumServer server;
    private ListView list;

    @After
    public void stop() {
        Taxi.stop(server);
    }

    /** My profile; off the main thread (the stored rides' read) its id waits until the test lets it go. */
    static class HeldProfile extends Profile {
        /**
         * The count is 1: one countDown releases every waiting thread, and later calls pass
         * straight through.
         */
        final CountDownLatch release = new CountDownLatch(1);

        @Override
        public String getId() {
            // Only threads other than the main thread block, so UI code that reads the id never
            // waits on the latch.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                try {
                    release.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and still returns the id.
                    Thread.currentThread().interrupt();
                }
            }
            return super.getId();
        }
    }

    /** The history opened with my rides stored on the phone and on the server; a held stored read finishes after the server has answered. */
    private void open(boolean holdStoredRead) throws Exception {
        // Ride 3 is done (status 2). Ride 4 is open, a group ride, and has the earliest time. Ride
        // 6 is owned by user 2, with user 1 in the second seat. Ride 10 has status 0 and the
        // latest time.
        String done = ride(3, 1, 2, 0, 1, 1700000000, seat(1, "Anna Koval"));
        String open = ride(4, 1, 1, 1, 3, 1600000000, seat(1, "Anna Koval"));
        String petros = ride(6, 2, 1, 1, 3, 1750000000, seat(2, "Petro Shevchuk"), seat(1, "Anna Koval"));
        String cancelled = ride(10, 1, 0, 0, 1, 1790000000, seat(1, "Anna Koval"));
        server = Taxi.start(done, open, petros, cancelled);
        // Rides 3 and 6 are also stored locally.
        Taxi.saveLocal(done);
        Taxi.saveLocal(petros);
        HeldProfile me = new HeldProfile();
        me.setId("1");
        // The held profile is installed only when holding; otherwise the profile from Taxi.start
        // stays in place.
        if (holdStoredRead) ((ProfileProxy) Model.instance().getProxy(ProfileProxy.NAME)).setProfile(me);
        list = (ListView) Taxi.show(new TaxiHistoryFragment()).findViewById(R.id.my_taxi_history_list);
        if (holdStoredRead) {
            // About 1.5 s of pumping; the list must still be empty because the server's answer is
            // not shown while the stored read is blocked.
            settle();
            assertEquals("the server's answer waits for the stored rides", "", ids());
            me.release.countDown();
        }
        // Ride 6 is missing even though it is stored and has user 1 in a seat. Open ride 4 comes
        // first despite its oldest time, then 10 (1790000000) before 3 (1700000000).
        waitFor(() -> ids().equals("4 10 3"));
        if (holdStoredRead) {
            // The stored read now finishes late, and the list must not be replaced by it.
            settle();
            assertEquals("the server's list stays", "4 10 3", ids());
        }
    }

    private static void settle() throws InterruptedException {
        // 75 rounds of idling plus a 20 ms sleep each, so at least 1.5 s pass.
        for (int i = 0; i < 75; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void open() throws Exception {
        open(false);
    }

    private String ids() {
        StringBuilder ids = new StringBuilder();
        ListAdapter adapter = list.getAdapter();
        // Ids are joined with single spaces, so an empty adapter gives "".
        for (int i = 0; i < adapter.getCount(); i++) ids.append(i == 0 ? "" : " ").append(((TaxiRide) adapter.getItem(i)).getId());
        return ids.toString();
    }

    private View row(int position) {
        list.measure(0, 0);
        // A 3000-pixel height makes room for all three rows, so a child's index equals its adapter
        // position.
        list.layout(0, 0, 1000, 3000);
        return list.getChildAt(position);
    }

    @Test
    public void showsMyRidesOpenFirstThenNewest() throws Exception {
        open(true);
        // Row 0 is open ride 4, and row 2 is ride 3, which is done.
        assertEquals("the open ride can't be deleted", View.GONE, row(0).findViewById(R.id.ride_action_row).getVisibility());
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.ride_action_row).getVisibility());
    }

    @Test
    public void aDeletedRideStaysHiddenAfterARefresh() throws Exception {
        open();
        // Deletes ride 3, the third row.
        row(2).findViewById(R.id.delete_taxi_btn).performClick();
        assertEquals("4 10", ids());
        // The stored row for ride 3 is kept with isSave set to 1 rather than removed, so local(3)
        // is not null.
        assertEquals(1, Taxi.local(3).getIsSave());
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getRootView().findViewById(R.id.history_refresh_layout);
        // as a pull does: the spinner runs until the server's list is shown
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        waitFor(() -> !refresh.isRefreshing());
        // The server still returns ride 3, yet it stays hidden after the refresh.
        assertEquals("4 10", ids());
    }

    public static class Recreated {
        RecreateRideEvent event;

        /**
         * greenrobot EventBus delivers to public methods named onEvent whose one parameter matches
         * the posted type.
         */
        public void onEvent(RecreateRideEvent event) {
            this.event = event;
        }
    }

    @Test
    public void recreateHandsTheRideOnToANewOrder() throws Exception {
        open();
        Recreated subscriber = new Recreated();
        // Registered only for the click and removed in finally, so the subscriber does not stay on
        // the default bus after the test.
        EventBus.getDefault().register(subscriber);
        try {
            row(1).findViewById(R.id.recreate_taxi_btn).performClick();
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }
        // The subscriber was removed right after the click, so a non-null event shows it was
        // posted during the click itself.
        assertNotEquals(null, subscriber.event);
        TaxiRide ride = TaxiRideHolder.getTaxiRide();
        // Row 1 is ride 10. The held copy gets user 1 as owner, the signed-in phone number and a
        // time reset to now, within 5 s.
        assertEquals(10, ride.getId());
        assertEquals("Khreshchatyk 1", ride.getAddressStringFrom());
        assertEquals("1", ride.getOwnerOnRide());
        assertEquals("+380500000001", ride.getPhoneNumber());
        assertEquals(System.currentTimeMillis() / 1000, ride.getTime(), 5);
    }
}
