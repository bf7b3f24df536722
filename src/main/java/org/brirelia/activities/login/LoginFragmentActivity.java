/*
 * Runs the login flow on one screen. It shows the login fragment and routes each activity result
 * to the handler of the social network currently logging in. When auth succeeds it stores the
 * token and user id and switches to the code fragment. When the code succeeds it loads the profile
 * for the stored id, and the success and error paths both end in openDashBoard. That method opens
 * MainActivity only if a token is stored. The progress dialog and loginFragment are shared state
 * across these steps, and onAuthSuccess must run before onSuccessCode because the profile request
 * reads the user id that onAuthSuccess stores.
 */
package org.brirelia.activities.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.Session;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.json.JSONObject;
import org.brirelia.BaseApplication;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.BaseActivity;
import org.brirelia.activities.chat.base.XmmpService;
import org.brirelia.activities.login.api.GPlusLoginCallback;
import org.brirelia.activities.login.api.SendPushRegistration;
import org.brirelia.activities.profile.fragment.api.ProfileJSONRequest;
import org.brirelia.auth.AuthResponse;
import org.brirelia.base.activities.MainActivity;
import org.brirelia.core.BaseFragment;
import org.brirelia.core.OnFragmentInteractionListener;
import org.brirelia.core.VolleySuccessListener;
import org.brirelia.model.Model;
import org.brirelia.profile.model.Profile;
import org.brirelia.profile.model.ProfileProxy;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.utils.L;

public class LoginFragmentActivity extends BaseActivity implements OnFragmentInteractionListener, OnAuthSuccess, OnSuccessCodeListener {

    /**
     * Set by startLogin from onCreate; onActivityResult dereferences it without a null check, so
     * it must be assigned before any result arrives.
     */
    private LoginFragment loginFragment;
    public static final int REQUEST_LOGIN = 1;

    /**
     * Created lazily on the first showLoading call and then reused by showLoading,
     * hideProgressDialog, showDialog and dismissDialog.
     */
    private ProgressDialog progressDialog;
    /**
     * Ids understood by onCreateDialog; any other id yields a null dialog.
     */
    public static final int DIALOG_PROGRESS = 0;
    public static final int DIALOG_GET_GOOGLE_PLAY_SERVICES = 1;

