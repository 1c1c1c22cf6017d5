/*
 * Application subclass that holds process-wide state and checks for a newer app version. onCreate
 * stores the singleton and loads two typefaces and the default preferences, so every other member
 * depends on it having run first. checkUpdate sends an asynchronous GET to a URL taken from
 * preferences or the built-in default. Its callback hands the response to handleUpdateResponse,
 * which parses it and shows an update dialog when the server's version name differs from the
 * installed one.
 */
package ir.vallavio.android.cafe_vallavio.cafe_vallavio.config;

import android.app.Activity;
import android.app.Application;
import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ir.vallavio.android.cafe_vallavio.cafe_vallavio.update.UpdateDialogFragment;
import ir.vallavio.android.cafe_vallavio.cafe_vallavio.update.UpdateResponse;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AppController extends Application {
    public boolean enabled = true;
    /**
     * Fallback address, used only when preferences hold no "versionUrl" entry.
     */
    private String versionUrl = "http://203.0.113.10:84/Version/api/coffeeFilm";
    private static AppController instance;
    public Typeface boldTypeface;
    public Typeface regularTypeface;
    public SharedPreferences preferences;

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized AppController getInstance() {
        return instance;
    }

    private void handleUpdateResponse(Response response, Activity activity) {
        try {
            if (response.isSuccessful()) {
                String jsonData = response.body().string();
                // These two plain-text replies mean the server rejected the request, and they are
                // skipped without parsing or logging.
                if (!jsonData.equalsIgnoreCase("ParameterError") && !jsonData.equalsIgnoreCase("ProjectNotExist")) {
                    Log.d("AppUpdate", "Update Json :::>> " + jsonData);
                    String versionName = null;
                    UpdateResponse updateResponse = null;
                    Gson gson = new Gson();
                    try {
                        updateResponse = gson.fromJson(jsonData, new TypeToken<UpdateResponse>() {
                        }.getType());
                        // Malformed JSON or a missing version block throws here. The catch leaves
                        // versionName null, which leads to the error log below instead of a
                        // dialog.
                        versionName = updateResponse.getVersionInfo().getVersionName();
                    } catch (Exception e) {
                    }

                    FragmentManager fm = activity.getFragmentManager();

                    if (versionName != null) {
                        // This is plain case-insensitive equality, not an ordering. Server "2.1"
                        // against installed "2.0" shows the dialog, and so does server "1.9"; only
                        // an exact match suppresses it.
                        if (!versionName.equalsIgnoreCase(getInstance().getVersionName())) {
                            UpdateDialogFragment dialog = UpdateDialogFragment.newInstance(updateResponse);
                            dialog.show(fm, "ForceUpdateDialog");
                        }
                    } else {
                        Log.e("AppUpdate", " Update URL ==>> failed to connect");
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            // Closing in finally releases the connection even when reading or parsing threw.
            response.close();
        }
    }

    public void checkUpdate(final Activity activity) {
        Log.d("TAG", versionUrl);
        Request request = new Request.Builder()
                .url(preferences.getString("versionUrl", versionUrl))
                .build();


        // A fresh client is built on each call, with 60-second connect, write and read timeouts.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                handleUpdateResponse(response, activity);
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });

    }

    public String getVersionName() {
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // On lookup failure the four-character string "null" is returned, not a null
            // reference, so the comparison in handleUpdateResponse still runs.
            return "null";
        }
        String version = info.versionName;
        return version;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/IRAN Sans Bold.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/IRAN Sans.ttf");
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }
}
