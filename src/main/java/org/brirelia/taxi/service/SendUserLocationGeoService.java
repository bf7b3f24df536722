/*
 * Hands bound clients a binder whose getService returns this service. A client binds, gets the
 * service, then calls startLocationUpdates with an event id, which adds that id to the stored set
 * of allowed events before starting the inherited updates.
 */
package org.brirelia.taxi.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.HashSet;
import java.util.Set;

import org.brirelia.UserPreferences;
import org.brirelia.services.SendUserEventsLocationService;

/**
 * The location-sharing service as an event screen binds it: startLocationUpdates(eventId) allows
 * sharing for that event (DONT_ADD_TO_LOCATION_STACK only resumes), stopLocationUpdates(eventId)
 * withdraws it.
 */
public class SendUserLocationGeoService extends SendUserEventsLocationService {
    private final IBinder mBinder = new SendPassengersLocationBinder();

    public class SendPassengersLocationBinder extends Binder {
        public SendUserLocationGeoService getService() {
            return SendUserLocationGeoService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Synchronized so two concurrent calls cannot each read the stored set and overwrite each
     * other's addition. Edits a new HashSet, then writes the whole set back.
     */
    public synchronized void startLocationUpdates(long eventId) {
        if (eventId != DONT_ADD_TO_LOCATION_STACK) {
            Set<String> allowed = new HashSet<>(UserPreferences.getAllowedLocationEvent());
            allowed.add(String.valueOf(eventId));
            UserPreferences.setAllowedLocationEvent(allowed);
        }
        startLocationUpdates();
    }
}
