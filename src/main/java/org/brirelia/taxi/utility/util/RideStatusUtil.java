/*
 * Sets a status label's text and colour from two parallel arrays indexed by the ride's status
 * code.
 */
package org.brirelia.taxi.utility.util;

import android.content.Context;
import android.widget.TextView;

import org.brirelia.R;
import org.brirelia.taxi.entity.TaxiRide;

/**
 * Shows a ride's status: 0 cancelled, 1 open, 2 finished, 3 car on the way.
 */
public class RideStatusUtil {

    private static final int[] TEXTS = {R.string.taxi_status_cancel, R.string.taxi_status_open,
            R.string.taxi_status_done, R.string.taxi_status_car};
    private static final int[] COLORS = {R.color.taxi_red, R.color.taxi_green, R.color.gray, R.color.taxi_green};

    public static void setRideStatus(TextView view, TaxiRide ride, Context context) {
        // Codes outside 0 to 3 fall back to 0, the cancelled look. For example, status 7 is shown
        // as cancelled.
        int status = ride.getStatus() >= 0 && ride.getStatus() < TEXTS.length ? ride.getStatus() : 0;
        view.setText(TEXTS[status]);
        view.setTextColor(context.getResources().getColor(COLORS[status]));
    }
}
