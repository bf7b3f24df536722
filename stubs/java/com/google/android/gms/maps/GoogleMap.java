// Stand-in for Play services maps' GoogleMap (Play services maps is not used): keeps its markers, polylines and
// camera (so tests can read them); the my-location layer follows Android's LocationManager.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    /**
     * These lists are public so the added markers and polylines can be read back; the real
     * GoogleMap has no such fields and draws the shapes instead.
     */
    public final List<Marker> markers = new ArrayList<>();
    public final List<Polyline> polylines = new ArrayList<>();
    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
    private OnCameraChangeListener cameraListener;
    OnMapLongClickListener longClickListener;
    private OnMyLocationChangeListener myLocationListener;
    private boolean myLocationEnabled;
    private final android.location.LocationListener myLocationRelay = location -> {
        if (myLocationEnabled && myLocationListener != null) myLocationListener.onMyLocationChange(location);
    };

    GoogleMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.bounds == null ? update.position : fit(update.bounds, update.padding);
        if (cameraListener != null) cameraListener.onCameraChange(camera);
    }

    public void animateCamera(CameraUpdate update) {
        // Jumps at once and calls the camera listener right away, unlike the real map, which
        // animates the move over time.
        moveCamera(update);
    }

    /** The largest zoom (2 to 21) that shows the bounds inside the view less the padding, as the real map does. */
    private CameraPosition fit(LatLngBounds bounds, int padding) {
        if (view.getWidth() == 0 || view.getHeight() == 0)
            throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
        int width = view.getWidth() - 2 * padding, height = view.getHeight() - 2 * padding;
        if (width <= 0 || height <= 0) throw new IllegalStateException("View size is too small after padding is applied.");
        double dx = Projection.x(bounds.northeast.longitude) - Projection.x(bounds.southwest.longitude);
        if (dx < 0) dx += 1;
        double south = Projection.y(bounds.southwest.latitude), north = Projection.y(bounds.northeast.latitude);
        double tile = 256 * view.getResources().getDisplayMetrics().density;
        double zoom = Math.min(Math.log(width / (tile * dx)), Math.log(height / (tile * (south - north)))) / Math.log(2);
        LatLng center = new LatLng(Projection.latitude((south + north) / 2), bounds.southwest.longitude + dx * 180);
        return CameraPosition.fromLatLngZoom(center, (float) Math.max(2, Math.min(21, zoom)));
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), view.getResources().getDisplayMetrics().density);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        Context context = view.getContext();
        if (enabled && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        myLocationEnabled = enabled;
        trackMyLocation();
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationListener = listener;
        trackMyLocation();
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        longClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    /** Called once the map view has been laid out (at once if it already has). */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        view.setLoadedCallback(callback);
    }

    /** Listens to every enabled provider while the layer is on and has a listener; the last known fix comes first. */
    void trackMyLocation() {
        LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        manager.removeUpdates(myLocationRelay);
        if (!myLocationEnabled || myLocationListener == null) return;
        Location last = null;
        for (String provider : manager.getProviders(true)) {
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) continue;
            Location fix = manager.getLastKnownLocation(provider);
            if (fix != null && (last == null || fix.getTime() > last.getTime())) last = fix;
            manager.requestLocationUpdates(provider, 1000, 0, myLocationRelay, Looper.getMainLooper());
        }
        final Location fix = last;
        if (fix != null) new Handler(Looper.getMainLooper()).post(() -> myLocationRelay.onLocationChanged(fix));
    }

    void stopMyLocation() {
        myLocationEnabled = false;
        trackMyLocation();
    }
}
