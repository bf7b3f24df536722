package org.brirelia.start;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.Session;

import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.login.EnterCodeFragment;
import org.brirelia.activities.login.LoginFragment;
import org.brirelia.activities.login.LoginType;
import org.brirelia.activities.BaseActivity;
import org.brirelia.activities.login.OnAuthSuccess;
import org.brirelia.activities.login.OnSuccessCodeListener;
import org.brirelia.auth.AuthResponse;

/**
 * Hosts the login fragments the way LoginFragmentActivity does (token stored, then the company
 * code), keeping what they hand back; LoginFragmentActivity itself opens the main screen, which is
 * not in the build yet.
 */
public class LoginHost extends BaseActivity implements OnAuthSuccess, OnSuccessCodeListener {
	public AuthResponse auth;
	public boolean codeAccepted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.AppTheme_NoActionBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
	}

	/** As LoginFragmentActivity: the Facebook session sees every result first; VK's goes to the login fragment. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LoginFragment login = (LoginFragment) getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getName());
		if (login != null && login.getCurrentLogin() == LoginType.FACEBOOK) {
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		} else if (login != null && login.getCurrentLogin() == LoginType.VK) {
			login.startVkSession(data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAuthSuccess(AuthResponse response) {
		auth = response;
		UserPreferences.setToken(response.getToken());
		UserPreferences.setUserId(response.getId());
		replaceFragment(EnterCodeFragment.getInstance(this), false);
	}

	@Override
	public void onSuccessCode() {
		codeAccepted = true;
	}
}
