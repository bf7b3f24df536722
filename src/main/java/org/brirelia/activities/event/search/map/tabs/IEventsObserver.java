package org.brirelia.activities.event.search.map.tabs;

/**
 * Asks the events home screen for a new search over the last visible region.
 */
public interface IEventsObserver {
    void updateLastVisibleRegion();
}
