/*
 * Walks a signed-up user from the home screen's drawer item to the package list and opens the
 * payment checkout from Basic's Subscribe button. It then reports a payment straight to the
 * activity through onPaymentSuccess. It checks the Basic row before payment, after payment, and on
 * a screen reopened from the same drawer intent, which must keep the same coupon.
 */
package com.selvato.x_drop;

import static com.selvato.x_drop.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.selvato.x_drop.activity.SearchPickUpActivity;
import com.selvato.x_drop.activity.SubscriptionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Packages from the drawer's Subscription item, paid through Checkout. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
    @Before
    public void boot() {
        Device.boot();
    }

    /**
     * setup() runs create, start and resume, and the helper returns only once Device.await sees an
     * adapter on the recycler, so callers can read rows at once.
     */
    private static SubscriptionActivity open(Intent intent) {
        SubscriptionActivity sub = Robolectric.buildActivity(SubscriptionActivity.class, intent).setup().get();
        Device.await(() -> ((RecyclerView) sub.findViewById(R.id.sub_recycler)).getAdapter() != null);
        return sub;
    }

    private static View row(Activity sub, String type) {
        return Device.row(sub.findViewById(R.id.sub_recycler), R.id.package_type, type);
    }

    @Test
    public void drawerOpensPackagesAndAPaidPackageShowsSubscribed() {
        ProfileTest.signUp();
        SearchPickUpActivity home = Robolectric.buildActivity(SearchPickUpActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.subscription, 0);
        // getNextStartedActivity hands back the intent that the drawer tap started, and the test
        // reuses it below to open fresh copies of the screen.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SubscriptionActivity.class.getName(), next.getComponent().getClassName());
        SubscriptionActivity sub = open(next);
        assertEquals(2, ((RecyclerView) sub.findViewById(R.id.sub_recycler)).getAdapter().getItemCount());
        View basic = row(sub, "Basic");
        assertEquals("10", text(basic, R.id.drops_count));
        assertEquals("30 Days", text(basic, R.id.validity));
        assertEquals("\u20B9399", text(basic, R.id.amount));

        // Subscribe opens Checkout; unpaid, nothing changes.
        basic.findViewById(R.id.subscribe).performClick();
        // Runs the main looper's queued tasks so the launch from the click is recorded before it
        // is read.
        ShadowLooper.idleMainLooper();
        assertEquals("com.razorpay.CheckoutActivity", shadowOf(sub).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, row(open(next), "Basic").findViewById(R.id.subscribed).getVisibility());

        // Checkout reports the payment.
        sub.onPaymentSuccess("pay_test_1");
        Device.await(() -> row(sub, "Basic").findViewById(R.id.subscribed).getVisibility() == View.VISIBLE);
        // Looked up again, since the View held from earlier may no longer be the Basic row once
        // the list rebinds.
        basic = row(sub, "Basic");
        assertEquals(View.GONE, basic.findViewById(R.id.subscribe).getVisibility());
        String coupon = text(basic, R.id.coupon_code);
        assertTrue(coupon, coupon.startsWith("SUB"));
        assertEquals("10", text(basic, R.id.remaining_drop));
        // Paying for Basic leaves Premium still offering Subscribe.
        assertEquals(View.VISIBLE, row(sub, "Premium").findViewById(R.id.subscribe).getVisibility());

        // The backend lists it as subscribed.
        View again = row(open(next), "Basic");
        assertEquals(View.VISIBLE, again.findViewById(R.id.subscribed).getVisibility());
        assertEquals(coupon, text(again, R.id.coupon_code));
    }
}
