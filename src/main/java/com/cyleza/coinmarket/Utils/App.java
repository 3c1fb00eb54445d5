package com.cyleza.coinmarket.Utils;

import android.app.Application;

import java.util.Locale;

/**
 * The application: gives the screens its instance and the user's country for the backend's
 * geo and country fields.
 */
public class App extends Application {

    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static App getInstance() {
        return instance;
    }

    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }
}
