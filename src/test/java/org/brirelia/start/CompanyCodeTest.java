package org.brirelia.start;

import static org.brirelia.start.Start.await;
import static org.brirelia.start.Start.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.concurrent.TimeUnit;

import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.login.EnterCodeFragment;
import org.brirelia.stub.server.ForumServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The company code after sign-in, and the ban check it leads to. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CompanyCodeTest {
	private ForumServer server;

	@After
	public void stop() {
		server.stop();
	}

	private LoginHost signedIn(String token, String userId, boolean codeEntered) throws Exception {
		server = Start.server("\"t-anna\":1,\"t-bad\":2");
		RuntimeEnvironment.getApplication();
		UserPreferences.setToken(token);
		UserPreferences.setUserId(userId);
		UserPreferences.setEnteredClubCode(codeEntered);
		return Start.host(EnterCodeFragment::getInstance);
	}

	private static EnterCodeFragment code(LoginHost host) {
		return (EnterCodeFragment) host.getSupportFragmentManager().findFragmentByTag(EnterCodeFragment.class.getName());
	}

	@Test
	public void aWrongCodeIsRefusedTheRightOneLetsIn() throws Exception {
		final LoginHost host = signedIn("t-anna", "1", false);
		View view = code(host).getView();
		assertEquals(View.VISIBLE, view.findViewById(R.id.enter_password_field).getVisibility());
		view.findViewById(R.id.enter_code_ok).performClick();
		assertEquals(host.getString(R.string.invalid_company_code), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		type(view, R.id.company_code, "guess");
		view.findViewById(R.id.enter_code_ok).performClick();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(host.getString(R.string.invalid_company_code), ShadowToast.getTextOfLatestToast());
		assertNull(UserPreferences.getCompanyCode());
		type(view, R.id.company_code, "forum2026");
		view.findViewById(R.id.enter_code_ok).performClick();
		await(() -> view.findViewById(R.id.success_auth_message).getVisibility() == View.VISIBLE);
		assertTrue(UserPreferences.isEnteredClubCode());
		assertFalse(host.codeAccepted);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertTrue(host.codeAccepted);
		synchronized (server.data()) {
			assertEquals(1816, ForumServer.find(server.array("users"), "id", 1).get("company_id").getAsInt());
		}
	}

	@Test
	public void aBannedUserIsStopped() throws Exception {
		final LoginHost host = signedIn("t-bad", "2", false);
		View view = code(host).getView();
		type(view, R.id.company_code, "forum2026");
		view.findViewById(R.id.enter_code_ok).performClick();
		await(() -> view.findViewById(R.id.not_success_auth_message).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, view.findViewById(R.id.enter_password_field).getVisibility());
		assertFalse(UserPreferences.isEnteredClubCode());
		assertFalse(host.codeAccepted);
	}

	@Test
	public void aLaterStartOnlyChecksTheBan() throws Exception {
		final LoginHost host = signedIn("t-anna", "1", true);
		await(() -> host.codeAccepted);
	}
}
