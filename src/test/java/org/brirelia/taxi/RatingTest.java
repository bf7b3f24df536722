/*
 * Checks rating fellow passengers on the screen of a past ride, shown with Taxi.show for ride 9.
 * open() puts the same ride on the stub server and in local storage, then lays out the passengers
 * list so that its rows exist. rate() stands in for a tap on the stars. The tests then read the
 * ratings the server stores and the ratings written back to the local ride.
 */
package org.brirelia.taxi;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.brirelia.R;
import org.brirelia.stub.server.ForumServer;
import org.brirelia.taxi.entity.Passenger;
import org.brirelia.taxi.fragment.RatingPassengersFragment;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.brirelia.taxi.Taxi.ride;
import static org.brirelia.taxi.Taxi.seat;
import static org.brirelia.taxi.Taxi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A past ride from the history (RatingPassengersFragment): its passengers rated, its city's services shown. */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {
    private ForumServer server;

    @After
    public void stop() {
        Taxi.stop(server);
    }

    private ListView open(String ride) throws Exception {
        server = Taxi.start(ride);
        Taxi.saveLocal(ride);
        Bundle args = new Bundle();
        // The fragment finds its ride through the long ID argument, which must match the id given
        // to ride().
        args.putLong("ID", 9);
        Taxi.Host host = Taxi.show(RatingPassengersFragment.newInstance(args));
        ListView passengers = (ListView) host.findViewById(R.id.passengers_listView);
        passengers.measure(0, 0);
        passengers.layout(0, 0, 1000, 1000);
        return passengers;
    }

    private static RatingBar bar(ListView list, int row) {
        return (RatingBar) list.getChildAt(row).findViewById(R.id.passenger_rating);
    }

    /** What a tap on the stars does. */
    private static void rate(RatingBar bar, float stars) {
        // The listener is fetched from the bar's private field and invoked with fromUser set to
        // true, the flag a tap passes.
        bar.setRating(stars);
        ((RatingBar.OnRatingBarChangeListener) ReflectionHelpers.getField(bar, "mOnRatingBarChangeListener"))
                .onRatingChanged(bar, stars, true);
    }

    @Test
    public void ratesAnotherPassengerOfAFinishedRide() throws Exception {
        // A third argument of 2 shows the done status, while 1 in the second test leaves the ride
        // open. Petro's seat is listed twice, and the list must show him once.
        ListView list = open(ride(9, 1, 2, 1, 3, 1800000000, seat(1, "Anna Koval"), seat(2, "Petro Shevchuk"), seat(2, "Petro Shevchuk")));
        View root = list.getRootView();
        assertEquals("deduplicated", 2, list.getAdapter().getCount());
        assertEquals(root.getContext().getString(R.string.taxi_status_done), ((TextView) root.findViewById(R.id.car_status)).getText().toString());
        // Row order is not fixed, so Petro's row is found by id; the other row is user 1's own,
        // whose stars only display.
        int petro = ((Passenger) list.getAdapter().getItem(0)).getPassengerId().equals("2") ? 0 : 1;
        assertTrue("my own row", bar(list, 1 - petro).isIndicator());
        assertFalse(bar(list, petro).isIndicator());

        // A rating of 4 must reach the server as one entry from user 1 to user 2 and be written
        // into Petro's seat in the local copy.
        rate(bar(list, petro), 4f);
        waitFor(() -> Taxi.data(server, "taxi_ratings").getAsJsonArray().size() == 1);
        JsonObject rating = Taxi.data(server, "taxi_ratings").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("1", rating.get("from").getAsString());
        assertEquals("2", rating.get("user_id").getAsString());
        assertEquals(4, rating.get("rating").getAsInt());
        waitFor(() -> {
            for (Passenger p : Taxi.local(9).getPassengers()) if (p.getPassengerId().equals("2")) return p.getRating() == 4f;
            return false;
        });

        // The city's services also load into this screen.
        ListView services = (ListView) root.findViewById(R.id.taxi_services_list);
        waitFor(() -> services.getAdapter().getCount() == 2);
    }

    @Test
    public void anOpenRideCannotBeRatedAndTheServerSaysWhyWhenAsked() throws Exception {
        ListView list = open(ride(9, 1, 1, 1, 3, 1800000000, seat(1, "Anna Koval"), seat(2, "Petro Shevchuk")));
        int petro = ((Passenger) list.getAdapter().getItem(0)).getPassengerId().equals("2") ? 0 : 1;
        // On an open ride even Petro's stars only display. A forced rating is refused with a
        // toast, the bar goes back to 0 and nothing is stored.
        assertTrue(bar(list, petro).isIndicator());
        rate(bar(list, petro), 5f);
        waitFor(() -> "The ride is not over".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0f, bar(list, petro).getRating(), 0f);
        assertEquals(0, Taxi.data(server, "taxi_ratings").getAsJsonArray().size());
    }
}
