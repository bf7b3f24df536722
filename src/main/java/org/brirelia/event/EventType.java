package org.brirelia.event;

/**
 * Which of the loaded events EventProxy.getEventListByType returns.
 */
public enum EventType {
    MY_EVENT,
    FRIENDS_EVENT,
    RECOMMENDED_EVENT
}
