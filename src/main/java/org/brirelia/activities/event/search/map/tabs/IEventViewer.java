/*
 * Callbacks through which an event screen gets buffers, load errors, update requests and search
 * results.
 */
package org.brirelia.activities.event.search.map.tabs;

import org.brirelia.activities.event.async.query.EventBuffer;

public interface IEventViewer {
    void showEvents(EventBuffer eventBuffer);

    void errorLoading();

    void updateEvents();

    void searchEvents(EventBuffer eventBuffer);
}
