/*
 * Stand-in for Google Maps' CameraUpdate (the real map is a renderer needing Google Play
 * services): a camera move. The GoogleMap stand-in draws nothing, so it carries nothing.
 */
package com.google.android.gms.maps;

public final class CameraUpdate {
    CameraUpdate() {
    }
}
