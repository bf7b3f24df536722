package org.brirelia.events;

import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.brirelia.UserPreferences;
import org.brirelia.stub.server.ForumServer;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The server stand-in with the events the tests give, signed in as Anna (token-anna), who lives
 * in Kyiv and is Petro's friend.
 */
final class EventsServer {

    /** 2030-01-10 10:00 UTC, in seconds. */
    static final long FUTURE = 1894269600L;
    static final long DAY = 86400L;

    static final String USERS = "\"users\":["
            + "{\"id\":1,\"email\":\"anna@example.com\",\"first_name\":\"Anna\",\"city\":\"Kyiv\",\"friends\":[2]},"
            + "{\"id\":2,\"email\":\"petro@example.com\",\"first_name\":\"Petro\",\"city\":\"Kyiv\"},"
            + "{\"id\":3,\"email\":\"olha@example.com\",\"first_name\":\"Olha\",\"city\":\"Lviv\"}],"
            + "\"tokens\":{\"token-anna\":1},";

    /** Forum (Kyiv, IT, Anna will come, Petro too), Jazz night (Lviv, Music), Closed meetup (Kyiv, IT, code 4321). */
    static final String EVENTS = "\"event_categories\":[{\"id\":1,\"name\":\"IT\"},{\"id\":2,\"name\":\"Music\"}],"
            + "\"cities\":[{\"id\":703448,\"city\":\"Kyiv\"},{\"id\":702550,\"city\":\"Lviv\"}],"
            + "\"events\":["
            + "{\"id\":10,\"event_id\":10,\"name\":\"Outsourcing Forum\",\"category\":\"IT\",\"city\":\"Kyiv\",\"city_id\":703448,"
            + "\"when\":" + FUTURE + ",\"when_end\":" + (FUTURE + DAY) + ",\"company_id\":\"1816\",\"show_visitors\":true,"
            + "\"map\":{\"lat\":50.45,\"lng\":30.52}},"
            + "{\"id\":11,\"event_id\":11,\"name\":\"Jazz night\",\"category\":\"Music\",\"city\":\"Lviv\",\"city_id\":702550,"
            + "\"when\":" + (FUTURE + 5 * DAY) + ",\"when_end\":" + (FUTURE + 5 * DAY + 7200) + ",\"show_visitors\":true,"
            + "\"map\":{\"lat\":49.84,\"lng\":24.03}},"
            + "{\"id\":12,\"event_id\":12,\"name\":\"Closed meetup\",\"category\":\"IT\",\"city\":\"Kyiv\",\"city_id\":703448,"
            + "\"when\":" + (FUTURE + 10 * DAY) + ",\"code\":\"4321\"}],"
            + "\"checkins\":[{\"event_id\":10,\"user_id\":1,\"checkin_status\":1},"
            + "{\"event_id\":10,\"user_id\":2,\"checkin_status\":1}]";

    static ForumServer start() throws Exception {
        ForumServer server = ForumServer.start(new ByteArrayInputStream(
                ("{" + USERS + EVENTS + "}").getBytes(StandardCharsets.UTF_8)));
        UserPreferences.init(RuntimeEnvironment.getApplication());
        UserPreferences.setToken("token-anna");
        return server;
    }

    /** Stops the server and drops the preferences bound to this test's application. */
    static void stop(ForumServer server) {
        server.stop();
        ReflectionHelpers.setStaticField(UserPreferences.class, "prefs", null);
    }

    /** Runs the main looper until the condition holds (40 s at most). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 40000;
        while (!condition.call()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
        }
    }

    private EventsServer() {
    }
}
