/*
 * Stand-in for Fabric's Kit (the Fabric/Crashlytics crash reporting service is not served or
 * reachable here): a feature handed to Fabric.with.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
