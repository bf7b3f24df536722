/*
 * Offers four sign-in buttons and records the chosen social network in currentLogin. Facebook and
 * VK open a sign-in page for a result. Google+ runs GPlusLoginCallback, which reports back through
 * onComplete or onError, and e-mail swaps in EmailLoginFragment. The host activity starts the VK
 * page, so that result reaches the host, and startVkSession takes it from there. Every successful
 * path ends in onComplete, which posts socialLogin to the main thread. socialLogin sends the
 * stored social id and network key to the server and passes the reply to the host as
 * OnAuthSuccess.
 */
package org.brirelia.activities.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.Session;
import com.facebook.SessionState;

import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.login.api.FacebookLoginActivity;
import org.brirelia.activities.login.api.FacebookSocial;
import org.brirelia.activities.login.api.GPlusLoginCallback;
import org.brirelia.activities.login.api.LoginCallback;
import org.brirelia.activities.login.api.VkLoginCallback;
import org.brirelia.auth.AuthResponse;
import org.brirelia.auth.RegisterRequest;
import org.brirelia.auth.WMFAuth;
import org.brirelia.core.BaseFragment;
import org.brirelia.core.VolleyErrorListener;
import org.brirelia.core.VolleySuccessListener;
import org.brirelia.core.api.JSONObjectRequest;
import org.brirelia.listeners.INavigationFragments;
import org.brirelia.vkontakte.LoginActivity;
import org.brirelia.web.params.RestUrls;

