/*
 * Opens a web page for the signed-in user: the layout's WebView, with JavaScript on, loads a base
 * address from resources with the user's Firebase uid appended to it.
 */
package com.cyleza.coinmarket.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyleza.coinmarket.R;
import com.google.firebase.auth.FirebaseAuth;

/**
 * The AdMantum offerwall page for this user.
 */
public class AdMantum extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_mantum);

        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link taps inside this WebView rather than handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getString(R.string.admantum_url) + FirebaseAuth.getInstance().getCurrentUser().getUid());
    }
}
