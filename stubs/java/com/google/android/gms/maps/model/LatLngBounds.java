/*
 * Stand-in for Google Maps' LatLngBounds (the maps library needs Google Play services, which do
 * not run here): the box around the points given to its Builder, only handed to
 * CameraUpdateFactory (a stand-in too), which draws nothing, so it keeps nothing.
 */
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    LatLngBounds() {
    }

    public static final class Builder {
        public Builder include(LatLng point) {
            return this;
        }

        public LatLngBounds build() {
            return new LatLngBounds();
        }
    }
}
