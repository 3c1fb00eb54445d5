/*
 * Main screen. A bottom navigation bar swaps one of four fragments into a single container. On
 * start, the screen may open the promotion screen using the settings SplashScreen loaded. The
 * public checkin() builds a request the same way as the other backend calls, posts it, and toasts
 * each message in the answer.
 */
package com.cyleza.coinmarket.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;

import com.cyleza.coinmarket.R;
import com.cyleza.coinmarket.Utils.API;
import com.cyleza.coinmarket.fragments.Articals_frag;
import com.cyleza.coinmarket.fragments.Home_frag;
import com.cyleza.coinmarket.fragments.Videos_frag;
import com.cyleza.coinmarket.fragments.fun_frag;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sdsmdg.tastytoast.TastyToast;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Any item id not listed, including the home item, falls to the default and shows
                // Home_frag.
                switch (item.getItemId()) {
                    case R.id.nav_articles:
                        return show(new Articals_frag());
                    case R.id.nav_videos:
                        return show(new Videos_frag());
                    case R.id.nav_fun:
                        return show(new fun_frag());
                    default:
                        return show(new Home_frag());
                }
            }
        });
        // Only on a fresh start: after a rotation the fragment manager restores the last fragment
        // by itself, and showing Home_frag here would replace it.
        if (savedInstanceState == null) {
            show(new Home_frag());
        }

        // The promotion shows until the user has closed it or followed its link.
        AndyConstants.AboutUs settings = AndyConstants.ServiceType.aboutUsList;
        // There are two gates: promo_name must be non-empty, and the "YT" preference must not
        // equal "Yes". An absent key reads as "", so the promotion still shows until something
        // stores "Yes".
        if (!settings.getPromo_name().equals("")
                && !"Yes".equals(getSharedPreferences("YT", MODE_PRIVATE).getString("YT", ""))) {
            // The extras are keyed name, link, img and text, and the receiving screen has to read
            // the same keys.
            Intent intent = new Intent(this, Promtion.class);
            intent.putExtra("name", settings.getPromo_name());
            intent.putExtra("link", settings.getPromo_link());
            intent.putExtra("img", settings.getPromo_img());
            intent.putExtra("text", settings.getPromo_text());
            startActivity(intent);
        }
    }

    /**
     * Replaces whatever fragment is in the container. It returns true so the navigation listener
     * marks the tapped item as selected.
     */
    private boolean show(Fragment fragment) {
        // commit() is asynchronous: the swap runs on a later pass of the main loop. Calling it
        // after the state has been saved throws IllegalStateException.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        return true;
    }

    /**
     * Asks the backend for the day's check-in and shows its answer.
     */
    public void checkin() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // The body starts from the Gson tree of a new API object, so every field API serializes
        // goes along with the call. method_name picks the backend action, and user_id carries the
        // account email, not the uid.
        JsonObject jsObj = (JsonObject) new Gson().toJsonTree(new API());
        jsObj.addProperty("method_name", "checkin");
        jsObj.addProperty("user_id", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        // The whole JSON travels as one form field named data, after going through API.toBase64.
        params.put("data", API.toBase64(jsObj.toString()));

        client.post("https://backend.example/app/api/api.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d("Response", new String(responseBody));
                try {
                    // Expects an object whose ANDROID_REWARDS_APP array holds result objects. A
                    // missing key or a malformed body throws JSONException, which is only logged,
                    // so the user sees nothing.
                    JSONArray jsonArray = new JSONObject(new String(responseBody)).getJSONArray("ANDROID_REWARDS_APP");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        // A success value of "1" picks the success style. Any other value, such as
                        // "0", shows the same msg in the error style.
                        TastyToast.makeText(getApplicationContext(), json.getString("msg"), TastyToast.LENGTH_LONG,
                                json.getString("success").equals("1") ? TastyToast.SUCCESS : TastyToast.ERROR);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable t) {
                // Network errors and error status codes land here with a fixed message, and no
                // retry is scheduled.
                TastyToast.makeText(getApplicationContext(), "Try again!", TastyToast.LENGTH_LONG, TastyToast.ERROR);
            }
        });
    }
}
