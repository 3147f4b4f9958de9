package com.selvato.x_drop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.selvato.x_drop.activity.HelpActivity;
import com.selvato.x_drop.activity.LoginActivity;
import com.selvato.x_drop.activity.OrderActivity;
import com.selvato.x_drop.activity.ProfileActivity;
import com.selvato.x_drop.activity.SearchPickUpActivity;
import com.selvato.x_drop.activity.WelcomeActivity;
import com.selvato.x_drop.constant.XDropConstants;
import com.selvato.x_drop.model.SavedLocation;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The home screen's drawer, and the help screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    private SearchPickUpActivity home;
    private DrawerLayout drawer;
    private NavigationView nav;

    /**
     * Runs before each test, so every test starts logged in with the drawer open; the final
     * assertion fails setup if the slide never completed.
     */
    @Before
    public void logInAndOpenHome() {
        Device.boot();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launchIntent()).setup().get();
        // Skip on the welcome screen starts the login screen; getNextStartedActivity takes that
        // intent and removes it from the queue.
        welcome.findViewById(R.id.tv_skip).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        // logInAndWait returns only once the backend has answered and the login screen has started
        // the next screen, here home.
        home = Robolectric.buildActivity(SearchPickUpActivity.class,
                LoginTest.logInAndWait(login, "9876543210", "asha1234")).setup().get();
        drawer = home.findViewById(R.id.drawerLayout);
        nav = home.findViewById(R.id.navigation_view);
        home.findViewById(R.id.pickup_menu).performClick();
        // Without settle the drawer would still be mid-slide and isDrawerOpen would be false.
        settle();
        assertTrue(drawer.isDrawerOpen(nav));
    }

    private Intent launchIntent() {
        // The package's launch intent resolves to the manifest's launcher activity, so the test
        // starts where a user would.
        return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.selvato.x_drop");
    }

    /** Lets the drawer slide: frames as the screen would draw them (Robolectric draws none). */
    private void settle() {
        // 60 steps of 16 ms advance the looper clock by 960 ms; computeScroll after each step
        // moves the drawer toward its target, as a drawn frame would.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    private String select(int item) {
        // Runs the menu item's action as a tap would, including the navigation listener.
        nav.getMenu().performIdentifierAction(item, 0);
        settle();
        Intent next = shadowOf(home).getNextStartedActivity();
        // Null when the item starts no activity (Home); otherwise the started class name, popped
        // so a later call sees only later starts.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void headerItemsHomeAndHelp() {
        TextView name = nav.getHeaderView(0).findViewById(R.id.navUserName);
        assertEquals("Asha", name.getText().toString());
        // The header tap starts profile; popping that intent here lets select(R.id.orders) read
        // the orders intent rather than this one.
        nav.getHeaderView(0).performClick();
        assertEquals(ProfileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(OrderActivity.class.getName(), select(R.id.orders));
        // Opens the drawer again before choosing Home.
        home.findViewById(R.id.pickup_menu).performClick();
        settle();
        // Home starts nothing: it only closes the drawer, and home stays open.
        assertNull(select(R.id.home));
        assertFalse(drawer.isDrawerOpen(nav));
        assertFalse(home.isFinishing());

        // Help opens from the drawer and closes.
        nav.getMenu().performIdentifierAction(R.id.help, 0);
        // Help is chosen without settle; the intent it started is used to build the help screen.
        HelpActivity help = BookingTest.open(HelpActivity.class, shadowOf(home).getNextStartedActivity());
        assertTrue(Device.visibleTexts(help).contains("Help"));
        help.findViewById(R.id.help_close).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void logoutForgetsTheUserAndTheNextLaunchAsksForLogin() {
        // An order whose drop address the user saved.
        DeliveryDetailTest.order(BookingTest.book(BookingTest.DROP, null, null), R.id.home);
        // The default Realm holds the saved locations; the order above must have left at least
        // one, or the count after logout proves nothing.
        Realm realm = Realm.getDefaultInstance();
        assertTrue(realm.where(SavedLocation.class).findAll().size() > 0);

        // Logout starts the login screen and finishes home.
        assertEquals(LoginActivity.class.getName(), select(R.id.logout));
        assertTrue(home.isFinishing());
        // After logout the stored details and logged-in flag read as empty strings and the user id
        // as 0.
        assertEquals("", XDropConstants.getSharedPreference(home, XDropConstants.USERDETAILS));
        assertEquals("", XDropConstants.getSharedPreference(home, XDropConstants.LOGGEDIN));
        assertEquals(0, XDropConstants.getUserId(home));
        assertEquals(0, realm.where(SavedLocation.class).findAll().size());

        // Next launch: the intro was done before, so Welcome goes to Login, which stays.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launchIntent()).setup().get();
        // The welcome screen starts login by itself on create, without any tap.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // No intent started means login did not forward to home, since nothing of the old session
        // remains.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }
}
