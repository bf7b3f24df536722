package org.brirelia.taxi.fragment.taxi_type_fragment;

/**
 * The taxi board of a trip plan for rides to the train.
 */
public class TaxiBeforeTrain extends BaseTaxiFragment {

    public static TaxiBeforeTrain newInstance(String type, boolean isTripPlan) {
        return init(new TaxiBeforeTrain(), type, isTripPlan);
    }

    @Override
    protected int getObjectType() {
        return 1;
    }
}
