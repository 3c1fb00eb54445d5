/*
 * Shows a list of video records fetched from the backend, two buttons that play rewarded videos
 * through Unity Ads and StartApp, and a prompt to rate the app. Every backend call serializes a
 * new API object with Gson, adds a method_name and its own fields, Base64-encodes the JSON and
 * posts it as one "data" parameter; each reply is read from its "ANDROID_REWARDS_APP" array.
 * Checkrewardcount fills the per-network counters that gate the buttons, and a finished ad leads
 * to detail_submit posting a credit of 5 followed by a new count check. progressDialog is shared:
 * the buttons show it, ad callbacks and replies dismiss it, and the Unity listener reads whether
 * it is showing to decide whether to play a video. Every request reads the signed-in Firebase
 * user's email, so a user must be signed in before this view is created.
 */
package com.cyleza.coinmarket.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import com.facebook.ads.RewardedVideoAd;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.auth.FirebaseAuth;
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
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.VideoListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Videos_frag extends Fragment {

    private RewardedVideoAd rewardedVideoAd;
    RecyclerView videoList;
    private List<ArticalList> videos;
    private FirebaseAuth mAuth;
    private LinkAdpeter videoAdapter;
    private View view;
    ProgressDialog progressDialog;
    private StartAppAd startAppAd;
    private ShimmerFrameLayout shimmer_rc;
    /**
     * Counters from the last check_reward_video reply; the two *VideosLeft fields gate the buttons
     * and stay 0 until the first reply arrives, so a tap before then gets the "no more video"
     * toast.
     */
    int unityCount,startCount,unityVideosLeft,startVideosLeft;
    private Dialog rateDialog;
    /**
     * Passed to UnityAds.initialize as its test-mode flag.
     */
    private Boolean testMode = false;
    LinearLayout contentLayout;
    LinearLayout rateLayout;
    /**
     * Despite the name, tapping admob plays a Unity Ads video; start plays a StartApp one.
     */
    private LinearLayout admob,start;

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_video, container, false);
        mAuth = FirebaseAuth.getInstance();
        // Keeps this instance across configuration changes, so fields such as the counters
        // survive, but onCreateView still runs again and repeats all of the setup below.
        setRetainInstance(true);
        StartAppSDK.init(getActivity(), getString(R.string.Startappid), true);
        // The listener is the inner UnityAdsListener, which plays the video once a requested
        // placement becomes ready.
        IUnityAdsListener listener = new UnityAdsListener();
        UnityAds.initialize(getActivity(), getString(R.string.unity_appid), listener, testMode);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("loading....");
        // Not cancelable by the user, so it stays up until an ad callback or a server reply
        // dismisses it.
        progressDialog.setCancelable(false);
        startAppAd = new StartAppAd(getActivity());
        // Preloads a rewarded video on this instance; the start button does not use it and builds
        // a fresh StartAppAd on each tap.
        startAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO);
        shimmer_rc = view.findViewById(R.id.shimmer_view_container);
        contentLayout = view.findViewById(R.id.all);
        admob = view.findViewById(R.id.admob);
        start =view.findViewById(R.id.start);
        rateLayout = view.findViewById(R.id.rate);
        videos = new ArrayList<>();
        videoList = view.findViewById(R.id.offers_list);
        videoList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        videoList.setLayoutManager(linearLayoutManager);
        // Both requests are asynchronous and run side by side; neither waits for the other.
        Checkrewardcount();
        loadVideos();
        admob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a reply of "unity": "0" the counter is 0, so the toast shows and no ad is
                // requested.
                if (unityVideosLeft<=0){
                    TastyToast.makeText(getContext(),"No more video remain today !",Toast.LENGTH_LONG,TastyToast.ERROR);
                }
                else {
                    progressDialog.show();
                    // Loads the placement, then tries to show it at once; if it is not ready yet
                    // the show is skipped and onUnityAdsReady plays it later because the dialog is
                    // still showing.
                    UnityAds.load(getString(R.string.unity_reward));
                    DisplayRewardedVideoAd();
                }
            }
        });
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (startVideosLeft<=0){
                    TastyToast.makeText(getContext(),"No more video remain today !",Toast.LENGTH_LONG,TastyToast.ERROR);
                }
                else {
                    progressDialog.show();
                    btnShowRewardedClick();
                }
            }
        });
        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                rateDialog(true);

            }
        });

        // Reports consent as not given, stamped with the current time.
        StartAppSDK.setUserConsent(getActivity(),
                "pas",
                System.currentTimeMillis(),
                false);
        return view;
    }
    /**
     * Asks the server how many rewarded videos remain for this user and stores the numbers on
     * success; on failure it schedules itself again.
     */
    public void Checkrewardcount(){
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        JsonObject jsonObject = (new Gson().toJsonTree(new API()).getAsJsonObject());
        jsonObject.addProperty("method_name", "check_reward_video");
        // getCurrentUser() must be non-null here, as in every request method of this class.
        jsonObject.addProperty("email", mAuth.getCurrentUser().getEmail());
        String encode = API.toBase64(jsonObject.toString());
        params.put("data",encode);

        client.post("https://rewards.example/app/api/api.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d("Response", new String(responseBody));

                String s = new String(responseBody);

                try {
                    JSONObject jsonObj = new JSONObject(s);
                    // Getting JSON Array node
                    JSONArray root = jsonObj.getJSONArray("ANDROID_REWARDS_APP");
                    // Each element overwrites the counters, so with several elements the last one
                    // wins; an empty array leaves the previous values in place.
                    for (int i = 0; i < root.length(); i++) {
                        JSONObject c = root.getJSONObject(i);

                        String status = c.getString("success");

                        // The counts arrive as strings and are parsed, e.g. "3" becomes 3.
                        unityCount = Integer.parseInt(c.getString("unity"));
                        startCount = Integer.parseInt(c.getString("start"));
                        if (!status.equals(null)) {
                            unityVideosLeft=unityCount;
                            startVideosLeft=startCount;
                        }
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // retry a few seconds after a failure, while the fragment is shown
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            Checkrewardcount();
                        }
                    }
                }, 5000);
            }
        });

    }

    /**
     * Builds a fresh StartAppAd, loads a rewarded video into it and shows it as soon as it
     * arrives; progressDialog is dismissed on both load success and load failure.
     */
    public void btnShowRewardedClick() {
        StartAppAd rewardedVideo = new StartAppAd(getActivity());
        // Only a completed video earns the credit; closing it early triggers nothing here.
        rewardedVideo.setVideoListener(new VideoListener() {
            @Override
            public void onVideoCompleted() {
                // Credits 5 points, sent as a string, tagged with the network name so the server
                // can tell the two networks apart.
                detail_submit("5","StartApp Ad Video Credit");
                Checkrewardcount();
            }
        });
        // load rewarded video
        rewardedVideo.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                progressDialog.dismiss();
                rewardedVideo.showAd(); // show the rewarded video ad
                // Counters are refreshed once when the ad is shown and again after it completes.
                Checkrewardcount();
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                // A failed load only logs the reason; no credit is posted and the counters are not
                // reloaded.
                progressDialog.dismiss();
                // process error
                Log.e("MainActivity", "Failed to load rewarded video with reason: " + ad.getErrorMessage());

            }
        });

    }
    /**
     * Posts a user_rwd request carrying the email as user_id, the points, the country code as geo
     * and the credit type.
     */
    public void detail_submit(String amount,String type) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        JsonObject jsonObject = (new Gson().toJsonTree(new API()).getAsJsonObject());
        jsonObject.addProperty("method_name", "user_rwd");
        jsonObject.addProperty("user_id", mAuth.getCurrentUser().getEmail());
        jsonObject.addProperty("user_points", amount);
        jsonObject.addProperty("geo", App.getInstance().getCountryCode());
        jsonObject.addProperty("type",type);

        String encode = API.toBase64(jsonObject.toString());
        params.put("data", encode);

        client.post("https://rewards.example/app/api/api.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d("Response", new String(responseBody));


                String s = new String(responseBody);

                try {
                    JSONObject jsonObj = new JSONObject(s);
                    // Getting JSON Array node
                    JSONArray root = jsonObj.getJSONArray("ANDROID_REWARDS_APP");
                    for (int i = 0; i < root.length(); i++) {
                        JSONObject c = root.getJSONObject(i);
                        c.getString("msg");
                        c.getString("success").equals("1");
                    }
                    // The dialog is dismissed after a parsed reply, after an unparseable one and
                    // after a failed request alike, so a credit attempt never leaves it up.
                    progressDialog.dismiss();
                } catch (final JSONException e) {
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
     * Builds and shows the rating dialog: a rating above 3 opens the store page and records rate
     * "1", a lower one swaps the rating panel for the feedback panel, and sending feedback records
     * rate "0" with the typed text.
     */
    public void rateDialog(boolean isCancelable) {
        rateDialog = new Dialog(getContext(), R.style.Theme_Dialog);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Always non-cancelable; the back key is instead handled by the key listener set below.
        rateDialog.setCancelable(false);
        rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        rateDialog.setContentView(R.layout.dialog_rating_app);
        AppCompatRatingBar appCompatRatingBar = rateDialog.findViewById(R.id.AppCompatRatingBar_dialog_rating_app);
        LinearLayout linearLayoutFeedBack = rateDialog.findViewById(R.id.linear_layout_feedback);
        LinearLayout linearLayoutRate = rateDialog.findViewById(R.id.linear_layout_rate);
        Button buttonFeedBack = rateDialog.findViewById(R.id.buttun_send_feedback);
        Button btnLater = rateDialog.findViewById(R.id.button_later);
        Button btnNever = rateDialog.findViewById(R.id.button_never);
        Button btnClose = rateDialog.findViewById(R.id.button_cancel);

        // Never, Later and Close all only dismiss, so the rate entry stays visible and the dialog
        // can be opened again.
        btnNever.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                rateDialog.dismiss();
            }
        });

        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                rateDialog.dismiss();
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateDialog.dismiss();
            }
        });

        final EditText editTextFeedBack = rateDialog.findViewById(R.id.edit_text_feed_back);
        buttonFeedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                rateDialog.dismiss();
                // Hides the rate entry for the rest of this view once feedback is sent.
                rateLayout.setVisibility(View.GONE);
                add_rate("0", editTextFeedBack.getText().toString());

            }
        });

        appCompatRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Ignores changes made by code, reacting only to the user's touch.
                if (fromUser) {
                    // The comparison is strict: 4 or 5 stars go to the store, while 3.0 itself
                    // falls through to the feedback panel.
                    if (rating > 3.0) {

                        String appPackageName = getActivity().getPackageName();
                        try {
                            // The market scheme is handled by an installed store app; when no
                            // activity accepts it, startActivity throws ActivityNotFoundException
                            // and the web page is opened instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                        }

                        rateDialog.dismiss();
                        rateLayout.setVisibility(View.GONE);
                        // Sends an empty feedback string because the user was sent to the store.
                        add_rate("1", "");
                    } else {
                        linearLayoutFeedBack.setVisibility(View.VISIBLE);
                        linearLayoutRate.setVisibility(View.GONE);
                    }
                }
            }
        });
        rateDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    rateDialog.dismiss();
                }
                // Returning true consumes every key event the dialog receives, not only back.
                return true;
            }
        });
        rateDialog.show();
    }

    /**
     * Fetches the video records for this user and country, turns each into an ArticalList and
     * shows them, keeping the shimmer placeholder up until a reply is handled.
     */
    private void loadVideos() {

        shimmer_rc.startShimmer();
        // Cleared on every call, so a retry after a failure starts from an empty list.
        videos.clear();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        JsonObject jsonObject = (new Gson().toJsonTree(new API()).getAsJsonObject());
        jsonObject.addProperty("method_name", "videos");
        jsonObject.addProperty("user_id",mAuth.getCurrentUser().getEmail());
        jsonObject.addProperty("country",App.getInstance().getCountryCode());
        String encode = API.toBase64(jsonObject.toString());
        params.put("data",encode);
        client.post("https://rewards.example/app/api/api.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d("Responsev", new String(responseBody));

                String s = new String(responseBody);

                try {
                    JSONObject jsonObj = new JSONObject(s);
                    // Getting JSON Array node
                    JSONArray root = jsonObj.getJSONArray("ANDROID_REWARDS_APP");
                    for (int i = 0; i < root.length(); i++) {
                        JSONObject c = root.getJSONObject(i);

                        // Each top-level element holds its own "articals_rec" array; records from
                        // all elements are merged into one list.
                        JSONArray jsonArray = c.getJSONArray("articals_rec");

                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(j);
                            String video_id = jsonObject.getString("video_id");
                            String video_title = jsonObject.getString("video_title");
                            String video_thumbnail = jsonObject.getString("video_thumbnail");
                            String user_id = jsonObject.getString("user_id");
                            String activity_type = jsonObject.getString("activity_type");
                            String points = jsonObject.getString("points");
                            String date = jsonObject.getString("date");
                            String time = jsonObject.getString("time");
                            // tr is not stored; it only decides whether the rate entry is hidden.
                            String tr = jsonObject.getString("tr");
                            // Any single record with tr "1" hides the rate entry, whatever the
                            // other records say.
                            if (tr.equals("1")){
                                rateLayout.setVisibility(View.GONE);
                            }

                            // Eight of the nine fields read above are passed on, in the order the
                            // ArticalList constructor takes them.
                            videos.add(new ArticalList(video_id, video_title, video_thumbnail,user_id, activity_type, points,date,time));
                        }

                    }
                    // A non-empty result gets a new adapter each time rather than an update to the
                    // old one.
                    if (videos.size() != 0) {
                        shimmer_rc.stopShimmer();
                        shimmer_rc.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        videoAdapter = new LinkAdpeter(getActivity(), videos);
                        videoList.setAdapter(videoAdapter);
                    } else {
                        shimmer_rc.stopShimmer();
                        // With no videos, the rate entry is hidden and the content shown without
                        // an adapter.
                        rateLayout.setVisibility(View.GONE);
                        shimmer_rc.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);

                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                    // On a parse error the placeholder is still removed so the screen does not
                    // shimmer forever; the list stays without an adapter.
                    shimmer_rc.stopShimmer();
                    shimmer_rc.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                }

            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // retry a few seconds after a failure, while the fragment is shown
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            loadVideos();
                        }
                    }
                }, 5000);
            }
        });

    }
    /**
     * Records the rating choice on the server; rate is "1" for the store path and "0" for the
     * feedback path.
     */
    public void add_rate(String rate, String feedback) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        JsonObject jsonObject = (new Gson().toJsonTree(new API()).getAsJsonObject());
        jsonObject.addProperty("method_name", "rate");
        jsonObject.addProperty("email", mAuth.getCurrentUser().getEmail());
        jsonObject.addProperty("type", rate);
        jsonObject.addProperty("feedback", feedback);
        String encode = API.toBase64(jsonObject.toString());
        params.put("data",encode);
        client.post("https://rewards.example/app/api/api.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The reply is only logged and parsed; nothing on screen changes with it.
                Log.d("error_rate", new String(responseBody));

                String s = new String(responseBody);

                try {
                    JSONObject jsonObj = new JSONObject(s);
                    // Getting JSON Array node
                    JSONArray root = jsonObj.getJSONArray("ANDROID_REWARDS_APP");
                    for (int i = 0; i < root.length(); i++) {
                        JSONObject c = root.getJSONObject(i);

                        c.getString("success").equals("1");
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();

                }

            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Unlike the list and count requests, a failed rating post is only logged and not
                // retried.
                Log.d("error_rate", error.toString());
            }
        });

    }
    /**
     * Plays the Unity video only if the placement is already ready; otherwise it does nothing and
     * relies on onUnityAdsReady to call it again.
     */
    public void DisplayRewardedVideoAd() {
        if (UnityAds.isReady(getString(R.string.unity_reward))) {
            UnityAds.show(getActivity());
        }
    }
    /**
     * Ties Unity's callbacks to this fragment's dialog, credit and counter refresh.
     */
    private class UnityAdsListener implements IUnityAdsListener {
        @Override
        public void onUnityAdsReady(String placementId) {
            // The video that the button asked for has loaded: play it now
            if (progressDialog.isShowing()) {
                // Whether progressDialog is showing decides if a tap is waiting, so a placement
                // becoming ready with the dialog closed plays nothing.
                DisplayRewardedVideoAd();
            }
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            // Playback has begun, so the waiting dialog is no longer needed.
            progressDialog.dismiss();
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            // Only COMPLETED earns the 5-point credit; a skipped or failed video earns nothing,
            // yet the counters are still reloaded below.
            if (finishState == UnityAds.FinishState.COMPLETED) {
                detail_submit("5","Unity Ad Video Credit");
            }
            Checkrewardcount();
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
            // Dismissing here keeps the non-cancelable dialog from blocking the screen after an ad
            // error.
            progressDialog.dismiss();

        }
    }
}
