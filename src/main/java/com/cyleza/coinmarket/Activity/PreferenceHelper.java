/*
 * Keeps the app's saved user fields (login flag, name, wallet, totals, withdraw, post text, title,
 * image, username, password, id and the "Pin" value) in one private SharedPreferences file. Each
 * instance opens that file once in its constructor and every accessor goes through it. Each setter
 * writes a single key and commits synchronously. Each getter returns a fixed default when the key
 * was never written: false for the login flag, "45" for post text and title, and "" for the rest.
 */
package com.cyleza.coinmarket.Activity;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
    /**
     * These string values, not the constant names, are the keys on disk, so changing a value
     * leaves data stored under the old key unreadable.
     */
    private final String ID = "user_id";
    private final String INTRO = "intro";
    private final String NAME = "name";
    /**
     * The hobby accessors read and write the key "Pin", not "hobby".
     */
    private final String HOBBY = "Pin";
    private final String WALLET = "amount";
    private final String TOTAL = "total";
    private final String WITHDRAW = "withdraw";
    private final String POST_TXT = "txt";
    private final String TITLE = "title";
    private final String IMG = "status_image";
    private final String USERNAME = "username";
    private final String PASSWORD = "password";
    private Context context;
    /**
     * Set once in the constructor and shared by every accessor; all instances of this class reach
     * the same "shared" file.
     */
    private SharedPreferences app_prefs;

    public PreferenceHelper(Context context) {
        // MODE_PRIVATE limits the file to this app; any Context of the app opens the same file by
        // name.
        app_prefs = context.getSharedPreferences(
                "shared", Context.MODE_PRIVATE);
        this.context = context;
    }
    public void putIsLogin(boolean loginorout) {
        SharedPreferences.Editor edit = app_prefs.edit();
        edit.putBoolean(INTRO, loginorout);
        // commit() writes to disk on the calling thread before returning, so a getter called right
        // after sees the new value; its boolean result is ignored.
        edit.commit();
    }

    public boolean getIsLogin() {
        // Returns false until putIsLogin has stored a value under the "intro" key.
        return app_prefs.getBoolean(INTRO, false);
    }


    public void putName(String name) {
        SharedPreferences.Editor edit = app_prefs.edit();
        edit.putString(NAME, name);
        edit.commit();
    }

    public String getName() {
        return app_prefs.getString(NAME, "");
    }

    public void putWallet(String wallet) {
        SharedPreferences.Editor edit = app_prefs.edit();
        edit.putString(WALLET, wallet);
        edit.commit();
    }


    public String getPASSWORD() {
        return app_prefs.getString(PASSWORD, "");
    }
    public void putPASSWORD(String mob) {
        SharedPreferences.Editor edit = app_prefs.edit();
        edit.putString(PASSWORD, mob);
        edit.commit();
    }


    public void putPOST_TXT(String post_txt) {
        SharedPreferences.Editor edit = app_prefs.edit();
        edit.putString(POST_TXT, post_txt);
        edit.commit();
    }
    public String getPOST_TXT() {
        // Unlike most getters here, the default for a missing value is "45", not the empty string.
        return app_prefs.getString(POST_TXT, "45");
    }


    public void putTITLE(String title) {
        SharedPreferences.Editor edit = app_prefs.edit();
        edit.putString(TITLE, title);
        edit.commit();
    }
    public String getTITLE() {
        return app_prefs.getString(TITLE, "45");
    }

    public void putIMG(String img) {
        SharedPreferences.Editor edit = app_prefs.edit();
        edit.putString(IMG, img);
        edit.commit();
    }
    public String getIMG() {
        return app_prefs.getString(IMG, "");
    }

    /**
     * Reads the "amount" key written by putWallet.
     */
    public String getWALLET() {
        return app_prefs.getString(WALLET, "");
    }

    public void putWithdraw(String withdraw) {
        SharedPreferences.Editor edit = app_prefs.edit();
        edit.putString(WITHDRAW, withdraw);
        edit.commit();
    }

    public String getWITHDRAW() {
        return app_prefs.getString(WITHDRAW, "");
    }

    public void putTotal(String total) {
        SharedPreferences.Editor edit = app_prefs.edit();
        edit.putString(TOTAL, total);
        edit.commit();
    }

    public String getTOTAL() {
        return app_prefs.getString(TOTAL, "");
    }

    public void putHobby(String hobby) {
        SharedPreferences.Editor edit = app_prefs.edit();
        edit.putString(HOBBY, hobby);
        edit.commit();
    }
    public String getHobby() {
        return app_prefs.getString(HOBBY, "");
    }

    public void putUsername(String username) {
        SharedPreferences.Editor edit = app_prefs.edit();
        edit.putString(USERNAME, username);
        edit.commit();
    }
    /**
     * Pairs with putUsername; both use the "username" key.
     */
    public String getUser() {
        return app_prefs.getString(USERNAME, "");
    }
    public void putID(String id) {
        SharedPreferences.Editor edit = app_prefs.edit();
        edit.putString(ID, id);
        edit.commit();
    }

    public String getID() {
        return app_prefs.getString(ID, "");
    }
}
