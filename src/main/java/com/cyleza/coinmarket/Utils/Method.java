package com.cyleza.coinmarket.Utils;

import android.app.Activity;

/**
 * Per-screen helper that the adapters and screens create with their activity.
 */
public class Method {

    private Activity activity;

    public Method(Activity activity) {
        this.activity = activity;
    }
}
