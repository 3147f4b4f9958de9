/*
 * Stand-in for Google Maps' Marker (the maps library needs Google Play services, which do not run
 * here): a marker the GoogleMap stand-in keeps.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final String title;

    public Marker(MarkerOptions options) {
        position = options.getPosition();
        title = options.getTitle();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
