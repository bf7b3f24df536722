package org.brirelia.start;

import android.os.Bundle;

import org.brirelia.R;
import org.brirelia.activities.BaseActivity;
import org.brirelia.activities.login.OnAuthSuccess;
import org.brirelia.activities.login.OnSuccessCodeListener;
import org.brirelia.auth.AuthResponse;

/** Hosts the login fragments the way LoginFragmentActivity does, keeping what they hand back. */
public class LoginHost extends BaseActivity implements OnAuthSuccess, OnSuccessCodeListener {
	AuthResponse auth;
	boolean codeAccepted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.AppTheme_NoActionBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
	}

	@Override
	public void onAuthSuccess(AuthResponse response) {
		auth = response;
	}

	@Override
	public void onSuccessCode() {
		codeAccepted = true;
	}
}
