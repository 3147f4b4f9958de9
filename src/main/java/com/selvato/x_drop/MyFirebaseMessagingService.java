/*
 * Handles Firebase Cloud Messaging callbacks: each new registration token is saved in shared
 * preferences under "fcmid", and data messages whose "event" is "MYCLICK" become a notification
 * that opens NotificationActivity. onMessageReceived wraps the data map in a JSONObject and
 * creates the notification channel on Android 8 and later. parseMessage then stores the title and
 * body in fields and builds the activity intent. showNotificationWithStack turns that intent into
 * a PendingIntent with a back stack, and showSmallNotification posts it. The title and body fields
 * are shared state, so parseMessage must set them before showSmallNotification reads them.
 */
package com.selvato.x_drop;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.selvato.x_drop.activity.NotificationActivity;
import com.selvato.x_drop.constant.XDropConstants;

import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
    /**
     * Both are overwritten for every notification and then passed on as arguments, so they only
     * hold the most recent values.
     */
    private Uri defaultSoundUri;
    private PendingIntent pendingIntent;
    SharedPreferences sf;
    /**
     * Set by parseMessage and read by showSmallNotification. A message missing either key resets
     * it to "" rather than keeping the previous message's text.
     */
    String title = "", body = "";

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onNewToken(String s)
    {
        super.onNewToken(s);
        // Each new token replaces whichever token was stored under "fcmid" before.
        XDropConstants.putSharedPreferenceForString(this, "fcmid", s);
        Log.d(TAG, "onNewToken");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        super.onMessageReceived(remoteMessage);

        if (remoteMessage.getData() != null)
        {
            Map<String, String> data = remoteMessage.getData();

            // The data map holds only strings, so every value in the JSONObject is a string.
            JSONObject jsonObject = new JSONObject(data);

            Log.e("JSON_OBJECT", jsonObject.toString());

            defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // On API 26 and later a notification is shown only if its channel exists, so the
            // channel is created before any notification is posted. Creating it again with the
            // same id does not make a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                setupChannels();
            }

            parseMessage(jsonObject);
        }
    }

    private void parseMessage(JSONObject jsonObject)
    {
        try
        {
            // Missing keys become "", so a message without "title" shows an empty title.
            title = jsonObject.has("title") ? jsonObject.getString("title") : "";
            body = jsonObject.has("body") ? jsonObject.getString("body") : "";
            String eventName = jsonObject.has("event") ? jsonObject.getString("event") : "";

            // Only "MYCLICK" posts a notification. Any other event, including a missing one (""),
            // does nothing beyond logging the JSON.
            switch (eventName)
            {
                case "MYCLICK":
                    Intent openActivity = new Intent(getApplicationContext(), NotificationActivity.class);
                    openActivity.putExtra("title", title);
                    openActivity.putExtra("body", body);
                    showNotificationWithStack(getApplicationContext(), openActivity);
                    break;

            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

    }

    private void showNotificationWithStack(Context context, Intent openActivity)
    {
        // addNextIntentWithParentStack puts NotificationActivity's declared parent activities
        // under it, so Back from the opened screen goes into the app instead of leaving it.
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
        taskStackBuilder.addNextIntentWithParentStack(openActivity);
        // A random request code, as for the notification id, gives each notification its own
        // PendingIntent, so tapping an older notification opens its own title and body.
        pendingIntent = taskStackBuilder.getPendingIntent(new Random().nextInt(), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getResources().getString(R.string.channel_id));
        defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        showSmallNotification(context, builder, pendingIntent, defaultSoundUri);
    }

    private void showNotification(Context context, Intent intent)
    {
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getResources().getString(R.string.channel_id));
        defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        showSmallNotification(context, builder, pendingIntent, defaultSoundUri);
    }

    private void showSmallNotification(Context context, NotificationCompat.Builder builder, PendingIntent pendingIntent, Uri defaultSoundUri)
    {
        try
        {
            String channelId = context.getResources().getString(R.string.channel_id);
            String channelName = context.getResources().getString(R.string.channel_name);
            // The id is random in the range 0 to 59999, so notifications usually appear side by
            // side. If two draws happen to match, the later notification replaces the earlier one.
            int notificationId = new Random().nextInt(60000);

            // With auto-cancel, tapping the notification also dismisses it. The sound and
            // PRIORITY_MAX set here govern devices below API 26; on newer devices the channel's
            // importance is used instead.
            builder.setSmallIcon(R.mipmap.ic_launcher_xdrop)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setChannelId(channelId)
                    .setContentIntent(pendingIntent)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setCategory(NotificationCompat.CATEGORY_MESSAGE);

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            notificationManager.notify(notificationId, builder.build());
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void setupChannels()
    {
        // Uses the same channel_id resource that the builders pass, so the posted notifications
        // land in this channel.
        String channelId = getResources().getString(R.string.channel_id);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            CharSequence adminChannelName = getString(R.string.channel_name);
            String adminChannelDescription = getString(R.string.notifications_admin_channel_description);

            NotificationChannel adminChannel;
            // IMPORTANCE_HIGH lets notifications in this channel make a sound and pop up on screen
            // on API 26 and later.
            adminChannel = new NotificationChannel(channelId, adminChannelName, NotificationManager.IMPORTANCE_HIGH);
            adminChannel.setDescription(adminChannelDescription);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(adminChannel);
        }
    }
}
