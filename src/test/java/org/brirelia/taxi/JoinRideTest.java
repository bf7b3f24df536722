/*
 * Checks joining another user's group ride on the ride screen. The screen loads the ride from the
 * stub server, the user fills the join form, and the join button either adds a seat on the server
 * or refuses it. The screen is reached either with extras that name the join action and the ride
 * id, or with a view intent that carries a ride link. Each test starts its own stub with ride 5,
 * owned by user 2. join() waits until the loaded departure address shows, so every tap acts on a
 * form already filled from the ride.
 */
package org.brirelia.taxi;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;

import org.brirelia.R;
import org.brirelia.stub.server.ForumServer;
import org.brirelia.taxi.activity.OrderTaxiActivity;
import org.brirelia.taxi.fragment.GroupTaxiFragment;
import org.brirelia.taxi.fragment.JoinToGroupTaxiFragment;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.brirelia.taxi.Taxi.ride;
import static org.brirelia.taxi.Taxi.seat;
import static org.brirelia.taxi.Taxi.stored;
import static org.brirelia.taxi.Taxi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Taking a seat in someone's group ride, from the board's Join or a shared link. */
@RunWith(RobolectricTestRunner.class)
public class JoinRideTest {
    private ForumServer server;

    @After
    public void stop() {
        Taxi.stop(server);
    }

    private static String text(OrderTaxiActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private OrderTaxiActivity join(Intent intent) throws Exception {
        OrderTaxiActivity activity = Taxi.launch(OrderTaxiActivity.class, intent);
        waitFor(() -> text(activity, R.id.place_from).equals("Khreshchatyk 1"));
        return activity;
    }

    @Test
    public void takesASeatAndShowsTheRide() throws Exception {
        server = Taxi.start(ride(5, 2, 1, 1, 3, 1800000000, seat(2, "Petro Shevchuk")));
        // The id must be a long, hence 5L; the form prefills the start address and cost from the
        // ride.
        OrderTaxiActivity activity = join(new Intent().putExtra("JOIN TO GROUP TAXI", "JOIN TO GROUP TAXI").putExtra("ID", 5L));
        assertEquals("Khreshchatyk 1", text(activity, R.id.address_from_where));
        assertEquals("300", text(activity, R.id.cost));
        ((TextView) activity.findViewById(R.id.address_to_where)).setText("Boryspil, terminal D");
        activity.findViewById(R.id.join_to_group_taxi_btn).performClick();
        // The screen swaps to the group fragment once the join is accepted, and only then is the
        // server's ride read.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(GroupTaxiFragment.FRAGMENT_TAG) != null);
        JsonArray passengers = stored(server, 5).getAsJsonArray("passengers");
        assertEquals(2, passengers.size());
        // The joiner is appended after the owner's seat with user id 1 and the phone the form had
        // prefilled, since the test never types one.
        assertEquals("1", passengers.get(1).getAsJsonObject().get("user_id").getAsString());
        assertEquals("Boryspil, terminal D", passengers.get(1).getAsJsonObject().get("address_to").getAsString());
        assertEquals("+380500000001", passengers.get(1).getAsJsonObject().get("phone").getAsString());
        assertNotNull("in the history", Taxi.local(5));
    }

    @Test
    public void aFullRideRefusesTheSeat() throws Exception {
        // A fifth argument of 2 with two seats taken leaves no room; the first test's 3 with one
        // seat has room.
        server = Taxi.start(ride(5, 2, 1, 1, 2, 1800000000, seat(2, "Petro Shevchuk"), seat(3, "Olha Bondar")));
        OrderTaxiActivity activity = join(new Intent(Intent.ACTION_VIEW, Uri.parse("https://api2.eventhub.example/taxi/5")));
        activity.findViewById(R.id.join_to_group_taxi_btn).performClick();
        // The refusal comes as a toast, the passenger list stays at two and the join fragment
        // stays on screen.
        waitFor(() -> "No free seats".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, stored(server, 5).getAsJsonArray("passengers").size());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(JoinToGroupTaxiFragment.FRAGMENT_TAG));
    }

    @Test
    public void anEmptyPhoneIsAskedForFirst() throws Exception {
        server = Taxi.start(ride(5, 2, 1, 1, 3, 1800000000, seat(2, "Petro Shevchuk")));
        OrderTaxiActivity activity = join(new Intent().putExtra("JOIN TO GROUP TAXI", "JOIN TO GROUP TAXI").putExtra("ID", 5L));
        TextView phone = (TextView) activity.findViewById(R.id.phone_number);
        // Clearing the prefilled phone must stop the join before any request. The error is set at
        // once, and after a pause the server still holds only the owner's seat and the join button
        // stays visible.
        phone.setText("");
        activity.findViewById(R.id.join_to_group_taxi_btn).performClick();
        assertEquals(activity.getString(R.string.taxi_enter_phone), String.valueOf(phone.getError()));
        Thread.sleep(200);
        waitFor(() -> true);
        assertEquals(1, stored(server, 5).getAsJsonArray("passengers").size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.join_to_group_taxi_btn).getVisibility());
    }
}
