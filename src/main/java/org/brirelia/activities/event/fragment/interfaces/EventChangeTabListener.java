package org.brirelia.activities.event.fragment.interfaces;

/**
 * A tab host whose visible page its pages can change.
 * A tab host that can switch its visible page.
 */
public interface EventChangeTabListener {
    void setCurrentVisibleTab(int position);
}
