/*
 * Hosts one WebView showing a portal page, after starting a token fetch and an update check.
 * Intent extras can replace the start URL and, when a title is present, show a one-button message
 * dialog. The back key walks the WebView history before closing the activity. WebView history is
 * saved into and restored from the instance-state bundle under one key, so a recreated activity
 * resumes its page instead of reloading the start URL.
 */
package ir.vallavio.android.cafe_vallavio.cafe_vallavio;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ir.vallavio.android.cafe_vallavio.cafe_vallavio.config.AppController;
import ir.vallavio.android.cafe_vallavio.cafe_vallavio.service.FetchTokenTask;

import java.util.HashMap;

public final class MainActivity extends AppCompatActivity {

    /**
     * Start page, replaced only when the "urlCofeFilm" intent extra is non-null.
     */
    private String homeUrl = "http://portal.example";
    private HashMap viewCache;

    /**
     * Looks a view up once and keeps it by id, so the many WebView lookups below skip
     * findViewById. A null result is stored too, but get then returns null, so that id is looked
     * up again next time.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View found;
        View view;
        if ((view = (View) this.viewCache.get(Integer.valueOf(id))) == null) {
            found = this.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), found);
            view = found;
        }

        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        FetchTokenTask fetchToken = new FetchTokenTask(this);
        fetchToken.execute();
        AppController.getInstance().checkUpdate(this);
        String msg, title, url;
        msg = getIntent().getStringExtra("MESSAGE");
        title = getIntent().getStringExtra("TITLE");
        url = getIntent().getStringExtra("urlCofeFilm");
        if (url != null) {
            homeUrl = url;
        }
        // The dialog appears only for a non-empty title; the message may be null.
        boolean empty = (title == null || title.length() == 0);
        if (!empty) {
            new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(msg)
                    .setPositiveButton("بستن", DismissListener.instance)
                    .show();

        }

        WebSettings _settings;
        ((WebView) findCachedView(R.id.webView)).setWebViewClient(new WebViewClient());
        _settings = ((WebView) findCachedView(R.id.webView)).getSettings();
        _settings.setJavaScriptEnabled(true);
        _settings.setSupportZoom(true);
        _settings.setBlockNetworkImage(false);
        _settings.setLoadsImagesAutomatically(true);
        // Pages are always fetched from the network rather than the HTTP cache.
        _settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        _settings.setDomStorageEnabled(true);
        _settings.setAllowContentAccess(true);
        _settings.setDatabaseEnabled(true);
        ((WebView) findCachedView(R.id.webView)).setWebChromeClient(new WebChromeClient());
        // On recreation, onRestoreInstanceState brings back the saved history, so loading the
        // start page here would only be replaced.
        if (savedInstanceState == null) {
            ((WebView) findCachedView(R.id.webView)).loadUrl(homeUrl);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed in both branches, so the default back handling never runs; other keys
        // fall through to the superclass.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (((WebView) findCachedView(R.id.webView)).canGoBack()) {
                        ((WebView) findCachedView(R.id.webView)).goBack();
                    } else {
                        finish();
                    }
                    return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        ((WebView) findCachedView(R.id.webView)).restoreState(savedInstanceState.getBundle("webViewState"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle webViewState = new Bundle();
        ((WebView) findCachedView(R.id.webView)).saveState(webViewState);

        if (outState != null) {
            outState.putBundle("webViewState", webViewState);
        }
    }

}
