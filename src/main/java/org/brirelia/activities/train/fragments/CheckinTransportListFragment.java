package org.brirelia.activities.train.fragments;

import android.os.Bundle;

import org.brirelia.useractivity.TransportListFragment;

/**
 * The trip plan's transport step: the user's train check-ins, as in My activities, for the trip
 * and its side (before or after the event) that the trip plan passes.
 */
public class CheckinTransportListFragment extends TransportListFragment {

	public static CheckinTransportListFragment getInstance(int isBefore, int tripId, boolean fromTripPlan) {
		CheckinTransportListFragment fragment = new CheckinTransportListFragment();
		Bundle args = new Bundle();
		args.putInt("isBefore", isBefore);
		args.putInt("trip_id", tripId);
		args.putBoolean("from_trip_plan", fromTripPlan);
		fragment.setArguments(args);
		return fragment;
	}
}
