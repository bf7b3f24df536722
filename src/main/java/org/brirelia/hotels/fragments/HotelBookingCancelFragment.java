/*
 * Shows a booking from the "booking" argument and turns the action button into a cancel button. A
 * tap sends a DELETE for that booking's id to the booking URL. On success it shows a toast and
 * goes back, while failures go to the base class's error listener.
 */
package org.brirelia.hotels.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;

import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.core.BaseFragment;
import org.brirelia.core.api.JSONObjectRequest;
import org.brirelia.hotels.model.HotelBooking;
import org.brirelia.web.params.RestUrls;

/**
 * Asks to confirm the cancellation of a booking ("booking" in the arguments), then cancels it on
 * the server and closes.
 */
public class HotelBookingCancelFragment extends BaseFragment {

    public static HotelBookingCancelFragment newInstance(Bundle args) {
        HotelBookingCancelFragment fragment = new HotelBookingCancelFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_details;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Declared final so the click handler can read the booking's id.
        final HotelBooking booking = (HotelBooking) getArguments().getSerializable("booking");
        ((TextView) getView().findViewById(R.id.details_text)).setText(booking.toString());
        Button cancel = (Button) getView().findViewById(R.id.details_action);
        cancel.setText(R.string.cancel_booking);
        cancel.setVisibility(View.VISIBLE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestQueue.add(new JSONObjectRequest(String.format(RestUrls.HOTEL_BOOKING, booking.getId()),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // Acts only while the fragment is still attached, since
                                // getActivity and getFragmentManager are not available once the
                                // user has left.
                                if (isAdded()) {
                                    Toast.makeText(getActivity(), R.string.booking_cancelled, Toast.LENGTH_SHORT).show();
                                    getFragmentManager().popBackStack();
                                }
                            }
                        }, getErrorListener()) {
                    // Overriding getMethod makes this request use DELETE, whatever method
                    // JSONObjectRequest would otherwise pick.
                    @Override
                    public int getMethod() {
                        return Method.DELETE;
                    }
                });
            }
        });
    }
}
