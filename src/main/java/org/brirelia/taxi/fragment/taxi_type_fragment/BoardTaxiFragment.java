package org.brirelia.taxi.fragment.taxi_type_fragment;

/**
 * The taxi board of the taxi screen, trip plans and hotels.
 */
public class BoardTaxiFragment extends BaseTaxiFragment {

    public static final String FRAGMENT_TAG = BoardTaxiFragment.class.getSimpleName();

    public static BoardTaxiFragment newInstance(String type, boolean isTripPlan) {
        return init(new BoardTaxiFragment(), type, isTripPlan);
    }
}
