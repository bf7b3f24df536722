package org.brirelia.taxi.utility.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

import org.brirelia.UserPreferences;

/**
 * Geocoder in the user's language.
 */
public class GeocoderUtil {

    public static Geocoder getGeocoder(Context context) {
        return new Geocoder(context, UserPreferences.getLocale());
    }

    /**
     * The point of an address, or null when it cannot be found. Blocks: call off the UI thread.
     */
    public static LatLng getLatLng(Context context, String address) {
        try {
            List<Address> list = getGeocoder(context).getFromLocationName(address, 1);
            if (list != null && !list.isEmpty()) {
                return new LatLng(list.get(0).getLatitude(), list.get(0).getLongitude());
            }
        } catch (IOException | IllegalArgumentException ignored) {
        }
        return null;
    }

    /**
     * The first address line at a point, or null. Blocks: call off the UI thread.
     */
    public static String getAddress(Context context, LatLng point) {
        try {
            List<Address> list = getGeocoder(context).getFromLocation(point.latitude, point.longitude, 1);
            if (list != null && !list.isEmpty()) {
                return list.get(0).getAddressLine(0);
            }
        } catch (IOException | IllegalArgumentException ignored) {
        }
        return null;
    }
}
