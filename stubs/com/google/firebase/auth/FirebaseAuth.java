// Stand-in for Firebase Auth (sign-in is not rebuilt here): the signed-in user is read from the stand-in's data.json.
package com.google.firebase.auth;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static FirebaseUser currentUser;

    static {
        Map<?, ?> data = new Gson().fromJson(new InputStreamReader(
                FirebaseAuth.class.getResourceAsStream("/com/google/firebase/data.json"), StandardCharsets.UTF_8), Map.class);
        Map<?, ?> auth = (Map<?, ?>) data.get("auth");
        currentUser = new FirebaseUser((String) auth.get("uid"), (String) auth.get("email"));
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    // For tests: signs in another user (null signs out).
    public static void setCurrentUser(FirebaseUser user) {
        currentUser = user;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }
}
