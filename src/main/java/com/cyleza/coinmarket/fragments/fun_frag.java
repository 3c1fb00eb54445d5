/*
 * Shows a list of videos fetched from a remote API and lets a signed-in user watch rewarded video
 * ads from two ad networks for points, with a per-network daily allowance kept in Firebase
 * Realtime Database. onCreateView builds the views, starts the video list request and attaches a
 * database listener that keeps admobCount and startCount current. A click on either button checks
 * its count and then loads an ad. When the ad loads it is shown and the count minus one is written
 * back. A completed video calls detail_submit, which posts a five-point reward to the server. The
 * shared progressDialog is shown on click and closed by load, failure, reward response or database
 * callbacks.
 */
package com.cyleza.coinmarket.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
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
import com.sdsmdg.tastytoast.TastyToast;
import com.cyleza.coinmarket.Adapter.ArticalList;
import com.cyleza.coinmarket.Adapter.LinkAdpeter;
import com.cyleza.coinmarket.R;
import com.cyleza.coinmarket.Utils.API;
import com.cyleza.coinmarket.Utils.App;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.VideoListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The AdMob RewardedVideoAdListener methods at the end of the class are the callbacks for
 * mRewardedVideoAd.
 */
public class fun_frag extends Fragment implements RewardedVideoAdListener {

