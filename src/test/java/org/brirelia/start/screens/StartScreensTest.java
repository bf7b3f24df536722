/*
 * Runs the app's real start screens under Robolectric (splash, login, main screen, settings and
 * tutorial) against a ForumServer seeded before each test with one user, one token and one
 * company. Each test sets UserPreferences as a stored session would leave them, builds an
 * activity, acts on its views, and then checks which activity or service it started or stopped and
 * what it wrote to UserPreferences. After each test the server is stopped and UserPreferences'
 * static binding is cleared by reflection, as Start.stop does, so no session carries into the next
 * test. await idles the main looper until replies handled on other threads show up.
 */
package org.brirelia.start.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Switch;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.SettingActivity;
import org.brirelia.activities.SplashActivity;
import org.brirelia.activities.login.LoginFragmentActivity;
import org.brirelia.base.activities.MainActivity;
import org.brirelia.services.SendUserEventsLocationService;
import org.brirelia.stub.server.ForumServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The start's screens from the launcher: first start, sign-in to the main screen, a later start,
 * the main screen's back, settings. Needs MainActivity in the build (see the pom's testExcludes).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartScreensTest {
	private ForumServer server;

	@Before
	public void start() throws Exception {
		// User 1, token t-anna for that user, no push registrations, and company 1816 with the
		// code the sign-in test types.
		server = ForumServer.start(new ByteArrayInputStream(("{\"users\":[{\"id\":1,\"email\":\"anna@example.com\","
				+ "\"password\":\"anna-pass1\",\"first_name\":\"Anna\",\"last_name\":\"Koval\"}],\"tokens\":{\"t-anna\":1},"
				+ "\"push_registrations\":[],\"companies\":[{\"id\":1816,\"name\":\"Forum\",\"code\":\"forum2026\"}]}")
				.getBytes(StandardCharsets.UTF_8)));
		// Creates the lazily loaded application before any test writes UserPreferences.
		RuntimeEnvironment.getApplication();
	}

	@After
	public void stop() throws Exception {
		server.stop();
		// Clears the static prefs field so the next test's application binds afresh.
		java.lang.reflect.Field prefs = UserPreferences.class.getDeclaredField("prefs");
		prefs.setAccessible(true);
		prefs.set(null, null);
	}

	/**
	 * At most 2000 rounds with a 20 ms sleep each, about 40 s, before failing.
	 */
	private static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 2000; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	private static String next(Activity activity) {
		// Takes the next started intent off the shadow's queue, so each call sees a later one;
		// null when nothing was started.
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void aFirstStartGoesToLogin() {
		// With nothing stored, the splash starts the login screen and finishes itself.
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(LoginFragmentActivity.class.getName(), next(splash));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void signInByEmailAndCodeOpensTheMainScreen() throws Exception {
		final LoginFragmentActivity login = Robolectric.buildActivity(LoginFragmentActivity.class).setup().get();
		login.findViewById(R.id.emailLogin).performClick();
		ShadowLooper.idleMainLooper();
		((EditText) login.findViewById(R.id.email_field)).setText("anna@example.com");
		((EditText) login.findViewById(R.id.password_field)).setText("anna-pass1");
		login.findViewById(R.id.loginButton).performClick();
		// The code field exists only once the code fragment replaces the e-mail form, so the null
		// check comes first.
		await(() -> login.findViewById(R.id.company_code) != null && login.findViewById(R.id.company_code).isShown());
		((EditText) login.findViewById(R.id.company_code)).setText("forum2026");
		login.findViewById(R.id.enter_code_ok).performClick();
		await(() -> login.findViewById(R.id.success_auth_message).isShown());
		// Moves the looper clock 3 s for the delayed success hand-off, as in CompanyCodeTest.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// The one-slot array lets the lambda keep the intent it took; an intent for another
		// activity is taken off the queue and the wait goes on.
		final Intent[] main = new Intent[1];
		await(() -> (main[0] = shadowOf(login).getNextStartedActivity()) != null
				&& main[0].getComponent().getClassName().equals(MainActivity.class.getName()));
		assertTrue(main[0].getBooleanExtra(LoginFragmentActivity.IS_FIRST_LOGIN, false));
		assertEquals("1", UserPreferences.getUserId());
	}

	@Test
	public void aLaterStartWithAStoredTokenGoesToTheMainScreen() throws Exception {
		// A stored token, user id and entered code: after the server check the splash starts the
		// main screen, which is why the start is awaited.
		UserPreferences.setToken("t-anna");
		UserPreferences.setUserId("1");
		UserPreferences.setEnteredClubCode(true);
		final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		final String[] started = new String[1];
		await(() -> (started[0] = next(splash)) != null);
		assertEquals(MainActivity.class.getName(), started[0]);
	}

	@Test
	public void theMainScreenShowsMe() {
		UserPreferences.setToken("t-anna");
		UserPreferences.setUserId("1");
		UserPreferences.setUserFirstName("Anna");
		UserPreferences.setUserLastName("Koval");
		// PROFILE_TAG is given a null Parcelable, so the header name comes from the names stored
		// in UserPreferences.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("PROFILE_TAG",
				(android.os.Parcelable) null)).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals("Anna Koval", ((android.widget.TextView) main.findViewById(R.id.textViewUserName)).getText().toString());
	}

	/** A fresh start opens the drawer; Back closes it, the next press gives the hint and opens it again, and the press after that exits. */
	@Test
	public void backTwiceLeavesTheMainScreen() {
		UserPreferences.setToken("t-anna");
		UserPreferences.setUserId("1");
		// Only a token and user id are stored here, which is enough for the main screen to build
		// its drawer.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		assertTrue(drawer.isDrawerOpen(Gravity.START));
		back(main, drawer);
		assertFalse(drawer.isDrawerOpen(Gravity.START));
		back(main, drawer);
		assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
		assertTrue(drawer.isDrawerOpen(Gravity.START));
		assertFalse(main.isFinishing());
		back(main, drawer);
		assertTrue(main.isFinishing());
	}

	/** Back, then the frames of the drawer's slide: Robolectric draws none, so the drawer's scroll is stepped here. */
	private static void back(Activity main, DrawerLayout drawer) {
		main.onBackPressed();
		// 40 steps of 16 ms, about 640 ms, let the slide finish before drawer state is checked.
		for (int i = 0; i < 40; i++) {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			drawer.computeScroll();
		}
	}

	@Test
	public void settingsSwitchAndLogOut() {
		UserPreferences.setToken("t-anna");
		UserPreferences.setEnteredClubCode(true);
		// Each switch must flip its own preference. Location sharing starts on with its layout
		// hidden; turning it off stops SendUserEventsLocationService and turning it on starts it
		// again.
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		Switch meetings = (Switch) settings.findViewById(R.id.meeeting_switch);
		boolean before = UserPreferences.getNotoficationMeetingsSwitchState();
		meetings.performClick();
		assertEquals(!before, UserPreferences.getNotoficationMeetingsSwitchState());
		boolean transport = UserPreferences.getNotoficationTransportsSwitchState();
		settings.findViewById(R.id.transport_switch).performClick();
		assertEquals(!transport, UserPreferences.getNotoficationTransportsSwitchState());
		Switch geo = (Switch) settings.findViewById(R.id.geoSwitch);
		assertEquals(View.GONE, settings.findViewById(R.id.geoLayout).getVisibility());
		assertTrue(geo.isChecked());
		geo.performClick();
		assertFalse(UserPreferences.getEnableShowMyGPSLocation());
		assertEquals(SendUserEventsLocationService.class.getName(), shadowOf(settings).getNextStoppedService().getComponent().getClassName());
		geo.performClick();
		assertTrue(UserPreferences.getEnableShowMyGPSLocation());
		assertEquals(SendUserEventsLocationService.class.getName(), shadowOf(settings).getNextStartedService().getComponent().getClassName());
		Switch events = (Switch) settings.findViewById(R.id.events_switch);
		// Switches event notices on if needed; unchecking both the day and hour boxes must then
		// turn the switch and its preference off and hide the expanded options.
		if (!events.isChecked()) events.performClick();
		((CheckBox) settings.findViewById(R.id.event_push_day_check)).setChecked(false);
		((CheckBox) settings.findViewById(R.id.event_push_hour_check)).setChecked(false);
		assertFalse(events.isChecked());
		assertFalse(UserPreferences.getNotoficationEventsSwitchState());
		assertEquals(View.GONE, settings.findViewById(R.id.events_expanded_push).getVisibility());

		// The positive button logs out: token and code flag cleared, and the login screen started
		// with FLAG_ACTIVITY_CLEAR_TASK.
		settings.onShowLogoutDialog(null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(UserPreferences.getToken());
		assertFalse(UserPreferences.isEnteredClubCode());
		Intent login = shadowOf(settings).getNextStartedActivity();
		assertEquals(LoginFragmentActivity.class.getName(), login.getComponent().getClassName());
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
	}

	/**
	 * The chosen language is stored and the app relaunched from home; restartApp then calls System.exit,
	 * which a SecurityManager turns into an exception here so the test JVM lives. The relaunched
	 * launcher applies the language.
	 */
	@Test
	@SuppressWarnings("removal")
	public void choosingALanguageRestartsTheAppInIt() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		((View) settings.findViewById(R.id.txtlanguage).getParent()).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((RadioGroup) dialog.findViewById(R.id.rgLanguages)).check(R.id.btnLanguagePl);
		// Holds the status passed to System.exit; -1 means exit was never asked for.
		final int[] exit = {-1};
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException("exit");
			}
		});
		try {
			dialog.findViewById(R.id.btnChooseLanguage).performClick();
		} catch (SecurityException e) {
			assertEquals("exit", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		assertEquals(0, exit[0]);
		assertEquals("pl", UserPreferences.getLanguage());
		assertFalse(UserPreferences.getShowLangDialog());
		assertTrue(settings.isFinishing());
		// Started in order: the splash with the language intent, an intent to the home screen,
		// then the settings screen itself.
		Intent launch = shadowOf(settings).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		assertTrue(shadowOf(settings).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertEquals(SettingActivity.class.getName(), next(settings));
		// Applying the language may change the JVM's default locale, so it is restored for later
		// tests.
		Locale locale = Locale.getDefault();
		try {
			Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
			assertEquals("pl", splash.getResources().getConfiguration().locale.getLanguage());
			Activity login = Robolectric.buildActivity(LoginFragmentActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
			// The login screen started by the relaunched splash must show its e-mail label in
			// Polish.
			assertEquals("Zaloguj się przez e-mail", ((android.widget.TextView) login.findViewById(R.id.emailLogin)).getText().toString());
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void theTutorialOfThisAppGoesStraightToLogin() {
		// The tutorial goes straight to login, and isShowTutorial must still be true afterwards.
		Activity tutorial = Robolectric.buildActivity(org.brirelia.activities.tutorial.TutorialActivity.class).setup().get();
		assertEquals(LoginFragmentActivity.class.getName(), next(tutorial));
		assertTrue(UserPreferences.isShowTutorial());
	}

	@Test
	public void everyDrawerItemOpensItsScreen() {
		UserPreferences.setToken("t-anna");
		UserPreferences.setUserId("1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		// Takes off the queue any activity the main screen started while opening, so it is not
		// credited to the first item.
		shadowOf(main).getNextStartedActivity();
		android.support.v7.widget.RecyclerView menu = (android.support.v7.widget.RecyclerView) main.findViewById(R.id.recycler_main_menu);
		java.util.List<org.brirelia.base.activities.DrawerItem> items = new org.brirelia.base.activities.MenuManager().getDrawerItems(main);
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).type != org.brirelia.base.activities.MainMenuAdapter.MENU_ITEM_TYPE) continue;
			// The menu is laid out again on every pass because a click can change the screen;
			// without layout the view holder would be null.
			menu.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
			menu.layout(0, 0, 480, 8000);
			android.support.v4.app.FragmentManager fragments = main.getSupportFragmentManager();
			android.support.v4.app.Fragment before = fragments.findFragmentById(R.id.fragments_content);
			menu.findViewHolderForAdapterPosition(i).itemView.performClick();
			ShadowLooper.idleMainLooper();
			String title = main.getString(items.get(i).title);
			android.support.v4.app.Fragment permission = fragments.findFragmentByTag(org.brirelia.PermissionRequestFragment.FRAGMENT_TAG);
			// An item counts as opened if it started an activity, swapped the content fragment,
			// added a permission request fragment, or showed an alert dialog.
			boolean opened = shadowOf(main).getNextStartedActivity() != null
					|| fragments.findFragmentById(R.id.fragments_content) != before || permission != null
					|| ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
			assertTrue(title, opened);
			// The permission fragment and any dialog are removed and the shadow's dialog record
			// reset, so the next item is judged only by what it does itself.
			if (permission != null) fragments.beginTransaction().remove(permission).commitNow();
			if (ShadowAlertDialog.getLatestAlertDialog() != null) ShadowAlertDialog.getLatestAlertDialog().dismiss();
			ShadowAlertDialog.reset();
		}
	}
}
