/*
 * Shows the signed-in user's reward point history. onCreate checks app settings and connectivity,
 * then rewardPoint posts a user_rewads_point request and fills a RecyclerView through
 * RewardPointAdapter. A spinner shows while loading, and an empty layout shows when nothing comes
 * back or the request fails. A Facebook interstitial is set up after the request starts; it is
 * loaded only from onBackPressed, five seconds after the screen finishes, and falls back to a
 * Unity Ads interstitial on error.
 */
package com.cyleza.coinmarket.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyleza.coinmarket.Adapter.RewardPointAdapter;
import com.cyleza.coinmarket.Adapter.RewardPointList;
import com.cyleza.coinmarket.R;
import com.cyleza.coinmarket.Utils.API;
import com.cyleza.coinmarket.Utils.Method;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaytmHistory extends AppCompatActivity {

    SpinKitView progressSpinner;
    private RewardPointAdapter rewardPointAdapter;
    /**
     * Backing list handed to the adapter, cleared at the start of each rewardPoint call.
     */
    private List<RewardPointList> rewardPointLists;
    RecyclerView rewardList;
    private TextView textView_noData;
    private Boolean testMode = false;
    LinearLayout emptyLayout;
    private com.facebook.ads.InterstitialAd mInterstitialAdEvenAditya;
    private FirebaseAuth mAuth;
    private Method method;
    private String myReferCode;
    private InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paytm_history);

        mAuth = FirebaseAuth.getInstance();
        // Unity Ads is initialised first, ahead of the settings check, so the fallback in the
        // Facebook listener can use it.
        UnityAds.initialize(this, getString(R.string.unity_appid), new UnityAdsListener(), testMode);
        method = new Method(PaytmHistory.this);
        rewardPointLists = new ArrayList<>();

        if (AndyConstants.ServiceType.aboutUsList.getApp_name().matches("")) {
            // App settings are missing: go back to the splash screen.
            Intent intent = new Intent(PaytmHistory.this, SplashScreen.class);
            startActivity(intent);
            finish();
            return;
        }

        mInterstitialAd = new InterstitialAd(this);

        myReferCode = mAuth.getCurrentUser().getUid().substring(mAuth.getCurrentUser().getUid().length() - 6);
        progressSpinner = findViewById(R.id.spin_kit);
        rewardList = findViewById(R.id.recyclerView_user_rm_fragment);
        textView_noData = findViewById(R.id.textView_user_rm_fragment);
        emptyLayout = findViewById(R.id.layout_cart_empty);

        // Fixed size lets the RecyclerView skip re-measuring itself when its items change.
        rewardList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        rewardList.setLayoutManager(linearLayoutManager);


        // Checked before any request or ad setup. When offline, NoInternet replaces this screen
        // and the Facebook ad object is never created.
        if (!isNetworkAvailable()){

            Intent intent=new Intent(PaytmHistory.this, NoInternet.class);
            startActivity(intent);
            finish();
            return;
        }


        // The request starts before the interstitial is created, and its result arrives later
        // through the response handler.
        rewardPoint();

        mInterstitialAdEvenAditya = new com.facebook.ads.InterstitialAd(PaytmHistory.this, getString(R.string.FbInter));

        mInterstitialAdEvenAditya.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Show the ad
                mInterstitialAdEvenAditya.show();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Same fallback as elsewhere: start a Unity load and show the ad only if the
                // placement is already ready.
                UnityAds.load(getString(R.string.unity_interstitial));
                DisplayInterstitialAd();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
    }

    /**
     * Shows the Unity interstitial only when the placement reports ready; otherwise it does
     * nothing.
     */
    public void DisplayInterstitialAd() {
        if (UnityAds.isReady(getString(R.string.unity_interstitial))) {
            UnityAds.show(this);
        }
    }


    /**
     * Clears the list, shows the spinner and posts the request with the signed-in email as
     * user_id, encoded like the other API calls as Base64 JSON in the data field.
     */
    private void rewardPoint() {

        rewardPointLists.clear();
        progressSpinner.setVisibility(View.VISIBLE);
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        Gson gson = new Gson();
        API api = new API();
        JsonObject jsObj = (JsonObject) gson.toJsonTree(api);
        jsObj.addProperty("method_name", "user_rewads_point");
        jsObj.addProperty("user_id", mAuth.getCurrentUser().getEmail());

        requestParams.put("data", API.toBase64(jsObj.toString()));
        client.post("https://rewards-api.example/app/api/api.php", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d("Responseg", new String(responseBody));
                String response = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("ANDROID_REWARDS_APP");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        // Each outer element carries its own user_rewads_point array, and the
                        // entries from all of them are appended to one list in response order.
                        JSONArray jsonArray1 = json.getJSONArray("user_rewads_point");

                        for (int j = 0; j < jsonArray1.length(); j++) {
                            JSONObject jsonObject_re = jsonArray1.getJSONObject(j);

                            // getString throws JSONException if any of these eight keys is
                            // missing. That jumps to the catch and shows the empty layout even
                            // when earlier entries parsed.
                            String id = jsonObject_re.getString("video_id");
                            String video_title = jsonObject_re.getString("video_title");
                            String thumbnail = jsonObject_re.getString("video_thumbnail");
                            String user_id = jsonObject_re.getString("user_id");
                            String activity_type = jsonObject_re.getString("activity_type");
                            String points = jsonObject_re.getString("points");
                            String date = jsonObject_re.getString("date");
                            String time = jsonObject_re.getString("time");

                            rewardPointLists.add(new RewardPointList(id, video_title, thumbnail, user_id, activity_type, points, date, time));
                        }
                    }
                    // Zero entries shows the empty layout, and textView_noData is hidden only on
                    // the non-empty branch. Otherwise each call builds a new adapter over the
                    // list.
                    if (rewardPointLists.size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        textView_noData.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        rewardPointAdapter = new RewardPointAdapter(PaytmHistory.this, rewardPointLists);
                        rewardList.setAdapter(rewardPointAdapter);
                    }
                    progressSpinner.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressSpinner.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable t) {
                // On a network or HTTP failure the spinner is hidden and the empty layout is
                // shown, the same as for an empty result.
                progressSpinner.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Passed to UnityAds.initialize; all four callbacks are empty.
     */
    private class UnityAdsListener implements IUnityAdsListener {
        @Override
        public void onUnityAdsReady(String placementId) {

        }

        @Override
        public void onUnityAdsStart(String placementId) {

        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {

        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {

        }
    }

    /**
     * True only when an active network exists and reports connected; with no active network the
     * result is null and this returns false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }



    public void onClickBackItem(View view) {
        onBackPressed();
    }


    /**
     * finish() runs immediately, while the posted Runnable loads the Facebook ad five seconds
     * later and its onAdLoaded listener then shows it. The Runnable keeps the finished activity
     * referenced until then.
     */
    @Override
    public void onBackPressed() {

        Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
               mInterstitialAdEvenAditya.loadAd();
            }
        },5000);

        finish();



    }

}
