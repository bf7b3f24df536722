package org.brirelia.taxi.utility;

import org.brirelia.taxi.entity.TaxiRide;

/**
 * The ride handed from one taxi screen to the next (recreate from history, order screen).
 */
public class TaxiRideHolder {

    private static TaxiRide taxiRide;

    public static void setTaxiRide(TaxiRide ride) {
        taxiRide = ride;
    }

    public static TaxiRide getTaxiRide() {
        return taxiRide;
    }
}
