/*
 * Adds a marker titled with the my-location string at a given fix. It posts the map change to the
 * activity's UI thread, so run can be called from any thread.
 */
package org.brirelia.event.user_location.runnable;

import android.app.Activity;
import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.brirelia.R;

/**
 * Puts the user's marker on the map at the new fix, on the UI thread.
 */
public class ShowMyLocationRunnable implements Runnable {
    private final GoogleMap mMap;
    private final Location mLocation;
    private final Activity mActivity;

    public ShowMyLocationRunnable(GoogleMap map, Location location, Activity activity) {
        mMap = map;
        mLocation = location;
        mActivity = activity;
    }

    @Override
    public void run() {
        // With no activity or no fix there is nothing to draw. Each run adds a new marker rather
        // than moving an earlier one, so repeated fixes leave several markers.
        if (mActivity == null || mLocation == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(mLocation.getLatitude(), mLocation.getLongitude()))
                        .title(mActivity.getString(R.string.my_location)));
            }
        });
    }
}
