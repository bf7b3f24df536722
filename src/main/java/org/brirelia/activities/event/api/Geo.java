/*
 * Holds two corner points of a map area as fields that Gson serializes. The setters fill them one
 * at a time, and there are no getters, so the values are read only when Gson writes the object
 * out.
 */
package org.brirelia.activities.event.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The visible map area of an event search: the north-east corner, then the south-west corner.
 */
public class Geo {

    /**
     * latitude and longitude form one corner, and latitude2 and longitude2 the other;
     * Expose(serialize = true) keeps them when Gson is set to honour Expose.
     */
    @Expose(serialize = true)
    @SerializedName("latitude")
    private double latitude;
    @Expose(serialize = true)
    @SerializedName("longitude")
    private double longitude;
    @Expose(serialize = true)
    @SerializedName("latitude2")
    private double latitude2;
    @Expose(serialize = true)
    @SerializedName("longitude2")
    private double longitude2;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude2(double latitude2) {
        this.latitude2 = latitude2;
    }

    public void setLongitude2(double longitude2) {
        this.longitude2 = longitude2;
    }
}
