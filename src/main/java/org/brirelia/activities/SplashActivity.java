/*
 * Startup screen that applies the saved language, restores stored social-network tokens and
 * decides where the user goes next. With both a stored token and a user id it shows
 * EnterCodeFragment, which calls back onSuccessCode. That callback runs RegGCMTask, makes sure a
 * cached profile exists, opens MainActivity, starts XmmpService and finishes this activity, then
 * refreshes the profile over the network. Without a token and a user id, or when back is pressed,
 * it opens LoginFragmentActivity and finishes. The profile is shared with other screens through
 * the "profile.proxy" entry of Model.
 */
package org.brirelia.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.android.Facebook;
import com.perm.kate.api.Api;

import java.util.Locale;

import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.chat.base.XmmpService;
import org.brirelia.activities.login.EnterCodeFragment;
import org.brirelia.activities.login.LoginFragmentActivity;
import org.brirelia.activities.login.OnSuccessCodeListener;
import org.brirelia.activities.profile.fragment.api.ProfileJSONRequest;
import org.brirelia.core.OnFragmentInteractionListener;
import org.brirelia.core.VolleySuccessListener;
import org.brirelia.gcm.RegGCMTask;
import org.brirelia.model.Model;
import org.brirelia.profile.model.Profile;
import org.brirelia.profile.model.ProfileProxy;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.taxi.utility.util.TaxiServiceUtil;
import org.brirelia.utils.L;
import org.brirelia.vkontakte.Account;

public class SplashActivity extends AppCompatActivity implements OnSuccessCodeListener, OnFragmentInteractionListener {

    /**
     * Only initAccounts uses this object, to load the cached token.
     */
    private Facebook facebook = new Facebook("FACEBOOK_APP_ID");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The language is applied before any fragment is shown, so the strings loaded afterwards
        // use the saved locale.
        initAppLanguage();
        initHandler();
        TaxiServiceUtil.initTaxiServiceDb(this);
    }

    private void initAppLanguage(){
        String currentLang = UserPreferences.getLanguage();
        if(currentLang != null){
            changeAppLanguage(currentLang);
        }
    }

    private void initHandler(){
        initAccounts();

        Log.v("USER_TOKEN", "" + (UserPreferences.getToken() != null));
        // Skipping login needs both the token and the user id, and if either is null the user is
        // sent to log in.
        if (UserPreferences.getToken() != null && UserPreferences.getUserId() != null)  {

            // The company code and ban check come first; onSuccessCode goes on.
            replaceFragment(EnterCodeFragment.getInstance(this), false);
        } else {
            startLogin();
        }
    }

    /**
     * Sets the JVM default locale and replaces the resource configuration with a new one that
     * carries only this locale. For example, "pl" makes later resource lookups resolve Polish
     * resources.
     */
    public void changeAppLanguage(String currentLang){
        Locale locale = new Locale(currentLang);
        Log.e("Locale", locale.getCountry());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private void sendGCM() {
        // The result callback is empty, so this code ignores whether registration succeeded.
        RegGCMTask sendGCMTask = new RegGCMTask(getString(R.string.app_id)) {
            @Override
            protected void onResult(Boolean result) {
            }
        };
        sendGCMTask.execute();
    }

    private void initXmppService(){
        Intent mServiceIntent = new Intent(this, XmmpService.class);
        startService(mServiceIntent);
    }

    private void loadUserProfile() {
        ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
        Profile profile = profileProxy.getProfile();

        // When nothing is cached, a profile is built from the stored id and names and saved, so
        // MainActivity always gets a non-null profile.
        if (profile == null) {
            profile = new Profile();
            profile.setId(UserPreferences.getUserId());
            profile.setFirstName(UserPreferences.getUserFirstName());
            profile.setLastName(UserPreferences.getUserLastName());
            profileProxy.setProfile(profile);
            profileProxy.saveProfile(profile);
        }

        startMainActivity(profile);


        /** update profile */

        ProfileJSONRequest profileRequest = new ProfileJSONRequest(this, UserPreferences.getUserId(), "1816", getProfileListener(), getErrorListener());
        // The request is queued after startMainActivity has already finished this activity, so its
        // listeners run after that. A success replaces the cached profile.
        RequestQueueUtil.addRequest(this, profileRequest);
    }

    private void initAccounts() {
        facebook.setTokenFromCache(UserPreferences.getFacebookAccessToken(), UserPreferences.getFacebookAccessExpires(), UserPreferences.getFacebookLastAccessUpdate());
        Account account = new Account();
        account.restore(this);
        // The Api object is built from the restored access token and is not kept.
        new Api(account.access_token, "VK_APP_ID");
    }

    private void startLogin() {
        Intent intent = new Intent(this, LoginFragmentActivity.class);
        startActivity(intent);
        finish();
    }

    private void startMainActivity(Profile profile) {
        Intent intent = new Intent(this, org.brirelia.base.activities.MainActivity.class);
        intent.putExtra("PROFILE_TAG", profile);
        startActivity(intent);
        initXmppService();
        finish();
    }

    public void replaceFragment(Fragment fragment, boolean isAddToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment, fragment.getClass().getName());
        if (isAddToBackStack) {
            transaction.addToBackStack(null);
        }
        // The fragment is tagged with its class name. commitAllowingStateLoss lets the commit go
        // through even after state has been saved, at the cost of the change being lost if the
        // state is restored.
        transaction.commitAllowingStateLoss();
    }

    private VolleySuccessListener<Profile, JSONObject> getProfileListener() {
        return new VolleySuccessListener<Profile, JSONObject>() {
            @Override
            public void onResult(Profile profile) {
                // The id is overwritten with the stored user id before caching, so the cached
                // profile stays tied to the logged-in user whatever the response holds.
                profile.setId(UserPreferences.getUserId());

                ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
                profileProxy.setProfile(profile);
                profileProxy.saveProfile(profile);
            }
        };
    }

    private Response.ErrorListener getErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A null error is ignored. Otherwise the method shows a toast and logs the
                // message.
                if (error != null) {
                    Toast.makeText(SplashActivity.this, "Error load user data!", Toast.LENGTH_LONG).show();
                    L.d(error.getMessage());
                    error.getStackTrace();
                }
            }
        };
    }

    @Override
    public void onSuccessCode() {
        sendGCM();
        // Load profile! and MainActivity
        loadUserProfile();
    }

    @Override
    public void onFragmentInteraction(int code, Bundle params) {

    }

    @Override
    public void onBackPressed() {
        // Back opens the login screen instead of just closing, and this includes while the code
        // fragment is showing.
        startLogin();
    }

    @Override
    public void showLoading(boolean isShowLoading) {

    }
}
