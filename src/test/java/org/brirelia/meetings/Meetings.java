/*
 * Shared setup for the meeting tests. It builds the server's JSON from a fixed user list plus the
 * meetings a test passes, starts the server on it, and signs the app in as user 1 through
 * UserPreferences and the ProfileProxy profile. Tests call start in @Before and stop in @After,
 * and read stored meetings through stored and count under the server's data lock. Times are epoch
 * seconds throughout, and waitFor lets asynchronous tasks finish by pumping the main looper.
 */
package org.brirelia.meetings;

import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.brirelia.UserPreferences;
import org.brirelia.model.Model;
import org.brirelia.profile.model.Profile;
import org.brirelia.profile.model.ProfileProxy;
import org.brirelia.stub.server.ForumServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The server stand-in with the visitors and meetings a test gives, signed in as Anna (id 1).
 * A meeting is {id, owner_id, user_id, timeStart, timeEnd, status, msg, where}.
 */
final class Meetings {
    static final long HOUR = 3600, DAY = 86400;

    /**
     * The tokens map ties the token that start() stores in UserPreferences to user 1. The fragment
     * ends without a comma because start() adds the one before "meetings".
     */
    static final String USERS = "\"users\":["
            + "{\"id\":1,\"first_name\":\"Anna\",\"last_name\":\"Koval\",\"company\":\"Koval Soft\",\"position\":\"CTO\"},"
            + "{\"id\":2,\"first_name\":\"Petro\",\"last_name\":\"Shevchuk\",\"company\":\"Dnipro Dev\",\"position\":\"Developer\",\"phone\":\"+380560000002\"},"
            + "{\"id\":3,\"first_name\":\"Olha\",\"last_name\":\"Bondar\",\"company\":\"Lviv Labs\",\"position\":\"PM\"}],"
            + "\"tokens\":{\"token-anna\":1}";

    /** Midnight at the start of tomorrow, local time, in seconds. */
    static long tomorrow() {
        Calendar c = Calendar.getInstance();
        // The day is added before the time fields are cleared, so the result is the next day's
        // midnight whatever the current hour. Dividing by 1000 gives seconds, to match the meeting
        // times.
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    static String meeting(int id, int owner, int user, long start, int status, String msg) {
        // Every meeting lasts 900 s (15 minutes) and is placed in Hall A. msg is spliced in
        // unescaped, so it must not contain quotes.
        return "{\"id\":" + id + ",\"owner_id\":" + owner + ",\"user_id\":" + user + ",\"timeStart\":" + start
                + ",\"timeEnd\":" + (start + 900) + ",\"status\":" + status + ",\"msg\":\"" + msg + "\",\"where\":\"Hall A\"}";
    }

    static ForumServer start(String... meetings) throws Exception {
        // With no meetings, String.join returns an empty string, so the list becomes [].
        String data = "{" + USERS + ",\"meetings\":[" + String.join(",", meetings) + "]}";
        ForumServer server = ForumServer.start(new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8)));
        // The sign-in must match the token map in USERS, and the profile carries the same user 1
        // details as the user list.
        UserPreferences.setToken("token-anna");
        UserPreferences.setUserId("1");
        UserPreferences.setUserFirstName("Anna");
        UserPreferences.setUserLastName("Koval");
        Profile me = new Profile();
        me.setId("1");
        me.setFirstName("Anna");
        me.setLastName("Koval");
        me.setCompany("Koval Soft");
        me.setPosition("CTO");
        ((ProfileProxy) Model.instance().getProxy(ProfileProxy.NAME)).setProfile(me);
        return server;
    }

    /** UserPreferences outlives a test in this JVM, so the sign-in is taken back with the server. */
    static void stop(ForumServer server) {
        server.stop();
        UserPreferences.setToken(null);
    }

    /** The stored meeting with this id, or null. */
    static JsonObject stored(ForumServer server, long id) {
        // Locking the server's data keeps the scan from seeing the list mid-change. The deep copy
        // returns a snapshot that later server changes do not alter.
        synchronized (server.data()) {
            for (JsonElement e : server.array("meetings")) {
                if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject().deepCopy();
            }
        }
        return null;
    }

    static int count(ForumServer server) {
        synchronized (server.data()) {
            return server.array("meetings").size();
        }
    }

    /** Runs the main looper until the condition holds (40 s at most). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 40000;
        // The condition is checked before each idle, every 20 ms. The final idle runs whatever the
        // last step posted to the main thread before the caller asserts.
        while (!condition.call()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only static helpers, so instances are not allowed.
     */
    private Meetings() {
    }
}
