/*
 * Builds a home screen of a slider and four lists from a chain of POST requests, where each step
 * starts only from the previous step's callback. onCreateView applies the saved language, sizes
 * the slider, wires adapters to the list fields, then calls home(). A successful home() runs
 * menu(), and menu() runs load_costum(). load_costum() moves on to load_cpa() after success, parse
 * error or failure. load_cpa() moves on to load_offertoro() except when its reply fails to parse.
 * The adapters hold the same list objects that the callbacks fill, so each step only appends to or
 * clears a list and then notifies its adapter.
 */
package com.cyleza.coinmarket.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyleza.coinmarket.Activity.Invite;
import com.cyleza.coinmarket.Adapter.ArticalList;
import com.cyleza.coinmarket.Adapter.CPAoffer;
import com.cyleza.coinmarket.Adapter.CostumApp;
import com.cyleza.coinmarket.Adapter.CpaAdapter;
import com.cyleza.coinmarket.Adapter.MenuAdpter;
import com.cyleza.coinmarket.Adapter.Offers;
import com.cyleza.coinmarket.Adapter.OffersAdapter;
import com.cyleza.coinmarket.Adapter.SubCategoryList;
import com.cyleza.coinmarket.R;
import com.cyleza.coinmarket.Utils.API;
import com.cyleza.coinmarket.Utils.App;
import com.cyleza.coinmarket.Utils.Method;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose view, lists and adapters are all created in onCreateView; every request method
 * below writes into those fields, so none of them may run before the view is built.
 */
public class Home_frag extends Fragment {
    RecyclerView offersList;
    /**
     * Backing list of offersAdapter; load_offertoro clears and refills this same object, so the
     * adapter keeps seeing it after each notify.
     */
    ArrayList<Offers> offers;
    /**
     * Backing list of customAdapter, created with the field; load_costum only appends to it, so
     * rows from earlier loads of this fragment instance stay.
     */
    ArrayList<Offers> customOffers = new ArrayList<>();

    /**
     * Backing list of cpaAdapter; load_cpa appends to it without clearing.
     */
    ArrayList<CPAoffer> cpaOffers;


    private LinearLayout offersTitle;
    /**
     * Language code read from preferences in onCreateView and handed straight to setAppLocale.
     */
    private String lang = null;
    private ProgressBar progressBar;
    RecyclerView cpaList, menuList, customOffersList;
    TextView emptyMessage;

    /**
     * Filled by menu(); a new MenuAdpter is built over it only once it holds at least one item.
     */
    private List<ArticalList> menuItems;
    private MenuAdpter menuAdapter;
    private SliderLayout mDemoSlider;
    private ShimmerFrameLayout mShimmerViewContainer, shimmer_rc;
    private Method method;

    /**
     * Featured items parsed by home(); each slider click listener reads its entry by position, so
     * the list order must match the order the slides were added.
     */
    private List<SubCategoryList> sliderArray;

    private OffersAdapter offersAdapter;
    private View view;
    private CostumApp customAdapter;
    private CpaAdapter cpaAdapter;
    /**
     * Source of the signed-in user's email, sent as the id in the three offer requests.
     */
    private FirebaseAuth mAuth;


    public Home_frag() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Applies the locale before inflating so the layout's strings resolve in the saved language,
     * builds every list and adapter, and only then calls home(), because the request callbacks
     * write into these fields.
     */
    @Override
    @NonNull
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads key value from the lang_code preference file; setAppLocale lower-cases it, so a
        // stored code is expected here.
        lang = getActivity().getSharedPreferences("lang_code", Context.MODE_PRIVATE).getString("value", null);
        setAppLocale(lang);
        view = inflater.inflate(R.layout.frag_offertoro, container, false);

        menuItems = new ArrayList<>();


        progressBar = view.findViewById(R.id.progressBar);
        mShimmerViewContainer = view.findViewById(R.id.shimmer_view_container);
        shimmer_rc = view.findViewById(R.id.shimmer_rc);

