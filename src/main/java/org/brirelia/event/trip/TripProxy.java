package org.brirelia.event.trip;

import org.brirelia.model.Proxy;

/**
 * Registered under NAME for the trip screens.
 */
public class TripProxy extends Proxy {
    public static final String NAME = "trip.proxy";

    public TripProxy() {
        super(NAME);
    }
}
