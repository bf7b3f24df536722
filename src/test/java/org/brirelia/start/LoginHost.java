package org.brirelia.start;

import android.os.Bundle;

import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.login.EnterCodeFragment;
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
