/*
 * Shows the app's privacy policy, an HTML string held in AndyConstants.ServiceType.aboutUsList,
 * inside a WebView. When that object's app name is empty, it starts SplashScreen and finishes this
 * screen. The back button and the back item both just finish the activity.
 */
package com.cyleza.coinmarket.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.cyleza.coinmarket.R;

import org.jsoup.Jsoup;

public class Privacy extends AppCompatActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        webView = findViewById(R.id.webview01);
        // matches("") is true only for an empty app name, since the whole string must match the
        // empty pattern; a name like "Coin" gives false.
        if (AndyConstants.ServiceType.aboutUsList.getApp_name().matches("")) {
            startActivity(new Intent(this, SplashScreen.class));
            finish();
        }
        String result = Jsoup.parse(AndyConstants.ServiceType.aboutUsList.getApp_privacy_policy())
                .text();
        // The policy string is loaded as inline HTML with no base URL, so the WebView renders the
        // markup and does not fetch a page.
        webView.loadDataWithBaseURL(null, AndyConstants.ServiceType.aboutUsList.getApp_privacy_policy(),
                "text/html", "utf-8", null);
    }

    private void LoadInterstitialAd(){
        // Reads "adunits" once; a successful read does nothing, and only a cancelled read shows
        // the toast.
        FirebaseDatabase.getInstance().getReference().child("adunits").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(Privacy.this, "Try again!", Toast.LENGTH_SHORT).show();
            }
        });
    }
    public void onClickBackItem(View v) {
        onBackPressed();
    }
    @Override
    public void onBackPressed() {
        // Only closes this screen; the previous activity in the back stack returns.
        finish();
    }
}
