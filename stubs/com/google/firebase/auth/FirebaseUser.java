// Stand-in for Firebase Auth's user (not served here): a signed-in user's id and email.
package com.google.firebase.auth;

public class FirebaseUser {

    private final String uid;
    private final String email;

    public FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }
}
