/*
 * Shows a plane booking taken straight from its arguments, as a single text block with one "key:
 * value" line per entry.
 */
package org.brirelia.transport.fragments;

import android.os.Bundle;
import android.widget.TextView;

import org.brirelia.R;
import org.brirelia.core.BaseFragment;

/**
 * A plane booking as its arguments carry it: one "name: value" line per value.
 */
public class AirPlaneBookingDetailsFragment extends BaseFragment {

    public static AirPlaneBookingDetailsFragment newInstance(Bundle args) {
        AirPlaneBookingDetailsFragment fragment = new AirPlaneBookingDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_details;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        StringBuilder text = new StringBuilder();
        Bundle args = getArguments();
        // With no arguments the text stays empty.
        if (args != null) {
            // Lines follow the Bundle's key set order, which is not guaranteed to match insertion
            // order.
            for (String key : args.keySet()) {
                // Values are appended through their string form; a null value prints as "null".
                text.append(key).append(": ").append(args.get(key)).append('\n');
            }
        }
        ((TextView) getView().findViewById(R.id.details_text)).setText(text);
    }
}
