/*
 * Builds the fixture for the taxi tests: it composes JSON for users, a token, taxi phones and
 * rides, starts a ForumServer on it, and signs in user 1 through UserPreferences and the
 * ProfileProxy. Tests then open screens with launch or show, and each call records its
 * ActivityController in OPEN. stop must run after every test: it tears those controllers down,
 * stops the server and clears the sign-in and the ride held by TaxiRideHolder. stored and data
 * read copies of the server's JSON while holding its data lock, and local and saveLocal read and
 * write the app's ORMLite database. waitFor pumps the main looper until a condition holds.
 */
package org.brirelia.taxi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.model.Model;
import org.brirelia.profile.model.Profile;
import org.brirelia.profile.model.ProfileProxy;
import org.brirelia.stub.server.ForumServer;
import org.brirelia.taxi.entity.TaxiRide;
import org.brirelia.taxi.utility.TaxiRideHolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.withmyfrieds.db.DatabaseHelper;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The server stand-in with the rides a test gives, signed in as Anna (id 1); Petro (2) and Olha (3)
 * ride too. Kyiv is city 1 of the asset databases (City Cab: 40 min, 8/km; Taxi One: 45, 7.5/km).
 */
final class Taxi {
    /**
     * This is a JSON fragment, not a whole object: it has no braces and ends with the taxi_phones
     * array. start wraps it in braces and appends taxi_rides after a comma. The only token maps to
     * user 1, which is the same token that start stores in UserPreferences.
     */
    static final String USERS = "\"users\":["
            + "{\"id\":1,\"first_name\":\"Anna\",\"last_name\":\"Koval\",\"phone\":\"+380500000001\"},"
            + "{\"id\":2,\"first_name\":\"Petro\",\"last_name\":\"Shevchuk\"},"
            + "{\"id\":3,\"first_name\":\"Olha\",\"last_name\":\"Bondar\"}],"
            + "\"tokens\":{\"token-anna\":1},"
            + "\"taxi_phones\":[{\"service_id\":1,\"phone\":\"+380440001001\"},{\"service_id\":1,\"phone\":\"+380670001001\"}]";

    /**
     * Here user_id is written as a JSON string, as owner_id is in ride, while a ride's id stays a
     * number.
     */
    static String seat(int user, String name) {
        return "{\"user_id\":\"" + user + "\",\"name\":\"" + name + "\"}";
    }

    /** A Kyiv ride from Khreshchatyk to the airport at time (epoch s). */
    static String ride(int id, int owner, int status, int isGroup, int places, long time, String... seats) {
        // Every field other than id, owner, status, group flag, passenger count, time and seats is
        // fixed, so all rides share one route, city 1 and one cost. The start latitude appears
        // only once in the result, so tests can move a ride's start with String.replace. With no
        // seats, passengers is an empty array.
        return "{\"id\":" + id + ",\"owner_id\":\"" + owner + "\",\"status\":" + status + ",\"is_group\":" + isGroup
                + ",\"passenger_count\":" + places + ",\"time\":" + time + ",\"time_of_ride\":\"10:30\","
                + "\"date_of_ride\":\"2026-12-20\",\"address_from\":\"Khreshchatyk 1\",\"address_to\":\"Boryspil airport\","
                + "\"coordinates\":{\"from_lat\":50.4501,\"from_lng\":30.5234,\"to_lat\":50.3450,\"to_lng\":30.8947},"
                + "\"city\":{\"id\":1,\"name\":\"Kyiv\"},\"cost\":\"300\",\"phone\":\"+380500000001\",\"car_identifier\":\"\","
                + "\"passengers\":[" + String.join(",", seats) + "],\"messages\":[]}";
    }

