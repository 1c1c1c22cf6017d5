/*
 * Turns incoming Firebase data messages into system notifications that open MainActivity.
 * onMessageReceived stamps a per-message id, pulls title, message and URL from the data map, and
 * passes them to showNotification. showNotification wraps them as extras in a pending intent and
 * posts the notification, creating a channel first on Android O and later. Messages carrying only
 * a notification payload are logged and produce no notification from this code.
 */
package ir.vallavio.android.cafe_vallavio.cafe_vallavio.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ir.vallavio.android.cafe_vallavio.cafe_vallavio.MainActivity;
import ir.vallavio.android.cafe_vallavio.cafe_vallavio.R;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Written by onMessageReceived before showNotification reads it. It serves as both the
     * pending-intent request code and the notification id.
     */
    int notificationId;

    /**
     * Create and show a simple notification containing the received FCM message.
     */
    private void showNotification(String title, String message,String cafeFilmURL) {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP reuses an existing MainActivity in the task and finishes any activities
        // stacked above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("MESSAGE", message);
        intent.putExtra("TITLE", title);
        intent.putExtra("urlCofeFilm", cafeFilmURL);
        // A distinct request code per message keeps each notification's extras separate, and
        // FLAG_ONE_SHOT lets the intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent,
                PendingIntent.FLAG_ONE_SHOT);
        Bitmap icon = BitmapFactory.decodeResource(this.getResources(),
                R.mipmap.ic_launcher);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder notificationBuilder;
        // Notification channels exist only from Android O, where a notification without a valid
        // channel is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "default";
            String channelName = "\u06a9\u0627\u0641\u0647 \u0641\u06cc\u0644\u0645";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            // This runs on every message, and re-creating an existing channel id does not reset an
            // importance the user may have changed.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationChannel.setDescription("\u06a9\u0627\u0641\u0647 \u0641\u06cc\u0644\u0645");

            if (notificationManager != null)
                notificationManager.createNotificationChannel(notificationChannel);

            notificationBuilder = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.drawable.notification_coffeefilm48)
                    .setLargeIcon(icon)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(message))
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

        } else {
            // Below O the channel id is ignored, so priority is set on the notification itself
            // instead of through channel importance.
            notificationBuilder = new NotificationCompat.Builder(this, "default")
                    .setSmallIcon(R.mipmap.push_ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                            R.mipmap.ic_launcher))
                    .setContentTitle(title)
                    .setContentText(message)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(message))
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setSound(defaultSoundUri)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        }

        if (notificationManager != null) {
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Seconds since the epoch are cast to int, so two messages within the same second get the
        // same id. For example, arrivals at 1000.2 s and 1000.8 s both map to 1000, and the second
        // notification replaces the first.
        notificationId = (int) (System.currentTimeMillis() / 1000);

        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());


        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
            Map<String,String> data = remoteMessage.getData();
            String title = data.get("title");
            String message = data.get("message");
            String cafeFilmURL = data.get("cafeFilmURL");



            showNotification(title,message,cafeFilmURL);

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

    }


}