        menuList = view.findViewById(R.id.menu_item);

        offersTitle = view.findViewById(R.id.offersTitle);
        emptyMessage = view.findViewById(R.id.no);


        //Slider array list
        sliderArray = new ArrayList<>();

        // firebase auth
        mAuth = FirebaseAuth.getInstance();

        //slider layout size according mob device
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        size.x = display.getWidth();
        size.y = display.getHeight();
        // Only the display width is used; the slider height is derived from it below.
        int width = size.x;

        mDemoSlider = view.findViewById(R.id.custom_indicator_home_fragment);
        // The slider takes the full width and a height of half the width minus 50 px. For example,
        // a 1080 px wide screen gives 1080 / 2 - 50 = 490 px.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width / 2 - 50);
        mDemoSlider.setLayoutParams(params);

        // The menu grid shows four cells per row; menu() sets a fresh adapter once tiles arrive.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        menuList.setLayoutManager(gridLayoutManager);
        menuList.setItemAnimator(new DefaultItemAnimator());
        menuList.setAdapter(menuAdapter);

        offersList = view.findViewById(R.id.offers_list);
        offers = new ArrayList<>();
        // The adapter wraps the offers list itself, so later add and clear calls on offers reach
        // the screen after notifyDataSetChanged.
        offersAdapter = new OffersAdapter(getActivity(), offers);

        customOffersList = view.findViewById(R.id.offers_cstm);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        offersList.setLayoutManager(layoutManager);
        offersList.setItemAnimator(new DefaultItemAnimator());
        offersList.setAdapter(offersAdapter);

        cpaList = view.findViewById(R.id.offer);
        cpaOffers = new ArrayList<>();
        cpaAdapter = new CpaAdapter(getActivity(), cpaOffers);
        RecyclerView.LayoutManager cpaLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        cpaList.setLayoutManager(cpaLayoutManager);
        cpaList.setItemAnimator(new DefaultItemAnimator());
        cpaList.setAdapter(cpaAdapter);

        customAdapter = new CostumApp(getActivity(), customOffers);
        RecyclerView.LayoutManager customLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        customOffersList.setLayoutManager(customLayoutManager);
        customOffersList.setItemAnimator(new DefaultItemAnimator());
        customOffersList.setAdapter(customAdapter);

