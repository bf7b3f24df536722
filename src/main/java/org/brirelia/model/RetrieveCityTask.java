package org.brirelia.model;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;

/**
 * Looks up, off the UI thread, the name of the city at the given coordinates; onResult gets null
 * when the geocoder knows none.
 */
public abstract class RetrieveCityTask extends Task<String> {

    private final Context context;
    private final double latitude;
    private final double longitude;

    public RetrieveCityTask(Context context, double latitude, double longitude) {
        this.context = context;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void run() {
        String city = null;
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                city = addresses.get(0).getLocality();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        onResult(city);
    }
}
