/*
 * Invite screen. It shows a six-character refer code cut from the end of the user's Firebase uid
 * and shares it through a chooser. It also fills a list with the users that code referred.
 * referredUsers() posts a refer_users request; after a failure it schedules itself again every
 * five seconds until an answer arrives or the activity finishes.
 */
package com.cyleza.coinmarket.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.cyleza.coinmarket.Adapter.ReferAdapter;
import com.cyleza.coinmarket.Adapter.RewardPointList;
import com.cyleza.coinmarket.R;
import com.cyleza.coinmarket.Utils.API;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Invite: the user's refer code, a way to share it, and the users it brought in.
 */
public class Invite extends AppCompatActivity {

    private RecyclerView referList;
    /**
     * Filled only by a successful response. Retries stop after the first success, so rows are
     * added by at most one response per activity.
     */
    private final List<RewardPointList> referred = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The uid must have at least six characters or substring throws. For example, a uid ending
        // in "k3Zq9X" gives the code "k3Zq9X". Payment uses the same suffix as this user's key
        // under users in the database.
        final String referCode = uid.substring(uid.length() - 6);
        ((TextView) findViewById(R.id.refer_code)).setText(referCode);
        referList = findViewById(R.id.refer_list);
        referList.setLayoutManager(new LinearLayoutManager(this));

        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // invite_text is a format string; the code fills its first argument.
                share.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_text, referCode));
                startActivity(Intent.createChooser(share, getString(R.string.share_with)));
            }
        });
        referredUsers();
    }

    private void referredUsers() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        JsonObject jsObj = (JsonObject) new Gson().toJsonTree(new API());
        jsObj.addProperty("method_name", "refer_users");
        jsObj.addProperty("user_id", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        params.put("data", API.toBase64(jsObj.toString()));

        client.post("https://backend.example/app/api/api.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d("Response", new String(responseBody));
                try {
                    // Each element of ANDROID_REWARDS_APP may carry its own refer_users array, and
                    // the rows of all of them are joined into one list.
                    JSONArray jsonArray = new JSONObject(new String(responseBody)).getJSONArray("ANDROID_REWARDS_APP");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONArray rows = jsonArray.getJSONObject(i).getJSONArray("refer_users");
                        for (int j = 0; j < rows.length(); j++) {
                            JSONObject c = rows.getJSONObject(j);
                            // Referred users arrive with video-style keys and are passed to
                            // RewardPointList in this field order. Every key must be present, or
                            // getString throws and the remaining rows are skipped.
                            referred.add(new RewardPointList(c.getString("video_id"), c.getString("video_title"),
                                    c.getString("video_thumbnail"), c.getString("user_id"), c.getString("activity_type"),
                                    c.getString("points"), c.getString("date"), c.getString("time")));
                        }
                    }
                    // The adapter is set only after every row has parsed. An exception midway
                    // leaves nothing on screen, even though the earlier rows were already added to
                    // referred.
                    referList.setAdapter(new ReferAdapter(Invite.this, referred));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable t) {
                // retry a few seconds after a failure, while the screen is open
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // isFinishing() ends the retry chain once the user has left, so no request
                        // is sent for a closing screen.
                        if (!isFinishing()) {
                            referredUsers();
                        }
                    }
                }, 5000);
            }
        });
    }
}
