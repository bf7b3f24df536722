// Stand-in for Play services maps' Marker (Play services maps is not used): a marker the map keeps.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final String title;
    private final int iconResourceId;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        iconResourceId = options.icon == null ? 0 : options.icon.resourceId;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    /** The drawable of the icon, 0 for the default one (the real Marker does not tell it). */
    public int getIconResourceId() {
        return iconResourceId;
    }
}
