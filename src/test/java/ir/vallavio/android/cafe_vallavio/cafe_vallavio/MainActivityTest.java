/*
 * Checks how MainActivity starts and keeps its WebView. The tests cover the start URL and
 * settings, a notification's extras shown as an alert and opened as the page, the back key moving
 * through history before finishing, and the page surviving a saved state or a recreation. Before
 * each test, the version check points at a port where nothing answers. launch builds the intent,
 * and visit fills the shadow WebView's history directly.
 */
package ir.vallavio.android.cafe_vallavio.cafe_vallavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.PersistableBundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void noVersionServer() {
        // Without this, a reachable version server could add an update dialog that the dialog
        // counts below would see.
        Host.setVersionUrl(Host.NO_VERSION_SERVER);
    }

    private static MainActivity launch(String... extras) {
        Intent intent = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        // Extras are matched to keys by position: launch("a", "b") sets TITLE and MESSAGE only,
        // and a fourth argument would throw ArrayIndexOutOfBoundsException.
        String[] keys = {"TITLE", "MESSAGE", "urlCofeFilm"};
        for (int i = 0; i < extras.length; i++) {
            intent.putExtra(keys[i], extras[i]);
        }
        // setup() runs create, start and resume, so the WebView is configured and loading before
        // the test reads it.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static WebView webView(Activity activity) {
        return (WebView) activity.findViewById(R.id.webView);
    }

    /** The pages the WebView has shown, as its engine would record them. */
    private static void visit(Activity activity, String... urls) {
        for (String url : urls) {
            shadowOf(webView(activity)).pushEntryToHistory(url);
        }
    }

    @Test
    public void launchOpensPortal() {
        WebView webView = webView(launch());
        assertEquals("http://portal.example", webView.getUrl());
        WebSettings settings = webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.supportZoom());
        assertTrue(settings.getDomStorageEnabled());
        assertTrue(settings.getDatabaseEnabled());
        assertEquals(WebSettings.LOAD_NO_CACHE, settings.getCacheMode());
        // A plain launch must show no alert, which means an alert only comes from notification
        // extras.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void notificationExtrasShowDialogAndUrl() {
        MainActivity activity = launch("Tonight", "A new film", "http://portal.example/film");
        assertEquals("http://portal.example/film", webView(activity).getUrl());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Tonight", Host.text(dialog, R.id.alertTitle));
        assertEquals("A new film", Host.text(dialog, android.R.id.message));
        // The alert's only button is the positive one, with this fixed label.
        assertEquals("بستن", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the click's dismissal run before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        // An empty title with a message must add no alert, so the count stays at the one shown
        // earlier in this test.
        launch("", "No title");
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void backGoesBackInWebViewThenFinishes() {
        MainActivity activity = launch();
        // After this, the film page is the current entry and the portal page is the one before it.
        visit(activity, "http://portal.example", "http://portal.example/film");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // The first back moves the WebView to the portal page and leaves the activity running.
        activity.dispatchKeyEvent(back);
        assertEquals("http://portal.example", webView(activity).getUrl());
        assertFalse(activity.isFinishing());

        // With no history left to go back to, the second back finishes the activity.
        activity.dispatchKeyEvent(back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageKeptAcrossRecreation() {
        MainActivity activity = launch();
        visit(activity, "http://portal.example", "http://portal.example/film");
        Bundle state = new Bundle();
        // Saves through the two-argument onSaveInstanceState, with a PersistableBundle, into a
        // bundle that the next activity receives.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(activity, state, new PersistableBundle());

        // setup(state) hands the bundle to the new activity's create and restore steps.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, activity.getIntent()).setup(state).get();
        assertEquals("http://portal.example/film", webView(again).getUrl());
        // Rotation saves through onSaveInstanceState(Bundle); the new WebView is set up as at launch
        ActivityController<MainActivity> rotated = Robolectric.buildActivity(MainActivity.class).setup();
        visit(rotated.get(), "http://portal.example", "http://portal.example/film");
        // recreate saves, destroys and rebuilds the activity. The checks on settings and the
        // client show the new WebView is configured again and not only restored.
        rotated.recreate();
        WebView webView = webView(rotated.get());
        assertEquals("http://portal.example/film", webView.getUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertNotNull(webView.getWebViewClient());
    }
}
