/*
 * Stand-in for Google Maps' BitmapDescriptor (the maps library needs Google Play services, which
 * do not run here): the picture of a marker; the GoogleMap stand-in draws nothing, so it keeps none.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
