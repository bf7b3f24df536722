package org.brirelia.activities.event.fragment.interfaces;

/**
 * A tab page that can reload what it shows.
 */
public interface EventRefreshTabListener {
    void refreshTab();
}
