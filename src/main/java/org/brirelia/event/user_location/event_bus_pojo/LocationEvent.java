package org.brirelia.event.user_location.event_bus_pojo;

import android.location.Location;

/**
 * Posted with each new fix of the device's location.
 */
public class LocationEvent {

    private final Location location;

    public LocationEvent(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
