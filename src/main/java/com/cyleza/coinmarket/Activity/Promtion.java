/*
 * Shows a promotion whose title, description, image URL and link arrive as intent extras, with the
 * image loaded by Picasso. The close icon and the main button each post a runnable that waits 2.5
 * s, writes "YT" = "Yes" into a private prefs file also named "YT", and finishes. The main button
 * first opens the link in another app. "No thanks" finishes at once without writing the flag. Back
 * either finishes the screen or ends the whole process.
 */
package com.cyleza.coinmarket.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleza.coinmarket.R;
import com.squareup.picasso.Picasso;

public class Promtion extends AppCompatActivity {

    private Button btn;
    private Context context;
    private ImageView image, close;
    private TextView text, nothnks, textView6;
    Handler handler;
    /**
     * Time of an earlier back press in epoch milliseconds, compared against TIME_INTERVAL in
     * onBackPressed.
     */
    private long mBackPressed;
    /**
     * Width in milliseconds of the window in which a back press ends the process.
     */
    private static final int TIME_INTERVAL = 2000;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promtion);
        btn = findViewById(R.id.btn);
        image = findViewById(R.id.imageView1);
        close = findViewById(R.id.close);
        text = findViewById(R.id.text);
        nothnks = findViewById(R.id.nothanks);
        textView6 = findViewById(R.id.textView6);
        // Created on the main thread, so the delayed runnables below run on the UI thread.
        handler = new Handler();
        Intent intent = getIntent();
        final String name = intent.getStringExtra("name");
        final String link = intent.getStringExtra("link");
        final String img = intent.getStringExtra("img");
        final String des = intent.getStringExtra("text");
        text.setText(name);
        textView6.setText(des);
        // The placeholder shows while the image loads, and the same drawable stays if the load
        // fails.
        Picasso.with(this).load(img).placeholder(R.drawable.placeholder_image).error(R.drawable.placeholder_image).into(image);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The runnable posted below stays queued after finish(), so the flag is still
                // written 2.5 s later.
                finish();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        SharedPreferences sharedPreferences = getSharedPreferences("YT", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // apply() stores the flag in memory at once and writes it to disk in the
                        // background.
                        editor.putString("YT", "Yes");
                        editor.apply();
                        finish();
                    }
                }, 2500);
            }
        });

        nothnks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Leaves the "YT" flag as it was, unlike the close icon and the main button.
                finish();
            }
        });
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //code to open website goes here

                Intent i = new Intent(Intent.ACTION_VIEW);
                // If no installed app handles this URI, startActivity throws
                // ActivityNotFoundException.
                i.setData(Uri.parse(link));
                startActivity(i);

                // This screen stays open for 2.5 s after the link opens, then records the flag and
                // closes.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        SharedPreferences sharedPreferences = getSharedPreferences("YT", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("YT", "Yes");
                        editor.apply();
                        finish();
                    }
                }, 2500);

            }
        });




    }
    @Override
    public void onBackPressed() {

        // The first branch needs mBackPressed to be within the last 2000 ms. It starts at 0 and
        // nothing here sets it, so 0 + 2000 is far below the current time and a press finishes the
        // screen.
        if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
            super.onBackPressed();
            // killProcess and System.exit end the whole app process, not just this screen.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        } else {
            finish();
        }
    }
}
