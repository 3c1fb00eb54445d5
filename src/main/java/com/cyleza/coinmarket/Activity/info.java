/*
 * Static info screen; its only action opens the Privacy screen from the privacy button.
 */
package com.cyleza.coinmarket.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.cyleza.coinmarket.R;

/**
 * How the app works, with a way to the privacy policy.
 */
public class info extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        findViewById(R.id.privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // info is not finished, so Back from Privacy returns here.
                startActivity(new Intent(info.this, Privacy.class));
            }
        });
    }
}
