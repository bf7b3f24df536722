/*
 * Adds the map fragment to a bare activity and waits for its initialized callback. It then hands
 * the fragment a buffer of two events, only one of which has a map position, and checks that
 * exactly one marker is made with that event's title and latitude. Finally it sets up the map and
 * moves the camera, expecting the camera listener to receive a visible region whose bounds enclose
 * the target latitude.
 */
package org.brirelia.events;

import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.concurrent.Callable;

import org.brirelia.activities.event.async.query.EventBuffer;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.search.map.MapSearchFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The events map: a marker per event with a place; a camera move asks for a search of the region. */
@RunWith(RobolectricTestRunner.class)
public class EventsMapTest {

    @Test
    public void showsEventsAsMarkersAndReportsCameraMoves() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final MapSearchFragment map = MapSearchFragment.newInstance();
        // One-slot arrays let the anonymous listeners record their calls where the test can read
        // them.
        final boolean[] ready = {false};
        final VisibleRegion[] region = {null};
        map.setOnMapInitializedListener(new MapSearchFragment.OnMapInitializedListener() {
            @Override public void OnMapInitialized() { ready[0] = true; }
        });
        map.setOnCameraChanged(new MapSearchFragment.OnCameraChangedListener() {
            @Override public void onMapCameraUpdated(VisibleRegion visibleRegion) { region[0] = visibleRegion; }
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, map).commitNow();
        EventsServer.waitFor(new Callable<Boolean>() {
            @Override public Boolean call() { return ready[0]; }
        });

        // The second event has no map object, so it must not produce a marker.
        List<Event> events = new Gson().fromJson("[{\"id\":10,\"name\":\"Outsourcing Forum\",\"map\":{\"lat\":50.45,\"lng\":30.52}},"
                + "{\"id\":11,\"name\":\"Online talk\"}]", new TypeToken<List<Event>>() {}.getType());
        EventBuffer buffer = new EventBuffer();
        buffer.setEvents(events);
        map.showEvents(buffer);
        // mMap is private and read by reflection. Its markers list shows what showEvents placed.
        GoogleMap googleMap = ReflectionHelpers.getField(map, "mMap");
        assertEquals(1, googleMap.markers.size());
        Marker marker = googleMap.markers.get(0);
        assertEquals("Outsourcing Forum", marker.getTitle());
        assertEquals(50.45, marker.getPosition().latitude, 1e-9);

        map.setupMap();
        // Centers on the first event's point at zoom 10. The reported region must reach above and
        // below latitude 50.45.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(50.45, 30.52), 10));
        assertTrue(region[0] != null && region[0].latLngBounds.northeast.latitude > 50.45
                && region[0].latLngBounds.southwest.latitude < 50.45);
    }
}
