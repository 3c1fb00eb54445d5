/*
 * Start screen. With no connection it sends the user to NoInternet. Otherwise it stores a default
 * language code and loads the app settings from the backend. Only a parsed settings answer opens
 * Home: network failures retry every five seconds, while a malformed answer leaves the splash
 * showing. Home reads AndyConstants, so that object has to be filled here first.
 */
package com.cyleza.coinmarket.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.cyleza.coinmarket.R;
import com.cyleza.coinmarket.Utils.API;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // return ends onCreate, so nothing is written and no request is sent after finish().
        if (!isNetworkAvailable()) {
            startActivity(new Intent(SplashScreen.this, NoInternet.class));
            finish();
            return;
        }

        // The fragments read the chosen language; the device's language stands until one is chosen.
        SharedPreferences sharedPreferences = getSharedPreferences("lang_code", Context.MODE_PRIVATE);
        // null means the key was never written. An existing choice, even an empty string, is kept.
        if (sharedPreferences.getString("value", null) == null) {
            // getLanguage() gives a code such as "en" or "fr", and apply() writes it in the
            // background.
            sharedPreferences.edit().putString("value", Locale.getDefault().getLanguage()).apply();
        }
        settings();
    }

    private void settings() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        JsonObject jsObj = (JsonObject) new Gson().toJsonTree(new API());
        jsObj.addProperty("method_name", "settings");
        // Unlike the other backend calls, this one carries no user_id, so it does not depend on a
        // signed-in user.
        params.put("data", API.toBase64(jsObj.toString()));

        client.post("https://backend.example/app/api/api.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d("Response", new String(responseBody));
                try {
                    JSONArray jsonArray = new JSONObject(new String(responseBody)).getJSONArray("ANDROID_REWARDS_APP");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Gson maps each object's keys onto AboutUs fields. If the array holds
                        // several objects, the last one wins; an empty array keeps the previous
                        // settings yet still opens Home.
                        AndyConstants.ServiceType.aboutUsList = new Gson().fromJson(jsonArray.getJSONObject(i).toString(), AndyConstants.AboutUs.class);
                    }
                    // Home opens only after parsing, because its own onCreate reads the promo
                    // settings.
                    startActivity(new Intent(SplashScreen.this, Home.class));
                    finish();
                } catch (JSONException e) {
                    // A JSON error is only logged and no retry is scheduled, so the splash stays
                    // on screen.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable t) {
                // retry a few seconds after a failure, while the screen is open
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The retry chain ends once the screen is finishing, for example after
                        // Home has been opened.
                        if (!isFinishing()) {
                            settings();
                        }
                    }
                }, 5000);
            }
        });
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is present but not yet connected counts as no connection.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
