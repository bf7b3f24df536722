package org.brirelia.activities.event.fragment.interfaces;

/**
 * A tab host whose visible page its pages can change.
 */
public interface EventChangeTabListener {
    void setCurrentVisibleTab(int position);
}
