/*
 * Shows three trip-plan entries and opens TripPlanActivity for the one tapped. The extras tell
 * that activity which screen to show. The arguments bundle is attached in newInstance.
 */
package org.brirelia.activities.event.fragment.tab;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.brirelia.R;
import org.brirelia.activities.train.TripPlanActivity;

/**
 * The trip plan to the event (argument "KEY_EVENT"): the way there, the hotel and a taxi, each
 * opened in the trip-plan screen.
 */
public class EventTripPlanFragment extends Fragment implements View.OnClickListener {

    /**
     * The framework restores arguments set through setArguments when it rebuilds the fragment,
     * which a constructor argument would not survive.
     */
    public static EventTripPlanFragment newInstance(Bundle bundle) {
        EventTripPlanFragment fragment = new EventTripPlanFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event_trip_plan, container, false);
        view.findViewById(R.id.tripPlanTransport).setOnClickListener(this);
        view.findViewById(R.id.tripPlanHotel).setOnClickListener(this);
        view.findViewById(R.id.tripPlanTaxi).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // A new intent is built on each tap, so extras from an earlier tap never carry over.
        Intent intent = new Intent(getActivity(), TripPlanActivity.class);
        switch (v.getId()) {
            // The numbers are screen codes read by TripPlanActivity. Only the transport entry also
            // sends isBefore set to 1.
            case R.id.tripPlanTransport:
                intent.putExtra(TripPlanActivity.OPEN_CHECKIN_SCREEN_EXTRA, 3);
                intent.putExtra("isBefore", 1);
                break;
            case R.id.tripPlanHotel:
                intent.putExtra(TripPlanActivity.OPEN_CHECKIN_SCREEN_EXTRA, 2);
                break;
            // The taxi entry lands here, and so does any other view this listener is attached to.
            // It sends code 5 together with the taxi variant text.
            default:
                intent.putExtra(TripPlanActivity.OPEN_CHECKIN_SCREEN_EXTRA, 5);
                intent.putExtra(TripPlanActivity.TAXI_VARIANT, "TAXI EVENT BEFORE ");
                break;
        }
        startActivity(intent);
    }
}
