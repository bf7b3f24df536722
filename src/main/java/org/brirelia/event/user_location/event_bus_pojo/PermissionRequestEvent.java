package org.brirelia.event.user_location.event_bus_pojo;

/**
 * Posted when a location request needs a permission the app does not hold yet.
 */
public class PermissionRequestEvent {

    private final String permission;

    public PermissionRequestEvent(String permission) {
        this.permission = permission;
    }

    public String getPermission() {
        return permission;
    }
}
