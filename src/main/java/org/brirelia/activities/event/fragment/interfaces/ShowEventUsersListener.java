package org.brirelia.activities.event.fragment.interfaces;

import java.util.List;

import org.brirelia.activities.event.api.CheckInPeopleResponse;

/**
 * Receives the parsed visitors of an event (called off the UI thread).
 */
public interface ShowEventUsersListener {
    void showEventUsers(List<CheckInPeopleResponse> peopleList);
}
