package org.brirelia.activities.event.fragment.action_event_view_observer;

/**
 * A view that shows a badge for the action whose title equals the key.
 */
public interface ActionViewObserver {
    void update(int data, String key);
}
