/*
 * Drives the app end to end and prints what happens instead of asserting anything. It starts the
 * forum server from a JSON file, starts the Application lazily, and prints the wmf.db tables, the
 * app's databases, the proxy classes and the push registrations. It then follows screens from the
 * launcher activity. walk opens each activity from its intent and prints it with show. It lets
 * signIn fill the login form when one is present and then moves to whichever activity was started
 * next. Every line goes to standard out with an [app] prefix.
 */
package org.brirelia;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.withmyfrieds.db.LAPIDBRegister;

/**
 * The start command (README): the server stand-in with the data file in -Dforum.data, then the
 * app under Robolectric: the Application, then the launcher and the screens it opens, signing in
 * with the data file's first user, printing what each screen shows. Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Launch {
	private ForumServer server;

	@Test
	public void start() throws Exception {
		// The data file path comes from the forum.data system property, falling back to
		// stubs/server/data.json relative to the working directory.
		server = ForumServer.start(new File(System.getProperty("forum.data", "stubs/server/data.json")));
		// The finally block stops the server even when a screen throws.
		try {
			// With lazy loading on, this call is what creates the Application and runs its
			// onCreate.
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
			// Waits up to 100 × 50 ms, five seconds, for a push registration, then prints the
			// array whatever it holds.
			for (int i = 0; i < 100 && server.array("push_registrations").size() == 0; i++) Thread.sleep(50);
			synchronized (server.data()) {
				say("server push registrations " + server.array("push_registrations"));
			}
			// the host hands out the binders of the app's bound services (Robolectric only when told)
			Intent geo = new Intent(app, org.brirelia.taxi.service.SendUserLocationGeoService.class);
			// Maps the service intent to the binder of a service Robolectric creates, so a
			// bindService call for this component gets that binder back.
			Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(geo, geo.getComponent(),
					Robolectric.setupService(org.brirelia.taxi.service.SendUserLocationGeoService.class).onBind(geo));
			// Starts the walk at the package's launcher activity; getLaunchIntentForPackage gives
			// null when there is none, which ends the walk at once.
			walk(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		} finally {
			server.stop();
		}
	}

	/** Opens the screen the intent names, shows it, goes on to the screens it opens. */
	private void walk(Intent intent) throws Exception {
		// At most ten screens are visited, so activities that keep opening each other cannot loop
		// forever.
		for (int screens = 0; intent != null && screens < 10; screens++) {
			// An intent without a component is implicit and would go to another app, so it is
			// printed and the walk ends.
			if (intent.getComponent() == null) {
				say("hands on to another app: " + intent.getAction() + " " + intent.getDataString());
				return;
			}
			String name = intent.getComponent().getClassName();
			// asSubclass throws ClassCastException if the named class is not an Activity.
			Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
			// setup runs the activity through create, start, post-create, resume and visible.
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			settle();
			show(activity);
			// When signIn gives no intent, the next one comes from the activity's queue of started
			// activities, which getNextStartedActivity also removes.
			Intent next = signIn(activity);
			intent = next != null ? next : Shadows.shadowOf(activity).getNextStartedActivity();
		}
	}

	/** On the login choice: e-mail, the data file's first user, then the company code when asked. */
	private Intent signIn(Activity activity) throws Exception {
		// A screen without the emailLogin view is not the login choice and is left untouched.
		if (activity.findViewById(R.id.emailLogin) == null) return null;
		JsonObject user;
		// The first user is read under the lock on the server data, the same lock taken everywhere
		// else the data is read.
		synchronized (server.data()) {
			user = server.array("users").get(0).getAsJsonObject();
		}
		click(activity, R.id.emailLogin);
		((EditText) activity.findViewById(R.id.email_field)).setText(user.get("email").getAsString());
		((EditText) activity.findViewById(R.id.password_field)).setText(user.get("password").getAsString());
		show(activity);
		click(activity, R.id.loginButton);
		// Polls for the token for up to 250 × 20 ms, five seconds, running the main looper between
		// sleeps so replies posted to it are handled.
		for (int i = 0; i < 250 && UserPreferences.getToken() == null; i++) settleFor(20);
		say("signed in: token " + (UserPreferences.getToken() != null) + ", user id " + UserPreferences.getUserId());
		// A further half second lets the screen react to the sign-in, for example by showing the
		// company-code field.
		settleFor(500);
		View code = activity.findViewById(R.id.company_code);
		// The company code is entered only when its field is on screen; with no companies in the
		// data, an empty code is sent.
		if (code != null && code.isShown()) {
			show(activity);
			String companyCode;
			synchronized (server.data()) {
				companyCode = server.array("companies").size() == 0 ? ""
						: server.array("companies").get(0).getAsJsonObject().get("code").getAsString();
			}
			((EditText) code).setText(companyCode);
			click(activity, R.id.enter_code_ok);
			// Waits up to five seconds for either the success or the failure message to be shown.
			for (int i = 0; i < 250 && !activity.findViewById(R.id.success_auth_message).isShown()
					&& !activity.findViewById(R.id.not_success_auth_message).isShown(); i++) settleFor(20);
			show(activity);
		}
		// Advances the main looper's clock by three seconds, running delayed tasks due in that
		// span.
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		// the login screen loads the profile, then opens the main screen
		for (int i = 0; i < 250 && Shadows.shadowOf(activity).peekNextStartedActivity() == null; i++) settleFor(20);
		// peekNextStartedActivity leaves the started intent in the queue, so walk then takes it
		// with getNextStartedActivity.
		return null;
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		settle();
	}

	private static void settle() {
		// Runs every task currently queued on the main looper.
		ShadowLooper.idleMainLooper();
	}

	private static void settleFor(long ms) throws InterruptedException {
		// Sleeping first gives background threads time to post their results before the looper
		// runs.
		Thread.sleep(ms);
		ShadowLooper.idleMainLooper();
	}

	/** The texts of the screen's visible views, in order; the last toast. */
	private static void show(Activity activity) {
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		String fragments = "";
		// Fragments are listed only for support FragmentActivity screens; null entries in
		// getFragments are skipped.
		java.util.List<android.support.v4.app.Fragment> shown = activity instanceof FragmentActivity
				? ((FragmentActivity) activity).getSupportFragmentManager().getFragments() : null;
		if (shown != null) {
			for (android.support.v4.app.Fragment f : shown)
				if (f != null && f.isVisible()) fragments += " " + f.getClass().getSimpleName();
		}
		say("screen " + activity.getClass().getSimpleName() + (fragments.isEmpty() ? "" : " [" + fragments.trim() + "]")
				+ ": " + texts);
		if (ShadowToast.getTextOfLatestToast() != null) say("toast: " + ShadowToast.getTextOfLatestToast());
		// The reset makes the next show report only toasts raised after this one.
		ShadowToast.reset();
	}

	private static void collect(View view, StringBuilder texts) {
		// A view that is not shown, including one under a hidden parent, is skipped with its whole
		// subtree.
		if (!view.isShown()) return;
		if (view instanceof TextView) {
			TextView t = (TextView) view;
			// An empty text falls back to the hint; edit fields are wrapped in brackets and
			// entries are joined with " | ".
			CharSequence text = t.getText().length() > 0 ? t.getText() : t.getHint();
			if (text != null && text.length() > 0) {
				if (texts.length() > 0) texts.append(" | ");
				texts.append(view instanceof EditText ? "[" + text + "]" : text);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
		}
	}

	private static void say(String line) {
		System.out.println("[app] " + line);
	}
}
