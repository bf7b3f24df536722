/*
 * Ties the board to the event open in the event proxy: its id becomes the search and order object,
 * its place fills the destination, and type 1 marks rides toward it. With no open event, the id is
 * 0 and no address is set.
 */
package org.brirelia.taxi.fragment.taxi_type_fragment;

import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.utils.EventProxyUtil;

/**
 * The taxi board for rides to the open event.
 */
public class TaxiBeforeEventFragment extends BaseTaxiFragment {

    public static TaxiBeforeEventFragment newInstance(String type, boolean isTripPlan) {
        return init(new TaxiBeforeEventFragment(), type, isTripPlan);
    }

    @Override
    protected long getObjectId() {
        Event event = EventProxyUtil.getEventProxy().getOpenEvent();
        return event != null ? event.getEventId() : 0;
    }

    @Override
    protected int getObjectType() {
        return 1;
    }

    @Override
    protected String getObjectAddress() {
        Event event = EventProxyUtil.getEventProxy().getOpenEvent();
        return event != null ? event.getWhere() : null;
    }
}
