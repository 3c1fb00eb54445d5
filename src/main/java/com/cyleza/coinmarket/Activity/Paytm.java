/*
 * Runs a withdrawal screen: the launching intent gives the payment method, heading, logo URL,
 * minimum amount and input hint, and the user enters an account number and a coin amount. onCreate
 * starts two Firebase listeners that read the user's record under a key made from the last six
 * characters of the sign-in UID. It also calls updatecoins, which fetches the server-side balance
 * and then reveals the content. The submit button checks the amount and connectivity, then
 * detail_submit posts the redeem request and closes the screen on success. Interstitial ads load
 * after a delay and fall back to Unity Ads, and onDestroy detaches both listeners.
 */
package com.cyleza.coinmarket.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.ads.AdListener;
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
import com.onesignal.OneSignal;
import com.sdsmdg.tastytoast.TastyToast;
import com.cyleza.coinmarket.R;
import com.cyleza.coinmarket.Utils.API;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import cz.msebera.android.httpclient.Header;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Paytm extends AppCompatActivity {

    /**
     * Account entry whose text is sent as bank_details in the redeem request; its hint comes from
     * the hint extra.
     */
    private EditText number;

    /**
     * Coin amount to redeem, read as text, compared against the minimum in the submit handler and
     * sent as user_points.
     */
    EditText withdrawAmount;
    Integer minimumWithdraw;
    private Button transfer;
    TextView paytmNumber, finalBalance, income, withdrawn, minimumWithdrawText,referCountText;
    private Boolean testMode = false;
    /**
     * Filled by balanceListener from the user's balance and referc children, and stay 0 until a
     * snapshot parses.
     */
    int balance, referCount;
    /**
     * Last six characters of the Firebase UID, used as the key under users/ for every database
     * read in this activity.
     */
    String userSuffix;
    private FirebaseAuth mAuth;
    /**
     * OneSignal user id, set asynchronously; if the callback has not run yet, detail_submit sends
     * it while it is still null.
     */
    String playerId;
    LinearLayout contentLayout;
    Integer balanceValue, totalWithdrawnValue;
    RelativeLayout paytmLayout;
    private ProgressDialog progressDialog;
    private Button transferBtn;
    SpinKitView loadingView;


    com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    private InterstitialAd mInterstitialAdEvenAditya;
    /**
     * Kept so onDestroy can detach them; both stay null when onCreate returns early.
     */
    private ValueEventListener balanceListener, figuresListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paytm);

        // Unity Ads is initialised here, before either fallback path calls UnityAds.load or
        // isReady.
        UnityAds.initialize(this, getString(R.string.unity_appid), new UnityAdsListener(), testMode);

        ImageView img_paytm = findViewById(R.id.logo);
        TextView hed1 = findViewById(R.id.hed1);
        TextView hed2 = findViewById(R.id.hed2);
        number = findViewById(R.id.number);

        if (AndyConstants.ServiceType.aboutUsList.getApp_name().matches("")) {
            // App settings are missing: go back to the splash screen.
            Intent intent = new Intent(Paytm.this, SplashScreen.class);
            startActivity(intent);
            finish();
            return;
        }

        Intent intent = getIntent();
        final String method = intent.getStringExtra("method");
        String sub = intent.getStringExtra("sub");
        String img = intent.getStringExtra("img");
        String point = intent.getStringExtra("point");
        String hint = intent.getStringExtra("hint");

        // Integer.parseInt throws NumberFormatException if the point extra is missing or not an
        // integer, so the launcher must pass a numeric string.
        final int minimumcon = Integer.parseInt(intent.getStringExtra("point"));

        // One below the minimum so the submit check can reject with <=: with point "100", an
        // amount of 99 is refused and 100 goes through.
        final int minimumcoin = minimumcon -1;

        hed1.setText(sub + "");
        hed2.setText(getString(R.string.minimum) + " " + point + " " + getString(R.string.app_currency));
        number.setHint(hint);

        Glide.with(this)
                .load(img)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.placeholder_image)
                        .error(R.drawable.placeholder_image))
                .into(img_paytm);

        // Runs asynchronously, and the id it delivers is only used as p_id in the redeem request.
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                playerId = userId;
            }
        });

        progressDialog = new ProgressDialog(Paytm.this);
        adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(Paytm.this);

        LoadInterstitialAd();


        finalBalance = findViewById(R.id.tv_finalbalance);
        paytmNumber = findViewById(R.id.tv_paytmnumber);
        referCountText = findViewById(R.id.tv_finalbalanc);
        withdrawn = findViewById(R.id.tv_withdraw);
        income = findViewById(R.id.tv_income);
        minimumWithdrawText = findViewById(R.id.tv_minimumWithdrawAmount);
        withdrawAmount = findViewById(R.id.et_withdraw_amount);
        transferBtn = findViewById(R.id.transferBtn);
        transfer = findViewById(R.id.transfer);
        paytmLayout=findViewById(R.id.paytmrelative);
        contentLayout=findViewById(R.id.test);
        loadingView=findViewById(R.id.spin_kit_paytm);


        // The Facebook interstitial is shown as soon as it loads, and any load error falls back to
        // a Unity Ads interstitial.
        mInterstitialAdEvenAditya = new InterstitialAd(Paytm.this, getString(R.string.FbInter));

        mInterstitialAdEvenAditya.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {}
            @Override
            public void onAdLoaded(Ad ad) {
                // Show the ad
                mInterstitialAdEvenAditya.show();
            }
            @Override
            public void onError(Ad ad, AdError adError) {
                // UnityAds.load only starts a fetch, and DisplayInterstitialAd shows the ad only
                // if the placement is already ready, so a placement that is not yet cached is not
                // shown on this pass.
                UnityAds.load(getString(R.string.unity_interstitial));
                DisplayInterstitialAd();
            }
            @Override
            public void onAdClicked(Ad ad) {}
            @Override
            public void onInterstitialDismissed(Ad ad) {
            }
            @Override
            public void onLoggingImpression(Ad ad) {}
        });

        // The Facebook load is deferred five seconds after onCreate, and the Runnable keeps a
        // reference to the activity until it runs.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                mInterstitialAdEvenAditya.loadAd();
            }
        }, 5000);


        mAuth = FirebaseAuth.getInstance();
        // Requires a signed-in user, since getCurrentUser() is dereferenced directly.
        // substring(length - 6) keeps the last six characters: a 28-character UID gives the
        // characters at indices 22 to 27.
        userSuffix = mAuth.getCurrentUser().getUid().substring(mAuth.getCurrentUser().getUid().length() - 6);

        DatabaseReference reference2 = FirebaseDatabase.getInstance().getReference();
        // Listening on the database root delivers the whole tree whenever anything changes, and
        // each snapshot re-reads this user's balance and referc.
        balanceListener = reference2.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try {

                    // A missing child makes getValue() null and toString() throw. The catch
                    // swallows this, and the fields keep their previous values; if balance parses
                    // but referc fails, only balance is updated.
                    balance = Integer.parseInt(dataSnapshot.child("users").child(userSuffix).child("balance").getValue().toString());
                    referCount = Integer.parseInt(dataSnapshot.child("users").child(userSuffix).child("referc").getValue().toString());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        // Called once from onCreate, and it is the only place that hides loadingView, so the
        // Firebase listeners never affect the spinner.
        updatecoins();

        transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens ReferRedeem without finishing, so going back returns to this screen.
                Intent intent = new Intent(Paytm.this, ReferRedeem.class);
                startActivity(intent);
            }
        });

        transferBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empty text skips every other check and only marks an error on the field.
                if (!withdrawAmount.getText().toString().equals("")) {

                    // When offline, NoInternet replaces this screen and the activity finishes, so
                    // no request is sent.
                    if (!isNetworkAvailable()){

                        Intent intent=new Intent(Paytm.this, NoInternet.class);
                        startActivity(intent);
                        finish();
                        return;
                    }

                    // Integer.parseInt expects integer text in the field. Amounts at or below
                    // minimumcoin, meaning below the point extra, get a Snackbar naming the
                    // minimum.
                    if (Integer.parseInt(withdrawAmount.getText().toString()) <= minimumcoin ) {

                        Snackbar.make(paytmLayout, "Minimum withdraw coins " + minimumcon, Snackbar.LENGTH_LONG).show();
                        return;
                    }
                    // The method extra is passed through unchanged as payment_mode.
                    detail_submit(method);

                }else {
                    withdrawAmount.setError("Please enter coins!");
                }
            }
        });


        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        // Fills the display fields from the same root snapshot. The views are set in order, so a
        // missing child stops the rest: if totalwithdrawn is absent, the number, income and refer
        // count are set but withdrawn and the minimum text are not.
        figuresListener = reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try {
                    paytmNumber.setText(dataSnapshot.child("users").child(userSuffix).child("kycnumber").getValue().toString());
                    income.setText(dataSnapshot.child("users").child(userSuffix).child("balance").getValue().toString());
                    referCountText.setText(dataSnapshot.child("users").child(userSuffix).child("referc").getValue().toString());
                    withdrawn.setText(dataSnapshot.child("users").child(userSuffix).child("totalwithdrawn").getValue().toString());
                    minimumWithdrawText.setText("Minimum withdraw amount : \u20B9 " + dataSnapshot.child("values").child("minimumwithdraw").getValue().toString());

                    // Integer.valueOf throws NumberFormatException on a non-integer value, and the
                    // catch below handles that too.
                    minimumWithdraw=Integer.valueOf(dataSnapshot.child("values").child("minimumwithdraw").getValue().toString());
                    balanceValue=Integer.valueOf(dataSnapshot.child("users").child(userSuffix).child("balance").getValue().toString());
                    totalWithdrawnValue=Integer.valueOf(dataSnapshot.child("users").child(userSuffix).child("totalwithdrawn").getValue().toString());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        adMobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.

                adMobInterstitial.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                    UnityAds.load(getString(R.string.unity_interstitial));
                    DisplayInterstitialAd();
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }


    /**
     * Shows the Unity interstitial only when the placement reports ready; otherwise it does
     * nothing and schedules no retry.
     */
    public void DisplayInterstitialAd() {
        if (UnityAds.isReady(getString(R.string.unity_interstitial))) {
            UnityAds.show(this);
        }
    }

    /**
     * Posts a get_point request for the signed-in email. Gson serialises the API object's fields,
     * method_name and email are added, and the JSON string is encoded with API.toBase64 into the
     * form field data.
     */
    public void updatecoins() {
        final AsyncHttpClient client = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();

        Gson gson = new Gson();
        API api = new API();
        JsonObject jsObj = (JsonObject) gson.toJsonTree(api);
        jsObj.addProperty("method_name", "get_point");
        jsObj.addProperty("email", mAuth.getCurrentUser().getEmail());

        requestParams.put("data", API.toBase64(jsObj.toString()));
        client.post("https://rewards-api.example/app/api/api.php", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d("Response", new String(responseBody));
                String response = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Each element's success field is written to finalBalance, so with several
                    // elements the last one wins. With an empty array the loop never runs and
                    // loadingView stays visible.
                    JSONArray jsonArray = jsonObject.getJSONArray("ANDROID_REWARDS_APP");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);

                        String success = json.getString("success");
                        finalBalance.setText(success);

                        loadingView.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);

                    }
                } catch (JSONException e) {
                    // On malformed JSON or a missing key the content is still revealed, and
                    // finalBalance keeps its old text.
                    e.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable t) {
                // On a network or HTTP failure the error is logged and the content is revealed
                // without a balance.
                Log.d("error", t.toString());
                loadingView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            }
        });

    }


    private void updateDb() {
        String method = getIntent().getStringExtra("method");
        detail_submit(method);
        Integer amount = Integer.valueOf(withdrawAmount.getText().toString());
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        DatabaseReference userRef = firebaseDatabase.getReference("users").child(userSuffix);
        HashMap<String, Object> updateMap = new HashMap<>();
        updateMap.put("balance", balance - amount);

        Date currentTime = Calendar.getInstance().getTime();

        DatabaseReference payhisRef = firebaseDatabase.getReference("users").child(userSuffix).child("paytmhistory");
        DatabaseReference pushref = payhisRef.child(payhisRef.push().getKey());
        HashMap<String, Object> historyMap = new HashMap<>();
        historyMap.put("amount", "" + amount);
        historyMap.put("time", "" + currentTime);

        DatabaseReference payRef = firebaseDatabase.getReference("paytm").child(userSuffix);
        DatabaseReference payEntryRef = payRef.child(payRef.push().getKey());
        HashMap<String, Object> payMap = new HashMap<>();
        payMap.put("amount", "" + amount);
        payMap.put("type", "Task");
        payMap.put("time", "" + currentTime);
        payMap.put("number", paytmNumber.getText().toString());
        payEntryRef.updateChildren(payMap);


        pushref.updateChildren(historyMap);
        userRef.updateChildren(updateMap);
    }


    /**
     * Sends user_redeem_request with the signed-in email as user_id, the entered amount, the
     * payment mode, the OneSignal id and the number field. A non-cancelable progress dialog blocks
     * the UI until a response or a failure arrives.
     */
    public void detail_submit(final String paymentMode) {

        progressDialog.show();
        progressDialog.setMessage("Loading..");
        progressDialog.setCancelable(false);
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();

        Gson gson = new Gson();
        API api = new API();
        JsonObject jsObj = (JsonObject) gson.toJsonTree(api);
        jsObj.addProperty("method_name", "user_redeem_request");
        jsObj.addProperty("user_id", mAuth.getCurrentUser().getEmail());
        jsObj.addProperty("user_points", withdrawAmount.getText().toString());
        jsObj.addProperty("payment_mode", paymentMode);
        jsObj.addProperty("p_id", playerId);
        jsObj.addProperty("bank_details", number.getText().toString());


        requestParams.put("data", API.toBase64(jsObj.toString()));
        client.post("https://rewards-api.example/app/api/api.php", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d("Response", new String(responseBody));
                String response = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("ANDROID_REWARDS_APP");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);

                        String msg = json.getString("msg");
                        String success = json.getString("success");

                        // Only the string "1" counts as success: it shows the server's msg and
                        // closes the activity through onBackPressed. Any other value shows msg as
                        // an error and leaves the form filled for another try.
                        if (success.equals("1")) {
                            TastyToast.makeText(getApplicationContext(), msg, TastyToast.LENGTH_LONG, TastyToast.SUCCESS);
                            onBackPressed();
                        } else {
                            TastyToast.makeText(getApplicationContext(), msg, TastyToast.LENGTH_LONG, TastyToast.ERROR);
                        }
                    }
                    // Dismissed after the loop, and also in the parse-error and failure paths
                    // below, so each of the three outcomes ends the dialog.
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable t) {
                // No message is shown on failure, and the form keeps its input for a retry.
                progressDialog.dismiss();
            }
        });

    }

    /**
     * Passed to UnityAds.initialize; all four callbacks are empty, so ad events trigger nothing in
     * the app.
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

    private void LoadInterstitialAd() {

        FirebaseDatabase firebase = FirebaseDatabase.getInstance();
        DatabaseReference reference = firebase.getReference();
        reference.child("adunits").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Toast.makeText(Paytm.this, "Try again!", Toast.LENGTH_SHORT).show();
            }
        });
    }

   /**
    * True only when an active network exists and reports connected; with no active network
    * getActiveNetworkInfo returns null and this returns false.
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
     * Overridden to finish directly, and detail_submit relies on it to close the screen after a
     * successful request.
     */
    @Override
    public void onBackPressed() {

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listeners are only added once the screen has its settings
        if (figuresListener != null) {
            // A new root reference addresses the same location the listeners were added at, which
            // is what removeEventListener matches on.
            DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
            reference.removeEventListener(balanceListener);
            reference.removeEventListener(figuresListener);
        }
    }


}
