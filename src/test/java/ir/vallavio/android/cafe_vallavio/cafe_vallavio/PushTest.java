/*
 * Checks push handling through the manifest's services. A data message must post one notification
 * on channel "default", and its tap opens MainActivity with title, message and cafeFilmURL renamed
 * to TITLE, MESSAGE and urlCofeFilm. A message with only a notification body posts nothing and
 * logs the body. A launch must log the token before subscribing to the topic, and a token refresh
 * logs the same token. posted reads the notification shadow, and log flattens Robolectric's log to
 * its message strings.
 */
package ir.vallavio.android.cafe_vallavio.cafe_vallavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static List<Notification> posted() {
        NotificationManager manager = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private static List<String> log() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void dataMessagePostsNotificationThatOpensTheApp() throws Exception {
        // RemoteMessage.getData leaves out "from", so the data the service sees holds only title,
        // message and cafeFilmURL.
        Host.deliver(new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "/topics/CafeFilm-android")
                .putExtra("title", "Tonight")
                .putExtra("message", "A new film")
                .putExtra("cafeFilmURL", "http://portal.example/film"));

        assertEquals(1, posted().size());
        Notification notification = posted().get(0);
        assertEquals("default", notification.getChannelId());
        assertEquals("Tonight", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("A new film", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("Tonight", tap.getStringExtra("TITLE"));
        assertEquals("A new film", tap.getStringExtra("MESSAGE"));
        assertEquals("http://portal.example/film", tap.getStringExtra("urlCofeFilm"));
    }

    @Test
    public void messageWithoutDataPostsNothingAndLogsBody() throws Exception {
        // The "gcm." prefix keeps this key out of getData, so the message has an empty data map
        // and a notification body of "Hello".
        Host.deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("gcm.notification.body", "Hello"));
        assertTrue(posted().isEmpty());
        assertTrue(log().contains("Message Notification Body: Hello"));
    }

    @Test
    public void launchLogsTokenThenSubscribesTopicAndRefreshLogsToken() throws Exception {
        Host.setVersionUrl(Host.NO_VERSION_SERVER);
        Robolectric.buildActivity(MainActivity.class).setup();
        String subscribed = "Subscribed to topic CafeFilm-android";
        // Polls for up to about five seconds, in 100 rounds of 50 ms, idling the main looper each
        // round so work posted back to it can run before the subscription line appears.
        for (int i = 0; i < 100 && !log().contains(subscribed); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // FirebaseInstanceId makes its token once and then returns it again, so this is the same
        // token the app logged.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertTrue(log().indexOf("Token: " + token) >= 0);
        // Requires the token line to come before the subscription line; the check above rules out
        // the -1 that indexOf gives when the line is missing.
        assertTrue(log().indexOf("Token: " + token) < log().indexOf(subscribed));

        // FirebaseInstanceIdService calls onTokenRefresh for this action.
        Host.deliver(new Intent("com.google.firebase.INSTANCE_ID_EVENT"));
        assertTrue(log().contains("Refreshed token: " + token));
    }
}
