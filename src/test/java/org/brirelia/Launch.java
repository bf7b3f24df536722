package org.brirelia;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.brirelia.activities.meeting.MeetingProxy;
import org.brirelia.activities.people.UsersProxy;
import org.brirelia.event.EventProxy;
import org.brirelia.event.trip.TripProxy;
import org.brirelia.model.Model;
import org.brirelia.profile.model.ProfileProxy;
import org.brirelia.useractivity.citysearch.CitySearchHistoryProxy;
import org.brirelia.stub.server.ForumServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.withmyfrieds.db.LAPIDBRegister;

/**
 * The start command (README): the server stand-in with the data file in -Dforum.data, then the
 * app under Robolectric, printing what it does. Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Launch {

	@Test
	public void start() throws Exception {
		ForumServer server = ForumServer.start(new File(System.getProperty("forum.data", "stubs/server/data.json")));
		try {
			Application app = RuntimeEnvironment.getApplication();
			say("application " + app.getClass().getName() + " started, package " + app.getPackageName());
			SQLiteDatabase wmf = LAPIDBRegister.getInstance().getDatabase("wmf.db");
			try (Cursor c = wmf.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[] {"table"})) {
				while (c.moveToNext()) say("wmf.db table " + c.getString(0));
			}
			for (String name : app.databaseList()) say("database " + name);
			for (String proxy : new String[] {ProfileProxy.NAME, UsersProxy.NAME, EventProxy.NAME, MeetingProxy.NAME,
					TripProxy.NAME, CitySearchHistoryProxy.NAME})
				say("proxy " + proxy + ": " + Model.instance().getProxy(proxy).getClass().getSimpleName());
			for (int i = 0; i < 100 && server.array("push_registrations").size() == 0; i++) Thread.sleep(50);
			synchronized (server.data()) {
				say("server push registrations " + server.array("push_registrations"));
			}
		} finally {
			server.stop();
		}
	}

	private static void say(String line) {
		System.out.println("[app] " + line);
	}
}
