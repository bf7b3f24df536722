package org.brirelia.profile.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import org.brirelia.BaseApplication;
import org.brirelia.model.Proxy;

/**
 * The signed-in user's own profile, registered under NAME. setProfile keeps it in memory;
 * saveProfile also stores it, so the next start (or a new ProfileProxy) finds it in getProfile.
 */
public class ProfileProxy extends Proxy {
    public static final String NAME = "profile.proxy";

    private static final String PREFS = "profile";
    private static final String KEY_PROFILE = "key_profile";

    private Profile profile;

    public ProfileProxy() {
        super(NAME);
    }

    /**
     * Null while no profile was set or stored.
     */
    public Profile getProfile() {
        if (profile == null) {
            String json = prefs().getString(KEY_PROFILE, null);
            if (json != null) {
                profile = new Gson().fromJson(json, Profile.class);
            }
        }
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public void saveProfile(Profile profile) {
        this.profile = profile;
        prefs().edit().putString(KEY_PROFILE, new Gson().toJson(profile)).commit();
    }

    public void clearProfile() {
        profile = null;
        prefs().edit().remove(KEY_PROFILE).commit();
    }

    private static SharedPreferences prefs() {
        return BaseApplication.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
