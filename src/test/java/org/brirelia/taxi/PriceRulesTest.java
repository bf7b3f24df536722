/*
 * Checks the lookup of a city's services and the ride price arithmetic without any screen. kyiv()
 * asks for Kyiv's services, waits for the success callback and parses its collection array into
 * TaxiService objects. The price tests feed these to CalculateRideHolder with a distance in km and
 * a passenger count.
 */
package org.brirelia.taxi;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.brirelia.taxi.api.TaxiRequestHelper;
import org.brirelia.taxi.entity.TaxiService;
import org.brirelia.taxi.utility.CalculateRideHolder;
import org.brirelia.taxi.utility.util.TaxiServiceUtil;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.brirelia.taxi.Taxi.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** A city's services from the asset databases and the price of a ride with each. */
@RunWith(RobolectricTestRunner.class)
public class PriceRulesTest {

    private static List<TaxiService> kyiv() throws Exception {
        // A one-slot array lets the lambda hand back the answer, since a lambda can capture only
        // effectively final locals.
        JSONObject[] answer = new JSONObject[1];
        TaxiServiceUtil.getTaxiServicePhoneForCity("Kyiv", 1, RuntimeEnvironment.getApplication(), r -> answer[0] = r, null, null);
        waitFor(() -> answer[0] != null);
        return new Gson().fromJson(answer[0].getJSONArray("collection").toString(), new TypeToken<List<TaxiService>>() {
        }.getType());
    }

    @Test
    public void aCityHasItsServicesWithPricesAndPhones() throws Exception {
        List<TaxiService> services = kyiv();
        assertEquals(2, services.size());
        assertEquals("City Cab", services.get(0).getTaxiServiceName());
        assertEquals(40, services.get(0).getMinCost());
        assertEquals(8.0, services.get(0).getCostKmInTown(), 0);
        assertArrayEquals(new String[]{"+380440001001", "+380670001001"}, services.get(0).getTaxiServicePhoneNumber());
        assertEquals("Kyiv", services.get(1).getCity());
    }

    @Test
    public void aCityWithoutServicesIsAnError() throws Exception {
        VolleyError[] error = new VolleyError[1];
        // Lviv has no services, so only the error callback fires, with status 404 and a message
        // that TaxiRequestHelper.errorComment extracts.
        TaxiServiceUtil.getTaxiServicePhoneForCity("Lviv", 0, RuntimeEnvironment.getApplication(), r -> {
        }, e -> error[0] = e, null);
        waitFor(() -> error[0] != null);
        assertEquals(404, error[0].networkResponse.statusCode);
        assertEquals("No taxi services in Lviv", TaxiRequestHelper.errorComment(error[0]));
    }

    @Test
    public void theKmPriceIsAtLeastTheMinimumAndRoundedUp() throws Exception {
        List<TaxiService> services = kyiv();
        // City Cab charges 8.0 per km with a minimum of 40, so 3 km gives 24, which is raised to
        // 40.
        CalculateRideHolder shortRide = new CalculateRideHolder(services, 3, 1);
        assertEquals(40, shortRide.getPriceOfRide(1).getPrice());
        assertEquals(45, shortRide.getPriceOfRide(2).getPrice());
        // For 20.1 km, 20.1 × 8.0 = 160.8 rounds up to 161. The second service comes to 151 and is
        // the cheapest. getPriceOfRide answers for 1 and 2, the two services, and returns null for
        // 3.
        CalculateRideHolder longRide = new CalculateRideHolder(services, 20.1, 1);
        assertEquals(161, longRide.getPriceOfRide(1).getPrice());
        assertEquals(151, longRide.getPriceOfRide(2).getPrice());
        assertEquals(151, longRide.getCheapest().getPrice());
        assertNull(longRide.getPriceOfRide(3));
        assertNull(longRide.getPriceOfRide(1).getPrices());
    }

    @Test
    public void aGroupRideSharesThePrice() throws Exception {
        // Three passengers split the price and round it up: 161 / 3 = 53.67 gives 54, and 151 / 3
        // = 50.33 gives 51. An empty service list has no cheapest price.
        CalculateRideHolder group = new CalculateRideHolder(kyiv(), 20.1, 3);
        assertEquals(54, group.getPriceOfRide(1).getPrice());
        assertEquals(51, group.getCheapest().getPrice());
        assertNull(new CalculateRideHolder(java.util.Collections.<TaxiService>emptyList(), 5, 1).getCheapest());
    }
}
