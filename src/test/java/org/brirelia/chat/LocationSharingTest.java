/*
 * Checks the event visitor map, its search and location sharing against a local forum server
 * seeded with five users and their stored positions. The tests run as user 1 with fine-location
 * permission granted. visitorsMap binds a SendUserLocationGeoService to the app and opens
 * EventUserLocationActivity for event 7. map reads the activity's private mMap field so tests can
 * count and read markers. The sharing tests drive the location manager shadow and read back user
 * 1's entry in user_locations through myLocation. Polling uses ChatTest.waitFor, which runs the
 * main looper between checks.
 */
package org.brirelia.chat;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.Collections;

import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.search.map.runnable.SaveEventRunnable;
import org.brirelia.event.user_location.EventUserLocationActivity;
import org.brirelia.event.user_location.fragment.SearchFragment;
import org.brirelia.receivers.GpsLocationReceiver;
import org.brirelia.services.SendUserEventsLocationService;
import org.brirelia.stub.server.ForumServer;
import org.brirelia.taxi.service.SendUserLocationGeoService;
import org.brirelia.utils.GsonUtils;
import org.withmyfrieds.db.DatabaseHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import static org.brirelia.chat.ChatTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Event 7: Anna (1, Kyiv, Ukraine, friend of Petro) looks at who shares a location with it: Petro
 * (Dnipro, Ukraine), Olena (Kyiv, Ukraine), John (Berlin, Germany); Mark shares with event 8 only.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationSharingTest {
    /**
     * User 1 has no entry in user_locations at start, so myLocation gives null until the app
     * uploads a position; users 2, 3 and 4 share with event 7, and user 5 only with event 8.
     */
    static final String DATA = ("{'users': ["
            + "{'id': 1, 'first_name': 'Anna', 'last_name': 'Koval', 'city': 'Kyiv', 'country': 'Ukraine', 'friends': [2]},"
            + "{'id': 2, 'first_name': 'Petro', 'last_name': 'Shevchuk', 'city': 'Dnipro', 'country': 'Ukraine'},"
            + "{'id': 3, 'first_name': 'Olena', 'last_name': 'Bondar', 'city': 'Kyiv', 'country': 'Ukraine'},"
            + "{'id': 4, 'first_name': 'John', 'last_name': 'Smith', 'city': 'Berlin', 'country': 'Germany'},"
            + "{'id': 5, 'first_name': 'Mark', 'last_name': 'Ray', 'city': 'Kyiv', 'country': 'Ukraine'}],"
            + " 'tokens': {'token-anna': 1},"
            + " 'user_locations': [{'user_id': 2, 'lat': 50.4, 'lng': 30.5, 'events': [7]},"
            + "   {'user_id': 3, 'lat': 50.41, 'lng': 30.51, 'events': [7, 8]},"
            + "   {'user_id': 4, 'lat': 50.42, 'lng': 30.52, 'events': [7]},"
            + "   {'user_id': 5, 'lat': 50.43, 'lng': 30.53, 'events': [8]}]}").replace('\'', '"');
    private ForumServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = ForumServer.start(new ByteArrayInputStream(DATA.getBytes("UTF-8")));
        UserPreferences.setToken("token-anna");
        UserPreferences.setUserId("1");
        // The grant lets the location code see ACCESS_FINE_LOCATION as held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JsonObject myLocation() {
        synchronized (server.data()) {
            // Scans the live array under the lock and returns a deep copy of user 1's entry, or
            // null when there is none.
            for (com.google.gson.JsonElement e : server.data().getAsJsonArray("user_locations")) {
                if (e.getAsJsonObject().get("user_id").getAsInt() == 1) return e.getAsJsonObject().deepCopy();
            }
        }
        return null;
    }

    private static Location fix(double lat) {
        // Each fix keeps longitude 30.6 and takes the current time, so fixes differ only in
        // latitude.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(30.6);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    private EventUserLocationActivity visitorsMap() {
        // A created service's binder is registered for its component, so the activity's
        // bindService call connects to it.
        SendUserLocationGeoService service = Robolectric.buildService(SendUserLocationGeoService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SendUserLocationGeoService.class), service.onBind(null));
        // The event id is passed as a long extra.
        Intent intent = new Intent(app, EventUserLocationActivity.class).putExtra("EVENT_ID", 7L);
        return Robolectric.buildActivity(EventUserLocationActivity.class, intent).setup().get();
    }

    private static GoogleMap map(EventUserLocationActivity a) throws Exception {
        // Reflection reads the activity's private mMap field; its markers list is then read
        // directly by the tests.
        Field f = EventUserLocationActivity.class.getDeclaredField("mMap");
        f.setAccessible(true);
        return (GoogleMap) f.get(a);
    }

    @Test
    public void visitorsMapFilters() throws Exception {
        EventUserLocationActivity a = visitorsMap();
        final GoogleMap map = map(a);
        // Three markers are expected: users 2, 3 and 4 share with event 7, while user 5 does not.
        waitFor(() -> map.markers.size() == 3);
        // The friends filter keeps only user 2, user 1's one friend.
        a.findViewById(R.id.friends_btn).performClick();
        waitFor(() -> map.markers.size() == 1);
        assertEquals("Petro Shevchuk", map.markers.get(0).getTitle());
        // The my-city filter keeps only user 3, the one of the three in user 1's city.
        a.findViewById(R.id.from_my_city_btn).performClick();
        waitFor(() -> map.markers.size() == 1 && map.markers.get(0).getTitle().startsWith("Olena"));
        // The my-country filter keeps users 2 and 3, who share user 1's country; user 4 does not.
        a.findViewById(R.id.from_my_country_btn).performClick();
        waitFor(() -> map.markers.size() == 2);
        a.findViewById(R.id.all_user_btn).performClick();
        waitFor(() -> map.markers.size() == 3);

        // The geolocation button toggles event 7 in the allowed set: the first click adds "7", and
        // the second click, after idling, removes it.
        a.findViewById(R.id.my_geolocation_btn).performClick();
        assertEquals(Collections.singleton("7"), UserPreferences.getAllowedLocationEvent());
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.my_geolocation_btn).performClick();
        assertTrue(UserPreferences.getAllowedLocationEvent().isEmpty());
    }

    /** The event as its full reply brings it (with its check-in people), saved the way the event screen saves it. */
    @Test
    public void searchCentresTheMapOnAVisitor() throws Exception {
        // The event JSON uses single quotes turned into double ones; its checkin_people give
        // visitors 3 and 4 names the search can match.
        Event event = GsonUtils.getGson().fromJson(("{'id': 7, 'event_id': 7, 'name': 'Outsourcing Forum', 'checkin_people': ["
                + "{'id': 11, 'user_id': 3, 'name': 'Olena Bondar', 'event_checkin': {'checkin_text': 'Hiring', 'event_id': 7}},"
                + "{'id': 12, 'user_id': 4, 'name': 'John Smith'}]}").replace('\'', '"'), Event.class);
        // Saving through the runnable the event screen uses puts the check-in people into the
        // local database; the helper is released right after, so its use count stays balanced.
        new SaveEventRunnable(event, OpenHelperManager.getHelper(app, DatabaseHelper.class)).run();
        OpenHelperManager.releaseHelper();
        EventUserLocationActivity a = visitorsMap();
        final GoogleMap map = map(a);
        waitFor(() -> map.markers.size() == 3);

        // Opening the search menu item adds SearchFragment, and idling the looper commits it.
        shadowOf(a).clickMenuItem(R.id.search_field);
        shadowOf(Looper.getMainLooper()).idle();
        View search = a.getSupportFragmentManager().findFragmentByTag(SearchFragment.FRAGMENT_TAG).getView();
        EditText field = (EditText) search.findViewById(R.id.search_field);
        // A query that matches nobody must raise the visitors_not_found toast.
        field.setText("Xyz");
        waitFor(() -> app.getString(R.string.visitors_not_found).equals(ShadowToast.getTextOfLatestToast()));
        // The query "lena" matches just one check-in name, as a substring inside it.
        field.setText("lena");
        final RecyclerView list = (RecyclerView) search.findViewById(R.id.search_result_list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The RecyclerView is measured and laid out so it binds view holders; before that,
        // findViewHolderForAdapterPosition gives null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Olena Bondar", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        // Picking the row removes the search fragment and centres the camera on that visitor's
        // stored position, 50.41, 30.51.
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(a.getSupportFragmentManager().findFragmentByTag(SearchFragment.FRAGMENT_TAG));
        assertEquals(new LatLng(50.41, 30.51), map.getCameraPosition().target);
    }

    @Test
    public void sharingUploadsWhileAllowedOnly() throws Exception {
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE));
        // GPS is enabled on the shadow so the service can request updates from it.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SendUserLocationGeoService service = Robolectric.buildService(SendUserLocationGeoService.class).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        // With no allowed event yet, the service stops itself right after creation.
        assertTrue("no event allows sharing yet", shadowOf(service).isStoppedBySelf());
        // The interval 30 × 60 × 1000 = 1,800,000 ms, half an hour, must reappear as the interval
        // of the legacy GPS request.
        service.setInterval(30 * 60 * 1000L);
        // Starting updates for event 7 also records 7 in the allowed set.
        service.startLocationUpdates(7L);
        assertEquals(Collections.singleton("7"), UserPreferences.getAllowedLocationEvent());
        // The fix at latitude 50.1 reaches the server asynchronously, so the test waits for user
        // 1's entry to appear.
        gps.simulateLocation(fix(50.1));
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> myLocation() != null);
        assertEquals(30 * 60 * 1000L, gps.getLegacyLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
        assertEquals(50.1, myLocation().get("lat").getAsDouble(), 1e-9);
        assertEquals(7, myLocation().getAsJsonArray("events").get(0).getAsInt());

        // Stopping for event 7 empties the allowed set; a later fix at 50.2 must not reach the
        // server, checked after half a second.
        service.stopLocationUpdates(7L);
        assertTrue(UserPreferences.getAllowedLocationEvent().isEmpty());
        gps.simulateLocation(fix(50.2));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        assertEquals(50.1, myLocation().get("lat").getAsDouble(), 1e-9);
    }

    @Test
    public void gpsReceiverStartsAndStopsSharing() {
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE));
        Intent changed = new Intent(LocationManager.PROVIDERS_CHANGED_ACTION);
        // With showing the GPS location enabled, a providers-changed broadcast starts
        // SendUserEventsLocationService when GPS is on and stops it when GPS is off.
        UserPreferences.setEnableShowMyGPSLocation(true);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        new GpsLocationReceiver().onReceive(app, changed);
        assertEquals(SendUserEventsLocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        new GpsLocationReceiver().onReceive(app, changed);
        assertEquals(SendUserEventsLocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // With the setting disabled, GPS turning on starts no service.
        UserPreferences.setEnableShowMyGPSLocation(false);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        new GpsLocationReceiver().onReceive(app, changed);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
