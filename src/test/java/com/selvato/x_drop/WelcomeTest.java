/*
 * Launches the intro from the app's launcher intent and checks two paths: paging with the Next
 * button to Done, or tapping Skip. Either must start the login screen and finish the intro. Each
 * test then launches a second intro, which must finish straight away, so the first choice has to
 * outlast the activity that made it.
 */
package com.selvato.x_drop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.selvato.x_drop.activity.LoginActivity;
import com.selvato.x_drop.activity.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The intro on the first launch, Done or Skip opens Login, later launches go to Login. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
    @Before
    public void boot() {
        Device.boot();
    }

    private ActivityController<WelcomeActivity> launch() {
        // Resolving the launcher intent through the package manager checks that the manifest makes
        // WelcomeActivity the entry point, before the activity is built with that intent.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.selvato.x_drop");
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
    }

    @Test
    public void doneOnTheLastPageOpensLoginAndIsRemembered() {
        WelcomeActivity welcome = launch().get();
        ViewPager pager = welcome.findViewById(R.id.welcome_view_pager);
        Button next = welcome.findViewById(R.id.btn_next_1);
        assertEquals(3, pager.getAdapter().getCount());
        next.performClick();
        next.performClick();
        // Two clicks across three pages move from page 0 to the last one, page 2, where the button
        // turns into Done and Skip is hidden.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Done", next.getText().toString());
        assertEquals(View.GONE, welcome.findViewById(R.id.tv_skip).getVisibility());
        next.performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // isFinishing is true once finish has been called, so the intro closes itself after
        // starting login.
        assertTrue(welcome.isFinishing());

        WelcomeActivity again = launch().get();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void skipOpensLoginAndIsRemembered() {
        WelcomeActivity welcome = launch().get();
        welcome.findViewById(R.id.tv_skip).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        WelcomeActivity again = launch().get();
        assertTrue(again.isFinishing());
    }
}
