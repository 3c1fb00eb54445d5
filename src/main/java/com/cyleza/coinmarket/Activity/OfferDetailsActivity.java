/*
 * Offer screen. Every text and the icon come from string extras of the starting intent. The open
 * button loads the offer's link either in the page's hidden WebView or through an ACTION_VIEW
 * intent, depending on the boolean extra webview.
 */
package com.cyleza.coinmarket.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cyleza.coinmarket.R;

/**
 * Shows an offer that an offer list sent, and opens its link: in the app when the extra
 * "webview" is true, else in the browser.
 */
public class OfferDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_details);

        final Intent intent = getIntent();
        ((TextView) findViewById(R.id.app_name)).setText(intent.getStringExtra("app_name"));
        ((TextView) findViewById(R.id.description)).setText(intent.getStringExtra("description"));
        ((TextView) findViewById(R.id.amount)).setText(intent.getStringExtra("amount") + " " + getString(R.string.app_currency));
        ((TextView) findViewById(R.id.instructions_title)).setText(intent.getStringExtra("instructionsTitle"));
        ((TextView) findViewById(R.id.first_text)).setText(intent.getStringExtra("first_text"));
        ((TextView) findViewById(R.id.second_text)).setText(intent.getStringExtra("second_text"));
        ((TextView) findViewById(R.id.third_text)).setText(intent.getStringExtra("third_text"));
        ((TextView) findViewById(R.id.fourth_text)).setText(intent.getStringExtra("fourth_text"));
        // Glide shows the placeholder while loading and also on error, so a missing or broken
        // icon_url leaves the placeholder in place.
        Glide.with(this)
                .load(intent.getStringExtra("icon_url"))
                .apply(new RequestOptions().placeholder(R.drawable.placeholder_image).error(R.drawable.placeholder_image))
                .into((ImageView) findViewById(R.id.icon));

        final WebView webView = findViewById(R.id.webview);
        findViewById(R.id.open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String link = intent.getStringExtra("link");
                // putExtra(String, boolean) stores a boxed Boolean that getSerializableExtra
                // returns. With Boolean.TRUE.equals, a missing extra or a value of any other type,
                // such as the text "true", takes the browser path.
                if (Boolean.TRUE.equals(intent.getSerializableExtra("webview"))) {
                    webView.setVisibility(View.VISIBLE);
                    // JavaScript keeps its default, which is off, in this WebView. The client
                    // keeps navigation inside it.
                    webView.setWebViewClient(new WebViewClient());
                    webView.loadUrl(link);
                } else {
                    // With no app able to handle the link, startActivity throws
                    // ActivityNotFoundException, and a null link makes Uri.parse throw.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                }
            }
        });
    }
}
