package org.brirelia.news;

import android.view.View;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.brirelia.UserPreferences;
import org.brirelia.stub.server.ForumServer;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/**
 * Starts the server stand-in with the test's data (single quotes for double ones) signed in as
 * user 1, and runs the main looper while the app's requests and threads finish.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AreaTest {

    protected static final String USERS = "'users':[{'id':1,'first_name':'Anna','last_name':'Koval','company':'Koval Soft',"
            + "'position':'CTO','email':'anna@example.com','phone':'+380440000001','tags':'IT,Design','avatar_url':''},"
            + "{'id':2,'first_name':'Petro','last_name':'Shevchuk','company':'Dnipro Dev','position':'Developer',"
            + "'email':'petro@example.com','countries':'Poland','hobby':'Chess','password':'secret','avatar_url':''},"
            + "{'id':3,'first_name':'boris','last_name':'Lviv','company':'North Ltd','position':'Manager','avatar_url':''}],"
            + "'tokens':{'token-anna':1}";

    protected ForumServer server;

    protected void startServer(String json) throws Exception {
        // ORMLite keeps its helper in a static field: each test's application gets its own.
        OpenHelperManager.setHelper(null);
        server = ForumServer.start(new ByteArrayInputStream(json.replace('\'', '"').getBytes(StandardCharsets.UTF_8)));
        UserPreferences.setToken("token-anna");
        UserPreferences.setUserId("1");
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
        // UserPreferences keeps its SharedPreferences in a static field that outlives the test
        UserPreferences.clearPreferences();
    }

    protected static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 40000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The server's data as JSON text, read under its lock. */
    protected String data(String key) {
        synchronized (server.data()) {
            return String.valueOf(server.data().get(key));
        }
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
    }
}
