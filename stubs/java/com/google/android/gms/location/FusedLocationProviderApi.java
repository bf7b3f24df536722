// Stand-in for Play services' FusedLocationProviderApi (not served): the last known fix, then the updates of every
// enabled provider of Android's LocationManager, on the caller's looper (the main one if it has none).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the real interface, whose calls return a PendingResult, these return nothing. Each
 * non-passive enabled provider's fixes reach the listener separately rather than fused into one
 * stream.
 */
public class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> relays = new HashMap<>();

    FusedLocationProviderApi() {
    }

    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                    final LocationListener listener) {
        removeLocationUpdates(client, listener);
        LocationManager manager = manager(client);
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        android.location.LocationListener relay = listener::onLocationChanged;
        relays.put(listener, relay);
        Location last = null;
        for (String provider : manager.getProviders(true)) {
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) continue;
            Location fix = manager.getLastKnownLocation(provider);
            if (fix != null && (last == null || fix.getTime() > last.getTime())) last = fix;
            manager.requestLocationUpdates(provider, request.interval, 0, relay, looper);
        }
        if (last != null) {
            final Location fix = last;
            new Handler(looper).post(() -> {
                synchronized (this) {
                    if (relays.get(listener) != relay) return;
                }
                listener.onLocationChanged(fix);
            });
        }
    }

    public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener relay = relays.remove(listener);
        if (relay != null) manager(client).removeUpdates(relay);
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
