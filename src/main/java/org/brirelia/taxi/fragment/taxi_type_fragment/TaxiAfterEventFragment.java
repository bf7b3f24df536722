package org.brirelia.taxi.fragment.taxi_type_fragment;

import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.utils.EventProxyUtil;

/**
 * The taxi board for rides from the open event.
 */
public class TaxiAfterEventFragment extends BaseTaxiFragment {

    public static TaxiAfterEventFragment newInstance(String type, boolean isTripPlan) {
        return init(new TaxiAfterEventFragment(), type, isTripPlan);
    }

    @Override
    protected long getObjectId() {
        Event event = EventProxyUtil.getEventProxy().getOpenEvent();
        return event != null ? event.getEventId() : 0;
    }

    @Override
    protected int getObjectType() {
        return 0;
    }

    @Override
    protected String getObjectAddress() {
        Event event = EventProxyUtil.getEventProxy().getOpenEvent();
        return event != null ? event.getWhere() : null;
    }
}
