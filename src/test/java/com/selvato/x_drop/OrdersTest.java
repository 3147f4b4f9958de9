/*
 * Tests of the orders screen, run under Robolectric, with each test starting from Device.boot().
 * openOrders logs in, builds OrderActivity and blocks until Realm holds a new cached object for
 * order 1001, which marks the fetched list as written. row finds a list row by the order number
 * shown in it, and tapRow clicks that row's card and takes the intent it started. The first test
 * checks how the seeded orders are drawn and that a tap opens their detail. The second edits order
 * 1061 through a dialog, triggers a pull-to-refresh by calling the layout's private listener, and
 * then edits the order again.
 */
package com.selvato.x_drop;

import static com.selvato.x_drop.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selvato.x_drop.activity.OrderActivity;
import com.selvato.x_drop.activity.OrderDetail;
import com.selvato.x_drop.model.OrderModel;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The user's orders, from the drawer's Orders item. Seeded orders of user 1: 1001, 1002; 1061 is edited here. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    @Before
    public void boot() {
        Device.boot();
    }

    /** Logs Asha in on the login screen, opens Orders as the drawer does and waits for the backend's list. */
    static OrderActivity openOrders() {
        LoginTest.logInAsha();
        // Keeps whatever is cached before the screen opens, possibly null, so the wait below can
        // tell a fresh write from a copy left by the login.
        OrderModel before = cached(1001);
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
        // Passes only when order 1001 is cached and is not the same object reference as before, so
        // the rows below have data to show.
        Device.await(() -> cached(1001) != null && cached(1001) != before);
        return orders;
    }

    static OrderModel cached(int id) {
        // Queries the default Realm on its "id" field; findFirst gives null when the order is not
        // cached.
        return Realm.getDefaultInstance().where(OrderModel.class).equalTo("id", id).findFirst();
    }

    /** The list's row for the order. */
    static View row(OrderActivity orders, int orderNo) {
        // Matches the row whose order_no_txt shows the number as text, so 1001 is looked up as
        // "1001".
        return Device.row(orders.findViewById(R.id.orderList), R.id.order_no_txt, String.valueOf(orderNo));
    }

    /** Taps the row and returns the OrderDetail intent it starts. */
    static Intent tapRow(OrderActivity orders, int orderNo) {
        row(orders, orderNo).findViewById(R.id.orderCard).performClick();
        // getNextStartedActivity removes the intent it returns, so each tap's intent can be read
        // only once.
        return shadowOf(orders).getNextStartedActivity();
    }

    @Test
    public void ordersAreFetchedCachedAndListedAndATapOpensTheDetail() {
        OrderActivity orders = openOrders();
        View placed = row(orders, 1001);
        assertEquals("Order Placed", text(placed, R.id.orderStatus));
        // A placed order's status is drawn in red; the dropped order below uses the color parsed
        // from #689f38.
        assertEquals(Color.RED, ((TextView) placed.findViewById(R.id.orderStatus)).getCurrentTextColor());
        assertEquals("Asha Rao", text(placed, R.id.pick_name));
        assertEquals("12", text(placed, R.id.building_name));
        assertEquals("Brigade Towers", text(placed, R.id.landmarks));
        assertEquals("MG Road, Bengaluru", text(placed, R.id.street));
        assertEquals("3rd Floor", text(placed, R.id.drop_building_name));
        assertEquals("100 Feet Road", text(placed, R.id.drop_landmark));
        assertEquals("Indiranagar, Bengaluru", text(placed, R.id.drop_street));
        assertEquals("2024-05-04", text(placed, R.id.orderDate));
        // The edit button shows only on the placed order; it is gone on the dropped one.
        assertEquals(View.VISIBLE, placed.findViewById(R.id.edit).getVisibility());
        assertEquals(View.GONE, placed.findViewById(R.id.used_coupon_ll).getVisibility());

        View dropped = row(orders, 1002);
        assertEquals("Order Dropped", text(dropped, R.id.orderStatus));
        assertEquals(Color.parseColor("#689f38"), ((TextView) dropped.findViewById(R.id.orderStatus)).getCurrentTextColor());
        assertEquals("Asha Rao", text(dropped, R.id.pick_name)); // no sender name: the user's own
        assertEquals("FIRST20", text(dropped, R.id.used_coupon));
        assertEquals(View.GONE, dropped.findViewById(R.id.edit).getVisibility());
        // The receiver name is checked in the cached order, not in the row.
        assertEquals("Meera Shah", cached(1002).getTo_name());

        Intent detail = tapRow(orders, 1001);
        assertEquals(OrderDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(1001, detail.getIntExtra("orderId", 0));
    }

    @Test
    public void editChecksTheFieldsSendsTheChangeAndARefreshKeepsIt() throws Exception {
        OrderActivity orders = openOrders();
        row(orders, 1061).findViewById(R.id.edit).performClick();
        // The edit button opens a dialog, and getLatestDialog returns the one shown last.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText pickup = dialog.findViewById(R.id.pickup_adrs);
        EditText mobile = dialog.findViewById(R.id.mobile_number);
        EditText drop = dialog.findViewById(R.id.drop_adrs);
        assertEquals("7, Raheja Arcade, Forum Mall Road, Koramangala", pickup.getText().toString());
        pickup.setText("");
        dialog.findViewById(R.id.edit_submit).performClick();
        // An empty pickup address is refused with a field error before anything is sent.
        assertEquals("Please provide Pickup Address", pickup.getError().toString());
        pickup.setText("9, Raheja Arcade, Forum Mall Road, Koramangala");
        mobile.setText("98450");
        dialog.findViewById(R.id.edit_submit).performClick();
        // A five-digit number fails the mobile check, while the pickup address now passes.
        assertEquals("Please provide valid mobile number", mobile.getError().toString());
        mobile.setText("9845022222");
        drop.setText("8, Lake View, 11th Main, Jayanagar");
        ((EditText) dialog.findViewById(R.id.rec_name)).setText("Nila Rao");
        dialog.findViewById(R.id.edit_submit).performClick();
        // The dialog closes once the change has been saved, so the row can be read after this.
        Device.await(() -> !dialog.isShowing());
        View edited = row(orders, 1061);
        assertEquals("Nila Rao", text(edited, R.id.drop_name));
        // The pickup address "9, Raheja Arcade, …" is split at commas: its first part "9" is shown
        // as the building, and the drop address's second part "Lake View" is shown as its
        // landmark.
        assertEquals("9", text(edited, R.id.building_name));
        assertEquals("Lake View", text(edited, R.id.drop_landmark));

        // Pull to refresh: the list comes again from the backend, which kept the change.
        SwipeRefreshLayout swipe = orders.findViewById(R.id.swipeRefreshLayout);
        // SwipeRefreshLayout stores its listener in the private field mListener and has no getter,
        // so reflection is used to run the refresh that a swipe gesture would start.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        OrderModel before = cached(1061);
        // Refreshing is set first, so the wait below on isRefreshing has a state that the screen
        // must clear.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        Device.await(() -> !swipe.isRefreshing());
        // A different cached object shows that the refresh wrote the order again from the backend.
        assertFalse(before == cached(1061));
        assertEquals("9845022222", cached(1061).getTo_mobile());
        assertEquals("Nila Rao", text(row(orders, 1061), R.id.drop_name));

        // A drop address typed without commas is listed as its building alone; a tap while the
        // saved change is being relisted opens nothing.
        View card = row(orders, 1061).findViewById(R.id.orderCard);
        // A second edit is made on the row as it is listed after the refresh.
        row(orders, 1061).findViewById(R.id.edit).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.drop_adrs)).setText("Jayanagar");
        again.findViewById(R.id.edit_submit).performClick();
        Device.await(() -> !again.isShowing());
        // The card was taken before this edit was saved; once the order is relisted, tapping it
        // starts no activity.
        card.performClick();
        assertNull(shadowOf(orders).getNextStartedActivity());
        View relisted = row(orders, 1061);
        // "Jayanagar" has no comma, so the whole text becomes the drop building and the drop
        // landmark is empty, while the pickup building "9" is unchanged.
        assertEquals("Jayanagar", text(relisted, R.id.drop_building_name));
        assertEquals("", text(relisted, R.id.drop_landmark));
        assertEquals("9", text(relisted, R.id.building_name));
    }
}
