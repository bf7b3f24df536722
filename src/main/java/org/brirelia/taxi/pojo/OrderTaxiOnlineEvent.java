package org.brirelia.taxi.pojo;

import org.brirelia.taxi.entity.TaxiService;

/**
 * EventBus event: order the ride with this taxi service.
 */
public class OrderTaxiOnlineEvent {

    private TaxiService taxiService;

    public TaxiService getTaxiService() { return taxiService; }

    public void setTaxiService(TaxiService taxiService) { this.taxiService = taxiService; }
}
