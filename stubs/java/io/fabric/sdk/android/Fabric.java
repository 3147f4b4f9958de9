/*
 * Stand-in for Fabric (the Fabric/Crashlytics crash reporting service is not served or reachable
 * here): with() accepts the kits and reports nothing anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
