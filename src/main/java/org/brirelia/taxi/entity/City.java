package org.brirelia.taxi.entity;

import java.io.Serializable;

/**
 * A city where taxi services work (asset database taxi_carriers_city).
 */
public class City implements Serializable {

    private long id;
    private String name;

    public City() {
    }

    public City(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() { return id; }

    public String getName() { return name; }
}
