package org.brirelia.taxi.pojo;

/**
 * EventBus event: a ride's status changed.
 */
public class TaxiRideStatus {

    private short status;

    public short getStatus() { return status; }

    public void setStatus(short status) { this.status = status; }
}
