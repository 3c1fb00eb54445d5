/*
 * Daily visit screen. It loads the url extra in a JavaScript-enabled WebView. After dur seconds it
 * shows the earned text and credits point through TaskActivity.reward as a "Daily Visit Credit".
 * onDestroy cancels the credit if it has not run yet.
 */
package com.cyleza.coinmarket.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cyleza.coinmarket.R;

/**
 * A daily visit: the link's points are credited once the user has stayed its time (seconds) on it.
 */
public class WebViews extends AppCompatActivity {

    private final Handler handler = new Handler();
    private Runnable credit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_views);

        // The reward amount uses the key "point" here, while TaskActivity reads it from "name".
        final String point = getIntent().getStringExtra("point");
        final TextView timer = findViewById(R.id.timer);
        timer.setText(getString(R.string.stay_for, getIntent().getStringExtra("dur")));
        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));

        credit = new Runnable() {
            @Override
            public void run() {
                timer.setText(getString(R.string.points_earned, point));
                TaskActivity.reward(WebViews.this, point, "Daily Visit Credit");
            }
        };
        // dur is seconds as text; for example, "20" waits 20000 ms. The wait starts at creation,
        // not when the page finishes loading. A value that is not a number throws
        // NumberFormatException.
        handler.postDelayed(credit, Integer.parseInt(getIntent().getStringExtra("dur")) * 1000L);
    }

    @Override
    protected void onDestroy() {
        // Leaving before the time is up credits nothing.
        handler.removeCallbacks(credit);
        super.onDestroy();
    }
}
