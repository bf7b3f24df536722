/*
 * Exercises the order form for a new ride, hosted by Taxi.show on a stub server with no rides and
 * Kyiv as the current city. The form opens with start and end addresses and coordinates, a time
 * and a group flag, then waits for the city's two services. A first tap on the main button
 * calculates the route and prices. A later tap, or a service row's own button, creates the ride.
 * created() checks that creating opens the ride screen for id 1 and returns the ride the stub then
 * holds under that id.
 */
package org.brirelia.taxi;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.stub.server.ForumServer;
import org.brirelia.taxi.activity.OrderTaxiActivity;
import org.brirelia.taxi.fragment.OrderTaxiFragment;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.brirelia.taxi.Taxi.stored;
import static org.brirelia.taxi.Taxi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The order form the board opens: road, prices of the city's services, then the ride. */
@RunWith(RobolectricTestRunner.class)
public class OrderTaxiTest {
    private ForumServer server;
    /**
     * Shared by the helpers, so open() must run before calculate(), row() or created().
     */
    private Taxi.Host host;

    @After
    public void stop() {
        Taxi.stop(server);
    }

    private void open(boolean group) throws Exception {
        server = Taxi.start();
        // Set before the form is shown; the created ride must carry this city's name.
        UserPreferences.setCurrentCity("Kyiv");
        host = Taxi.show(OrderTaxiFragment.newInstance("Khreshchatyk 1", new LatLng(50.4501, 30.5234),
                "Boryspil airport", new LatLng(50.3450, 30.8947), 1800000000, group, 0, 1));
        ListView services = (ListView) host.findViewById(R.id.taxi_services_list_view);
        waitFor(() -> services.getAdapter().getCount() == 2);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void calculate() throws Exception {
        host.findViewById(R.id.callOrCalculate_btn).performClick();
        // An empty cost field means the calculation has not answered yet.
        waitFor(() -> !text(host.getWindow().getDecorView(), R.id.ride_cost).isEmpty());
    }

    private View row(int position) {
        ListView services = (ListView) host.findViewById(R.id.taxi_services_list_view);
        // Laid out again on each call so that the rows exist after every update of the list.
        services.measure(0, 0);
        services.layout(0, 0, 1000, 1000);
        return services.getChildAt(position);
    }

    private JsonObject created() throws Exception {
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(OrderTaxiActivity.class.getName(), started.getComponent().getClassName());
        // The stub gives the first ride created id 1, which the new screen must receive.
        assertEquals(1L, started.getLongExtra("ID", 0));
        return stored(server, 1);
    }

    @Test
    public void aGroupRideAtTheLowestSharedPrice() throws Exception {
        open(true);
        calculate();
        String cheapest = text(host.getWindow().getDecorView(), R.id.ride_cost);
        // After calculating, the main button reads create ride and the distance is shown in km. A
        // group ride's cost is the cheapest one, here the second row, as on long rides in
        // PriceRulesTest.
        assertEquals(host.getString(R.string.taxi_create_ride), text(host.getWindow().getDecorView(), R.id.callOrCalculate_btn));
        assertTrue(text(host.getWindow().getDecorView(), R.id.km_of_ride_text_view).contains("km"));
        assertEquals(cheapest, text(row(1), R.id.taxi_service_ride_cost));
        assertTrue(Long.parseLong(text(row(0), R.id.taxi_service_ride_cost)) > Long.parseLong(cheapest));

        host.findViewById(R.id.callOrCalculate_btn).performClick();
        JsonObject ride = created();
        // A group ride stores the flag, three places, the cheapest cost and the city, with user 1
        // as owner holding one seat, and keeps a local copy with status 1.
        assertEquals(1, ride.get("is_group").getAsInt());
        assertEquals(3, ride.get("passenger_count").getAsInt());
        assertEquals(cheapest, ride.get("cost").getAsString());
        assertEquals("Kyiv", ride.getAsJsonObject("city").get("name").getAsString());
        assertEquals("1", ride.get("owner_id").getAsString());
        assertEquals(1, ride.getAsJsonArray("passengers").size());
        assertEquals(1, Taxi.local(1).getStatus());
    }

    @Test
    public void anIndividualRideWithTheChosenService() throws Exception {
        open(false);
        calculate();
        String cityCab = text(row(0), R.id.taxi_service_ride_cost);
        // An individual ride is ordered from a row's button and takes that service's id and price
        // rather than the cheapest.
        row(0).findViewById(R.id.order_online_service).performClick();
        JsonObject ride = created();
        assertEquals(0, ride.get("is_group").getAsInt());
        assertEquals(1, ride.get("service_id").getAsInt());
        assertEquals(cityCab, ride.get("cost").getAsString());
    }

    @Test
    public void anEmptyPhoneStopsTheOrder() throws Exception {
        open(true);
        calculate();
        TextView phone = (TextView) host.findViewById(R.id.passenger_phone_number);
        // With the phone cleared, the create tap only flags the field; after the pause no ride has
        // reached the stub.
        phone.setText("");
        waitFor(() -> true);
        host.findViewById(R.id.callOrCalculate_btn).performClick();
        assertEquals(host.getString(R.string.taxi_enter_phone), String.valueOf(phone.getError()));
        Thread.sleep(200);
        waitFor(() -> true);
        assertNull(stored(server, 1));
    }
}