/**
 * The sign-in choice: Facebook, VK, Google+ or e-mail. A social network's sign-in ends with the id it
 * gave the user, which signs in at the app's server (WMFAuth); its answer goes to the host's
 * OnAuthSuccess.
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener, LoginCallback.CallbackInterface {

    /**
     * Request codes for the two sign-in pages. The VK result goes to the host activity's
     * onActivityResult, because the activity starts that page.
     */
    public static final int REQUEST_FACEBOOK = 11;
    public static final int REQUEST_VK = 12;

    /**
     * NONE until a social button is pressed, and the e-mail button sets it back to NONE.
     */
    private LoginType currentLogin = LoginType.NONE;
    /**
     * Kept once Google+ sign-in starts, so the host can reach it through getPlusLoginCallback.
     */
    private GPlusLoginCallback plusLoginCallback;

    public static LoginFragment getInstance() {
        return new LoginFragment();
    }

    @Override
    protected int getContentView() {
        return R.layout.login_fragment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // All four buttons share this fragment's onClick, which tells them apart by view id.
        for (int id : new int[] {R.id.facebookLogin, R.id.vkLogin, R.id.gplusLogin, R.id.emailLogin}) {
            getView().findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.facebookLogin:
                currentLogin = LoginType.FACEBOOK;
                // the host hands every result to the active session first, so it exists before the page opens
                FacebookSocial.newSession(getActivity());
                startActivityForResult(new Intent(getActivity(), FacebookLoginActivity.class), REQUEST_FACEBOOK);
                break;
            case R.id.vkLogin:
                currentLogin = LoginType.VK;
                // Started through the activity, so this fragment's onActivityResult never sees the
                // VK result.
                getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), REQUEST_VK);
                break;
            case R.id.gplusLogin:
                currentLogin = LoginType.GPLUS;
                plusLoginCallback = new GPlusLoginCallback(getActivity());
                plusLoginCallback.setCallbackInterface(this);
                plusLoginCallback.login();
                break;
            case R.id.emailLogin:
                currentLogin = LoginType.NONE;
                ((INavigationFragments) getActivity()).replaceFragment(EmailLoginFragment.newInstance(), true);
                break;
        }
    }

    public LoginType getCurrentLogin() {
        return currentLogin;
    }

    public GPlusLoginCallback getPlusLoginCallback() {
        return plusLoginCallback;
    }

    /** The VK sign-in page's result. */
    public void startVkSession(Intent data) {
        // A missing result, or one without a "token" extra, is ignored without any message.
        if (data == null || data.getStringExtra("token") == null) {
            return;
        }
        VkLoginCallback callback = new VkLoginCallback();
        // Uses the application context, which outlives this fragment, in case the callback
        // finishes after the fragment is gone.
        callback.setContext(getActivity().getApplicationContext());
        callback.setCallbackInterface(this);
        callback.call(data, getActivity().getApplicationContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A Facebook page closed without RESULT_OK, or any other request code, does nothing here.
        if (requestCode == REQUEST_FACEBOOK && resultCode == Activity.RESULT_OK) {
            openFacebookSession(data);
        }
    }

    private void openFacebookSession(final Intent data) {
        FacebookSocial.openSession(data, new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                // The status callback also fires for sessions that are not open, such as opening
                // or closed ones. Those are ignored, and only an open session is stored.
                if (!state.isOpened()) {
                    return;
                }
                UserPreferences.setFacebookAccessToken(session.getAccessToken());
                // A session with no expiration date is stored with 0 as its expiry.
                UserPreferences.setFacebookAccessExpires(session.getExpirationDate() == null ? 0 : session.getExpirationDate().getTime());
                UserPreferences.setFacebookLastAccessUpdate(System.currentTimeMillis());
                UserPreferences.setLoginViaFacebook(true);
                // The account details come from the sign-in page's result extras, not from the
                // session.
                UserPreferences.setFacebookUserId(data.getStringExtra("user_id"));
                UserPreferences.setUserFirstName(data.getStringExtra("first_name"));
                UserPreferences.setUserLastName(data.getStringExtra("last_name"));
                UserPreferences.setEmail(data.getStringExtra("email"));
                onComplete(LoginType.FACEBOOK);
            }
        });
    }

    @Override
    public void onComplete(final LoginType loginType) {
        // Sign-in callbacks may arrive on another thread. Posting moves socialLogin onto the main
        // thread, where the progress dialog and toasts are shown.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                socialLogin(loginType);
            }
        });
    }

    @Override
    public void onError() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The fragment can be detached before the posted runnable runs, and then
                // getActivity would be null.
                if (isAdded()) {
                    Toast.makeText(getActivity(), R.string.plus_generic_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void socialLogin(LoginType loginType) {
        // The result may arrive after the user has left this screen, and getString needs an
        // attached fragment.
        if (!isAdded()) {
            return;
        }
        String socialId;
        switch (loginType) {
            case FACEBOOK:
                socialId = UserPreferences.getFacebookId();
                break;
            case VK:
                socialId = UserPreferences.getVkontakteId();
                break;
            // Google+ lands here, and so does NONE, so any other type signs in with the Google+
            // id.
            default:
                socialId = UserPreferences.getGPlusId();
        }
        // The server gets the social id, the network's key, the app name and the Android device
        // type.
        WMFAuth auth = new WMFAuth(socialId, loginType.getKey(), getString(R.string.app_name), RegisterRequest.DEVICE_TYPE_ANDROID);
        showProgressDialog(getString(R.string.loading));
        JSONObjectRequest request = new JSONObjectRequest(RestUrls.AUTHINTICATE_BY_SOCIAL, auth,
                new VolleySuccessListener<AuthResponse, JSONObject>() {
                    @Override
                    public void onResult(AuthResponse response) {
                        // The dialog is hidden even when the fragment is detached, and only the
                        // hand-off needs it attached. The host activity must implement
                        // OnAuthSuccess, or the cast throws.
                        hideProgressDialog();
                        if (isAdded()) {
                            ((OnAuthSuccess) getActivity()).onAuthSuccess(response);
                        }
                    }
                }, new VolleyErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every error reply is shown to the user with the no_internet_connection
                        // text.
                        super.onErrorResponse(error);
                        hideProgressDialog();
                        if (isAdded()) {
                            Toast.makeText(getActivity(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        requestQueue.add(request);
    }
}
