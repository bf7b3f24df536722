/*
 * Shows a booking passed in the arguments under "booking" as its toString text and turns the
 * shared action button into a cancel button. A tap cancels nothing here: it hands interaction code
 * 128 and the same arguments bundle to the host activity, which must implement
 * OnFragmentInteractionListener.
 */
package org.brirelia.hotels.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.brirelia.R;
import org.brirelia.core.BaseFragment;
import org.brirelia.core.OnFragmentInteractionListener;
import org.brirelia.hotels.model.HotelBooking;

/**
 * A hotel booking ("booking" in the arguments); its button asks the host for the cancellation
 * screen (interaction 128, same arguments).
 */
public class BookingDetailsFragment extends BaseFragment {

    public static BookingDetailsFragment newInstance(Bundle args) {
        BookingDetailsFragment fragment = new BookingDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_details;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The arguments must hold a HotelBooking under "booking", or initView fails here.
        HotelBooking booking = (HotelBooking) getArguments().getSerializable("booking");
        ((TextView) getView().findViewById(R.id.details_text)).setText(booking.toString());
        Button cancel = (Button) getView().findViewById(R.id.details_action);
        cancel.setText(R.string.cancel_booking);
        cancel.setVisibility(View.VISIBLE);
        // The host is cast only when the button is tapped, so a host without the listener
        // interface fails only at that point.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnFragmentInteractionListener) getActivity()).onFragmentInteraction(128, getArguments());
            }
        });
    }
}
