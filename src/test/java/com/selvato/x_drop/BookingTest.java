/*
 * Drives the booking screens end to end under Robolectric: each test boots Device and may log in
 * through LoginTest. It then clicks and types in real activities, follows the intents they start,
 * and builds each next screen from its intent with open. Map checks read marker titles from the
 * SupportMapFragment's GoogleMap and wait with Device.await, because search results and runners
 * appear later. DeliveryDetailTest also calls the static helpers search, book, next, open and
 * type, so changing their steps changes both suites.
 */
package com.selvato.x_drop;

import static com.selvato.x_drop.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.selvato.x_drop.activity.ActivityDeliverTo;
import com.selvato.x_drop.activity.DeliveryDetailActivity;
import com.selvato.x_drop.activity.PickupBoyContactDetails;
import com.selvato.x_drop.activity.SearchPickUpActivity;
import com.selvato.x_drop.activity.ShowSavedTagActivity;
import com.selvato.x_drop.helper.Constants;
import com.selvato.x_drop.model.AllRunners;
import com.selvato.x_drop.model.SavedLocation;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Home (pickup), deliver to (drop), saved tags, runner details. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {
    /**
     * Streets typed into the search fields; the latitudes asserted below, 12.9756 for the pickup
     * and 12.9784 for the drop, are what these exact strings geocode to.
     */
    static final String PICKUP = "MG Road Bengaluru", DROP = "100 Feet Road Indiranagar";

    @Before
    public void boot() {
        Device.boot();
    }

    /**
     * Replaces the field's text outright; the id must name an EditText in the activity's current
     * layout, or the cast fails.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Returns and removes the oldest intent the activity started, or null if it started none, so
     * two calls in a row return two different intents.
     */
    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Checks the intent's target class before building, so a wrong screen fails with both class
     * names rather than a cast error; setup runs the lifecycle up to a resumed screen.
     */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Collects each marker's title; a marker without a title adds null.
     */
    static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker m : map.getMarkers()) titles.add(m.getTitle());
        return titles;
    }

    /** Types the street, searches it and waits until the map marks it with this title. */
    static GoogleMap search(FragmentActivity a, int street, int button, String address, String title) {
        type(a, street, address);
        a.findViewById(button).performClick();
        // The map is fetched after the click, and the await then polls its markers until the
        // searched place is marked with the given title.
        GoogleMap map = map(a);
        Device.await(() -> titles(map).contains(title));
        return map;
    }

    static GoogleMap map(FragmentActivity a) {
        // A one-element array lets the callback lambda store the map, since a lambda cannot assign
        // a local variable.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // getMapAsync hands the map over through the main looper, so idling it runs the callback;
        // without this the method would return null.
        ShadowLooper.idleMainLooper();
        return map[0];
    }

    /** Home, then Deliver to, as the user books: the intent that opens the delivery details. */
    static Intent book(String drop, String senderName, String senderMobile) {
        // A fresh home screen is built rather than taken from an intent, so the caller's login
        // state decides what it shows.
        SearchPickUpActivity home = Robolectric.buildActivity(SearchPickUpActivity.class).setup().get();
        search(home, R.id.pickup_street, R.id.pickup_search, PICKUP, "Pickup");
        // A null sender name keeps the logged-in user as sender; otherwise the other-sender option
        // is chosen and its name and mobile are filled.
        if (senderName != null) {
            home.findViewById(R.id.pickup_sender_other).performClick();
            type(home, R.id.pickup_sender_name, senderName);
            type(home, R.id.pickup_sender_mobile, senderMobile);
        }
        home.findViewById(R.id.pickup_proceed).performClick();
        ActivityDeliverTo deliver = open(ActivityDeliverTo.class, next(home));
        search(deliver, R.id.drop_street, R.id.drop_search, drop, "Drop");
        // This building reappears in the runner details address and in the saved locations that
        // later tests check.
        type(deliver, R.id.drop_building, "12 Lake View");
        deliver.findViewById(R.id.drop_proceed).performClick();
        // The intent is returned unopened, and the caller passes it to open or to
        // DeliveryDetailTest.order.
        return next(deliver);
    }

    /**
     * Finds the tag row whose address text equals the street, or null; only rows laid out as
     * children are searched, so a row scrolled off the screen is not found.
     */
    static View row(Activity tags, String street) {
        RecyclerView list = tags.findViewById(R.id.taglist);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (street.equals(text(row, R.id.tagAddress))) return row;
        }
        return null;
    }

    /**
     * Logged-in path: the drawer is unlocked and shows the user's first name, and runner markers
     * appear near the searched pickup. Proceed then stores the pickup in OrderPrif and passes the
     * user name to Deliver to, whose Proceed hands both coordinates and the sender's mobile to the
     * delivery details.
     */
    @Test
    public void homeMarksRunnersNearTheGeocodedPickupAndDeliverToOpensTheDetails() {
        LoginTest.logInAsha();
        SearchPickUpActivity home = Robolectric.buildActivity(SearchPickUpActivity.class).setup().get();
        DrawerLayout drawer = home.findViewById(R.id.drawerLayout);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
        assertEquals("Asha", text(home, R.id.navUserName));
        GoogleMap map = search(home, R.id.pickup_street, R.id.pickup_search, PICKUP, "Pickup");
        // The runner's marker is awaited by its title, which is the runner's name.
        Device.await(() -> titles(map).contains("Suresh Babu"));
        type(home, R.id.pickup_building, "4 Brigade Towers");
        home.findViewById(R.id.pickup_proceed).performClick();
        // OrderPrif with mode 0 (private) is the file Proceed writes to; it can be read right
        // after the click because SharedPreferences updates its in-memory copy at once.
        SharedPreferences order = home.getSharedPreferences("OrderPrif", 0);
        assertEquals(PICKUP, order.getString(Constants.SrcAddress, null));
        assertEquals("4 Brigade Towers", order.getString(Constants.SrcBuilding, null));

        Intent deliverTo = next(home);
        assertEquals("Asha", deliverTo.getStringExtra("username"));
        ActivityDeliverTo deliver = open(ActivityDeliverTo.class, deliverTo);
        GoogleMap dropMap = search(deliver, R.id.drop_street, R.id.drop_search, DROP, "Drop");
        // The drop map keeps the pickup marker alongside the drop.
        assertTrue(titles(dropMap).contains("Pickup"));
        deliver.findViewById(R.id.drop_proceed).performClick();
        Intent detail = next(deliver);
        assertEquals(DeliveryDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(DROP, detail.getStringExtra(Constants.DesAddress));
        assertEquals(12.9784, ((LatLng) detail.getParcelableExtra("destlatlong")).latitude, 1e-6);
        assertEquals(12.9756, ((LatLng) detail.getParcelableExtra("picklatlong")).latitude, 1e-6);
        // With no other sender chosen, the sender mobile is the logged-in user's own number.
        assertEquals("9876543210", detail.getStringExtra(Constants.SrcMobileNumber));
    }

    /**
     * Guest path: the drawer stays locked closed. With another sender selected, the saved-tags
     * button checks the sender fields first, the name before the mobile.
     */
    @Test
    public void guestHomeStaysLockedAndAnotherSenderNeedsNameAndMobile() {
        SearchPickUpActivity home = Robolectric.buildActivity(SearchPickUpActivity.class).setup().get();
        DrawerLayout drawer = home.findViewById(R.id.drawerLayout);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        home.findViewById(R.id.pickup_sender_other).performClick();
        home.findViewById(R.id.pickup_saved_tags).performClick();
        assertEquals("Please enter the sender's name", ShadowToast.getTextOfLatestToast());
        type(home, R.id.pickup_sender_name, "Kiran");
        // Five digits fail the length rule, which asks for exactly ten.
        type(home, R.id.pickup_sender_mobile, "98450");
        home.findViewById(R.id.pickup_saved_tags).performClick();
        assertEquals("Please enter a 10 digit mobile number", ShadowToast.getTextOfLatestToast());
        // Neither refused tap started a screen.
        assertNull(next(home));
        type(home, R.id.pickup_sender_mobile, "9845012345");
        home.findViewById(R.id.pickup_saved_tags).performClick();
        Intent tags = next(home);
        assertEquals(ShowSavedTagActivity.class.getName(), tags.getComponent().getClassName());
        // These extras tell the tags screen that it is choosing a pickup, give it the sender's
        // name, and mark the sender as someone else.
        assertEquals("Pickup", tags.getStringExtra("Tag"));
        assertEquals("Kiran", tags.getStringExtra(Constants.SrcUserName));
        assertEquals("Other", tags.getStringExtra(Constants.SelectOther));
    }

    /**
     * Two earlier orders save one drop under Work and one under Home, and both then appear in the
     * home spinner and in the tags list. A tapped tag becomes the pickup, and deleting a drop tag
     * removes its row and its Realm record only once, even when tapped twice.
     */
    @Test
    public void savedTagsAreSortedByTagATapGoesOnAndDeleteRemovesTheLocation() {
        LoginTest.logInAsha();
        String work = "ITPL Main Road Whitefield", home = "Forum Mall Road Koramangala";
        // Each call places a full order whose drop is saved under the given tag view, so Realm
        // holds both locations before the home screen is built.
        DeliveryDetailTest.order(book(work, null, null), R.id.work);
        DeliveryDetailTest.order(book(home, null, null), R.id.home);

        SearchPickUpActivity start = Robolectric.buildActivity(SearchPickUpActivity.class).setup().get();
        Spinner spinner = start.findViewById(R.id.pickup_saved_spinner);
        int i = 0;
        // Scans the spinner until an item is a SavedLocation with the home street; the loop has no
        // bound, so if the location is missing, getItem runs past the end and throws.
        while (!(spinner.getAdapter().getItem(i) instanceof SavedLocation)
                || !home.equals(((SavedLocation) spinner.getAdapter().getItem(i)).getStreet())) i++;
        spinner.setSelection(i);
        // The selection listener is delivered through the main looper, and idling it copies the
        // chosen location into the street field.
        ShadowLooper.idleMainLooper();
        assertEquals(home, text(start, R.id.pickup_street));
        assertEquals("Home", ((TextView) spinner.getSelectedView()).getText().toString());
        start.findViewById(R.id.pickup_saved_tags).performClick();
        ShowSavedTagActivity pickups = open(ShowSavedTagActivity.class, next(start));
        RecyclerView list = pickups.findViewById(R.id.taglist);
        // Home comes before Work because "Home" sorts before "Work".
        assertTrue(list.indexOfChild(row(pickups, home)) < list.indexOfChild(row(pickups, work)));
        assertEquals("Home", text(row(pickups, home), R.id.tagName));
        // Tapping a pickup row stores its street in OrderPrif and starts Deliver to.
        row(pickups, home).performClick();
        assertEquals(home, pickups.getSharedPreferences("OrderPrif", 0).getString(Constants.SrcAddress, null));
        ActivityDeliverTo deliver = open(ActivityDeliverTo.class, next(pickups));
        deliver.findViewById(R.id.drop_saved_tags).performClick();

        ShowSavedTagActivity drops = open(ShowSavedTagActivity.class, next(deliver));
        // The location now used as the pickup is not offered among the drop tags.
        assertNull(row(drops, home));
        row(drops, work).performClick();
        Intent detail = next(drops);
        assertEquals(DeliveryDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(work, detail.getStringExtra(Constants.DesAddress));
        // The pickup latitude is now the saved home location's, not the 12.9756 of the first
        // search.
        assertEquals(12.9352, ((LatLng) detail.getParcelableExtra("picklatlong")).latitude, 1e-6);

        RecyclerView dropList = drops.findViewById(R.id.taglist);
        // The count is read from the adapter, which also counts rows that are not laid out.
        int before = dropList.getAdapter().getItemCount();
        assertNotNull(Realm.getDefaultInstance().where(SavedLocation.class).equalTo("street", work).findFirst());
        View delete = row(drops, work).findViewById(R.id.delete);
        delete.performClick();
        delete.performClick();   // a second tap while the row is being removed
        ShadowLooper.idleMainLooper();
        // After idling, the count must fall by exactly one, so the second tap must not remove a
        // further row.
        assertEquals(before - 1, dropList.getAdapter().getItemCount());
        assertNull(row(drops, work));
        // The Realm record is gone as well, not only the list row.
        assertNull(Realm.getDefaultInstance().where(SavedLocation.class).equalTo("street", work).findFirst());
    }

    @Test
    public void runnerDetailsShowTheRunnerAndCallHim() {
        LoginTest.logInAsha();
        // Tag 0 places the order without saving the drop.
        Intent homeAgain = DeliveryDetailTest.order(book(DROP, null, null), 0);
        // Every stored AllRunners row is deleted inside a write transaction, which Realm requires
        // for changes; the runner marker must still appear on the reopened screen.
        Realm.getDefaultInstance().beginTransaction();
        Realm.getDefaultInstance().where(AllRunners.class).findAll().deleteAllFromRealm();
        Realm.getDefaultInstance().commitTransaction();
        SearchPickUpActivity home = open(SearchPickUpActivity.class, homeAgain);
        GoogleMap map = map(home);
        assertTrue(titles(map).contains("Pickup"));
        Device.await(() -> titles(map).contains("Suresh Babu"));
        // The reopened home screen starts the runner details by itself, without a tap.
        PickupBoyContactDetails runner = open(PickupBoyContactDetails.class, next(home));
        assertEquals("SURESH BABU", text(runner, R.id.userName));
        // The address joins the building typed in book, an empty middle part and the drop street,
        // each separated by ", ".
        assertEquals("12 Lake View, , " + DROP, text(runner, R.id.address));
        // COD matches the cash payment chosen in order.
        assertEquals("COD", text(runner, R.id.paymentType));
        runner.findViewById(R.id.btn_submit).performClick();
        Intent dial = next(runner);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL only opens the dialer with the number filled in, so the user still places
        // the call.
        assertEquals("tel:9000000001", dial.getData().toString());
    }
}
