package org.brirelia.taxi.utility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brirelia.taxi.entity.PriceOfRide;
import org.brirelia.taxi.entity.TaxiService;

/**
 * The price of one ride with each service of the city: the distance times the service's price
 * per km, at least its minimum cost, rounded up to a whole unit; a group ride's price is shared by
 * its passengers.
 */
public class CalculateRideHolder {

    private final Map<Long, PriceOfRide> prices = new HashMap<>();

    public CalculateRideHolder(List<TaxiService> services, double km, int passengers) {
        for (TaxiService service : services) {
            double price = Math.max(service.getMinCost(), km * service.getCostKmInTown());
            prices.put(service.getId(), new PriceOfRide((long) Math.ceil(price / Math.max(1, passengers))));
        }
    }

    public PriceOfRide getPriceOfRide(long serviceId) {
        return prices.get(serviceId);
    }

    /**
     * The lowest price of all services, or null when the city has none.
     */
    public PriceOfRide getCheapest() {
        PriceOfRide cheapest = null;
        for (PriceOfRide price : prices.values()) {
            if (cheapest == null || price.getPrice() < cheapest.getPrice()) {
                cheapest = price;
            }
        }
        return cheapest;
    }
}
