package org.brirelia.activities.event;

/**
 * EventBus message posted when the full info of the open event has been loaded.
 */
public class EventLoaded {
}
