/*
 * Checks the notifications screen for seeded user 3, opened the way a tapped push notification
 * would open it. Setup logs that user in to home; pushed() hands a push message to the app's
 * messaging service and takes the target intent out of the notification it posts; the screen built
 * from that intent loads its list from the backend. The test then checks the texts shown,
 * expanding and collapsing a row, rebinding an expanded row to the other notification, and
 * clearing the list through the backend.
 */
package com.selvato.x_drop;

import static com.selvato.x_drop.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.selvato.x_drop.activity.NotificationActivity;
import com.selvato.x_drop.adapters.NotificationAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** The notifications screen, opened from a pushed notification, for user 3 (Meena). */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    @Before
    public void logIn() {
        Device.boot();
        // The list is loaded for the logged-in user, so this user's id 3 is what the backend query
        // at the end checks.
        LoginTest.logInToHome("9988776655", "meena1234");
    }

    /** The intent of the notification the app posts for a MYCLICK push. */
    private Intent pushed() {
        // The service is created directly and onMessageReceived is called on it; no message
        // travels through Firebase.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("event", "MYCLICK")
                .addData("title", "Parcel picked up").addData("body", "Your parcel is on its way").build());
        // Robolectric's notification manager keeps every posted notification; the first is the one
        // this push created.
        List<Notification> posted = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // getSavedIntents gives the intents behind the pending intent; with a back stack the last
        // is the screen shown, and with a single intent it is that one.
        Intent[] stack = shadowOf(posted.get(0).contentIntent).getSavedIntents();
        return stack[stack.length - 1];
    }

    private static List<String> shown(NotificationActivity screen) {
        // Advances the looper clock by 100 ms so posted work and animations started by a tap run
        // before the texts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return Device.visibleTexts(screen);
    }

    @Test
    public void showsThePushAndListsExpandableNotificationsThenClearsThem() throws Exception {
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, pushed()).setup().get();
        RecyclerView list = screen.findViewById(R.id.noti_list);
        // Both rows come from the backend, so this waits until they are laid out.
        Device.await(() -> list.getChildCount() == 2);
        List<String> texts = Device.visibleTexts(screen);
        assertTrue(texts.contains("Parcel picked up"));
        assertTrue(texts.contains("Your parcel is on its way"));
        assertTrue(texts.contains("Invite reward"));
        assertTrue(texts.contains("Welcome aboard"));
        // A row's body stays hidden until the row is expanded.
        assertFalse(texts.contains("Send your first parcel today with coupon FIRST20."));

        // Child 1 is the second row on screen, whose title is checked next.
        View row = list.getChildAt(1);
        assertEquals("Welcome aboard", text(row, R.id.expand_text));
        row.findViewById(R.id.ll_expand).performClick();
        texts = shown(screen);
        assertTrue(texts.contains("Send your first parcel today with coupon FIRST20."));
        // Expanding also shows the notification's timestamp.
        assertTrue(texts.contains("2024-05-02 08:30:00"));
        row.findViewById(R.id.ll_expand).performClick();
        assertFalse(shown(screen).contains("Send your first parcel today with coupon FIRST20."));

        // Expanded, then recycled for the other notification: that one shows collapsed, its arrow unturned.
        row.findViewById(R.id.ll_expand).performClick();
        ((NotificationAdapter) list.getAdapter()).bindViewHolder((NotificationAdapter.MyViewHolder) list.getChildViewHolder(row), 0);
        // Rebinding the expanded row to position 0 must show that notification collapsed, so its
        // body stays hidden.
        assertFalse(shown(screen).contains("Asha invited you: both of you earn a coupon on your first order."));
        // No animation left on the arrow means the rebind did not keep the turned arrow of the
        // previous notification.
        assertNull(row.findViewById(R.id.pending_request_more_details).getAnimation());

        screen.findViewById(R.id.noti_clear).performClick();
        // The toast shows the backend's clear succeeded; the list then empties on screen.
        Device.await(() -> "Notifications cleared".equals(ShadowToast.getTextOfLatestToast()));
        Device.await(() -> list.getChildCount() == 0);
        // Asks the backend directly through the app's API that user 3 has no notifications left.
        assertTrue(Device.backend().show_notification(3).execute().body().getData().isEmpty());
    }
}
