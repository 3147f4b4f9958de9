/*
 * Stand-in for Google Maps' CameraUpdate (the real map is a renderer needing Google Play
 * services): where the camera is asked to look. getTarget and getZoom are for tests.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    /** The centre the camera moves to (for bounds, the centre of the bounds). */
    public LatLng getTarget() {
        return target;
    }

    /** The zoom asked for, or -1 when the update fits bounds instead. */
    public float getZoom() {
        return zoom;
    }
}
