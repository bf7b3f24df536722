/*
 * Android bound service that finds the device's position, saves latitude and longitude in
 * UserPreferences, turns them into a city name by reverse geocoding and posts the results on the
 * default EventBus. onCreate calls requestLocation. For each enabled provider, requestLocation
 * checks fine-location permission, subscribes this listener for updates and at once pushes that
 * provider's last known fix. Every fix goes through onLocationReceived and loadCities into a
 * RetrieveCityTask, whose onResult looks up the city and posts a CityNameEvent. Only fixes that
 * arrive through onLocationChanged may stop the service after a city is found; the cached fixes
 * read at startup never do.
 */
package org.brirelia.model;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.brirelia.UserPreferences;
import org.brirelia.event.user_location.event_bus_pojo.CityNameEvent;
import org.brirelia.event.user_location.event_bus_pojo.ErrorEnableLocationEvent;
import org.brirelia.event.user_location.event_bus_pojo.LocationEvent;
import org.brirelia.event.user_location.event_bus_pojo.PermissionRequestEvent;

public class LocationService extends Service implements LocationListener {

    private static final String TAG = LocationService.class.getName();

    /**
     * Stays null until requestLocation runs; stopTracking and onDestroy check for null before
     * unsubscribing.
     */
    private LocationManager locationManager;

