/*
 * Background task that writes the first given city's name and id into the stored profile and saves
 * the profile. It then makes that city the current city in UserPreferences.
 */
package org.brirelia.activities.event.async;

import android.os.AsyncTask;

import org.brirelia.UserPreferences;
import org.brirelia.activities.event.fragment.entity.City;
import org.brirelia.model.Model;
import org.brirelia.profile.model.Profile;
import org.brirelia.profile.model.ProfileProxy;

/**
 * Makes the chosen city the city of the user's profile and the current city.
 */
public class SaveProfileTask extends AsyncTask<City, Void, Void> {

    @Override
    protected Void doInBackground(City... cities) {
        ProfileProxy proxy = (ProfileProxy) Model.instance().getProxy(ProfileProxy.NAME);
        Profile profile = proxy.getProfile();
        // Nothing changes when there is no profile or no city. Any cities after the first are
        // ignored.
        if (profile != null && cities.length > 0) {
            profile.setCity(cities[0].getCity());
            profile.setCityId(cities[0].getId());
            proxy.saveProfile(profile);
            // The current city is set only after the profile was saved, so it never changes
            // without a profile.
            UserPreferences.setCurrentCityId(cities[0].getId());
        }
        return null;
    }
}
