/*
 * Starts the app the way the launcher would. It asks the package manager for the package's launch
 * intent and resolves it to the activity class the manifest names. It then builds that activity
 * through create, start and resume and prints each visible text. Device.boot runs first, as in the
 * other tests.
 */
package com.selvato.x_drop;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: launches the manifest's launcher activity under Robolectric, with
 * the backend stand-in up, and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Device.boot();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.selvato.x_drop");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        // Class.forName fails if the resolved name is not on the test classpath, and asSubclass
        // fails if that class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Started " + launcher.getSimpleName() + "; the screen shows:");
        for (String text : Device.visibleTexts(activity)) {
            System.out.println("  " + text);
        }
    }
}
