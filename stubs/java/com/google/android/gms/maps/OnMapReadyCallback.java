/*
 * Stand-in for Google Maps' OnMapReadyCallback (the real map is a renderer needing Google Play
 * services, which do not run here).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
