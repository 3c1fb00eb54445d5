/*
 * Shown when SplashScreen finds no connection. Its retry button checks connectivity again: if
 * connected, it restarts SplashScreen and closes itself; otherwise it shows a short toast.
 */
package com.cyleza.coinmarket.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.cyleza.coinmarket.R;

public class NoInternet extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_internet);

        findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    startActivity(new Intent(NoInternet.this, SplashScreen.class));
                    // finish() takes this screen off the back stack, so Back from the screens that
                    // follow does not return here.
                    finish();
                } else {
                    Toast.makeText(NoInternet.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo() is null when no network is active. A network that exists but is
        // still connecting counts as unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
