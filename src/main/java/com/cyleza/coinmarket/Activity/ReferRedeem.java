/*
 * Lets a signed-in user turn referral coins into a payment request. On create it starts ads,
 * reveals the content after 2 s, and takes the last six characters of the Firebase uid as the user
 * key. It stops and opens NoInternet when offline; otherwise it attaches two listeners on the
 * database root. One listener keeps balance and referCount current. The other fills the text views
 * from users/<key> and values/minimumwithdraw. The transfer button checks the entered amount
 * against 5000 and referCount, then updateDb writes the request, a history entry and the lowered
 * count. onDestroy removes both listeners.
 */
package com.cyleza.coinmarket.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.cyleza.coinmarket.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ReferRedeem extends AppCompatActivity {
    RelativeLayout paytmLayout;
    Integer minimumWithdrawValue, balanceValue, totalWithdrawnValue;
    TextView minWithdrawText, paytmNumberText, balanceText, withdrawnText, incomeText, referText;
    EditText withdrawAmountInput, kycNumberInput;
    /**
     * Filled by balanceListener; the transfer check uses referCount, not balance, and both stay 0
     * until a read succeeds.
     */
    int balance, referCount;
    private Button transferBtn;
    String userKey;
    private FirebaseAuth mAuth;
    SpinKitView spinKitView;
    LinearLayout contentLayout;
    private InterstitialAd mInterstitialAdEvenAditya;
    com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    private ValueEventListener balanceListener, figuresListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_redeem);
        adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        LoadInterstitialAd();
        balanceText = findViewById(R.id.tv_finalbalance);
        paytmNumberText = findViewById(R.id.tv_paytmnumber);
        referText = findViewById(R.id.tv_finalbalanc);
        withdrawnText = findViewById(R.id.tv_withdraw);
        incomeText = findViewById(R.id.tv_income);
        kycNumberInput = findViewById(R.id.number);
        minWithdrawText = findViewById(R.id.tv_minimumWithdrawAmount);
        withdrawAmountInput = findViewById(R.id.et_withdraw_amount);
        transferBtn = findViewById(R.id.transferBtn);
        paytmLayout = findViewById(R.id.paytmrelative);
        contentLayout = findViewById(R.id.test);
        spinKitView = findViewById(R.id.spin_kit_paytm);

        // After a fixed 2000 ms the spinner is hidden and the content shown, whether or not the
        // database has answered yet.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                spinKitView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            }
        }, 2000);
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
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The ad is shown as soon as it loads, over this screen.
                mInterstitialAdEvenAditya.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        mInterstitialAdEvenAditya.loadAd();
        mAuth = FirebaseAuth.getInstance();
        // Needs a signed-in user; with none, getCurrentUser() returns null and this line throws.
        userKey = mAuth.getCurrentUser().getUid();
        // Keeps the last six characters, e.g. a uid ending "XYZ789" gives "XYZ789"; a uid shorter
        // than six characters makes substring throw.
        userKey = userKey.substring(userKey.length() - 6);

        // Runs before either listener is added, so an offline start returns with both listener
        // fields still null, as onDestroy expects.
        if (!isNetworkAvailable()) {
            Intent intent = new Intent(ReferRedeem.this, NoInternet.class);
            startActivity(intent);
            finish();
            return;
        }
        // Attached to the database root, so a change anywhere in the database fires it again and
        // re-reads both fields.
        balanceListener = FirebaseDatabase.getInstance().getReference().addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                try {
                    // A missing child makes getValue() null and toString() throw, and text that is
                    // not a number throws in parseInt. Either way the catch leaves both fields at
                    // their earlier values, because referCount is read after balance in the same
                    // try.
                    balance = Integer.parseInt(snapshot.child("users").child(userKey).child("balance").getValue().toString());
                    referCount = Integer.parseInt(snapshot.child("users").child(userKey).child("referc").getValue().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        transferBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!withdrawAmountInput.getText().toString().equals("")) {
                    if (!isNetworkAvailable()) {
                        Intent intent = new Intent(ReferRedeem.this, NoInternet.class);
                        startActivity(intent);
                        finish();
                        return;
                    }
                    // Text that is not a valid int, such as a value over 2147483647, throws here,
                    // and this handler does not catch it.
                    int transferAmount = Integer.parseInt(withdrawAmountInput.getText().toString());
                    // 4999 is rejected and 5000 passes. With referCount 6000, an entry of 5000
                    // goes to updateDb and 7000 gets the insufficient message.
                    if (transferAmount <= 4999) {
                        Snackbar.make(paytmLayout, "Minimum withdraw coins 5000", Snackbar.LENGTH_LONG).show();

                    } else if (transferAmount <= referCount) {
                        updateDb();
                        // The message appears once the writes are issued, not after the server
                        // confirms them.
                        Snackbar.make(paytmLayout, "Transfer request sent!!!", Snackbar.LENGTH_LONG).show();
                    } else {
                        Snackbar.make(paytmLayout, "You've insufficient balance!!!", Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    withdrawAmountInput.setError("Please enter coins!");
                }
            }
        });

        // A second root listener that only updates the display and the Integer fields; any change
        // in the database re-runs it.
        figuresListener = FirebaseDatabase.getInstance().getReference().addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                try {
                    // Disabled after being filled so the number can't be edited; the request
                    // itself takes the number from paytmNumberText, set on the next line.
                    kycNumberInput.setText(snapshot.child("users").child(userKey).child("kycnumber").getValue().toString());
                    kycNumberInput.setEnabled(false);
                    paytmNumberText.setText(snapshot.child("users").child(userKey).child("kycnumber").getValue().toString());
                    balanceText.setText(snapshot.child("users").child(userKey).child("balance").getValue().toString());
                    incomeText.setText(snapshot.child("users").child(userKey).child("balance").getValue().toString());
                    referText.setText(snapshot.child("users").child(userKey).child("referc").getValue().toString());
                    withdrawnText.setText(snapshot.child("users").child(userKey).child("totalwithdrawn").getValue().toString());
                    // A missing child throws and skips the rest of the try. For example, with no
                    // "totalwithdrawn" the withdrawn text and the later fields are left unset,
                    // while the earlier views keep their new text.
                    minWithdrawText.setText("Minimum withdraw amount : ₹ " + snapshot.child("values").child("minimumwithdraw").getValue().toString());
                    minimumWithdrawValue = Integer.valueOf(snapshot.child("values").child("minimumwithdraw").getValue().toString());
                    balanceValue = Integer.valueOf(snapshot.child("users").child(userKey).child("balance").getValue().toString());
                    totalWithdrawnValue = Integer.valueOf(snapshot.child("users").child(userKey).child("totalwithdrawn").getValue().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
        // Shows the AdMob interstitial as soon as it loads; the other callbacks only call super.
        adMobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adMobInterstitial.show();
            }
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }
            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    private void updateDb() {
        // Re-parses the input that the click handler has already checked against 5000 and
        // referCount.
        Integer amount = Integer.valueOf(withdrawAmountInput.getText().toString());
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference userRef = database.getReference("users").child(userKey);
        HashMap<String, Object> updateMap = new HashMap<>();
        // Computed from the local count. With referCount 8000 and amount 5000 it writes 3000; the
        // next listener callback then replaces the local value with the stored one.
        updateMap.put("referc", referCount-amount);
        // Lowered at once, so that a second tap before the listener's update sees it
        referCount -= amount;
        Date currentTime = Calendar.getInstance().getTime();
        // Each withdrawal gets a new push-keyed child under users/<key>/paytmhistory.
        DatabaseReference payhisRef = database.getReference("users").child(userKey).child("paytmhistory");
        DatabaseReference pushref = payhisRef.push();
        HashMap<String, Object> historyMap = new HashMap<>();
        historyMap.put("amount", amount + "");
        // Stored as Date.toString() text in the device's default time zone, not as a timestamp.
        historyMap.put("time", currentTime + "");
        DatabaseReference payRef = database.getReference("paytm").child(userKey);
        // push().getKey() creates a unique key on the client, so each request is a new child of
        // paytm/<key> and none overwrites an earlier one.
        payRef = payRef.child(payRef.push().getKey());
        Map<String, Object> payMap = new HashMap<>();
        payMap.put("amount", amount + "");
        payMap.put("type", "Refer");
        payMap.put("time", currentTime + "");
        payMap.put("number", paytmNumberText.getText().toString());
        // The three writes go out separately: request first, then history, then the lowered count,
        // and none passes a completion listener.
        payRef.updateChildren(payMap);
        pushref.updateChildren(historyMap);
        userRef.updateChildren(updateMap);
    }

    private void LoadInterstitialAd(){
        FirebaseDatabase.getInstance().getReference().child("adunits").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(ReferRedeem.this, "Try again!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo() returns null when there is no default network; otherwise
        // isConnected() decides.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void onClickBackItem(View v) {
        onBackPressed();
    }
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listeners are only added when the screen opens with a network
        if (figuresListener != null) {
            DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
            // Checking figuresListener is enough, because balanceListener is assigned just before
            // it in onCreate. Both are removed from the root reference they were added to.
            reference.removeEventListener(balanceListener);
            reference.removeEventListener(figuresListener);
        }
    }
}
