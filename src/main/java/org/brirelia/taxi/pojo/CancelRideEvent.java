package org.brirelia.taxi.pojo;

/**
 * EventBus event: the owner cancels the ride with this id.
 */
public class CancelRideEvent {

    private String rideId;

    public String getRideId() { return rideId; }

    public void setRideId(String rideId) { this.rideId = rideId; }
}
