/*
 * Article screen that credits points after a timed stay. It shows the title, the HTML description
 * and the image from intent extras, then posts a Runnable on a Handler, delayed by the time extra
 * in seconds; onDestroy removes it if it has not run. The Runnable calls the static reward(),
 * which Spin and WebViews also use. reward() posts a user_rwd request with the points, the country
 * code and a type label, and toasts the backend's messages.
 */
package com.cyleza.coinmarket.Activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleza.coinmarket.R;
import com.cyleza.coinmarket.Utils.API;
import com.cyleza.coinmarket.Utils.App;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sdsmdg.tastytoast.TastyToast;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An article: its points are credited once the reader has stayed its time (seconds) on it.
 */
public class TaskActivity extends AppCompatActivity {

    /**
     * Created on the main thread, so it runs the credit there. postDelayed and removeCallbacks
     * must use this same instance.
     */
    private final Handler handler = new Handler();
    private Runnable credit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);

        // The points amount comes from the extra named "name", so the starting screen has to use
        // that key.
        final String points = getIntent().getStringExtra("name");
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.description)).setText(Html.fromHtml(getIntent().getStringExtra("des")));
        Picasso.with(this).load(getIntent().getStringExtra("img")).placeholder(R.drawable.placeholder_image)
                .error(R.drawable.placeholder_image).into((ImageView) findViewById(R.id.image));
        final TextView timer = findViewById(R.id.timer);
        timer.setText(getString(R.string.read_for, getIntent().getStringExtra("time")));

        credit = new Runnable() {
            @Override
            public void run() {
                timer.setText(getString(R.string.points_earned, points));
                reward(TaskActivity.this, points, "Article Credit");
            }
        };
        // time is whole seconds as text; for example, "30" gives a 30000 ms delay. Multiplying by
        // 1000L makes the product a long so it cannot overflow int. A value that is not a number
        // throws NumberFormatException.
        handler.postDelayed(credit, Integer.parseInt(getIntent().getStringExtra("time")) * 1000L);
    }

    @Override
    protected void onDestroy() {
        // Leaving before the time is up credits nothing.
        handler.removeCallbacks(credit);
        super.onDestroy();
    }

    /**
     * Credits points to the signed-in user through the backend's user_rwd and shows its answer.
     */
    static void reward(final Context context, String points, String type) {
        // Static so that other screens can credit points without an instance. The context is used
        // only to reach the application context for the toasts.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        JsonObject jsObj = (JsonObject) new Gson().toJsonTree(new API());
        jsObj.addProperty("method_name", "user_rwd");
        // user_id is the account email, while the database paths elsewhere use the uid. The points
        // travel as the string that was received.
        jsObj.addProperty("user_id", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        jsObj.addProperty("user_points", points);
        // geo is the country code held by App's instance.
        jsObj.addProperty("geo", App.getInstance().getCountryCode());
        jsObj.addProperty("type", type);
        params.put("data", API.toBase64(jsObj.toString()));

        client.post("https://backend.example/app/api/api.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d("Response", new String(responseBody));
                try {
                    JSONArray jsonArray = new JSONObject(new String(responseBody)).getJSONArray("ANDROID_REWARDS_APP");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Unlike checkin, this does not read success: every msg is shown in the
                        // success style.
                        TastyToast.makeText(context.getApplicationContext(), jsonArray.getJSONObject(i).getString("msg"),
                                TastyToast.LENGTH_LONG, TastyToast.SUCCESS);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable t) {
                // A failed credit is not retried; the user only sees this toast.
                TastyToast.makeText(context.getApplicationContext(), "Try again!", TastyToast.LENGTH_LONG, TastyToast.ERROR);
            }
        });
    }
}
