/*
 * Holds the app settings in one static AboutUs object that any screen can read. Every field starts
 * empty, and SplashScreen swaps in a new object that Gson parses from the backend's settings
 * response.
 */
package com.cyleza.coinmarket.Activity;

/**
 * Values shared by the screens. The app settings start empty and are filled by SplashScreen.
 */
public class AndyConstants {

    public static class ServiceType {
        /**
         * The object is replaced as a whole, not changed field by field, so code should read it
         * after SplashScreen has swapped it in, as Home does.
         */
        public static AboutUs aboutUsList = new AboutUs();
    }

    public static class AboutUs {
        /**
         * Empty defaults keep the getters from returning null when no settings arrived. Gson fills
         * these fields by name, so keys missing from the JSON keep "". Renaming a field stops its
         * JSON key from being read.
         */
        private String app_name = "";
        private String app_privacy_policy = "";
        private String promo_name = "";
        private String promo_text = "";
        private String promo_img = "";
        private String promo_link = "";

        public String getApp_name() {
            return app_name;
        }

        public String getApp_privacy_policy() {
            return app_privacy_policy;
        }

        public String getPromo_name() {
            return promo_name;
        }

        public String getPromo_text() {
            return promo_text;
        }

        public String getPromo_img() {
            return promo_img;
        }

        public String getPromo_link() {
            return promo_link;
        }
    }
}
