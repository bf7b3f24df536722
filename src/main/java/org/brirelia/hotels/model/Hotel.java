package org.brirelia.hotels.model;

import com.google.gson.annotations.SerializedName;

/**
 * A hotel near an event, as the server sends it; distance in km to the event, price per night.
 */
public class Hotel {

    private long id;
    private String name;
    private String address;
    private String description;
    private String phone;
    private int stars;
    private double price;
    @SerializedName("distance")
    private double distance;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getDescription() {
        return description;
    }

    public String getPhone() {
        return phone;
    }

    public int getStars() {
        return stars;
    }

    public double getPrice() {
        return price;
    }

    public double getDistance() {
        return distance;
    }
}
