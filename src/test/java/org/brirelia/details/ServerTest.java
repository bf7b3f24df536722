package org.brirelia.details;

import android.os.Looper;

import com.google.gson.JsonArray;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.brirelia.UserPreferences;
import org.brirelia.stub.server.ForumServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-in with the data a test gives, before the application starts (signed in
 * as the user of "token-anna"), and runs the main looper until the app's requests have come back.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class ServerTest {

    protected ForumServer server;

    protected void startServer(String json) throws Exception {
        server = ForumServer.start(new ByteArrayInputStream(json.replace('\'', '"').getBytes(StandardCharsets.UTF_8)));
        RuntimeEnvironment.getApplication();
        UserPreferences.setToken("token-anna");
    }

    /** Also lets go of the app's shared database helper, which would keep the last test's rows. */
    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
        for (int i = 0; i < 100; i++) {
            OpenHelperManager.releaseHelper();
        }
    }

    protected JsonArray data(String key) {
        synchronized (server.data()) {
            return server.array(key);
        }
    }

    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 40000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    /** Lets pending requests come back and the main looper run them. */
    protected static void settle() throws Exception {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
