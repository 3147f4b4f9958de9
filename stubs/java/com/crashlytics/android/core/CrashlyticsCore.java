/*
 * Stand-in for Crashlytics' CrashlyticsCore (the Fabric/Crashlytics crash reporting service is not
 * served or reachable here): its settings are accepted and change nothing, as nothing is reported.
 */
package com.crashlytics.android.core;

public class CrashlyticsCore {
    private CrashlyticsCore() {
    }

    public static class Builder {
        public Builder disabled(boolean isDisabled) {
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
