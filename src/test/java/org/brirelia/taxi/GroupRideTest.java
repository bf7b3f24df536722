/*
 * Drives the ride screen opened with a ride id against a stub server that each test starts with
 * one ride and its seats. It then checks what the screen shows and what the server and the local
 * history store after each tap. Loading, calls and status changes finish off the test thread, so
 * every check polls with waitFor until the answer lands. Rows of the services list exist only once
 * services() lays the list out, so every row check goes through it. Rides whose second argument is
 * 1 can be cancelled from the screen, and ride 8, with 2 there, cannot.
 */
package org.brirelia.taxi;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.brirelia.R;
import org.brirelia.stub.server.ForumServer;
import org.brirelia.taxi.activity.OrderTaxiActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.brirelia.taxi.Taxi.ride;
import static org.brirelia.taxi.Taxi.seat;
import static org.brirelia.taxi.Taxi.stored;
import static org.brirelia.taxi.Taxi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The group ride screen (OrderTaxiActivity with a ride id): details, services, call, cancel, car. */
@RunWith(RobolectricTestRunner.class)
public class GroupRideTest {
    /**
     * Set by each test's Taxi.start and shut down after the test, so no stub outlives its test.
     */
    private ForumServer server;

    @After
    public void stop() {
        Taxi.stop(server);
    }

    /**
     * The id goes in as a long extra under "ID"; an int argument is widened here, so putExtra
     * always gets a long.
     */
    private OrderTaxiActivity open(long id) {
        return Taxi.launch(OrderTaxiActivity.class, new Intent().putExtra("ID", id));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Waits until both of the city's services are loaded, then measures and lays out the list by
     * hand. With no real window a ListView creates no rows until layout runs, and getChildAt would
     * return null.
     */
    private ListView services(OrderTaxiActivity activity) throws Exception {
        final ListView list = (ListView) activity.findViewById(R.id.taxi_services_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void showsTheRideItsPassengersAndTheCityServicesToCall() throws Exception {
        server = Taxi.start(ride(7, 1, 1, 1, 3, 1800000000, seat(1, "Anna Koval"), seat(2, "Petro Shevchuk")));
        OrderTaxiActivity activity = open(7);
        View root = activity.getWindow().getDecorView();
        // the stored ride shows first; the server's answer brings its status
        waitFor(() -> text(root, R.id.car_status).equals(activity.getString(R.string.taxi_status_open)));
        // The addresses and cost come from the stub's ride, and the passenger list has one row per
        // seat.
        assertEquals("Khreshchatyk 1", text(root, R.id.place_from));
        assertEquals("Boryspil airport", text(root, R.id.place_to));
        assertEquals("300", text(root, R.id.cost));
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.group_passengers_listView)).getAdapter().getItemCount());
        assertNotNull("kept in the history", Taxi.local(7));

        ListView list = services(activity);
        View cityCab = list.getChildAt(0);
        assertEquals("City Cab", text(cityCab, R.id.taxi_service_name));
        assertEquals("40", text(cityCab, R.id.taxi_service_min_cost));
        assertEquals("8.0", text(cityCab, R.id.taxi_service_km_cost));

        // The call button opens a chooser with the service's two phone numbers; picking index 1
        // must start a dial intent for the second number rather than place a call.
        cityCab.findViewById(R.id.call_service_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        dialog.getListView().performItemClick(null, 1, 1);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+380670001001", dial.getDataString());
    }

    @Test
    public void theOwnerCancelsTheRide() throws Exception {
        server = Taxi.start(ride(7, 1, 1, 1, 3, 1800000000, seat(1, "Anna Koval")));
        OrderTaxiActivity activity = open(7);
        ListView list = services(activity);
        // For the owner, the row's online-order button reads Cancel. Tapping it sets status 0 on
        // the server first and then in the local copy, after which the screen shows the cancel
        // status and hides the services panel.
        assertEquals(activity.getString(R.string.cancel), text(list.getChildAt(0), R.id.order_online_service));
        list.getChildAt(0).findViewById(R.id.order_online_service).performClick();
        waitFor(() -> stored(server, 7).get("status").getAsInt() == 0);
        waitFor(() -> Taxi.local(7).getStatus() == 0);
        assertEquals(activity.getString(R.string.taxi_status_cancel), text(activity.getWindow().getDecorView(), R.id.car_status));
        assertEquals(View.GONE, activity.findViewById(R.id.taxi_services_panel).getVisibility());
    }

    @Test
    public void aPassengerCannotCancelAndSeesNoOwnerButtons() throws Exception {
        server = Taxi.start(ride(8, 2, 1, 1, 3, 1800000000, seat(2, "Petro Shevchuk"), seat(1, "Anna Koval")));
        OrderTaxiActivity activity = open(8);
        ListView list = services(activity);
        // Ride 8 belongs to user 2, so the status button is hidden and the row's button must
        // change nothing.
        assertEquals(View.GONE, activity.findViewById(R.id.online_status_taxi_btn).getVisibility());
        list.getChildAt(0).findViewById(R.id.order_online_service).performClick();
        // The sleep and the always-true wait give any request the tap might send time to reach the
        // stub; status 1 afterwards shows the ride was left as it was.
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals(1, stored(server, 8).get("status").getAsInt());
    }

    @Test
    public void theCarNeedsItsNumberThenTheRideEnds() throws Exception {
        server = Taxi.start(ride(7, 1, 1, 1, 3, 1800000000, seat(1, "Anna Koval")));
        OrderTaxiActivity activity = open(7);
        View root = activity.getWindow().getDecorView();
        waitFor(() -> text(root, R.id.place_from).equals("Khreshchatyk 1"));
        TextView car = (TextView) activity.findViewById(R.id.car_info_edit_view);
        // With the car field empty, the status button refuses and puts the enter-car error on the
        // field instead of changing the status.
        activity.findViewById(R.id.online_status_taxi_btn).performClick();
        assertEquals(activity.getString(R.string.taxi_enter_car), String.valueOf(car.getError()));
        car.setText("AA 1234 KI");
        // The always-true wait serves as a pause between the text change and the next tap.
        waitFor(() -> true);
        // With a number entered, this tap shows it as the car identifier and stores status 3. The
        // next tap ends the ride with status 2, hides the button and raises no toast.
        activity.findViewById(R.id.online_status_taxi_btn).performClick();
        waitFor(() -> text(root, R.id.car_identifier).equals("AA 1234 KI"));
        assertEquals(3, stored(server, 7).get("status").getAsInt());
        waitFor(() -> true);
        activity.findViewById(R.id.online_status_taxi_btn).performClick();
        waitFor(() -> stored(server, 7).get("status").getAsInt() == 2);
        waitFor(() -> activity.findViewById(R.id.online_status_taxi_btn).getVisibility() == View.GONE);
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
