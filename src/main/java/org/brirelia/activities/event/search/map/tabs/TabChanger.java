package org.brirelia.activities.event.search.map.tabs;

/**
 * Lets a page switch the visible tab of its host.
 */
public interface TabChanger {
    void setTab(int tabId);
}
