/*
 * Shows a list of activity records fetched from a remote API, with interstitial ads. onCreate
 * checks connectivity, initializes Unity Ads and Firebase Auth, binds the views and calls
 * loadLinks, which posts a Base64-encoded JSON request and fills the RecyclerView or the
 * empty-state text from the reply. A failed request is retried every five seconds while the screen
 * is open. The Facebook interstitial is only loaded when the user leaves, and Unity Ads is the
 * fallback when it fails.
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
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyleza.coinmarket.Adapter.ArticalList;
import com.cyleza.coinmarket.Adapter.LinkAdpeter;
import com.cyleza.coinmarket.R;
import com.cyleza.coinmarket.Utils.API;
import com.cyleza.coinmarket.Utils.App;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyView extends AppCompatActivity {
    /**
     * Passed to UnityAds.initialize as its test-mode flag.
     */
    private Boolean testMode = false;
    private Context context;
    RecyclerView linkList;
    TextView emptyText;
    /**
     * Parsed records, cleared at the start of each loadLinks call so a retry does not append
     * duplicates.
     */
    private List<ArticalList> links;
    private LinkAdpeter linkAdapter;
    private InterstitialAd mInterstitialAdEvenAditya;
    private ShimmerFrameLayout shimmer_rc;
    private FirebaseAuth mAuth;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_view);
        // Checked before any SDK or view setup; the return stops the rest of onCreate from running
        // after the redirect to NoInternet.
        if (!isNetworkAvailable()){
            startActivity(new Intent(DailyView.this, NoInternet.class));
            finish();
            return;
        }
        IUnityAdsListener unityAdsListener = new UnityAdsListener();
        UnityAds.initialize(this, getString(R.string.unity_appid), unityAdsListener, testMode);
        // Must be assigned before loadLinks, which reads the signed-in user's email from it.
        mAuth = FirebaseAuth.getInstance();
        shimmer_rc=findViewById(R.id.shimmer_view_container);
        linkList=findViewById(R.id.offers_list);
        emptyText=findViewById(R.id.textView_user_rm_fragment);
        links = new ArrayList<ArticalList>();
        linkList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(null);
        linkList.setLayoutManager(linearLayoutManager);
        loadLinks();
        // Created here but not loaded; onBackPressed calls loadAd.
        mInterstitialAdEvenAditya = new InterstitialAd(this, getString(R.string.FbInter));
        mInterstitialAdEvenAditya.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Fall back to a Unity interstitial when the Facebook ad fails
                UnityAds.load(getString(R.string.unity_interstitial));
                // Shows only if the placement is already ready; otherwise nothing is displayed for
                // this failure.
                DisplayInterstitialAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Shows as soon as loading completes, so each loadAd call leads straight to a
                // display attempt.
                mInterstitialAdEvenAditya.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
    }
    /**
     * Guarded by isReady, so calling it before the placement has loaded does nothing.
     */
    public void DisplayInterstitialAd()
    {
        if(UnityAds.isReady(getString(R.string.unity_interstitial)))
        {
            UnityAds.show(DailyView.this);
        }
    }
    private void loadLinks(){
        shimmer_rc.startShimmer();
        links.clear();
        AsyncHttpClient client= new AsyncHttpClient();
        RequestParams params= new RequestParams();
        Gson gson = new Gson();
        API obj=new API();
        // Starts from the fields of a new API object serialized by Gson, then adds the
        // request-specific properties. The geo and country fields both carry the same country
        // code.
        JsonObject jsonObject=gson.toJsonTree(obj).getAsJsonObject();
        jsonObject.addProperty("method_name", "link");
        jsonObject.addProperty("user_id", mAuth.getCurrentUser().getEmail());
        jsonObject.addProperty("geo", App.getInstance().getCountryCode());
        jsonObject.addProperty("country", App.getInstance().getCountryCode());
        // The whole JSON request is Base64-encoded by API.toBase64 and sent as the single form
        // field "data".
        params.put("data",API.toBase64(String.valueOf(jsonObject)));
        client.post("https://rewards.example/app/api/api.php" ,params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d("Responsev", new String(responseBody));
                String response = new String(responseBody);
                try {
                    JSONObject jObj= new JSONObject(response);
                    JSONArray root = jObj.getJSONArray("ANDROID_REWARDS_APP");
                    // Flattens the nested reply: every "articals_rec" array under each element of
                    // "ANDROID_REWARDS_APP" is appended to links. For example, two outer elements
                    // holding 3 and 2 records give 5 list items.
                    for(int i=0; i<root.length(); i++){
                        JSONObject jsonObject1 = root.getJSONObject(i);
                        JSONArray data = jsonObject1.getJSONArray("articals_rec");
                        for(int j=0; j<data.length(); j++){
                            JSONObject dataObj=data.getJSONObject(j);
                            // getString throws JSONException if a key is missing. This ends
                            // parsing at the catch block, so records collected before that point
                            // are never passed to an adapter.
                            String video_id=dataObj.getString("video_id");
                            String video_title=dataObj.getString("video_title");
                            String video_thumbnail=dataObj.getString("video_thumbnail");
                            String user_id_records=dataObj.getString("user_id");
                            String activity_type=dataObj.getString("activity_type");
                            String points=dataObj.getString("points");
                            String date_record=dataObj.getString("date");
                            String time_records=dataObj.getString("time");
                            links.add(new ArticalList(video_id,video_title,video_thumbnail,user_id_records,activity_type,points,date_record,time_records));
                        }
                    }
                    // In both branches the shimmer placeholder is stopped and hidden. Either the
                    // adapter is attached or the empty text is shown.
                    if (links.size() != 0) {
                        shimmer_rc.stopShimmer();
                        shimmer_rc.setVisibility(View.GONE);
                        linkAdapter = new LinkAdpeter(DailyView.this,links);
                        linkList.setAdapter(linkAdapter);
                    } else {
                        shimmer_rc.stopShimmer();
                        shimmer_rc.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    shimmer_rc.stopShimmer();
                    shimmer_rc.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Retry the request a few seconds after a failure, while the screen is open
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            loadLinks();
                        }
                    }
                }, 5000);

            }
        });
    }
    public void onClickBackDaily(View view) {
        onBackPressed();
    }
    @Override
    public void onBackPressed() {
        // The activity finishes at once, but the ad load is posted on a Handler to run 5000 ms
        // later. onAdLoaded then shows it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mInterstitialAdEvenAditya.loadAd();
            }
        }, 5000);
        finish();
    }
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network. That case counts as
        // offline, as does a network that exists but is not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    /**
     * Passed to UnityAds.initialize in onCreate. None of its callbacks take any action, so
     * readiness is checked only through isReady in DisplayInterstitialAd.
     */
    private class UnityAdsListener implements IUnityAdsListener
    {
        @Override
        public void onUnityAdsReady(String placementId)
        {

        }

        @Override
        public void onUnityAdsStart(String placementId)
        {

        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState result)
        {

        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message)
        {

        }
    }
}
