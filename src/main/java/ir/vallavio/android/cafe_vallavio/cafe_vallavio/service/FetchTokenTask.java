/*
 * Fetches the Firebase instance token on a background thread and logs it, then subscribes the
 * device to a messaging topic on the UI thread once that finishes.
 */
package ir.vallavio.android.cafe_vallavio.cafe_vallavio.service;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

public class FetchTokenTask extends AsyncTask<Void, Void, String> {
    private String token;
    private Context context;


    public FetchTokenTask(Context context) {
        this.context = context;


    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected String doInBackground(Void... params) {
        token = FirebaseInstanceId.getInstance().getToken();
        Log.d("token", "Token: " + token);
        // The token stays only in the field, and onPostExecute always receives null.
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Register for the app's messaging topic
        com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic("CafeFilm-android");


    }
}
