package org.brirelia.taxi.fragment.taxi_type_fragment;

/**
 * The taxi board for rides from the open event.
 */
public class TaxiAfterEventFragment extends TaxiBeforeEventFragment {

    public static TaxiAfterEventFragment newInstance(String type, boolean isTripPlan) {
        return init(new TaxiAfterEventFragment(), type, isTripPlan);
    }

    @Override
    protected int getObjectType() {
        return 0;
    }
}
