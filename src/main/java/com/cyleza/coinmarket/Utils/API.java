package com.cyleza.coinmarket.Utils;

import android.util.Base64;

/**
 * Base of every request: callers serialise it with Gson, add their fields (method_name first),
 * and post the Base64 of the JSON as the form field "data".
 */
public class API {

    public static String toBase64(String input) {
        return Base64.encodeToString(input.getBytes(), Base64.NO_WRAP);
    }
}
