/*
 * Tests of the app's push messaging service, created directly with Robolectric and sent
 * RemoteMessage objects built in the test. A new token has to be stored under FCMID. Only a
 * message whose "event" is MYCLICK posts a notification, and its content intent opens a stack that
 * starts at the home screen and ends at NotificationActivity with the push's title and body.
 * posted reads every notification from the shadow NotificationManager after each call.
 */
package com.selvato.x_drop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.selvato.x_drop.activity.NotificationActivity;
import com.selvato.x_drop.activity.SearchPickUpActivity;
import com.selvato.x_drop.constant.XDropConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Push messages as the messaging host delivers them to the app's service. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private MyFirebaseMessagingService service;

    @Before
    public void boot() {
        Device.boot();
        // The service is created without being bound, and the tests call its message callbacks
        // themselves.
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    private List<Notification> posted() {
        // Returns every notification posted so far in this test, and its count grows with each
        // MYCLICK push.
        return shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void newTokenIsStoredAsFcmid() {
        service.onNewToken("token-2");
        assertEquals("token-2", XDropConstants.getSharedPreference(service, XDropConstants.FCMID));
    }

    @Test
    public void myclickPostsANotificationOpeningNotificationsOtherEventsPostNothing() {
        // An "ORDER" event carries a title and body but must post nothing.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("event", "ORDER")
                .addData("title", "Hi").addData("body", "Not shown").build());
        assertTrue(posted().isEmpty());

        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("event", "MYCLICK")
                .addData("title", "Runner assigned").addData("body", "Ravi is on the way").build());
        assertEquals(1, posted().size());
        Notification n = posted().get(0);
        assertEquals("Runner assigned", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ravi is on the way", n.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntents returns the intents stored in the PendingIntent, with home first and the
        // screen to open last.
        Intent[] stack = shadowOf(n.contentIntent).getSavedIntents();
        assertEquals(SearchPickUpActivity.class.getName(), stack[0].getComponent().getClassName());
        Intent open = stack[stack.length - 1];
        assertEquals(NotificationActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Runner assigned", open.getStringExtra("title"));
        assertEquals("Ravi is on the way", open.getStringExtra("body"));

        // A newer push: each notification still opens its own title and body.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("event", "MYCLICK")
                .addData("title", "Parcel delivered").addData("body", "Signed by Priya").build());
        assertEquals(2, posted().size());
        // After the second push, each notification's last intent must still carry its own title,
        // which shows that the newer push did not overwrite the older one's extras.
        for (Notification p : posted()) {
            Intent[] s = shadowOf(p.contentIntent).getSavedIntents();
            assertEquals(p.extras.getString(Notification.EXTRA_TITLE), s[s.length - 1].getStringExtra("title"));
        }
    }
}
