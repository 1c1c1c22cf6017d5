package ir.vallavio.android.cafe_vallavio.cafe_vallavio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the host does for the app in the tests and the launcher. */
final class Host {
    /** A version address where no server listens: the update check fails and shows nothing. */
    static final String NO_VERSION_SERVER = "http://127.0.0.1:1/Version/api/coffeeFilm";

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Points AppController's update check at a version server on this machine. */
    static void setVersionUrl(String url) {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("versionUrl", url).commit();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Starts the service that the manifest declares for the intent's action, as the push host does. */
    static Service deliver(Intent intent) throws ClassNotFoundException {
        intent.setPackage(app().getPackageName());
        String name = app().getPackageManager().resolveService(intent, 0).serviceInfo.name;
        return Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent)
                .create().startCommand(0, 1).get();
    }

    /** Idles the main looper until the update dialog shows, or until the wait is over. */
    static DialogFragment awaitUpdateDialog(Activity activity, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("ForceUpdateDialog");
            if (dialog != null || System.currentTimeMillis() > end) {
                return dialog;
            }
            Thread.sleep(50);
        }
    }
}