    /**
     * Intent extra key that openDashBoard always sets to true when it starts MainActivity.
     */
    public final static String IS_FIRST_LOGIN = "IS_FIRST_LOGIN";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        startLogin();
    }

    /**
     * Each call builds a new LoginFragment instance and passes false to replaceFragment, replacing
     * whatever fragment was shown.
     */
    public void startLogin() {
        loginFragment = LoginFragment.getInstance();
        replaceFragment(loginFragment, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // hand the result to the social network that started the current login
        LoginType currLogin = loginFragment.getCurrentLogin();
        // A null login type means no social login is running, so the result goes only to super.
        if (currLogin != null) {
            switch (currLogin.getKey()) {
            case LoginType.Const.FACEBOOK: {
                // Facebook results are completed through its active session rather than through
                // the fragment.
                Session.getActiveSession().onActivityResult(this, requestCode,
                        resultCode, data);
            }
            break;
            case LoginType.Const.VK: {
                loginFragment.startVkSession(data);
            }
            break;
            case LoginType.Const.TWITTER: {
            }
            break;
            case LoginType.Const.GPLUS: {
                GPlusLoginCallback plusLoginCallback = loginFragment.getPlusLoginCallback();
                // The Google+ callback may not exist yet, in which case the result is dropped.
                if (plusLoginCallback != null) {
                    plusLoginCallback.onResult(requestCode, resultCode, data);
                }
            }
            break;
            default:
                break;
            }
        }

        // Runs after the provider handling on every path, including when no login type is set.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so analytics sees matching start and stop
        // events.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DIALOG_PROGRESS: {
            ProgressDialog progress = new ProgressDialog(this);
            progress.setCancelable(true);
            progress.setMessage(getString(R.string.loading));
            dialog = progress;
        }
        break;
        case DIALOG_GET_GOOGLE_PLAY_SERVICES: {
            int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
            // For example, any status other than SUCCESS (such as missing services) produces the
            // generic error alert.
            if (available != ConnectionResult.SUCCESS) {
                dialog = new AlertDialog.Builder(this).setMessage(R.string.plus_generic_error).setCancelable(true).create();
            }
        }
        break;
        }
        return dialog;
    }

    @Override
    public void onFragmentInteraction(int id, Bundle bundle) {
        switch (id) {
        default:
            break;
        }
    }

    @Override
    public void showLoading(boolean isShowLoading) {
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }
            if (!isShowLoading) {
                dismissDialog();
            } else {
                showDialog();
            }
        } catch (IllegalArgumentException e) {
            Log.e(LoginFragmentActivity.class.getSimpleName(), e.toString());
        }
    }

    @Override
    public void onAuthSuccess(AuthResponse response) {
        UserPreferences.setToken(response.getToken());
        UserPreferences.setUserId(response.getId());
        replaceFragment(EnterCodeFragment.getInstance(this), false);
    }

    /**
     * Dismisses only when the dialog exists and is showing, so calling it twice or before
     * showLoading does nothing.
     */
    protected void hideProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            Log.e(BaseFragment.class.getSimpleName(), e.toString());
        }
    }

    @Override
    public void onSuccessCode() {
        showLoading(true);
        loadUserProfile(UserPreferences.getUserId());
    }

    private void loadUserProfile(String userId) {
        ProfileJSONRequest profileRequest = new ProfileJSONRequest(this, userId, "1816", getProfileListener(), getErrorListener());
        RequestQueueUtil.addRequest(this, profileRequest);
    }

    /**
     * On success it stamps the profile with the stored user id, caches and saves it through the
     * proxy, and opens the dashboard. Only afterwards does it decide whether to push the stored
     * avatar to the server.
     */
    private VolleySuccessListener<Profile, JSONObject> getProfileListener() {
        return new VolleySuccessListener<Profile, JSONObject>() {

            @Override
            public void onResult(Profile profile) {
                profile.setId(UserPreferences.getUserId());

                ProfileProxy proxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
                proxy.setProfile(profile);
                proxy.saveProfile(profile);
                openDashBoard(profile);

                //update profile
                if (profile.getAvatarUrl() != null && UserPreferences.getUserAvatarUrl() != null && !profile.getAvatarUrl().equals(UserPreferences.getUserAvatarUrl())) {
                    // Started after openDashBoard may already have finished the activity, so the
                    // task works only with the proxy and preferences and touches no views.
                    AsyncTask<Void, Void, Void> updateProfileAsyncTask = new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... params) {
                            ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
                            Profile updateProfile = profileProxy.getProfile();
                            updateProfile.setAvatarUrl(UserPreferences.getUserAvatarUrl());
                            // Blank server names are filled from preferences. For example, an
                            // empty first name takes the name saved during sign-up.
                            if (TextUtils.isEmpty(updateProfile.getFirstName())) {
                                updateProfile.setFirstName(UserPreferences.getUserFirstName());
                            }
                            if (TextUtils.isEmpty(updateProfile.getLastName())) {
                                updateProfile.setLastName(UserPreferences.getUserLastName());
                            }
                            BaseApplication.poster.updateProfile(updateProfile);
                            return null;
                        }
                    };
                    updateProfileAsyncTask.execute();

                }

            }
        };

    }

    /**
     * Logs the message and still opens the dashboard with a null profile, so a failed profile load
     * does not block login.
     */
    protected Response.ErrorListener getErrorListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null) {
                    if (error.getMessage() != null) {
                        L.d(error.getMessage());
                        error.getStackTrace();
                        error.printStackTrace();
                    }
                }
                openDashBoard(null);
            }
        };
    }

    /**
     * Always hides loading first. Without a stored token it does nothing else and the user stays
     * on the current screen. With a token it registers push, starts the chat service, launches
     * MainActivity and finishes this activity.
     */
    private void openDashBoard(Profile profile) {
        showLoading(false);

        if (UserPreferences.getToken() != null) {
            sendPushId();
            initXmppService();
            hideProgressDialog();
            Intent intent = new Intent(LoginFragmentActivity.this, MainActivity.class);
            intent.putExtra("PROFILE_TAG", profile);
            intent.putExtra(IS_FIRST_LOGIN, true);
            startActivity(intent);
            finish();
        }

    }

    private void sendPushId() {
        // The registration result is ignored; login continues whether or not it succeeds.
        SendPushRegistration sendPush = new SendPushRegistration(getString(R.string.app_id)) {

            @Override
            protected void onResult(Boolean result) {
            }

        };
        sendPush.execute();
    }

    private void initXmppService() {
        Intent mServiceIntent = new Intent(this, XmmpService.class);
        startService(mServiceIntent);
    }

    private void showDialog() {
        // Showing a dialog on a finishing activity can fail, so the call is skipped in that state.
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    private void dismissDialog() {
        if (!isFinishing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            int stackCount = fragmentManager.getBackStackEntryCount();
            if (stackCount > 0) {
                fragmentManager.popBackStack();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }
}
