/*
 * Shows a paged list of articles fetched from a backend, with four category cards, pull-to-refresh
 * and load-more on scroll. Each load builds a JSON request from an API object plus page, cat, user
 * email and country code, encodes it with API.toBase64 and posts it. Each response is parsed into
 * ArticalList items that are appended to the articles list the adapter displays. Category taps and
 * refreshes call clear() first, which bumps the feed counter, so answers and retries for the
 * previous feed are ignored. pagination_index and cat must be set before loadArticles(), which
 * reads them when it builds the request.
 */
package com.cyleza.coinmarket.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import com.github.ybq.android.spinkit.SpinKitView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyleza.coinmarket.Adapter.ArticalAdpeter;
import com.cyleza.coinmarket.Adapter.ArticalList;
import com.cyleza.coinmarket.R;
import com.cyleza.coinmarket.Utils.API;
import com.cyleza.coinmarket.Utils.App;
import com.cyleza.coinmarket.Utils.EndlessRecyclerViewScrollListener;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Articals_frag extends Fragment {


    SpinKitView spinKit;
    RecyclerView recyclerView;
    LinearLayout emptyLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ArticalAdpeter NewsAdapter;
    TextView emptyMessage;
    private View view;
    /**
     * The list given to the adapter. It is cleared and appended in place, and only replaced in
     * onCreateView, where the adapter reference is dropped at the same time.
     */
    private List<ArticalList> articles;
    private LayoutAnimationController animation;
    /**
     * Set once a load returns an empty outer array or fails to parse. While it is set, reaching
     * the end of the list only hides the adapter header instead of loading. clear() resets it.
     */
    private Boolean isOver = Boolean.FALSE;
    /**
     * Sent as "page". It starts at 1 for each feed and grows by one for each load-more.
     */
    private int pagination_index = 1;
    /**
     * Sent as "cat". The cards set 1 to 4, and 1 is the value before any card is tapped.
     */
    private int cat = 1;
    // Counts the feeds shown: an answer to a request made for an earlier feed is dropped.
    private int feed;
    private HorizontalScrollView horizontalScrollView;
    private CardView foryou,latest,lifestyle,enter;
    private FirebaseAuth mAuth;
    /**
     * Read from the "lang_code" preferences under key "value" and passed to setAppLocale.
     */
    private String lang = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        view = inflater.inflate(R.layout.frag_articals, container, false);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("lang_code", Context.MODE_PRIVATE);
        lang = sharedPreferences.getString("value", null);
        setAppLocale(lang);
        // The fragment instance survives configuration changes, so cat keeps its value. Each new
        // view builds a new list and shows its feed again from page 1.
        setRetainInstance(true);
        articles = new ArrayList<>();
        // Dropping the old adapter makes the first response for this view build a fresh adapter
        // for the new RecyclerView. clear() then bumps feed, so replies to requests from the
        // previous view are discarded.
        NewsAdapter = null;
        pagination_index = 1;
        clear();
        mAuth = FirebaseAuth.getInstance();

        spinKit = view.findViewById(R.id.spin_kit);
        recyclerView = view.findViewById(R.id.recyclerView_user_rm_fragment);
        emptyMessage = view.findViewById(R.id.textView_user_rm_fragment);
        emptyLayout = view.findViewById(R.id.layout_cart_empty);
        swipeRefreshLayout = view.findViewById(R.id.pullToRefresh);

        //Categories
        horizontalScrollView = view.findViewById(R.id.cat);
        foryou = view.findViewById(R.id.foryou);
        latest = view.findViewById(R.id.latest);
        lifestyle = view.findViewById(R.id.lifestyle);
        enter = view.findViewById(R.id.enter);

        spinKit.setVisibility(View.VISIBLE);

        animation = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);

        recyclerView.setHasFixedSize(true);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setFocusable(false);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onLoadMore(int page, int totalItemsCount) {

                if (!isOver) {

                    // The increment happens when the runnable runs one second later, not when it
                    // is scheduled. isOver is checked only at scroll time.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pagination_index++;
                            loadArticles();
                        }
                    }, 1000);
                }
                else{
                    NewsAdapter.hideHeader();
                }
            }
        });

        // Each card resets in this order: clear() bumps feed before the new request captures it,
        // and page and cat are set before loadArticles() reads them. Example: tapping latest sends
        // page 1 with cat 2.
        foryou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
                pagination_index = 1;
                cat = 1;
                spinKit.setVisibility(View.VISIBLE);
                loadArticles();
            }
        });

        latest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
                pagination_index = 1;
                cat = 2;
                spinKit.setVisibility(View.VISIBLE);
                loadArticles();
            }
        });

        lifestyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
                pagination_index = 1;
                cat = 3;
                spinKit.setVisibility(View.VISIBLE);
                loadArticles();
            }
        });

        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
                pagination_index = 1;
                cat = 4;
                spinKit.setVisibility(View.VISIBLE);
                loadArticles();
            }
        });

        // A refresh keeps the current cat. The indicator is hidden and the reset happens only
        // after the one-second delay, so a reply that arrives during that second still belongs to
        // the old feed and is shown.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        clear();
                        pagination_index = 1;
                        spinKit.setVisibility(View.VISIBLE);
                        loadArticles();
                    }
                }, 1000);
            }
        });


        // Initial load of page 1 for the current cat. The cat was kept if the instance was
        // retained.
        loadArticles();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Uses setLocale on API 17 and later and writes the locale field on older versions, then
     * pushes the changed configuration into the fragment's Resources.
     */
    private void setAppLocale(String localeCode){
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration conf = resources.getConfiguration();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(new Locale(localeCode.toLowerCase()));
        } else {
            conf.locale = new Locale(localeCode.toLowerCase());
        }
        resources.updateConfiguration(conf, dm);
    }

    /**
     * Empties the shown items, starts a new feed and lets paging start again. The adapter, once
     * created, is told to redraw.
     */
    public void clear() {
        articles.clear();
        feed++;
        isOver = Boolean.FALSE;
        // The adapter is only created once a first page with items has arrived
        if (NewsAdapter != null) {
            NewsAdapter.notifyDataSetChanged();
        }
    }

    private void loadArticles() {
            // With no adapter yet, for example on a retry after a failed first load, the list is
            // emptied so the first page starts fresh.
            if (NewsAdapter == null) {
                articles.clear();
                spinKit.setVisibility(View.VISIBLE);
            }

            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();

            // Gson turns the API object's fields into a JSON tree, and the request properties are
            // added to it. The whole JSON string then goes through API.toBase64 and is sent as the
            // single parameter "data".
            JsonObject jsonObject = (JsonObject) new Gson().toJsonTree(new API());
            jsonObject.addProperty("method_name", "articals_rec");
            // Needs a signed-in user, because the email is read from FirebaseAuth's current user.
            jsonObject.addProperty("email",mAuth.getCurrentUser().getEmail());
            jsonObject.addProperty("geo", App.getInstance().getCountryCode());
            jsonObject.addProperty("page",pagination_index);
            jsonObject.addProperty("cat",cat);
            params.put("data", API.toBase64(jsonObject.toString()));
            // The feed current at send time. Both the success and the retry paths compare it with
            // feed before acting.
            final int requestFeed = feed;

            client.post("https://backend.example/app/api/api.php", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The response can arrive after the fragment is detached, or after a category
                    // card, a refresh or a new view started another feed. In that case nothing is
                    // parsed and no view is touched.
                    if (getActivity() != null && requestFeed == feed) {
                        Log.d("Responsenew", new String(responseBody));
                        String response = new String(responseBody);
                        try {
                            // Expected shape: an object whose "ANDROID_REWARDS_APP" array holds
                            // entries, each with an "articals_rec" array of items. Each item has
                            // the eight string fields read below. A missing key throws
                            // JSONException and ends in the catch block.
                            JSONArray array = new JSONObject(response).getJSONArray("ANDROID_REWARDS_APP");
                            for (int i = 0; i < array.length(); i++) {

                                JSONObject item = array.getJSONObject(i);
                                JSONArray features_array = item.getJSONArray("articals_rec");
                                // looping through features
                                for (int j = 0; j < features_array.length(); j++) {

                                    JSONObject object = features_array.getJSONObject(j);

                                    String video_id = object.getString("video_id");
                                    String video_title = object.getString("video_title");

                                    String video_thumbnail = object.getString("video_thumbnail");
                                    String user_id = object.getString("user_id");
                                    String activity_type = object.getString("activity_type");
                                    String points = object.getString("points");
                                    String date = object.getString("date");
                                    String time = object.getString("time");

                                    // Items are appended in response order, after any items from
                                    // earlier pages of the same feed.
                                    articles.add(new ArticalList(video_id, video_title, video_thumbnail, user_id, activity_type, points, date, time));

                                }

                            }

                            // Only the outer array is tested. Example: one outer entry with an
                            // empty "articals_rec" has length 1, so paging is not marked over.
                            if (array.length() == 0) {

                                // Paging is only marked over once an adapter exists. An empty
                                // first page is handled by the adapter creation step below.
                                if (NewsAdapter != null) {
                                    isOver = Boolean.TRUE;
                                    NewsAdapter.hideHeader();
                                }
                            }

                            // The adapter is created lazily, on the first response that yields
                            // items. Every later page is appended to articles and only
                            // needs a notify.
                            if (NewsAdapter == null) {
                                // When the first response has no items, the empty message shows
                                // and the adapter stays null, so the next response tries creating
                                // it again.
                                if (articles.size() == 0) {
                                    emptyMessage.setVisibility(View.VISIBLE);
                                } else {
                                    emptyLayout.setVisibility(View.GONE);

                                    NewsAdapter = new ArticalAdpeter(getActivity(), articles, "home_sub");
                                    // The fall-down layout animation is attached only when the
                                    // adapter is first set, so it plays for the first page only.
                                    recyclerView.setLayoutAnimation(animation);
                                    recyclerView.setAdapter(NewsAdapter);
                                }
                            } else {
                                NewsAdapter.notifyDataSetChanged();
                            }
                            // The spinner is hidden whether or not items arrived.
                            spinKit.setVisibility(View.GONE);
                        } catch (JSONException je) {
                            je.printStackTrace();
                            // A parse failure ends paging for this feed. Only clear(), from a card
                            // or a refresh, makes it load again.
                            isOver = Boolean.TRUE;
                            spinKit.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);

                            if (NewsAdapter != null) {
                                isOver = Boolean.TRUE;
                                NewsAdapter.hideHeader();
                                emptyMessage.setVisibility(View.GONE);
                            }

                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // A failed request is sent again after a pause, with the same page and cat,
                    // while the fragment still shows the same feed.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded() && requestFeed == feed) {
                                loadArticles();
                            }
                        }
                    }, 5000);
                    // These views change immediately, so the spinner and empty message show while
                    // the retry waits.
                    spinKit.setVisibility(View.GONE);
                    emptyMessage.setVisibility(View.VISIBLE);
                }
            });
        }

    private void setSupportActionBar(Toolbar toolbar) {

    }
}