    static ForumServer start(String... rides) throws Exception {
        // With no rides, taxi_rides is an empty array.
        String data = "{" + USERS + ",\"taxi_rides\":[" + String.join(",", rides) + "]}";
        ForumServer server = ForumServer.start(new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8)));
        // Signs in with the token that USERS maps to user 1, so the server handles each request as
        // that user.
        UserPreferences.setToken("token-anna");
        UserPreferences.setUserId("1");
        UserPreferences.setPhoneNumber("+380500000001");
        // The Model's ProfileProxy gets a profile for the same user, so code that reads the
        // current profile agrees with the preferences.
        Profile me = new Profile();
        me.setId("1");
        me.setFirstName("Anna");
        me.setLastName("Koval");
        me.setPhone("+380500000001");
        ((ProfileProxy) Model.instance().getProxy(ProfileProxy.NAME)).setProfile(me);
        return server;
    }

    static JsonObject stored(ForumServer server, long id) {
        // Takes the lock on server.data() so the read does not interleave with other code that
        // locks that object. The deep copy keeps later server changes out of what the test asserts
        // on. The result is null when no ride has the id.
        synchronized (server.data()) {
            JsonObject ride = ForumServer.find(server.array("taxi_rides"), "id", id);
            return ride == null ? null : ride.deepCopy();
        }
    }

    static JsonElement data(ForumServer server, String key) {
        synchronized (server.data()) {
            // Same lock and copy, but for any top-level array picked by key.
            return server.array(key).deepCopy();
        }
    }

    static TaxiRide local(long id) throws Exception {
        // Every getHelper is paired with a releaseHelper in finally, so the helper's reference
        // count stays balanced even when the query throws. ORMLite's queryForId gives null when no
        // row has the id.
        DatabaseHelper helper = OpenHelperManager.getHelper(org.robolectric.RuntimeEnvironment.getApplication(), DatabaseHelper.class);
        try {
            return helper.getTaxiRideDao().queryForId(id);
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    static void saveLocal(String json) throws Exception {
        // The JSON is parsed with a plain Gson, so TaxiRide's fields must map from the server's
        // JSON names. createOrUpdate replaces any row that has the same id.
        TaxiRide ride = new com.google.gson.Gson().fromJson(json, TaxiRide.class);
        DatabaseHelper helper = OpenHelperManager.getHelper(org.robolectric.RuntimeEnvironment.getApplication(), DatabaseHelper.class);
        try {
            helper.getTaxiRideDao().createOrUpdate(ride);
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    /** Runs the main looper until the condition holds (40 s at most). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 40000 ms of real time.
        long end = System.currentTimeMillis() + 40000;
        // The condition is checked before any idling, so an already true condition skips the loop
        // and leads to one final idle.
        while (!condition.call()) {
            // Runs the tasks queued on the main looper, which lets callbacks posted from
            // background work reach the UI.
            shadowOf(Looper.getMainLooper()).idle();
            // fail throws an AssertionError, which ends the wait.
            if (System.currentTimeMillis() > end) fail("timed out");
            // The sleep gives background threads time to make progress between polls.
            Thread.sleep(20);
        }
        // A last idle runs whatever the change that made the condition true had posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A taxi screen host: the activity_main_taxi container, as MainTaxiActivity has it. */
    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate because AppCompatActivity needs an AppCompat
            // theme in place when it builds its decor.
            setTheme(R.style.AppTheme_NoActionBar);
            super.onCreate(savedInstanceState);
            // This layout supplies R.id.container, which show adds fragments into.
            setContentView(R.layout.activity_main_taxi);
        }
    }

    /**
     * Holds each controller created by launch until stop destroys it. The list is static, so it
     * outlives a test unless stop clears it.
     */
    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    /** Starts the activity; stop() ends it, so its screens leave the EventBus. */
    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        OPEN.add(controller);
        // setup takes the activity through create, start and resume until it is visible.
        return controller.setup().get();
    }

    static void stop(ForumServer server) {
        // Each activity is paused, stopped and destroyed in that order.
        for (ActivityController<?> controller : OPEN) controller.pause().stop().destroy();
        // Cleared so the next test's stop does not destroy these controllers a second time.
        OPEN.clear();
        server.stop();
        // UserPreferences keeps its first SharedPreferences for the whole run: sign out for the next test
        UserPreferences.setToken(null);
        UserPreferences.setUserId(null);
        // Cleared because tests check the held ride after a recreate, and one test's ride would
        // otherwise reach the next test.
        TaxiRideHolder.setTaxiRide(null);
    }

    static Host show(Fragment fragment) {
        Host host = launch(Host.class, new Intent());
        // commitNow adds the fragment synchronously, so its view exists when this returns.
        host.getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commitNow();
        // Runs the tasks that the fragment's start posted.
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    private Taxi() {
    }
}
