package org.brirelia.activities.profile;

/**
 * A screen that can open the profile editor.
 */
public interface OpenEditProfileListener {
    void openEditProfile();
}
