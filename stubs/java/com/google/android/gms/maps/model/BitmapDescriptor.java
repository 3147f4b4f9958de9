/*
 * Stand-in for Google Maps' BitmapDescriptor (the maps library needs Google Play services, which
 * do not run here): the picture of a marker.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
