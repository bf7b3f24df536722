/*
 * Holds the latitude and longitude of a ride's start and end, which Gson reads from from_lat,
 * from_lng, to_lat and to_lng. It is Serializable because TaxiRide stores it as a serialized
 * column, and the empty constructor leaves all four values at 0.
 */
package org.brirelia.taxi.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Start and end points of a ride.
 */
public class Coordinates implements Serializable {

    @SerializedName("from_lat") private double fromLat;
    @SerializedName("from_lng") private double fromLng;
    @SerializedName("to_lat") private double toLat;
    @SerializedName("to_lng") private double toLng;

    public Coordinates() {
    }

    public Coordinates(double fromLat, double fromLng, double toLat, double toLng) {
        this.fromLat = fromLat;
        this.fromLng = fromLng;
        this.toLat = toLat;
        this.toLng = toLng;
    }

    public double getFromLat() { return fromLat; }

    public double getFromLng() { return fromLng; }

    public double getToLat() { return toLat; }

    public double getToLng() { return toLng; }
}
