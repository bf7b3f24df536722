package org.brirelia.activities.event.fragment.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A city as the places autocomplete gives it, or as the user typed it (id 0).
 */
public class City {

    @SerializedName("id")
    private long id;

    @SerializedName("city")
    private String city;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /** The text the autocomplete list shows for the city. */
    @Override
    public String toString() {
        return city;
    }
}