        // Starts the request chain. The view is returned before any reply arrives, so the lists
        // first appear empty while the shimmers run.
        home();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Redraws the offers list from whatever it currently holds, which may still be empty.
        offersAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        /* This method will auto call when user come to this tab.
         * */
        super.onResume();
        // Refreshes the offers rows from the list's current contents each time the fragment comes
        // back to the foreground.
        offersAdapter.notifyDataSetChanged();
    }

    /**
     * Changes the configuration of the app Resources, so the locale affects every later lookup
     * through these Resources, not only this fragment. The code is lower-cased before the Locale
     * is built, so a non-null code is required.
     */
    private void setAppLocale(String localeCode) {
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();

        // Configuration.setLocale exists only from API 17; older versions assign the public locale
        // field directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(new Locale(localeCode.toLowerCase()));
        } else {
            config.locale = new Locale(localeCode.toLowerCase());
        }
        resources.updateConfiguration(config, dm);
    }

    /* Loads the home slider, then chains the menu and offer requests.
     * Retries a few seconds after a network failure.
     * */

    private void home() {
        // Clears parsed items before each attempt so a retry after failure starts from an empty
        // list; slides already in the slider are not touched here.
        sliderArray.clear();

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        API api = new API();
        Gson json_data = new Gson();
        // Each request starts from the fields of a fresh API object serialized by Gson, then adds
        // its own method_name and arguments.
        JsonObject api_data = json_data.toJsonTree(api).getAsJsonObject();
        api_data.addProperty("method_name", "home_videos");
        api_data.addProperty("geo", App.getInstance().getCountryCode());
        api_data.addProperty("user_id", "1");

        // The JSON text goes through API.toBase64 and is sent as the single form field data; the
        // other request methods use the same envelope.
        params.put("data", API.toBase64(api_data.toString()));

        client.post("https://backend.example/app/api/api.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Skips all work when the fragment has no activity, since the slider views need an
                // activity context; the chain then stops here.
                if (getActivity() != null) {
                    // new String(bytes) decodes the reply with the platform default charset.
                    Log.d("Response", new String(bytes));

                    String response = new String(bytes);
                    try {
                        // Parsing json object response
                        // response will be a json object

                        JSONObject jsonObj = new JSONObject(response);
                        // Expects an object under ANDROID_REWARDS_APP holding a featured_video
                        // array. A missing key throws JSONException, which is only printed, so
                        // menu() is never reached.
                        JSONObject mainObj = jsonObj.getJSONObject("ANDROID_REWARDS_APP");
                        JSONArray featured_video = mainObj.getJSONArray("featured_video");

                        // Every key read below must be present in each entry; getString throws on
                        // a missing one and aborts the whole slider.
                        for (int j = 0; j < featured_video.length(); j++) {
                            JSONObject c = featured_video.getJSONObject(j);

                            String catVideoId = c.getString("id");
                            String catId = c.getString("cat_id");
                            String catVideoTitle = c.getString("video_title");
                            String catVideoUrl = c.getString("video_url");
                            String catVideoLayout = c.getString("video_layout");
                            String catVideoThumbnailBig = c.getString("video_thumbnail_b");
                            String catVideoThumbnailSmall = c.getString("video_thumbnail_s");
                            String catTotalLike = c.getString("total_likes");
                            String catTotalViewer = c.getString("totel_viewer");
                            String catName = c.getString("category_name");
                            String catAlreadyLike = c.getString("already_like");

                            // Arguments follow the SubCategoryList constructor order, where the
                            // viewer count comes before the likes, the reverse of the order they
                            // were read above.
                            sliderArray.add(new SubCategoryList("",
                                    catVideoId,
                                    catId,
                                    catVideoTitle,
                                    catVideoUrl,
                                    catVideoLayout,
                                    catVideoThumbnailBig,
                                    catVideoThumbnailSmall,
                                    catTotalViewer,
                                    catTotalLike,
                                    catName,
                                    catAlreadyLike));
                        }


                        // Builds one TextSliderView per parsed item, in the same order as
                        // sliderArray.
                        for (int j = 0; j < sliderArray.size(); j++) {

                            // Copies the index into a final local so the anonymous listener can
                            // capture it; each slide then reads its own entry when clicked.
                            final int finalI = j;

                            TextSliderView sliderView = new TextSliderView(getActivity());

                            sliderView
                                    .description(sliderArray.get(j).getVideo_title())
                                    .image(sliderArray.get(j).getVideo_thumbnail_b())
                                    .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                        @Override
                                        public void onSliderClick(BaseSliderView slider) {
                                            /* This code is on home slider. In this part you have to
                                             * define only the change which occur whin click on slider item .
                                             * */


                                            String title = sliderArray.get(finalI).getVideo_title();
                                            // The small-thumbnail field serves as the target link
                                            // for actions 1 and 2.
                                            String refUrl = sliderArray.get(finalI).getVideo_thumbnail_s();
                                            String url = sliderArray.get(finalI).getVideo_url();
                                            // The url field acts as an action code. 0 opens
                                            // Invite, 1 opens the link in any app that can view
                                            // it, 2 opens it in the one messenger package set on
                                            // the intent, and any other value only toasts the
                                            // title.
                                            if (url.equals("0")) {
                                                Intent intent = new Intent(getContext(), Invite.class);
                                                startActivity(intent);

                                            } else if (url.equals("1")) {
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setData(Uri.parse(refUrl));
                                                startActivity(intent);
                                            } else if (url.equals("2")) {
                                                // Restricting the intent to one package makes
                                                // startActivity throw ActivityNotFoundException when
                                                // that app is absent; the catch below turns that
                                                // into a toast.
                                                Intent telegram = new Intent(Intent.ACTION_VIEW, Uri.parse(refUrl));
                                                telegram.setPackage("org.telegram.messenger");
                                                try {
                                                    startActivity(telegram);
                                                } catch (ActivityNotFoundException ex) {
                                                    Toast.makeText(getActivity(), "Telegram have not been installed!", Toast.LENGTH_SHORT).show();
                                                }

                                            } else {
                                                Toast.makeText(getActivity(), title, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });

                            sliderView.setScaleType(BaseSliderView.ScaleType.Fit);
                            mDemoSlider.addSlider(sliderView);

                        }
                        // The indicator position, colours and description animation are set once,
                        // after all slides are added.
                        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Right_Bottom);
                        mDemoSlider.getPagerIndicator().setDefaultIndicatorColor(getResources().getColor(R.color.selectedColor), getResources().getColor(R.color.unselectedColor));

                        mDemoSlider.setCustomAnimation(new DescriptionAnimation());

                        // The next step starts only after the slider parsed, so a JSONException
                        // above ends the whole chain.
                        menu();

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // retry a few seconds after a failure, while the fragment is shown
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            home();
                        }
                    }
                }, 5000);
            }
        });
    }

    /**
     * Loads menu tiles under a shimmer placeholder, then hands over to load_costum() whether or
     * not any tile arrived.
     */
    private void menu() {
        mShimmerViewContainer.startShimmer();

        // Cleared before the request so a retry after failure does not duplicate tiles.
        menuItems.clear();

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        API api = new API();
        Gson json_data = new Gson();
        JsonObject api_data = json_data.toJsonTree(api).getAsJsonObject();
        api_data.addProperty("method_name", "menu");
        api_data.addProperty("user_id", "user@mail.example");

        params.put("data", API.toBase64(api_data.toString()));

        client.post("https://backend.example/app/api/api.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                Log.d("Responseg", new String(bytes));

                String response = new String(bytes);
                try {
                    // Parsing json object response
                    // response will be a json object

                    JSONObject jsonObj = new JSONObject(response);
                    // Here ANDROID_REWARDS_APP is an array of groups; the articals_rec array of
                    // each group is flattened into menuItems in order.
                    JSONArray mainObj = jsonObj.getJSONArray("ANDROID_REWARDS_APP");

                    for (int j = 0; j < mainObj.length(); j++) {
                        JSONObject childObj = mainObj.getJSONObject(j);
                        JSONArray articalList = childObj.getJSONArray("articals_rec");

                        for (int k = 0; k < articalList.length(); k++) {
                            JSONObject c = articalList.getJSONObject(k);

                            String id = c.getString("video_id");
                            String title = c.getString("video_title");
                            String thumbnail = c.getString("video_thumbnail");
                            String userId = c.getString("user_id");
                            String activityType = c.getString("activity_type");
                            String points = c.getString("points");
                            String date = c.getString("date");
                            String time = c.getString("time");

                            menuItems.add(new ArticalList(id, title, thumbnail, userId, activityType, points, date, time));
                        }
                    }

                    // With no items, the shimmer keeps running and the grid keeps the adapter it
                    // had.
                    if (menuItems.size() != 0) {
                        mShimmerViewContainer.stopShimmer();
                        mShimmerViewContainer.setVisibility(View.GONE);
                        menuList.setVisibility(View.VISIBLE);

                        // Each successful load builds a new adapter over menuItems instead of
                        // notifying an existing one.
                        menuAdapter = new MenuAdpter(getActivity(), menuItems, getContext());
                        menuList.setAdapter(menuAdapter);

                    }
                    // Runs after both empty and filled menus; a JSONException skips it and ends
                    // the chain.
                    load_costum();
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // retry a few seconds after a failure, while the fragment is shown
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            menu();
                        }
                    }
                }, 5000);
            }
        });
    }

    /**
     * Loads custom offers for the user's email and country into customOffers, then passes to
     * load_cpa() after success, parse error or network failure. A success that arrives after the
     * fragment is detached does not pass on.
     */
    private void load_costum() {


        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        API api = new API();
        Gson json_data = new Gson();
        JsonObject api_data = json_data.toJsonTree(api).getAsJsonObject();

        api_data.addProperty("method_name", "custom");
        // getCurrentUser() must return a signed-in user here, since its email is read directly.
        api_data.addProperty("id", mAuth.getCurrentUser().getEmail());
        api_data.addProperty("country", App.getInstance().getCountryCode());

        params.put("data", API.toBase64(api_data.toString()));

        client.post("https://backend.example/app/api/custom_app.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // The user may have left the screen: its strings can't be read any more
                if (!isAdded()) {
                    return;
                }

                Log.d("Response_cstm", new String(bytes));
                String response = new String(bytes);


                try {
                    // Parsing json object response
                    // response will be a json object

                    JSONObject jsonObj = new JSONObject(response);
                    // The reply must hold response.offers; a missing key jumps to the catch, which
                    // still continues with load_cpa().
                    JSONObject result = jsonObj.getJSONObject("response");

                    // Parsing json array response
                    // loop through each json object
                    JSONArray offersArray = result.getJSONArray("offers");
                    for (int k = 0; k < offersArray.length(); k++) {

                        JSONObject o = offersArray.getJSONObject(k);
                        String offerId = o.getString("offer_id");
                        // The goal id reuses offer_id, and both point values below read the same
                        // amount field.
                        String goal_id = o.getString("offer_id");
                        String title = o.getString("offer_name");

                        String package_id = o.getString("package_id");

                        String offerUrl = o.getString("offer_url_easy");
                        String offer_image = o.getString("image_url");
                        String offer_short_description = o.getString("offer_desc");
                        String offer_point = o.getString("amount");
                        String offer_earn_coins = o.getString("amount");
                        // Rows from this source carry the fixed type costum, which travels into
                        // the Offers object.
                        String offer_type = "costum";

                        String playstore_image_url = o.getString("image_url_220x124");

                        String int_res = getString(R.string.offer_intres);
                        String int_res1 = "1. " + offer_short_description;
                        String int_res2 = getString(R.string.offer_intres2);
                        String int_res3 = getString(R.string.offer_intres3);
                        String int_res4 = "4. Skip those installed before ( unqualified won't get Rewarded )";

                        Offers offer = new Offers(offer_image, title, offer_point, package_id, offer_earn_coins, offerUrl, offer_short_description, offer_type, goal_id, offerId, playstore_image_url, int_res, int_res1, int_res2, int_res3, int_res4, false);
                        customOffers.add(offer);
                        // The list is made visible only when at least one offer is parsed.
                        customOffersList.setVisibility(View.VISIBLE);


                    }


                    // One notify after the loop redraws all appended rows at once.
                    customAdapter.notifyDataSetChanged();
                    load_cpa();

                } catch (JSONException e) {
                    load_cpa();
                    e.printStackTrace();

                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A network failure skips the custom offers but keeps the chain going.
                load_cpa();
            }
        });

    }

    /**
     * Loads CPA offers under the shared shimmer, then hands over to load_offertoro() unless the
     * reply fails to parse.
     */
    private void load_cpa() {
        shimmer_rc.startShimmer();
        shimmer_rc.setVisibility(View.VISIBLE);

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        API api = new API();
        Gson json_data = new Gson();
        JsonObject api_data = json_data.toJsonTree(api).getAsJsonObject();

        api_data.addProperty("method_name", "CPAOffer");
        api_data.addProperty("id", mAuth.getCurrentUser().getEmail());
        api_data.addProperty("country", App.getInstance().getCountryCode());

        params.put("data", API.toBase64(api_data.toString()));

        client.post("https://backend.example/app/api/cpalead.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (!isAdded()) {
                    return;
                }

                Log.d("CPA_LIST", new String(bytes));
                String response = new String(bytes);

                try {
                // Parsing json object response
                // response will be a json object

                JSONObject jsonObj = new JSONObject(response);
                    // Here offers sits at the top level of the reply, unlike the custom and
                    // load_offertoro replies, which wrap it in response.
                    JSONArray offersArray = jsonObj.getJSONArray("offers");

                    // Parsing json array response
                // loop through each json object
                for (int k = 0; k < offersArray.length(); k++) {

                    JSONObject o = offersArray.getJSONObject(k);

                    JSONArray creativesArray = o.getJSONArray("creatives");
                    JSONArray previewsArray = o.getJSONArray("previews");

                    // Each creative of an offer becomes its own row, and the previews are read at
                    // the same index, so an offer needs at least as many previews as creatives or
                    // the parse stops. For example, two creatives and two previews give two rows
                    // with the same title and link but different images.
                    for (int l = 0; l < creativesArray.length(); l++) {

                        JSONObject cr_o = creativesArray.getJSONObject(l);
                        JSONObject pr_o = previewsArray.getJSONObject(l);


                        String offerId = o.getString("campid");
                        String goal_id = o.getString("campid");
                        String title = o.getString("title");

                        String package_id = o.getString("mobile_app_id");

                        String offerUrl = o.getString("link");
                        String offer_image = cr_o.getString("url");

                        // conversion fills the description slot and the first instruction line.
                        // amount goes in the third constructor slot and epc in the fifth; in the
                        // Offers rows, amount fills both of these slots.
                        String conversion = o.getString("conversion");
                        String points = o.getString("amount");
                        String offer_point = o.getString("epc");
                        String playstore_image_url = pr_o.getString("url");
                        String offer_type = "none";

                        String int_res = getString(R.string.offer_intres);
                        String int_res1 = "1. " + conversion + " to get coins";
                        String int_res2 = getString(R.string.offer_intres2);
                        String int_res3 = getString(R.string.offer_intres3);
                        String int_res4 = "4. Skip those installed before ( unqualified won't get Rewarded )";

                        CPAoffer cpaOffer = new CPAoffer(offer_image, title, points, package_id, offer_point, offerUrl, conversion, offer_type, goal_id, offerId, playstore_image_url, int_res, int_res1, int_res2, int_res3, int_res4, false);
                        cpaOffers.add(cpaOffer);
                        // The shimmer is hidden as soon as the first row exists; repeating this
                        // for later rows changes nothing.
                        shimmer_rc.stopShimmer();
                        shimmer_rc.setVisibility(View.GONE);
                        cpaList.setVisibility(View.VISIBLE);

                    }
                }

                    // An empty offers array yields no rows, so the shimmer is stopped here
                    // instead.
                    if (offersArray.length() == 0){
                        shimmer_rc.stopShimmer();
                        shimmer_rc.setVisibility(View.GONE);
                    }

                cpaAdapter.notifyDataSetChanged();

                    // load_offertoro() starts the shared shimmer again for its own request.
                    load_offertoro();

                } catch (JSONException e) {
                    // A parse error only prints the trace; load_offertoro() is not called, so the
                    // chain ends here.
                    e.printStackTrace();


                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // load_offertoro() runs first and restarts the shared shimmer, which the next two
                // lines then stop and hide while its request is still pending.
                load_offertoro();
                shimmer_rc.stopShimmer();
                shimmer_rc.setVisibility(View.GONE);
            }
        });

    }

    // Fetches the advertising id in the background, then loads the Offertoro offers.
    private void gaid() {
        // Raw AsyncTask: the advertising id lookup runs on a background thread, as the Play
        // services client requires, and the result comes back as a plain Object.
        new AsyncTask() {
            AdvertisingIdClient.Info adInfo = null;

            @Override
            protected Object doInBackground(Object[] objects) {
                String advertId = null;
                try {
                    // Any failure here is printed and leaves adInfo null.
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getContext());
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // With adInfo null this throws NullPointerException, which is caught below,
                    // and the id stays null.
                    advertId = adInfo.getId();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return advertId;
            }

            @Override
            protected void onPostExecute(Object advertId) {
                // The fetched id is not passed on; load_offertoro() runs on the main thread
                // whatever the lookup returned.
                load_offertoro();
            }
        }.execute();
    }

    /**
     * Last step of the chain: replaces the offers rows with this source's reply and shows the
     * empty message when nothing can be loaded.
     */
    private void load_offertoro() {

        shimmer_rc.startShimmer();
        shimmer_rc.setVisibility(View.VISIBLE);

        // Cleared before the request, so a reply replaces earlier offers rather than extending
        // them.
        offers.clear();

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        API api = new API();
        Gson json_data = new Gson();
        JsonObject api_data = json_data.toJsonTree(api).getAsJsonObject();

        api_data.addProperty("method_name", "Offertoro");
        api_data.addProperty("id", mAuth.getCurrentUser().getEmail());
        api_data.addProperty("country", App.getInstance().getCountryCode());

        params.put("data", API.toBase64(api_data.toString()));

        client.post("https://backend.example/app/api/offertoro.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // getString below needs an attached fragment; a late reply is dropped without
                // touching the views.
                if (!isAdded()) {
                    return;
                }

                String response = new String(bytes);
                try {
                    // Parsing json object response
                    // response will be a json object

                    JSONObject jsonObj = new JSONObject(response);
                    // The reply shape and field reading are the same as in load_costum; only the
                    // type changes, to offertoro.
                    JSONObject result = jsonObj.getJSONObject("response");

                    // Parsing json array response
                    // loop through each json object
                    JSONArray offersArray = result.getJSONArray("offers");

                    for (int k = 0; k < offersArray.length(); k++) {
                        JSONObject o = offersArray.getJSONObject(k);
                        String offerId = o.getString("offer_id");
                        String goal_id = o.getString("offer_id");
                        String title = o.getString("offer_name");

                        String package_id = o.getString("package_id");

                        String offerUrl = o.getString("offer_url_easy");
                        String offer_image = o.getString("image_url");
                        String offer_short_description = o.getString("offer_desc");
                        String offer_point = o.getString("amount");
                        String offer_earn_coins = o.getString("amount");
                        String offer_type = "offertoro";

                        String playstore_image_url = o.getString("image_url_220x124");

                        String int_res = getString(R.string.offer_intres);
                        String int_res1 = "1. " + offer_short_description;
                        String int_res2 = getString(R.string.offer_intres2);
                        String int_res3 = getString(R.string.offer_intres3);
                        String int_res4 = "4. Skip those installed before ( unqualified won't get Rewarded )";

                        Offers offer = new Offers(offer_image, title, offer_point, package_id, offer_earn_coins, offerUrl, offer_short_description, offer_type, goal_id, offerId, playstore_image_url, int_res, int_res1, int_res2, int_res3, int_res4, false);
                        offers.add(offer);
                        // The shimmer is hidden on the first parsed row; a reply with an empty
                        // array leaves it as it was.
                        shimmer_rc.stopShimmer();
                        shimmer_rc.setVisibility(View.GONE);
                        offersList.setVisibility(View.VISIBLE);
                    }


                    // notifying list adapter about data changes
                    // so that it renders the list view with updated data
                    offersAdapter.notifyDataSetChanged();


                } catch (JSONException e) {
                    // A parse error ends like a network failure, with the shimmer hidden and the
                    // empty message shown.
                    e.printStackTrace();
                    shimmer_rc.stopShimmer();
                    shimmer_rc.setVisibility(View.GONE);
                    emptyMessage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A network failure ends the chain with the empty message visible and no retry.
                shimmer_rc.stopShimmer();
                shimmer_rc.setVisibility(View.GONE);
                emptyMessage.setVisibility(View.VISIBLE);
            }
        });

    }
}
