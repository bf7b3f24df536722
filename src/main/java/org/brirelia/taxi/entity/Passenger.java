/*
 * Carries one rider's server id, name, avatar URL and rating as Gson reads them. It is
 * Serializable so it can sit inside TaxiRide's serialized passenger list; only the rating can
 * change afterwards, through setRating.
 */
package org.brirelia.taxi.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A user on a ride, the owner included.
 */
public class Passenger implements Serializable {

    @SerializedName("user_id") private String passengerId;
    private String name;
    @SerializedName("avatar_url") private String avatarIcon;
    private float rating;

    public String getPassengerId() { return passengerId; }

    public String getName() { return name; }

    public String getAvatarIcon() { return avatarIcon; }

    public float getRating() { return rating; }

    public void setRating(float rating) { this.rating = rating; }
}
