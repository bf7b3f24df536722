package org.brirelia.activities.event;

import org.brirelia.schedule.api.ScheduleEvents;

/**
 * Sends the favourite mark of a speaker's theme; called before the row flips its star.
 */
public interface SendFavoriteTheme {
    void sendRqquest(ScheduleEvents theme);
}
