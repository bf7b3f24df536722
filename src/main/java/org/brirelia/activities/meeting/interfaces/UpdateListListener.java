/*
 * Contract for a callback that asks its implementer to refresh its list.
 */
package org.brirelia.activities.meeting.interfaces;

public interface UpdateListListener {
    void updateList();
}
