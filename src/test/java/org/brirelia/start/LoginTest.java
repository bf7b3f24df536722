package org.brirelia.start;

import static org.brirelia.start.Start.await;
import static org.brirelia.start.Start.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.login.EmailLoginFragment;
import org.brirelia.activities.login.LoginFragment;
import org.brirelia.activities.login.SignUpFragment;
import org.brirelia.activities.login.api.FacebookLoginActivity;
import org.brirelia.stub.server.ForumServer;
import org.brirelia.vkontakte.LoginActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Sign-in by e-mail, sign-up and the social networks, from the login choice, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginTest {
	private ForumServer server;

	@Before
	public void start() throws Exception {
		server = Start.server("");
	}

	@After
	public void stop() {
		server.stop();
	}

	private View emailForm(LoginHost host) {
		host.findViewById(R.id.emailLogin).performClick();
		ShadowLooper.idleMainLooper();
		return host.getSupportFragmentManager().findFragmentByTag(EmailLoginFragment.class.getName()).getView();
	}

	@Test
	public void signInByEmail() throws Exception {
		final LoginHost host = Start.host(h -> LoginFragment.getInstance());
		View form = emailForm(host);
		type(form, R.id.email_field, "anna@example.com");
		type(form, R.id.password_field, "anna-pass1");
		form.findViewById(R.id.loginButton).performClick();
		await(() -> host.auth != null);
		assertEquals("1", host.auth.getId());
		synchronized (server.data()) {
			assertEquals(1, server.object("tokens").get(host.auth.getToken()).getAsInt());
		}
	}

	@Test
	public void signInByEmailTellsWhatIsWrong() throws Exception {
		LoginHost host = Start.host(h -> LoginFragment.getInstance());
		View form = emailForm(host);
		form.findViewById(R.id.loginButton).performClick();
		assertEquals(host.getString(R.string.empty_email_and_password), ShadowToast.getTextOfLatestToast());
		String[][] cases = {{"anna@example.com", "nope", "wrong_password"}, {"who@example.com", "x", "user_not_found"}};
		for (String[] c : cases) {
			ShadowToast.reset();
			type(form, R.id.email_field, c[0]);
			type(form, R.id.password_field, c[1]);
			form.findViewById(R.id.loginButton).performClick();
			await(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(host.getString(host.getResources().getIdentifier(c[2], "string", host.getPackageName())),
					ShadowToast.getTextOfLatestToast());
		}
		assertNull(host.auth);
	}

	@Test
	public void signUpChecksTheFormThenMakesTheUser() throws Exception {
		final LoginHost host = Start.host(h -> LoginFragment.getInstance());
		View form = emailForm(host);
		type(form, R.id.email_field, "new@example.com");
		form.findViewById(R.id.signUpButton).performClick();
		ShadowLooper.idleMainLooper();
		View signUp = host.getSupportFragmentManager().findFragmentByTag(SignUpFragment.class.getName()).getView();
		assertEquals("new@example.com", ((EditText) signUp.findViewById(R.id.emailField)).getText().toString());
		String[][] cases = {{"not-an-email", "secret1", "Olena", "Bondar", null},
				{"new@example.com", "12345", "Olena", "Bondar", "passwordField"},
				{"new@example.com", "secret1", "Ol", "Bondar", "firstName"},
				{"new@example.com", "secret1", "Olena", "Bo", "lastName"}};
		for (String[] c : cases) {
			type(signUp, R.id.emailField, c[0]);
			type(signUp, R.id.passwordField, c[1]);
			type(signUp, R.id.firstName, c[2]);
			type(signUp, R.id.lastName, c[3]);
			signUp.findViewById(R.id.acceptChanges).performClick();
			if (c[4] != null) {
				EditText field = (EditText) signUp.findViewById(host.getResources().getIdentifier(c[4], "id", host.getPackageName()));
				assertTrue(c[4], field.getError().toString().startsWith(host.getString(R.string.min_symbols)));
				field.setError(null);
			}
		}
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertNull(host.auth);
		type(signUp, R.id.lastName, "Bondar");
		signUp.findViewById(R.id.acceptChanges).performClick();
		await(() -> host.auth != null);
		synchronized (server.data()) {
			JsonObject user = ForumServer.find(server.array("users"), "email", "new@example.com");
			assertEquals(host.auth.getId(), user.get("id").getAsString());
			assertEquals("Olena", user.get("first_name").getAsString());
		}
		assertEquals("Olena", UserPreferences.getUserFirstName());
	}

	/** The sign-in page of a network answers the way the network does; the app then signs in at its server. */
	private Intent signInPage(Class<? extends Activity> page, Intent started) {
		assertEquals(page.getName(), started.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(page, started).setup().get();
		type(activity.getWindow().getDecorView(), R.id.vk_email, "olena@example.com");
		type(activity.getWindow().getDecorView(), R.id.vk_first_name, "Olena");
		activity.findViewById(R.id.vk_login_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		return shadowOf(activity).getResultIntent();
	}

	private void assertSignedIn(final LoginHost host, String key, String socialId) throws Exception {
		await(() -> host.auth != null);
		synchronized (server.data()) {
			JsonObject user = ForumServer.find(server.array("users"), key, socialId);
			assertEquals(host.auth.getId(), user.get("id").getAsString());
		}
	}

	@Test
	public void signInThroughVk() throws Exception {
		LoginHost host = Start.host(h -> LoginFragment.getInstance());
		LoginFragment login = (LoginFragment) host.getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getName());
		host.findViewById(R.id.vkLogin).performClick();
		Intent result = signInPage(LoginActivity.class, shadowOf(host).getNextStartedActivity());
		login.startVkSession(result);
		assertSignedIn(host, "vk_id", String.valueOf(result.getLongExtra("user_id", 0)));
		assertEquals("Olena", UserPreferences.getUserFirstName());
		assertEquals("olena@example.com", UserPreferences.getEmail());
	}

	@Test
	public void signInThroughFacebook() throws Exception {
		LoginHost host = Start.host(h -> LoginFragment.getInstance());
		host.findViewById(R.id.facebookLogin).performClick();
		Intent started = shadowOf(host).getNextStartedActivity();
		Intent result = signInPage(FacebookLoginActivity.class, started);
		shadowOf(host).receiveResult(started, Activity.RESULT_OK, result);
		assertSignedIn(host, "facebook_id", result.getStringExtra("user_id"));
		assertEquals(result.getStringExtra("access_token"), com.facebook.Session.getActiveSession().getAccessToken());
		assertEquals(result.getStringExtra("access_token"), UserPreferences.getFacebookAccessToken());
	}

	@Test
	public void signInThroughGooglePlusNeedsAGoogleAccount() throws Exception {
		LoginHost host = Start.host(h -> LoginFragment.getInstance());
		host.findViewById(R.id.gplusLogin).performClick();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(host.getString(R.string.plus_generic_error), ShadowToast.getTextOfLatestToast());
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("olena@gmail.com", "com.google"));
		host.findViewById(R.id.gplusLogin).performClick();
		assertSignedIn(host, "gplus_id", "olena@gmail.com");
	}
}
