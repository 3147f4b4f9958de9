/*
 * Tests the delivery details screen built from the intent BookingTest.book returns: price by
 * parcel type, coupons, input checks, cash orders, the guest's detour through login, and online
 * payment for another sender. Results are checked on screen and against the order the backend
 * stores, which lastOrder fetches through Device.backend. The helpers order and cashOrder end by
 * waiting until the screen starts its next activity; BookingTest reuses order to place orders that
 * save tagged locations.
 */
package com.selvato.x_drop;

import static com.selvato.x_drop.BookingTest.DROP;
import static com.selvato.x_drop.BookingTest.book;
import static com.selvato.x_drop.BookingTest.next;
import static com.selvato.x_drop.BookingTest.open;
import static com.selvato.x_drop.Device.text;
import static com.selvato.x_drop.BookingTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selvato.x_drop.activity.DeliveryDetailActivity;
import com.selvato.x_drop.activity.LoginActivity;
import com.selvato.x_drop.activity.SearchPickUpActivity;
import com.selvato.x_drop.model.RunnerBean;
import com.selvato.x_drop.model.SavedLocation;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


/** Delivery details, price and coupon, the order, the guest's way, online payment. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryDetailTest {
    @Before
    public void boot() {
        Device.boot();
    }

    /**
     * Fills the three required text fields; the ten-digit mobile passes the length check.
     */
    static void fill(DeliveryDetailActivity d, String description) {
        type(d, R.id.deliverName, "Priya Nair");
        type(d, R.id.deliverMobile, "9811122233");
        type(d, R.id.parcelDescription, description);
    }

    /**
     * Position 0 is Silver at 50 and 1 is Gold at 100, as the price test shows. The selection
     * listener runs through the main looper, so idling it updates the cost before the caller reads
     * it.
     */
    static void parcel(DeliveryDetailActivity d, int position) {
        ((Spinner) d.findViewById(R.id.parcelType)).setSelection(position);
        ShadowLooper.idleMainLooper();
    }

    static void click(DeliveryDetailActivity d, int id) {
        d.findViewById(id).performClick();
    }

    /** Fills the details, pays cash, saves the drop under the tag view (0: not saved), confirms. */
    static Intent order(Intent detail, int tag) {
        DeliveryDetailActivity d = open(DeliveryDetailActivity.class, detail);
        fill(d, "Two books");
        parcel(d, 0);
        click(d, R.id.cod);
        // tag is a view id such as R.id.home or R.id.work; 0 skips the yes option and the tag
        // choice, so the drop is not saved.
        if (tag != 0) {
            click(d, R.id.rb_yes);
            click(d, tag);
        }
        click(d, R.id.confirm);
        // peek leaves the intent in place so next can still return it, and lastOrder is only read
        // after this wait.
        Device.await(() -> shadowOf(d).peekNextStartedActivity() != null);
        return next(d);
    }

    /** Fills the details, pays cash and confirms: the order as the backend stores it. */
    static JsonObject cashOrder(DeliveryDetailActivity d) throws Exception {
        fill(d, "Two books");
        click(d, R.id.cod);
        click(d, R.id.confirm);
        Device.await(() -> shadowOf(d).peekNextStartedActivity() != null);
        return lastOrder();
    }

    /** Opens the coupon sheet and applies the code; the sheet stays for the answer. */
    static Dialog coupon(DeliveryDetailActivity d, String code) {
        click(d, R.id.add_coupon);
        // The sheet is taken as the newest dialog, so no other dialog may open between the click
        // and this line.
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.et_coupon_code)).setText(code);
        sheet.findViewById(R.id.btn_apply).performClick();
        // The caller waits for the answer, which is a toast or the button text.
        return sheet;
    }

    /** The user's newest order as the backend stores it. */
    static JsonObject lastOrder() throws Exception {
        // execute() runs the call synchronously. The first element of the reply array is taken as
        // the newest order, and a failed call leaves body() null, so this line throws.
        return Device.backend().GetOrderData(1).execute().body().get(0).getAsJsonObject();
    }

    @Test
    public void silverCosts50Gold100AndACouponTakesItsShareOffUntilRemoved() throws Exception {
        LoginTest.logInAsha();
        DeliveryDetailActivity d = open(DeliveryDetailActivity.class, book(DROP, null, null));
        parcel(d, 0);
        assertEquals("50.0", text(d, R.id.costText));
        parcel(d, 1);
        assertEquals("100.0", text(d, R.id.costText));
        Dialog sheet = coupon(d, "NOPE99");
        // A refused code keeps the sheet open, so the same sheet takes the second code.
        Device.await(() -> "Invalid coupon code".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) sheet.findViewById(R.id.et_coupon_code)).setText("FIRST20");
        sheet.findViewById(R.id.btn_apply).performClick();
        Device.await(() -> text(d, R.id.add_coupon).equals("Applied"));
        // FIRST20 takes 20 percent off: 100 less 20 is 80.
        assertEquals("80.0", text(d, R.id.costText));
        click(d, R.id.add_coupon);
        // Tapping the applied button again reopens the sheet, and Remove restores the price at
        // once, without a wait.
        sheet.findViewById(R.id.removeCode).performClick();
        assertEquals("100.0", text(d, R.id.costText));
        assertEquals("Apply Coupon", text(d, R.id.add_coupon));
        JsonObject stored = cashOrder(d);
        assertEquals(100, stored.get("cost").getAsDouble(), 0);
        // With no coupon, the backend stores an empty coupon_id.
        assertEquals("", stored.get("coupon_id").getAsString());
    }

    @Test
    public void aGoldCouponIsDroppedWhenSilverIsChosen() throws Exception {
        LoginTest.logInAsha();
        DeliveryDetailActivity d = open(DeliveryDetailActivity.class, book(DROP, null, null));
        parcel(d, 1);
        coupon(d, "GOLD50");
        Device.await(() -> text(d, R.id.add_coupon).equals("Applied"));
        parcel(d, 0);
        Device.await(() -> text(d, R.id.add_coupon).equals("Apply Coupon"));
        // Silver's full 50 shows, with nothing taken off.
        assertEquals("50.0", text(d, R.id.costText));
        JsonObject stored = cashOrder(d);
        assertEquals(50, stored.get("cost").getAsDouble(), 0);
        assertEquals("", stored.get("coupon_id").getAsString());
    }

    @Test
    public void missingDetailsAndAShortMobileAreRefused() {
        LoginTest.logInAsha();
        DeliveryDetailActivity d = open(DeliveryDetailActivity.class, book(DROP, null, null));
        click(d, R.id.confirm);
        assertEquals("Please provide the receiver's name", ((EditText) d.findViewById(R.id.deliverName)).getError());
        type(d, R.id.deliverName, "Priya Nair");
        click(d, R.id.confirm);
        assertEquals("Please provide the receiver's mobile number", ShadowToast.getTextOfLatestToast());
        type(d, R.id.deliverMobile, "98111");
        click(d, R.id.confirm);
        assertEquals("Please provide the parcel description", ((EditText) d.findViewById(R.id.parcelDescription)).getError());
        type(d, R.id.parcelDescription, "Two books");
        click(d, R.id.confirm);
        assertEquals("Select Parcel Type", ShadowToast.getTextOfLatestToast());
        parcel(d, 0);
        click(d, R.id.confirm);
        assertEquals("Select Payment Option", ShadowToast.getTextOfLatestToast());
        click(d, R.id.cod);
        click(d, R.id.confirm);
        assertEquals("Please provide valid mobile number", ShadowToast.getTextOfLatestToast());
        // No refused confirm started a screen.
        assertNull(next(d));
    }

    @Test
    public void cashOrderIsPlacedWithARunnerAndTheDropIsSavedAsHome() throws Exception {
        LoginTest.logInAsha();
        Intent home = order(book(DROP, null, null), R.id.home);
        assertEquals(SearchPickUpActivity.class.getName(), home.getComponent().getClassName());
        // The home screen reopened with type 1 and the runner extra goes on to the runner details,
        // as BookingTest's runner test shows.
        assertEquals(1, home.getIntExtra("type", 0));
        assertEquals("Suresh Babu", ((RunnerBean) home.getSerializableExtra("runnerDetails")).getName());
        JsonObject stored = lastOrder();
        assertEquals("Two books", stored.get("description").getAsString());
        assertEquals("COD", stored.get("payment_option").getAsString());
        // A cash order is stored as pending and assigned runner 1.
        assertEquals("pending", stored.get("payment_status").getAsString());
        assertEquals(1, stored.get("runner_id").getAsInt());
        // The drop is saved under Home with the drop's geocoded latitude.
        SavedLocation saved = Realm.getDefaultInstance().where(SavedLocation.class).equalTo("street", DROP).findFirst();
        assertEquals("Home", saved.getTag());
        assertEquals(12.9784, saved.getLatitude(), 1e-6);
    }

    @Test
    public void guestIsSentToLoginOnConfirmAndPlacesTheOrderOnceLoggedIn() throws Exception {
        DeliveryDetailActivity d = open(DeliveryDetailActivity.class, book(DROP, null, null));
        // nanoTime makes the description unique, so lastOrder is matched to this run's order and
        // not to an earlier one.
        String description = "Guest parcel " + System.nanoTime();
        fill(d, description);
        parcel(d, 0);
        click(d, R.id.cod);
        click(d, R.id.confirm);
        // A guest's confirm opens login instead of placing the order.
        LoginActivity login = open(LoginActivity.class, next(d));
        // logInAndWait returns the intent the login screen starts after logging in, which leads
        // back to the delivery details.
        DeliveryDetailActivity back = open(DeliveryDetailActivity.class,
                LoginTest.logInAndWait(login, "9876543210", "asha1234"));
        assertEquals("Priya Nair", text(back, R.id.deliverName));
        assertEquals(description, text(back, R.id.parcelDescription));
        assertEquals("50.0", text(back, R.id.costText));
        // The cash choice is checked through its label's white text color.
        assertEquals(Color.WHITE, ((TextView) back.findViewById(R.id.codText)).getCurrentTextColor());
        // Switching to Gold here shows up as the stored parcel_type below.
        parcel(back, 1);
        click(back, R.id.rb_yes);
        click(back, R.id.home);
        click(back, R.id.confirm);
        Device.await(() -> shadowOf(back).peekNextStartedActivity() != null);
        Intent home = next(back);
        assertEquals(SearchPickUpActivity.class.getName(), home.getComponent().getClassName());
        JsonObject stored = lastOrder();
        assertEquals(description, stored.get("description").getAsString());
        assertEquals("Gold (Delivery Within 3 Hours)", stored.get("parcel_type").getAsString());
        assertEquals(12.9756, stored.get("src_latitude").getAsDouble(), 1e-6);
        assertEquals(12.9784, stored.get("des_latitude").getAsDouble(), 1e-6);
        Realm realm = Realm.getDefaultInstance();
        SavedLocation saved = realm.where(SavedLocation.class)
                .equalTo("id", realm.where(SavedLocation.class).max("id").intValue()).findFirst();
        // The three fields are joined into one string, so a mismatch shows all of them together.
        assertEquals(DROP + "|12 Lake View|Home", saved.getStreet() + "|" + saved.getBuilding() + "|" + saved.getTag());
        assertEquals(12.9784, saved.getLatitude(), 1e-6);
    }

    @Test
    public void guestCouponIsCheckedByTheBackendToo() {
        DeliveryDetailActivity d = open(DeliveryDetailActivity.class, book(DROP, null, null));
        parcel(d, 0);
        coupon(d, "FIRST20");
        Device.await(() -> text(d, R.id.add_coupon).equals("Applied"));
        // The backend checks a guest's coupon as well: FIRST20 on Silver's 50 takes 10 off,
        // leaving 40.
        assertEquals("40.0", text(d, R.id.costText));
    }

    @Test
    public void anotherSenderPaysOnlineOnlyAndTheOrderIsSentOncePaid() throws Exception {
        LoginTest.logInAsha();
        DeliveryDetailActivity d = open(DeliveryDetailActivity.class, book(DROP, "Kiran Rao", "9845012345"));
        // Cash is hidden for another sender, so confirm goes to online payment without choosing an
        // option.
        assertEquals(View.GONE, d.findViewById(R.id.cod).getVisibility());
        fill(d, "Laptop");
        parcel(d, 1);
        click(d, R.id.confirm);
        Device.await(() -> shadowOf(d).peekNextStartedActivity() != null);
        // Confirm opens the payment library's checkout activity.
        assertEquals("com.razorpay.CheckoutActivity", next(d).getComponent().getClassName());
        // Waiting and then draining the looper shows that nothing else starts before a payment
        // result arrives.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertNull(next(d));
        // The payment callbacks are called directly, as the checkout would call them; an error
        // only shows a toast.
        d.onPaymentError(0, "cancelled");
        assertEquals("Payment Failed", ShadowToast.getTextOfLatestToast());
        // A unique payment id lets the stored order be matched to this success.
        String payment = "pay_" + System.nanoTime();
        d.onPaymentSuccess(payment);
        Device.await(() -> shadowOf(d).peekNextStartedActivity() != null);
        Intent home = next(d);
        // CREDIT marks an online payment in the intent back to the home screen.
        assertEquals("CREDIT", home.getStringExtra("paymenttype"));
        JsonObject stored = lastOrder();
        assertEquals(payment, stored.get("payment_detail").getAsString());
        assertEquals("Kiran Rao", stored.get("from_name").getAsString());
        // Gold's full 100, since no coupon was applied.
        assertTrue(stored.get("cost").getAsDouble() == 100);
    }
}
