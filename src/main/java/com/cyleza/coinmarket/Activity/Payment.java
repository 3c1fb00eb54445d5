/*
 * Redeem screen with two lists. Payment methods are fetched once from the backend's
 * payment_methods call, and the payout history is kept live by a Firebase Realtime Database
 * listener. The history adapter is built over the amounts and times lists at creation, and the
 * listener refills those same lists and notifies it, so the lists must never be replaced. The
 * listener is added in onCreate and removed in onDestroy, and the methods request retries every
 * five seconds while the screen is open.
 */
package com.cyleza.coinmarket.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.cyleza.coinmarket.Adapter.ArticalList;
import com.cyleza.coinmarket.Adapter.PaymentAdpeter;
import com.cyleza.coinmarket.Adapter.PaytmHistoryAdapter;
import com.cyleza.coinmarket.R;
import com.cyleza.coinmarket.Utils.API;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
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
 * Redeem: the payment methods, each opening Paytm, and the user's payouts below them.
 */
public class Payment extends AppCompatActivity {

    private RecyclerView methodsList, historyList;
    /**
     * Payment methods parsed into ArticalList rows. Only a successful backend answer fills this
     * list.
     */
    private final List<ArticalList> methods = new ArrayList<>();
    /**
     * Parallel lists: index i of amounts and index i of times describe the same payout. Both are
     * handed to the history adapter by reference.
     */
    private final List<String> amounts = new ArrayList<>();
    private final List<String> times = new ArrayList<>();
    /**
     * Kept so that onDestroy can detach exactly the listener added here from the same reference.
     */
    private DatabaseReference historyReference;
    private ValueEventListener historyListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        methodsList = findViewById(R.id.methods_list);
        methodsList.setLayoutManager(new LinearLayoutManager(this));
        historyList = findViewById(R.id.history_list);
        historyList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is set before any data arrives, so the listener only has to notify it.
        historyList.setAdapter(new PaytmHistoryAdapter(amounts, times));

        paymentMethods();

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Reads the path users/<last six uid characters>/paytmhistory, the same suffix Invite
        // shows as the refer code. For example, a uid ending in "k3Zq9X" reads
        // users/k3Zq9X/paytmhistory.
        historyReference = FirebaseDatabase.getInstance().getReference("users").child(uid.substring(uid.length() - 6)).child("paytmhistory");
        // addValueEventListener returns the listener it was given. The listener fires once with
        // the current data and again after every change under that path.
        historyListener = historyReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Each snapshot holds the whole history, so the lists are cleared and rebuilt.
                // Without clearing, every change would add duplicate rows.
                amounts.clear();
                times.clear();
                for (DataSnapshot payout : snapshot.getChildren()) {
                    // Each payout child needs both amount and time: getValue() returns null for a
                    // missing child, and calling toString() on that throws.
                    amounts.add(payout.child("amount").getValue().toString());
                    times.add(payout.child("time").getValue().toString());
                }
                // getAdapter() is the history adapter set above, since nothing else sets one on
                // historyList.
                historyList.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    private void paymentMethods() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Built the same way as the other backend requests, with method_name set to
        // payment_methods.
        JsonObject jsObj = (JsonObject) new Gson().toJsonTree(new API());
        jsObj.addProperty("method_name", "payment_methods");
        jsObj.addProperty("user_id", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        params.put("data", API.toBase64(jsObj.toString()));

        client.post("https://backend.example/app/api/api.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d("Response", new String(responseBody));
                try {
                    JSONArray jsonArray = new JSONObject(new String(responseBody)).getJSONArray("ANDROID_REWARDS_APP");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONArray rows = jsonArray.getJSONObject(i).getJSONArray("payment_methods");
                        for (int j = 0; j < rows.length(); j++) {
                            JSONObject c = rows.getJSONObject(j);
                            // Method rows use video-style keys and map into ArticalList in this
                            // order. A missing key throws, and methodsList then gets no adapter.
                            methods.add(new ArticalList(c.getString("video_id"), c.getString("video_title"),
                                    c.getString("video_thumbnail"), c.getString("user_id"), c.getString("activity_type"),
                                    c.getString("points"), c.getString("date"), c.getString("time")));
                        }
                    }
                    // The adapter gets the activity as its context and the whole list, and it is
                    // built only after every row has parsed.
                    methodsList.setAdapter(new PaymentAdpeter(Payment.this, methods));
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
                        // Stops the retry chain once the screen is finishing.
                        if (!isFinishing()) {
                            paymentMethods();
                        }
                    }
                }, 5000);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the listener would keep firing after the activity is gone and would keep
        // it in memory.
        historyReference.removeEventListener(historyListener);
    }
}
