/*
 * Spin screen. Each tap picks one entry of the spin_values string array, each with equal chance,
 * shows it, and credits it through TaskActivity.reward as a "Spin Credit".
 */
package com.cyleza.coinmarket.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.cyleza.coinmarket.R;

import java.util.Random;

/**
 * A spin picks one of the reward values at random and credits it.
 */
public class Spin extends AppCompatActivity {

    private final Random random = new Random();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spin);

        final TextView result = findViewById(R.id.result);
        final String[] values = getResources().getStringArray(R.array.spin_values);
        findViewById(R.id.spin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nextInt(length) returns a value from 0 to length - 1, for example 0 to 4 for
                // five values. An empty array makes nextInt throw IllegalArgumentException.
                String points = values[random.nextInt(values.length)];
                result.setText(getString(R.string.points_earned, points));
                // The chosen entry is sent as text, exactly as it appears in the array, and each
                // tap sends its own request.
                TaskActivity.reward(Spin.this, points, "Spin Credit");
            }
        });
    }
}
