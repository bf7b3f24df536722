package org.brirelia.schedule;

import android.os.Looper;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.brirelia.UserPreferences;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.event.EventProxy;
import org.brirelia.model.Model;
import org.brirelia.stub.server.ForumServer;
import org.brirelia.utils.EventProxyUtil;
import org.brirelia.utils.GsonUtils;
import org.robolectric.RuntimeEnvironment;
import org.withmyfrieds.db.DatabaseHelper;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The server stand-in with the data a test gives, signed in as Anna (token-anna); Petro is user 2.
 * Event 10 is the open event.
 */
final class ScheduleServer {
    static final String USERS = "\"users\":[{\"id\":1,\"first_name\":\"Anna\",\"last_name\":\"Koval\",\"company\":\"Koval Soft\"},"
            + "{\"id\":2,\"first_name\":\"Petro\",\"last_name\":\"Shevchuk\"}],\"tokens\":{\"token-anna\":1},";

    static ForumServer start(String data) throws Exception {
        ForumServer server = ForumServer.start(new ByteArrayInputStream(("{" + USERS + data + "}").getBytes(StandardCharsets.UTF_8)));
        UserPreferences.setToken("token-anna");
        if (EventProxyUtil.getEventProxy() == null) Model.instance().registerProxy(new EventProxy());
        EventProxyUtil.getEventProxy().setOpenEvent(GsonUtils.getGson().fromJson("{\"id\":10,\"event_id\":10,\"name\":\"Forum\"}", Event.class));
        return server;
    }

    /** Stops the server and drops what the app keeps for the process: the token and the open database. */
    static void stop(ForumServer server) {
        server.stop();
        UserPreferences.setToken(null);
        OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class).close();
        OpenHelperManager.setHelper(null);
    }

    /** Runs the main looper until the condition holds (40 s at most). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 40000;
        while (!condition.call()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ScheduleServer() {
    }
}
