package org.brirelia.event.user_location.event_bus_pojo;

/**
 * Posted by LocationService with the name of the city the device is in.
 */
public class CityNameEvent {

    private final String cityName;

    public CityNameEvent(String cityName) {
        this.cityName = cityName;
    }

    public String getCityName() {
        return cityName;
    }
}
