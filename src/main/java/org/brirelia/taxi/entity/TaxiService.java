/*
 * Holds one taxi service's data behind getters only; with no setters or constructor arguments, its
 * fields are filled by Gson reflection, as the fragments do when they parse a reply's "collection"
 * array.
 */
package org.brirelia.taxi.entity;

/**
 * A taxi service of a city, as TaxiServiceUtil reads it from the asset databases.
 */
public class TaxiService {

    private long id;
    private String cover;
    private String taxiServiceName;
    private int minCost;
    private double costKmInTown;
    private String androidUrl;
    /**
     * The getter hands out this array itself, not a copy.
     */
    private String[] taxiServicePhoneNumber;
    private String city;

    public long getId() { return id; }

    public String getCover() { return cover; }

    public String getTaxiServiceName() { return taxiServiceName; }

    public int getMinCost() { return minCost; }

    public double getCostKmInTown() { return costKmInTown; }

    public String getAndroidUrl() { return androidUrl; }

    public String[] getTaxiServicePhoneNumber() { return taxiServicePhoneNumber; }

    public String getCity() { return city; }
}
