/*
 * Checks what application start leaves behind under Robolectric: a registered wmf.db that holds
 * the meeting table, three asset databases copied into the app's database folder, six named
 * proxies in the model, and one push registration sent to the local forum server. With
 * LazyApplication on, the Application is created only at the first
 * RuntimeEnvironment.getApplication call. That lets each test start the server or prepare the data
 * directory before onCreate runs. The @After hook stops whatever server a test started.
 */
package org.brirelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.brirelia.activities.meeting.MeetingProxy;
import org.brirelia.activities.people.UsersProxy;
import org.brirelia.event.EventProxy;
import org.brirelia.event.trip.TripProxy;
import org.brirelia.model.Model;
import org.brirelia.profile.model.ProfileProxy;
import org.brirelia.stub.server.ForumServer;
import org.brirelia.useractivity.citysearch.CitySearchHistoryProxy;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.withmyfrieds.db.LAPIDBRegister;

/** The process start: what BaseApplication.onCreate sets up, with the server stand-in up before it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BaseApplicationTest {

	private ForumServer server;

	@After
	public void stopServer() {
		// The null check covers the second test, which never starts a server.
		if (server != null) server.stop();
	}

	private static ForumServer startServer() throws Exception {
		// The data holds one user, one token mapped to that user and an empty push_registrations
		// array, so the single entry the first test expects can only come from start.
		return ForumServer.start(new ByteArrayInputStream(("{\"users\":[{\"id\":1,\"email\":\"a@b.c\",\"password\":\"x\"}],"
				+ "\"tokens\":{\"t1\":1},\"push_registrations\":[]}").getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void startRegistersDatabasesProxiesAndPushId() throws Exception {
		server = startServer();
		// This first getApplication call runs the Application's onCreate, after the server is
		// already listening.
		Context app = RuntimeEnvironment.getApplication();

		SQLiteDatabase wmf = LAPIDBRegister.getInstance().getDatabase("wmf.db");
		assertNotNull(wmf);
		try (Cursor c = wmf.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name = ?",
				new String[] {"table", "meeting"})) {
			assertTrue(c.moveToFirst());
		}
		for (String name : new String[] {"phones", "taxi_carriers_city", "taxi_services_db"})
			assertTrue(name, app.getDatabasePath(name).length() > 0);
		for (String proxy : new String[] {ProfileProxy.NAME, UsersProxy.NAME, EventProxy.NAME, MeetingProxy.NAME,
				TripProxy.NAME, CitySearchHistoryProxy.NAME})
			assertNotNull(proxy, Model.instance().getProxy(proxy));

		JsonArray pushes = server.array("push_registrations");
		// Registration happens asynchronously, so this polls for up to 800 × 50 ms, about 40
		// seconds, reading the size under the lock on server.data() so it sees the server's
		// writes.
		for (int i = 0; i < 800; i++) {
			synchronized (server.data()) {
				if (pushes.size() > 0) break;
			}
			Thread.sleep(50);
		}
		synchronized (server.data()) {
			// Exactly one entry is expected; its reg_id must equal the id kept in UserPreferences
			// and its appId the app_id string resource.
			assertEquals(1, pushes.size());
			JsonObject push = pushes.get(0).getAsJsonObject();
			assertEquals(UserPreferences.getGcmId(), push.get("reg_id").getAsString());
			assertEquals(app.getString(R.string.app_id), push.get("appId").getAsString());
		}
	}

	@Test
	public void anAssetDatabaseThatFailsToCopyLeavesTheOthers() throws Exception {
		// The test relies on this directory being the app's data directory under Robolectric's
		// temp root, so databases/phones here is the path getDatabasePath returns; it is made
		// before the Application exists.
		File databases = new File(RuntimeEnvironment.getTempDirectory().create("kyiv.outsourcing.forum-dataDir").toFile(), "databases");
		databases.mkdirs();
		// A link to a path that does not exist takes the place of the phones database; the
		// assertions below expect that copy to fail and the other two to succeed.
		Files.createSymbolicLink(new File(databases, "phones").toPath(), new File("/nonexistent/phones").toPath());

		// Only now does the Application start, with the broken link already in place.
		Context app = RuntimeEnvironment.getApplication();

		assertFalse(app.getDatabasePath("phones").exists());
		assertTrue(app.getDatabasePath("taxi_carriers_city").length() > 0);
		assertTrue(app.getDatabasePath("taxi_services_db").length() > 0);
	}
}