    /**
     * Both limits go to every requestLocationUpdates call: an update comes at most once per 60000
     * ms and only after a move of at least 10 m.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60; // 1 minute
    /**
     * Returned from onBind; a client casts it to LocationBinder and calls getService to reach this
     * instance.
     */
    private IBinder mBinder = new LocationBinder();
    private Context mContext;
    /**
     * Holds the latest city lookup so that loadCities can cancel it before it starts a new one.
     */
    private RetrieveCityTask retrieveCityTask;


    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "[onCreate] service started");
        // requestLocation reads mContext to get the LocationManager, so requestLocation needs
        // onCreate to have run first.
        mContext = getApplicationContext();

        requestLocation();
    }

    public void requestLocation() {
        this.locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean isPassiveProvider = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);

        // With none of the three providers enabled, only ErrorEnableLocationEvent is posted and no
        // updates are requested.
        if (!isGPSEnabled && !isNetworkEnabled && !isPassiveProvider) {

            EventBus.getDefault().post(new ErrorEnableLocationEvent());
        } else {
            // Providers are handled in the order network, GPS, passive. Each enabled one registers
            // this same listener, so several providers can feed onLocationChanged at once.
            if (isNetworkEnabled) {
                int permissionCheck = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION);

                // A missing permission returns from the whole method, so the providers after this
                // one are skipped. For example, if network is enabled but not granted, GPS and
                // passive never subscribe.
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    EventBus.getDefault().post(new PermissionRequestEvent(Manifest.permission.ACCESS_FINE_LOCATION));
                    return;
                }

                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        MIN_TIME_BW_UPDATES,
                        MIN_DISTANCE_CHANGE_FOR_UPDATES, this);

                Log.d("Network", "Network");
                if (locationManager != null) {
                    Location location = locationManager
                            .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                    // getLastKnownLocation can return null; the LocationEvent then carries null
                    // and onLocationReceived ignores it. canStopSelf is false, so a cached fix
                    // never stops the service.
                    EventBus.getDefault().post(new LocationEvent(location));
                    onLocationReceived(location, false);
                }
            }

            if (isGPSEnabled) {

                int permissionCheck = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION);

                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    EventBus.getDefault().post(new PermissionRequestEvent(Manifest.permission.ACCESS_FINE_LOCATION));
                    return;
                }

                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        MIN_TIME_BW_UPDATES,
                        MIN_DISTANCE_CHANGE_FOR_UPDATES, this);

                Log.d("GPS Enabled", "GPS Enabled");
                if (locationManager != null) {
                    Location location = locationManager
                            .getLastKnownLocation(LocationManager.GPS_PROVIDER);

                    EventBus.getDefault().post(new LocationEvent(location));
                    onLocationReceived(location, false);
                }
            }

            if (isPassiveProvider) {

                int permissionCheck = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION);

                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    EventBus.getDefault().post(new PermissionRequestEvent(Manifest.permission.ACCESS_FINE_LOCATION));
                    return;
                }

                locationManager.requestLocationUpdates(
                        LocationManager.PASSIVE_PROVIDER,
                        MIN_TIME_BW_UPDATES,
                        MIN_DISTANCE_CHANGE_FOR_UPDATES, this);

                Log.d("Network", "Network");
                if (locationManager != null) {
                    Location location = locationManager
                            .getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

                    EventBus.getDefault().post(new LocationEvent(location));
                    onLocationReceived(location, false);
                }
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // LocationManager calls this for each fresh fix. Passing true lets a successful city
        // lookup end tracking.
        Log.e(TAG, "[onLocationChanged] location - " + location.getLatitude() + " : " + location.getLongitude());

        onLocationReceived(location, true);
    }

    private void onLocationReceived(Location location, final boolean canStopSelf) {
        Log.e(TAG, "[onLocationReceived] location - " + location);
        if (location != null) {
            final double latitude = location.getLatitude();
            final double longitude = location.getLongitude();
            // A fix whose latitude or longitude is exactly 0.0 counts as no fix: nothing is stored
            // or geocoded. For example, (0.0, 30.5) is dropped.
            if (latitude != 0. && longitude != 0.) {
                UserPreferences.setCurrentLatitude(latitude);
                UserPreferences.setCurrentLongitude(longitude);

                loadCities(latitude, longitude, canStopSelf);
            }
        }
    }

    private void loadCities(final double latitude, final double longitude, final boolean canStopSelf) {
        if (retrieveCityTask != null) {
            retrieveCityTask.cancel();
        }
        retrieveCityTask = new RetrieveCityTask(getApplicationContext(), latitude, longitude) {
            @Override
            protected void onResult(String result) {
                // The city comes from getCurrentCity, which uses the coordinates captured from
                // this fix.
                String currentCity = getCurrentCity(latitude, longitude);

                // When the city is null, nothing is stored and no event is posted. The service
                // keeps running even when canStopSelf is true.
                if (currentCity != null) {
                    UserPreferences.setCurrentCity(currentCity);
                    EventBus.getDefault().post(new CityNameEvent(currentCity));

                    if (canStopSelf) {
                        stopTracking();
                    }
                }
                Log.e(TAG, "[onLocationReceived] currentCity - " + currentCity);
            }
        };
        retrieveCityTask.execute();
    }

    private void stopTracking() {
        Log.e(TAG, "[onLocationReceived] stopping service...");
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);

        // If the permission is now missing, the method posts a request and returns before removing
        // updates or calling stopSelf, so tracking goes on.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            EventBus.getDefault().post(new PermissionRequestEvent(Manifest.permission.ACCESS_FINE_LOCATION));
            return;
        }

        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }

        stopSelf();
    }

    /**
     * Get current city from location
     */
    private String getCurrentCity(double latitude, double longitude) {
        String cityName = null;
        // The language preference chooses the Geocoder locale through getLocale, which decides the
        // language of the returned locality name.
        String localeName = UserPreferences.getLanguage();

        Geocoder gcd = new Geocoder(getBaseContext(), getLocale(localeName));
        List<Address> addresses;

        try {

            // At most one address is requested. The result is null on IOException, on a null or
            // empty list, or when the address has no locality.
            addresses = gcd.getFromLocation(latitude, longitude, 1);

            if (addresses != null && addresses.size() > 0) {
                cityName = addresses.get(0).getLocality();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return cityName;
    }

    /**
     * Maps the preference code to a Locale: "ua" gives uk_UA, "en" gives en_US, and any other code
     * is used as the language with its upper case as the country ("de" gives de_DE). Null falls
     * back to the device default.
     */
    private Locale getLocale(String localeName) {
        Locale locale;

        if (localeName != null) {
            if (localeName.equals("ua")) {
                locale = new Locale("uk", localeName.toUpperCase());
            } else if (localeName.equals("en")) {
                locale = new Locale(localeName, "US".toUpperCase());
            } else {
                locale = new Locale(localeName, localeName.toUpperCase());
            }
        } else {
            locale = Locale.getDefault();
        }

        return locale;
    }

    /**
     * The provider callbacks are empty: enabling or disabling a provider while the service runs
     * does not re-run requestLocation.
     */
    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Unsubscribes this listener so LocationManager stops delivering fixes to a destroyed
        // service.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    /**
     * Lets a bound client call public methods such as requestLocation on the running service.
     */
    public class LocationBinder extends Binder {
        public LocationService getService() {
            return LocationService.this;
        }
    }
}
