package com.selvato.x_drop;

import static com.selvato.x_drop.Device.text;
import static com.selvato.x_drop.OrdersTest.openOrders;
import static com.selvato.x_drop.OrdersTest.row;
import static com.selvato.x_drop.OrdersTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.selvato.x_drop.activity.OrderDetail;
import com.selvato.x_drop.activity.TrackActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** An order's detail (opened from its row in Orders) and its tracking map. Seeded 1062 is cancelled and 1063 rated here. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {
    @Before
    public void boot() {
        Device.boot();
    }

    private static OrderDetail openDetail(int orderNo) {
        // Uses the intent started by tapping the order's row in a freshly opened Orders list.
        return Robolectric.buildActivity(OrderDetail.class, tapRow(openOrders(), orderNo)).setup().get();
    }

    private static GoogleMap map(FragmentActivity activity) {
        // A one-element array lets the callback store the map, since a lambda can only capture
        // effectively final locals.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.orderMap))
                .getMapAsync(m -> map[0] = m);
        // Runs the queued callback; without it map[0] would still be null on return.
        ShadowLooper.idleMainLooper();
        return map[0];
    }

    /** Titles and positions of the markers, once the runner's polled position is on the map (or not, for count 2). */
    private static String markers(GoogleMap map, int count) {
        // Waits for the runner's polled marker when count is 3; fails after 15 seconds if the
        // count is never reached.
        Device.await(() -> map.getMarkers().size() == count);
        StringBuilder sb = new StringBuilder();
        for (Marker m : map.getMarkers()) {
            // Each marker becomes "title lat,lng;", in the map's order.
            sb.append(m.getTitle()).append(' ').append(m.getPosition().latitude).append(',').append(m.getPosition().longitude).append(';');
        }
        return sb.toString();
    }

    @Test
    public void placedOrderShowsItsFieldsMarkersCostAndCallsTheRunner() {
        OrderDetail detail = openDetail(1001);
        assertEquals("2024-05-04", text(detail, R.id.date));
        assertEquals("10:15:00", text(detail, R.id.time));
        assertEquals("50 \u20B9", text(detail, R.id.cost));
        assertEquals("Suresh Babu", text(detail, R.id.runnername));
        // A placed order can still be cancelled and is not yet open for rating.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.cancel).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.rate_feedLayout).getVisibility());
        GoogleMap map = map(detail);
        // Pickup, drop and the runner's position, the last from the poll.
        assertEquals("Pickup 12.9756,77.605;Drop 12.9784,77.6408;Dropper 12.976,77.603;", markers(map, 3));

        detail.findViewById(R.id.info).performClick();
        // The info button opens the cost breakdown as the newest dialog.
        Dialog cost = ShadowDialog.getLatestDialog();
        // 41.0 cost plus 9.0 GST gives the 50.0 total; with a 0.0 discount the amount to pay stays
        // 50.0, and the coupon code stays hidden.
        assertEquals("\u20B941.0", text(cost, R.id.costs));
        assertEquals("\u20B99.0", text(cost, R.id.gst));
        assertEquals("\u20B950.0", text(cost, R.id.total));
        assertEquals("- \u20B90.0", text(cost, R.id.discount));
        assertEquals("\u20B950.0", text(cost, R.id.to_pay));
        assertEquals(View.GONE, cost.findViewById(R.id.cop_code).getVisibility());

        // ACTION_DIAL opens the dialer with the runner's number and does not place the call
        // itself.
        detail.findViewById(R.id.call).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9000000001", dial.getData().toString());

        // A tap on the map opens the tracking map of the order.
        map.performMapClick(new LatLng(12.97, 77.62));
        Intent track = shadowOf(detail).getNextStartedActivity();
        assertEquals(TrackActivity.class.getName(), track.getComponent().getClassName());
        TrackActivity tracking = Robolectric.buildActivity(TrackActivity.class, track).setup().get();
        // The tracking screen shows the same three markers on its own map.
        assertEquals("Pickup 12.9756,77.605;Drop 12.9784,77.6408;Dropper 12.976,77.603;", markers(map(tracking), 3));
    }

    @Test
    public void trackingPollsOnlyWhileShown() {
        OrderDetail detail = openDetail(1002); // dropped: the detail itself no longer polls
        map(detail).performMapClick(new LatLng(12.97, 77.62));
        ActivityController<TrackActivity> track =
                Robolectric.buildActivity(TrackActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
        GoogleMap map = map(track.get());
        markers(map, 3);
        // Pausing and stopping the tracking screen should stop its polling.
        track.pause().stop();
        long stopped = SystemClock.uptimeMillis();
        // Runs everything queued on the main looper, moving the clock to each task's time; a poll
        // still scheduled would push the clock forward, so staying under 30000 ms shows none was
        // left.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        assertTrue(SystemClock.uptimeMillis() - stopped < 30000); // no poll left waiting
        // Clearing the markers makes the next count of 3 prove a new poll drew them.
        map.clear();
        // Coming back to the screen must start polling again.
        track.restart().resume();
        markers(map, 3); // polled again on return
    }

    @Test
    public void cancelAsksThenNeedsAReasonAndTheBackendCancels() {
        OrderDetail detail = openDetail(1062);
        // Cancel first asks for confirmation; its positive button opens the reason dialog.
        detail.findViewById(R.id.cancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Dialog reason = ShadowDialog.getLatestDialog();
        // Submitting with no reason chosen only shows a toast.
        reason.findViewById(R.id.submit_btn).performClick();
        assertEquals("Please provide reason for cancellation.", ShadowToast.getTextOfLatestToast());
        ((Spinner) reason.findViewById(R.id.reason_spinner)).setSelection(2); // Others
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, reason.findViewById(R.id.ll_other).getVisibility());
        reason.findViewById(R.id.submit_btn).performClick();
        EditText other = reason.findViewById(R.id.other);
        assertEquals("Please Specify Other Reason", other.getError().toString());
        // Trailing space is typed as a user might; the test checks only that cancelling then
        // succeeds.
        other.setText("Sent it myself ");
        reason.findViewById(R.id.submit_btn).performClick();
        // The cancel button disappears once the backend has accepted the cancellation.
        Device.await(() -> detail.findViewById(R.id.cancel).getVisibility() == View.GONE);
        assertEquals("Your order has been cancelled", ShadowToast.getTextOfLatestToast());

        // A newly opened Orders list shows the order cancelled, with editing hidden.
        View cancelled = row(openOrders(), 1062);
        assertEquals("Order Cancelled", text(cancelled, R.id.orderStatus));
        assertEquals(View.GONE, cancelled.findViewById(R.id.edit).getVisibility());
    }

    @Test
    public void droppedOrderShowsGoldCostAndTakesStarsAndFeedback() {
        OrderDetail detail = openDetail(1063);
        // Only two markers, pickup and drop: no runner position for this order.
        assertEquals("Pickup 12.9352,77.6245;Drop 12.925,77.5938;", markers(map(detail), 2));
        assertEquals(View.GONE, detail.findViewById(R.id.cancel).getVisibility());
        detail.findViewById(R.id.info).performClick();
        Dialog cost = ShadowDialog.getLatestDialog();
        // 82.0 plus 18.0 GST gives 100.0; the FIRST20 coupon takes 20.0 off, leaving 80.0 to pay.
        assertEquals("\u20B982.0", text(cost, R.id.costs));
        assertEquals("\u20B918.0", text(cost, R.id.gst));
        assertEquals("\u20B9100.0", text(cost, R.id.total));
        assertEquals("(FIRST20)", text(cost, R.id.cop_code));
        assertEquals("- \u20B920.0", text(cost, R.id.discount));
        assertEquals("\u20B980.0", text(cost, R.id.to_pay));
        // Dismissed so the following taps reach the detail screen.
        cost.dismiss();

        View submit = detail.findViewById(R.id.submitFeedback);
        EditText feedback = detail.findViewById(R.id.feedbackText);
        // Feedback text is checked first: with none the field shows an error and nothing is sent.
        submit.performClick();
        assertEquals("Enter Feedback", feedback.getError().toString());
        feedback.setText("Quick and careful");
        submit.performClick();
        // With text but no stars, a toast asks for stars instead.
        assertEquals("Give Some Stars", ShadowToast.getTextOfLatestToast());
        ((RatingBar) detail.findViewById(R.id.rating)).setRating(4);
        submit.performClick();
        // The submit button disappears once the backend has stored the rating.
        Device.await(() -> submit.getVisibility() == View.GONE);
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());

        // The backend kept the rating: the order comes back rated and can no longer be rated.
        OrderDetail again = openDetail(1063);
        // The reopened detail, loaded from the backend, shows four stars and the feedback text,
        // and offers no submit button.
        assertEquals(4f, ((RatingBar) again.findViewById(R.id.rating)).getRating(), 0);
        assertEquals("Quick and careful", text(again, R.id.feedbackText));
        assertEquals(View.GONE, again.findViewById(R.id.submitFeedback).getVisibility());
    }
}