    private View view;
    private List<ArticalList> videos;
    RecyclerView videoList;
    private LinkAdpeter videoAdapter;
    private ShimmerFrameLayout shimmer_rc;
    LinearLayout allLayout;
    private FirebaseAuth mAuth;
    private LinearLayout admob, start;
    String userKey;
    /**
     * Remaining views per network, parsed from the database. Both stay 0 until the first snapshot
     * arrives, so a click before then only shows the warning toast.
     */
    int admobCount;
    /**
     * remainingVideos is scratch state written by whichever ad callback ran last; only the
     * database holds the lasting count.
     */
    int startCount,remainingVideos;
    ProgressDialog progressDialog;
    private RewardedVideoAd mRewardedVideoAd;
    private com.facebook.ads.RewardedVideoAd rewardedVideoAd;
    /**
     * Kept so onDestroyView can detach exactly this listener from the root reference.
     */
    private ValueEventListener countsListener;

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_video, container, false);
        mAuth = FirebaseAuth.getInstance();
        // The instance survives configuration changes, but onCreateView still runs again, so
        // views, ad objects and the database listener are rebuilt each time.
        setRetainInstance(true);

        StartAppSDK.init(getActivity(), getString(R.string.Startappid), true);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("loading....");
        progressDialog.setCancelable(false);

        startAppAd = new StartAppAd(getActivity());
        startAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO);

        shimmer_rc = view.findViewById(R.id.shimmer_view_container);
        allLayout = view.findViewById(R.id.all);
        admob = view.findViewById(R.id.admob);
        start = view.findViewById(R.id.start);

        videos = new ArrayList<>();
        videoList = view.findViewById(R.id.offers_list);
        videoList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        videoList.setLayoutManager(linearLayoutManager);
        loadVideos();

        // userKey is the last six characters of the Firebase uid; for example, "abcdef123456"
        // gives "123456". This needs a signed-in user and a uid of at least six characters,
        // otherwise getCurrentUser or substring throws.
        userKey = mAuth.getCurrentUser().getUid().substring(mAuth.getCurrentUser().getUid().length() - 6);

        // Listens on the database root, so every change anywhere in the tree delivers a full
        // snapshot. That includes the count writes this fragment makes itself, which refresh the
        // counters right after an ad loads.
        countsListener = FirebaseDatabase.getInstance().getReference().addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                try {
                    // Runs on every non-empty snapshot, not just the first one, so a later change
                    // also closes a dialog opened by a button click.
                    if (snapshot.exists()) {
                        progressDialog.cancel();
                    }
                    // Counts are stored as strings and parsed here. A missing node makes
                    // getValue() null, and the resulting exception is caught, so both counters
                    // keep their previous values.
                    admobCount = Integer.valueOf(snapshot.child("users").child(userKey).child("completedtaskinfo").child("video").child("admob").getValue().toString());
                    startCount = Integer.valueOf(snapshot.child("users").child(userKey).child("completedtaskinfo").child("video").child("start").getValue().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                progressDialog.cancel();
            }
        });

        admob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Using <= rather than == also blocks clicks when a stored count has gone
                // negative.
                if(admobCount<=0){
                    TastyToast.makeText(getContext(), "No more video remain today !", TastyToast.LENGTH_LONG, TastyToast.WARNING);
                }else {
                    progressDialog.show();
                    // Loads the Facebook rewarded ad held in rewardedVideoAd. The show and the
                    // count write happen later, in its onAdLoaded.
                    rewardedVideoAd.loadAd();
                }
            }
        });
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(startCount<=0){
                    TastyToast.makeText(getContext(), "No more video remain today !", TastyToast.LENGTH_LONG, TastyToast.WARNING);
                }else {
                    progressDialog.show();
                    btnShowRewardedClick();
                }
            }
        });
        // Records StartApp consent with the current time as its timestamp and false as the consent
        // value.
        StartAppSDK.setUserConsent(getActivity(),
				"pas",
				System.currentTimeMillis(),
				false);

        // Use an activity context to get the rewarded video instance.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getActivity());

        // The listener attached below drives this button's flow, and its load callback decrements
        // the "admob" count.
        rewardedVideoAd=new com.facebook.ads.RewardedVideoAd(getActivity(),"YOUR_PLACEMENT_ID");
        rewardedVideoAd.setAdListener(new com.facebook.ads.RewardedVideoAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // hide keeps the dialog object alive, because the next click calls show on the
                // same instance.
                progressDialog.hide();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                progressDialog.hide();
                rewardedVideoAd.show();
                // The count is spent when the ad loads, not when it finishes. With admobCount 3,
                // "2" is written even if the user closes the video early. The value is written as
                // a string to match how the listener parses it.
                remainingVideos = admobCount - 1;
                DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("users").child(userKey).child("completedtaskinfo").child("video");
                HashMap<String, Object> addUpdate = new HashMap<>();
                addUpdate.put("admob", String.valueOf(remainingVideos));
                databaseReference.updateChildren(addUpdate);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onRewardedVideoCompleted() {
                // Points are credited only when the video plays to the end.
                detail_submit("5","Facebook Video Credit");
            }

            @Override
            public void onRewardedVideoClosed() {

            }
        });
        return view;
    }

    private StartAppAd startAppAd;

    /**
     * Builds a new StartAppAd on every call. The completion listener is registered before loadAd,
     * so the credit callback is already attached when the ad plays.
     */
    public void btnShowRewardedClick() {
        // Creating a rewarded video object
        final StartAppAd rewardedVideo = new StartAppAd(getActivity());

        rewardedVideo.setVideoListener(new VideoListener() {
            @Override
            public void onVideoCompleted() {
                detail_submit("5","StartApp Video Credit");
            }
        });

        // Loading an ad for the rewarded video
        rewardedVideo.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, new AdEventListener() {
            @Override
            public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                progressDialog.dismiss();
                // Showing the ad
                rewardedVideo.showAd();
                // Same spend-on-load rule as the other network: startCount 2 writes "1" under the
                // "start" key, and the root listener then reloads startCount.
                remainingVideos = startCount - 1;
                DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("users").child(userKey).child("completedtaskinfo").child("video");
                HashMap<String, Object> addUpdate = new HashMap<>();
                addUpdate.put("start", String.valueOf(remainingVideos));
                databaseReference.updateChildren(addUpdate);
            }
            @Override
            public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                // On failure the dialog closes and nothing is written, so the count is not spent.
                progressDialog.dismiss();
                Log.e("MainActivity", "Failed to load rewarded video with reason: " + ad.getErrorMessage());

            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Must be removed from the same root reference it was added to. Otherwise snapshots would
        // keep reaching the destroyed view and its dialog.
        FirebaseDatabase.getInstance().getReference().removeEventListener(countsListener);
    }

    private void loadRewardedVideoAd() {
        rewardedVideoAd.loadAd();
    }

    /**
     * Serializes a fresh API object with Gson, then adds method_name, the user's email, points and
     * type. It Base64-encodes that JSON and posts it as the form field "data". The dialog is
     * dismissed on success, on a parse error and on a network failure.
     */
    public void detail_submit(String points,String type) {

        AsyncHttpClient mclient = new AsyncHttpClient();
        RequestParams mrequestParams = new RequestParams();

        API api = new API();

        Gson gson = new Gson();
        // The cast holds because Gson turns a plain object into a JsonObject of its fields.
        JsonObject jsonObject = (JsonObject) gson.toJsonTree(api);
        jsonObject.addProperty("method_name", "user_rwd");
        jsonObject.addProperty("user_id", mAuth.getCurrentUser().getEmail());
        jsonObject.addProperty("user_points", points);
        jsonObject.addProperty("type", type);

        mrequestParams.put("data", API.toBase64(jsonObject.toString()));
        mclient.post("https://rewards.example/app/api/api.php", mrequestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d("Response", new String(responseBody));
                String respose = new String(responseBody);

                try {
                    JSONObject jsonObject1 = new JSONObject(respose);
                    JSONArray jsonArray = jsonObject1.getJSONArray("ANDROID_REWARDS_APP");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        // Each response entry must contain msg and success. A missing key throws
                        // JSONException, which goes to the catch block below.
                        jsonObject.getString("msg");
                        jsonObject.getString("success");

                    }
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressDialog.dismiss();
            }
        });

    }

    /**
     * Shows the shimmer placeholder while the request runs. The list is cleared first so that a
     * retry after a failure does not append duplicates.
     */
    private void loadVideos() {

        shimmer_rc.startShimmer();
        videos.clear();

        AsyncHttpClient mclient = new AsyncHttpClient();
        RequestParams mrequestParams = new RequestParams();

        API api = new API();

        Gson gson = new Gson();
        JsonObject jsonObject = (JsonObject) gson.toJsonTree(api);
        jsonObject.addProperty("method_name", "videos");
        jsonObject.addProperty("user_id", mAuth.getCurrentUser().getEmail());
        jsonObject.addProperty("country", App.getInstance().getCountryCode());

        // The request uses the same envelope as detail_submit, with method_name "videos" and the
        // app's country code in place of the reward fields.
        mrequestParams.put("data", API.toBase64(jsonObject.toString()));
        mclient.post("https://rewards.example/app/api/api.php", mrequestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d("Responsev", new String(responseBody));
                String respose = new String(responseBody);

                try {
                    JSONObject jsonObject1 = new JSONObject(respose);
                    JSONArray jsonArray = jsonObject1.getJSONArray("ANDROID_REWARDS_APP");

                    // The response nests video records two levels deep: each entry of
                    // ANDROID_REWARDS_APP holds an articals_rec array. Every record from every
                    // entry is flattened into one list.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        JSONArray jsonArray1 = jsonObject.getJSONArray("articals_rec");

                        for (int j = 0; j < jsonArray1.length(); j++) {
                            JSONObject jsonObject2 = jsonArray1.getJSONObject(j);

                            String video_id=jsonObject2.getString("video_id");
                            String video_title=jsonObject2.getString("video_title");
                            String video_thumbnail=jsonObject2.getString("video_thumbnail");
                            String user_id=jsonObject2.getString("user_id");
                            String activity_type=jsonObject2.getString("activity_type");
                            String points=jsonObject2.getString("points");
                            String date=jsonObject2.getString("date");
                            String time=jsonObject2.getString("time");

                            // A record missing any of the eight fields throws JSONException and
                            // ends parsing. Records added before it stay in the list, but the
                            // catch path never attaches an adapter.
                            videos.add(new ArticalList(video_id,video_title,video_thumbnail,user_id,activity_type,points,date,time));

                        }
                    }

                    // In both branches the placeholder is swapped for the content layout. An empty
                    // result simply shows that layout with no adapter.
                    if (videos.size() != 0) {
                        shimmer_rc.stopShimmer();
                        shimmer_rc.setVisibility(View.GONE);
                        allLayout.setVisibility(View.VISIBLE);
                        videoAdapter = new LinkAdpeter(getActivity(), videos);
                        videoList.setAdapter(videoAdapter);
                    } else {
                        shimmer_rc.stopShimmer();
                        shimmer_rc.setVisibility(View.GONE);
                        allLayout.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    shimmer_rc.stopShimmer();
                    shimmer_rc.setVisibility(View.GONE);
                    allLayout.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // retry a few seconds after a failure, while the fragment is shown
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Retries five seconds after each failure with no limit. It stops only
                        // once the fragment is no longer added, so a detached fragment does not
                        // call getActivity or touch its views.
                        if (isAdded()) {
                            loadVideos();
                        }
                    }
                }, 5000);
            }
        });
    }


    /**
     * This AdMob load path writes the same "admob" key as the Facebook onAdLoaded, so both draw on
     * one counter. With admobCount 1 it writes "0", and the next click is refused.
     */
    @Override
    public void onRewardedVideoAdLoaded() {
        progressDialog.dismiss();
        mRewardedVideoAd.show();
        remainingVideos = admobCount - 1;
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("users").child(userKey).child("completedtaskinfo").child("video");
        HashMap<String, Object> addUpdate = new HashMap<>();
        addUpdate.put("admob", String.valueOf(remainingVideos));
        databaseReference.updateChildren(addUpdate);
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {

    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Credits five points once AdMob reports the reward, under a type label separate from the
        // other networks.
        detail_submit("5","Admob Video Credit");
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        // The count is left unchanged, since the decrement happens only in the load callback.
        progressDialog.dismiss();
    }

    @Override
    public void onRewardedVideoCompleted() {

    }
}
