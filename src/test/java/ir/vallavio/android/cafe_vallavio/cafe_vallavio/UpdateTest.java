/*
 * Checks the update flow against a MockWebServer that answers the version request. The tests cover
 * a newer release's dialog and its return after rotation, no dialog for an older or unreadable
 * answer, and the download. The download is checked on four points: one request despite repeated
 * taps, a toast on later taps, no install for another download's id, and an install intent for the
 * matching id. A downloaded archive signed differently must not be installed, and the completion
 * receiver is gone afterwards. launch queues the answer before building the activity, and
 * downloaded and complete stand in for the package manager's view of the APK and the download's
 * end. DownloadedMimeType supplies the finished download's type.
 */
package ir.vallavio.android.cafe_vallavio.cafe_vallavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ir.vallavio.android.cafe_vallavio.cafe_vallavio.Host.text;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import ir.vallavio.android.cafe_vallavio.cafe_vallavio.view.TextViewMir;

import java.io.File;
import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Version code 7, name "2.0", two features and forceUpdate true. The tests derive their other
     * bodies by text replacement on this string.
     */
    private static final String RELEASE = "{\"Update\":{\"versionCode\":7,\"versionName\":\"2.0\","
            + "\"url\":\"http://portal.example/CoffeeFilm.apk\",\"description\":\"Faster pages\","
            + "\"features\":[\"Search\",\"Menu\"],\"forceUpdate\":true}}";
    /**
     * The signature that downloaded gives the installed app, to compare against the archive's.
     */
    private static final Signature INSTALLED = new Signature("cafe01");

    /**
     * JUnit makes a new test instance per test, so each test gets its own server, which is shut
     * down after it.
     */
    private final MockWebServer server = new MockWebServer();
    private ActivityController<MainActivity> controller;

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    private MainActivity launch(String body) {
        // Queued before the URL is read, so the activity's first request gets this body; url()
        // also starts the server if it is not running.
        server.enqueue(new MockResponse().setBody(body));
        Host.setVersionUrl(server.url("/Version/api/coffeeFilm").toString());
        // The controller is kept so a test can recreate the activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** The update dialog of a newer release, with its download already tapped once. */
    private Dialog tapDownload(MainActivity activity) throws Exception {
        // Requires the dialog to appear within ten seconds; otherwise awaitUpdateDialog returns
        // null and getDialog throws NullPointerException.
        Dialog dialog = Host.awaitUpdateDialog(activity, 10000).getDialog();
        // Clearing this also means the next started activity a test reads can only be the install
        // intent.
        shadowOf(activity).clearNextStartedActivities(); // the storage permission request
        dialog.findViewById(R.id.force_update_rl_click).performClick();
        return dialog;
    }

    /** The downloaded APK as the package manager reads it. */
    private static void downloaded(String packageName, Signature signature) {
        PackageInfo archive = new PackageInfo();
        archive.packageName = packageName;
        archive.signatures = new Signature[]{signature};
        // The same Downloads path and file name as the request's destination, so the archive info
        // is found for the downloaded file.
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "CoffeeFilm.apk");
        shadowOf(Host.app().getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
        // The installed package's signatures are set here, so the app compares the archive against
        // INSTALLED.
        shadowOf(Host.app().getPackageManager()).getInternalMutablePackageInfo(Host.app().getPackageName()).signatures =
                new Signature[]{INSTALLED};
    }

    private static void complete(long downloadId) {
        // Broadcasts the download's end with the given id, then idles so registered receivers run
        // before the test checks.
        Host.app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newerReleaseShowsUpdateDialog() throws Exception {
        MainActivity activity = launch(RELEASE);
        android.app.DialogFragment fragment = Host.awaitUpdateDialog(activity, 10000);
        Dialog dialog = fragment.getDialog();
        assertEquals("Faster pages", text(dialog, R.id.force_update_txt_description));
        // The version code is shown in parentheses, and each feature ends with a newline.
        assertEquals("(7)", text(dialog, R.id.force_update_txt_versionCode));
        assertEquals("2.0", text(dialog, R.id.force_update_txt_versionName));
        assertEquals("Search\nMenu\n", text(dialog, R.id.force_update_txt_features));
        assertTrue(dialog.findViewById(R.id.force_update_txt_versionCode) instanceof TextViewMir);
        // forceUpdate true must make the dialog impossible to cancel.
        assertFalse(fragment.isCancelable());
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        // Consumes the recorded request to check the path the app asked for.
        assertEquals("/Version/api/coffeeFilm", server.takeRequest().getPath());

        // Rotation: the host makes the dialog again from its saved state
        server.enqueue(new MockResponse().setBody(RELEASE));
        controller.recreate();
        // The fragment found by tag after recreate is the one rebuilt from saved state.
        fragment = (android.app.DialogFragment) controller.get().getFragmentManager().findFragmentByTag("ForceUpdateDialog");
        assertEquals("Faster pages", text(fragment.getDialog(), R.id.force_update_txt_description));
        assertFalse(fragment.isCancelable());
    }

    @Test
    public void noDialogWithoutNewerRelease() throws Exception {
        // Three answers that must show nothing: the name "1.0" with code 7 unchanged, the version
        // server's unknown-project answer, and text that is not JSON.
        for (String body : new String[]{RELEASE.replace("\"2.0\"", "\"1.0\""), "ProjectNotExist", "<html>"}) {
            MainActivity activity = launch(body);
            // Waiting for the request means the check has reached the server before the one-second
            // wait starts; it also leaves the queue empty for the next round.
            server.takeRequest();
            // The body is the assertion message, so a failure names the case.
            assertNull(body, Host.awaitUpdateDialog(activity, 1000));
        }
    }

    @Test
    @Config(shadows = UpdateTest.DownloadedMimeType.class)
    public void downloadOnceThenInstallOwnApk() throws Exception {
        // forceUpdate false makes the dialog cancelable, which the cancel below relies on.
        MainActivity activity = launch(RELEASE.replace("true}}", "false}}"));
        Dialog dialog = tapDownload(activity);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(0));
        assertEquals("http://portal.example/CoffeeFilm.apk", request.getUri().toString());
        // The file goes to the public Downloads directory as CoffeeFilm.apk.
        assertTrue(request.getDestination().getPath().endsWith("/Download/CoffeeFilm.apk"));
        assertEquals(activity.getString(R.string.app_name), request.getTitle().toString());
        String downloading = activity.getString(R.string.downloading_update);
        assertEquals(downloading, text(dialog, R.id.force_update_txt_download));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.force_update_progress_download).getVisibility());

        // A second tap must not queue another download; it must only toast the downloading text.
        dialog.findViewById(R.id.force_update_rl_click).performClick();
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals(downloading, ShadowToast.getTextOfLatestToast());
        dialog.cancel(); // the user closes the optional update while it downloads
        shadowOf(Looper.getMainLooper()).idle();

        // The install is still expected after the dialog is gone, so the completion receiver
        // outlives the dialog.
        downloaded(activity.getPackageName(), INSTALLED);
        // Id 1 belongs to no request of this app, so nothing may start.
        complete(1);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The test expects the first queued request to have id 0, so this completion leads to the
        // install.
        complete(0);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent views the same URI the download was written to.
        assertEquals(request.getDestination(), install.getData());
    }

    @Test
    public void apkWithOtherSignaturesIsNotInstalled() throws Exception {
        MainActivity activity = launch(RELEASE);
        tapDownload(activity);
        // An archive whose signature differs from INSTALLED.
        downloaded(activity.getPackageName(), new Signature("0bad"));
        complete(0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The receiver must be unregistered even though the archive was rejected.
        assertFalse(shadowOf(activity.getApplication()).hasReceiverForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
    }

    /** The host's answer for a finished download's type, which Robolectric's DownloadManager lacks. */
    @Implements(DownloadManager.class)
    public static class DownloadedMimeType extends ShadowDownloadManager {
        @Implementation
        protected String getMimeTypeForDownloadedFile(long id) {
            return "application/vnd.android.package-archive";
        }
    }
}
