/*
 * Runs the app's launch under Robolectric and prints what a user would see instead of asserting
 * it: the URL the WebView loads, any alert that is still showing, and the update dialog's text.
 * The version URL goes into the preferences first, so the update check started during setup reads
 * it. When a push is asked for, it is delivered to the manifest's messaging service first, and the
 * posted notification's tap intent replaces the launch intent. After the activity is set up, the
 * main looper is idled and the update dialog is awaited for up to three seconds.
 */
package ir.vallavio.android.cafe_vallavio.cafe_vallavio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;

import static ir.vallavio.android.cafe_vallavio.cafe_vallavio.Host.text;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start under Robolectric, its host: mvn test -Dtest=Launcher, with
 * -DversionUrl=... (default: the version server stand-in on port 8084),
 * -DTITLE= -DMESSAGE= -DurlCofeFilm= for a launch from a notification, or
 * -Dtitle= -Dmessage= -DcafeFilmURL= for a push that is then tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        Host.setVersionUrl(System.getProperty("versionUrl", "http://127.0.0.1:8084/Version/api/coffeeFilm"));
        Context app = Host.app();
        // The package's launch intent, so the extras below reach the activity exactly as they
        // would from the home screen.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Only properties that are set are copied, so an unset key leaves the extra absent rather
        // than empty.
        for (String key : new String[]{"TITLE", "MESSAGE", "urlCofeFilm"}) {
            if (System.getProperty(key) != null) {
                intent.putExtra(key, System.getProperty(key));
            }
        }
        // The presence of "title" alone selects the push path; a missing message or URL is sent as
        // "".
        if (System.getProperty("title") != null) {
            Intent push = new Intent("com.google.firebase.MESSAGING_EVENT");
            for (String key : new String[]{"title", "message", "cafeFilmURL"}) {
                push.putExtra(key, System.getProperty(key, ""));
            }
            Host.deliver(push);
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // The first posted notification; this throws IndexOutOfBoundsException if the service
            // posted none.
            Notification notification = shadowOf(manager).getAllNotifications().get(0);
            System.out.println("Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            // Reassigning the intent drops any TITLE, MESSAGE or urlCofeFilm extras copied above,
            // so a tapped push launches only with what the notification carries.
            intent = shadowOf(notification.contentIntent).getSavedIntent();
            System.out.println("Tapped: it opens " + intent.getComponent().getShortClassName());
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs the work that setup posted to the main thread before the page and dialogs are read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("WebView loads: " + ((WebView) activity.findViewById(R.id.webView)).getUrl());
        // getShownDialogs also keeps dialogs that were dismissed, so isShowing filters them out.
        for (Dialog alert : ShadowDialog.getShownDialogs()) {
            if (alert instanceof AlertDialog && alert.isShowing()) {
                System.out.println("Dialog: " + text(alert, R.id.alertTitle) + " | " + text(alert, android.R.id.message));
            }
        }
        DialogFragment update = Host.awaitUpdateDialog(activity, 3000);
        if (update != null) {
            Dialog dialog = update.getDialog();
            System.out.println("Update dialog: " + text(dialog, R.id.force_update_txt_title)
                    + "\n  description: " + text(dialog, R.id.force_update_txt_description)
                    + "\n  version: " + text(dialog, R.id.force_update_txt_versionName)
                    + " " + text(dialog, R.id.force_update_txt_versionCode)
                    + " (in a " + dialog.findViewById(R.id.force_update_txt_versionCode).getClass().getSimpleName() + ")"
                    + "\n  features:\n" + text(dialog, R.id.force_update_txt_features));
        } else {
            System.out.println("No update dialog");
        }
    }
}
