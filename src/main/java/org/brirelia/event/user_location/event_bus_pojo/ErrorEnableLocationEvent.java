package org.brirelia.event.user_location.event_bus_pojo;

/**
 * Posted when no location provider is enabled, so the user can be sent to the settings.
 */
public class ErrorEnableLocationEvent {
}
