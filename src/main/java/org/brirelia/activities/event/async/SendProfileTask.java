/*
 * Background task that reads the profile from the profile proxy and, if one exists, passes it to
 * Poster's updateProfile. When the profile is null it does nothing.
 */
package org.brirelia.activities.event.async;

import android.os.AsyncTask;

import org.brirelia.model.Model;
import org.brirelia.profile.model.Profile;
import org.brirelia.profile.model.ProfileProxy;
import org.brirelia.web.Poster;

/**
 * Sends the user's stored profile to the server.
 */
public class SendProfileTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
        Profile profile = ((ProfileProxy) Model.instance().getProxy(ProfileProxy.NAME)).getProfile();
        if (profile != null) {
            Poster.getInstance().updateProfile(profile);
        }
        return null;
    }
}
