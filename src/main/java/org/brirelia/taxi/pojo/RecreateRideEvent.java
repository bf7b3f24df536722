package org.brirelia.taxi.pojo;

/**
 * EventBus event: order again the ride kept in TaxiRideHolder.
 */
public class RecreateRideEvent {
}
