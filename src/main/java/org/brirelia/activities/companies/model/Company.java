package org.brirelia.activities.companies.model;

import com.google.gson.annotations.SerializedName;

/**
 * A company taking part in an event, as the server lists it.
 */
public class Company {

    @SerializedName("id")
    private long id;

    @SerializedName("name")
    private String name;

    @SerializedName("description")
    private String description;

    @SerializedName("image")
    private String image;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }
}
