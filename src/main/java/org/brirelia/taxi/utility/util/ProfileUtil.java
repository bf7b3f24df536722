/*
 * Fetches the signed-in user's profile from the shared model's profile proxy, looked up by its
 * registered name.
 */
package org.brirelia.taxi.utility.util;

import org.brirelia.model.Model;
import org.brirelia.profile.model.Profile;
import org.brirelia.profile.model.ProfileProxy;

/**
 * The signed-in user's profile.
 */
public class ProfileUtil {

    public static Profile getProfile() {
        return ((ProfileProxy) Model.instance().getProxy("profile.proxy")).getProfile();
    }
}
