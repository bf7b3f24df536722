package org.brirelia.taxi.fragment.taxi_type_fragment;

/**
 * The taxi board of a trip plan for rides from the train.
 */
public class TaxiAfterTrain extends BaseTaxiFragment {

    public static TaxiAfterTrain newInstance(String type, boolean isTripPlan) {
        return init(new TaxiAfterTrain(), type, isTripPlan);
    }

    @Override
    protected int getObjectType() {
        return 0;
    }
}
