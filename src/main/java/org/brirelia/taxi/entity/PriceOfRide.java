package org.brirelia.taxi.entity;

import java.util.List;

/**
 * The price of a ride with one taxi service; services that quote several car classes give a list
 * of prices instead of one.
 */
public class PriceOfRide {

    private long price;
    private List<Long> prices;

    public PriceOfRide(long price) {
        this.price = price;
    }

    public long getPrice() { return price; }

    public List<Long> getPrices() { return prices; }
}
