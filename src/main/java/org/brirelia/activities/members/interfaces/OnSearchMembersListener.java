package org.brirelia.activities.members.interfaces;

import org.brirelia.profile.model.Profile;

/**
 * Receives the search form's fields as a Profile (company, tags, countries and hobby as
 * comma-separated lists).
 */
public interface OnSearchMembersListener {

    void onSearch(Profile searchProfile);
}
