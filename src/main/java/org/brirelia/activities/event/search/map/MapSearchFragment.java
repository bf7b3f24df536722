/*
 * Shows the map, places a titled marker for each event in a buffer that has coordinates, and
 * passes the visible region to a listener on each camera move. The map arrives asynchronously:
 * onViewCreated asks for it, and onMapReady stores it and tells the initialized listener. Only
 * after that may setupMap be called, which restores the saved camera and starts the camera
 * reports. saveMapLocation and setupMap together carry a camera place from a save to the next
 * setup.
 */
package org.brirelia.activities.event.search.map;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.List;

import org.brirelia.activities.event.async.query.EventBuffer;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.fragment.entity.Map;
import org.brirelia.activities.event.search.map.tabs.IEventViewer;

/**
 * The events map of the events home screen: one marker per event with a place, and every camera
 * move reported to the home screen, which searches again.
 */
public class MapSearchFragment extends SupportMapFragment implements IEventViewer, OnMapReadyCallback,
        GoogleMap.OnCameraChangeListener {

    /**
     * Null until onMapReady. Every method that uses it checks for null except onCameraChange,
     * which is only reached after setupMap has registered it.
     */
    private GoogleMap mMap;
    private OnCameraChangedListener mOnCameraChangedListener;
    private OnMapInitializedListener mOnMapInitializedListener;
    /**
     * Kept in a plain field, so it lasts only as long as this fragment instance.
     */
    private CameraPosition mSavedPosition;

    public static MapSearchFragment newInstance() {
        return new MapSearchFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The map is delivered later, to onMapReady.
        getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // The listener is told only if it is already registered when the map arrives. Setting it
        // afterwards brings no call.
        if (mOnMapInitializedListener != null) {
            mOnMapInitializedListener.OnMapInitialized();
        }
    }

    /**
     * Returns the camera to the saved place and starts reporting camera moves.
     *
     * @throws IllegalStateException while the map is not ready
     */
    public void setupMap() {
        // Calling before onMapReady fails loudly here instead of silently doing nothing.
        if (mMap == null) {
            throw new IllegalStateException("The map is not ready yet");
        }
        // Camera reports start only here, so camera moves made before setupMap reach no listener.
        mMap.setOnCameraChangeListener(this);
        if (mSavedPosition != null) {
            // moveCamera jumps straight to the saved place without animation.
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(mSavedPosition));
        }
    }

    public void saveMapLocation() {
        if (mMap != null) {
            mSavedPosition = mMap.getCameraPosition();
        }
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        if (mOnCameraChangedListener != null) {
            // The visible region gives the four screen corners rather than only the centre in
            // position. The search therefore covers what is on screen, even when the map is tilted
            // or rotated.
            VisibleRegion visibleRegion = mMap.getProjection().getVisibleRegion();
            mOnCameraChangedListener.onMapCameraUpdated(visibleRegion);
        }
    }

    @Override
    public void showEvents(EventBuffer eventBuffer) {
        // Both a load and a search show only the buffer's recommended events.
        showMarkers(eventBuffer.getRecommendedEvents());
    }

    @Override
    public void errorLoading() {
    }

    @Override
    public void updateEvents() {
    }

    @Override
    public void searchEvents(EventBuffer eventBuffer) {
        showMarkers(eventBuffer.getRecommendedEvents());
    }

    private void showMarkers(List<Event> events) {
        if (mMap == null) {
            return;
        }
        // Removes every marker first, so each call replaces the set instead of adding to it.
        mMap.clear();
        for (Event event : events) {
            Map place = event.getMap();
            // A place at exactly 0,0 counts as unset and gets no marker. An event at lat 0, lng 30
            // still gets one, because a place is skipped only when both values are zero.
            if (place != null && (place.getMapLat() != 0 || place.getMapLng() != 0)) {
                mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(place.getMapLat(), place.getMapLng()))
                        .title(event.getName()));
            }
        }
    }

    public void setOnCameraChanged(OnCameraChangedListener onCameraChangedListener) {
        mOnCameraChangedListener = onCameraChangedListener;
    }

    public void setOnMapInitializedListener(OnMapInitializedListener onMapInitializedListener) {
        mOnMapInitializedListener = onMapInitializedListener;
    }

    public interface OnCameraChangedListener {
        void onMapCameraUpdated(VisibleRegion visibleRegion);
    }

    public interface OnMapInitializedListener {
        void OnMapInitialized();
    }
}
