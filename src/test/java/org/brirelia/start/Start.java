package org.brirelia.start;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.function.Function;

import org.brirelia.UserPreferences;
import org.brirelia.stub.server.ForumServer;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** What the start area's tests share: the server with their data, the login host, waiting for replies. */
final class Start {
	static final String USERS = "\"users\":[{\"id\":1,\"email\":\"anna@example.com\",\"password\":\"anna-pass1\","
			+ "\"first_name\":\"Anna\",\"last_name\":\"Koval\"},{\"id\":2,\"email\":\"bad@example.com\",\"password\":\"x\",\"banned\":true}],"
			+ "\"companies\":[{\"id\":1816,\"name\":\"Forum\",\"code\":\"forum2026\"}]";

	/**
	 * Ends a test: stops the server and unbinds UserPreferences, which binds once per process and
	 * would otherwise hand this test's token and names to the next test's application.
	 */
	static void stop(ForumServer server) throws Exception {
		if (server != null) server.stop();
		Field prefs = UserPreferences.class.getDeclaredField("prefs");
		prefs.setAccessible(true);
		prefs.set(null, null);
	}

	static ForumServer server(String tokens) throws Exception {
		return ForumServer.start(new ByteArrayInputStream(("{" + USERS + ",\"tokens\":{" + tokens + "},\"push_registrations\":[]}")
				.getBytes(StandardCharsets.UTF_8)));
	}

	static LoginHost host(Function<LoginHost, Fragment> fragment) {
		ActivityController<LoginHost> c = Robolectric.buildActivity(LoginHost.class).setup();
		c.get().replaceFragment(fragment.apply(c.get()), false);
		ShadowLooper.idleMainLooper();
		return c.get();
	}

	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/** Runs the main looper until the condition holds (replies come on a network thread), at most 40 s. */
	static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 2000; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}
}
