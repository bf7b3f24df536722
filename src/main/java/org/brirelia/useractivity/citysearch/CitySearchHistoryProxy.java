package org.brirelia.useractivity.citysearch;

import org.brirelia.model.Proxy;

/**
 * Registered under NAME for the city search.
 */
public class CitySearchHistoryProxy extends Proxy {
    public static final String NAME = "city.search.history.proxy";

    public CitySearchHistoryProxy() {
        super(NAME);
    }
}
