/*
 * Robolectric tests for the wallet screens: the payment method list, Paytm withdrawal, ReferRedeem
 * transfers, PaytmHistory transactions and Invite. Two stores are involved. The rewards backend
 * holds the balance and the transactions; it is seeded through call and switched off with
 * RewardsBackend.outOfService. Firebase nodes users/Ab12Cd and paytm/Ab12Cd hold balance, referc
 * and transfer requests. value and children read Firebase synchronously by waiting on a
 * single-value listener. Tests that add transfer requests read the request count first and assert
 * relative to it instead of using fixed numbers.
 */
package com.cyleza.coinmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.cyleza.coinmarket.Activity.Invite;
import com.cyleza.coinmarket.Activity.NoInternet;
import com.cyleza.coinmarket.Activity.Payment;
import com.cyleza.coinmarket.Activity.Paytm;
import com.cyleza.coinmarket.Activity.PaytmHistory;
import com.cyleza.coinmarket.Activity.ReferRedeem;
import com.cyleza.coinmarket.Adapter.ReferAdapter;
import com.cyleza.coinmarket.Adapter.RewardPointList;
import com.cyleza.coinmarket.Utils.API;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.RewardsBackend;

/** Redeem, withdraw, refer redeem, transactions, invite. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest extends AppTestSupport {

    @Test
    public void paymentMethodOpensPaytmWithItsExtras() {
        settings("{app_name:'Coin Market'}");
        Payment payment = start(Payment.class, new Intent());
        // texts flattens the row's text views into one string, one line per view, as the expected
        // value shows: name, subtitle and minimum points.
        View row = filled(payment, R.id.methods_list).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Paytm\nCash to your Paytm wallet\n1000\n", texts(row));

        // The row's R.id.admob view is the tap target. The extras it puts on the intent feed
        // Paytm's headings, where point 1000 becomes "Minimum 1000 Coins", and the number hint.
        row.findViewById(R.id.admob).performClick();
        Paytm paytm = follow(payment, Paytm.class);
        assertEquals("Paytm", paytm.getIntent().getStringExtra("method"));
        assertEquals("Cash to your Paytm wallet", text(paytm, R.id.hed1));
        assertEquals("Minimum 1000 Coins", text(paytm, R.id.hed2));
        assertEquals("Enter Paytm number", ((EditText) paytm.findViewById(R.id.number)).getHint().toString());
    }

    @Test
    public void withdrawShowsFiguresAndLowersTheBackendBalance() {
        newUser();
        // A backend credit of 1500 sets the figure in tv_finalbalance. tv_income and
        // tv_finalbalanc mirror Firebase balance and referc, so they are compared with whatever
        // Firebase holds.
        call("user_rwd", 1500, "Spin");
        Paytm paytm = paytm();
        waitUntil(() -> text(paytm, R.id.tv_finalbalance).equals("1500"));
        assertEquals("9876543210", text(paytm, R.id.tv_paytmnumber));
        assertEquals(value("users/Ab12Cd/balance"), text(paytm, R.id.tv_income));
        assertEquals(value("users/Ab12Cd/referc"), text(paytm, R.id.tv_finalbalanc));
        assertEquals("0", text(paytm, R.id.tv_withdraw));
        assertEquals("Minimum withdraw amount : ₹ 100", text(paytm, R.id.tv_minimumWithdrawAmount));

        // Withdrawing 1000 of 1500 must finish the screen and leave 500 on the backend.
        withdraw(paytm, "1000");
        waitUntil(paytm::isFinishing);
        assertEquals("Redeem request sent", lastToast());
        assertEquals(500, balance());
    }

    @Test
    public void withdrawRefusesEmptyLowAndUncoveredAmounts() {
        newUser();
        Paytm paytm = paytm();
        // Three refusals in turn: an empty field sets an EditText error, 999 is below the 1000
        // minimum from the point extra, and 1000 against a new user's zero balance gives
        // "Insufficient balance". The screen stays open and the balance is unchanged.
        withdraw(paytm, "");
        assertEquals("Please enter coins!", ((EditText) paytm.findViewById(R.id.et_withdraw_amount)).getError());
        withdraw(paytm, "999");
        assertTrue(texts(paytm.getWindow().getDecorView()).contains("Minimum withdraw coins 1000"));

        withdraw(paytm, "1000");
        waitUntil(() -> "Insufficient balance".equals(lastToast()));
        assertFalse(paytm.isFinishing());
        assertEquals(0, balance());

        // The transfer button is the way from Paytm to ReferRedeem.
        paytm.findViewById(R.id.transfer).performClick();
        follow(paytm, ReferRedeem.class);
    }

    @Test
    public void referTransferWritesFirebaseAndShowsInPayoutHistory() {
        // With referc at 8000, a 5000 transfer passes and leaves 8000 − 5000 = 3000.
        FirebaseDatabase.getInstance().getReference("users/Ab12Cd").updateChildren(Map.of("referc", "8000"));
        Payment payment = start(Payment.class, new Intent());
        RecyclerView history = payment.findViewById(R.id.history_list);
        // Idling lets the payout history load, so its count is taken before the transfer.
        shadowOf(Looper.getMainLooper()).idle();
        int payouts = history.getAdapter().getItemCount();
        int requests = children("paytm/Ab12Cd").size();

        ReferRedeem redeem = start(ReferRedeem.class, new Intent());
        withdraw(redeem, "5000");
        assertTrue(texts(redeem.getWindow().getDecorView()).contains("Transfer request sent!!!"));
        assertEquals("3000", value("users/Ab12Cd/referc"));
        List<DataSnapshot> paytm = children("paytm/Ab12Cd");
        assertEquals(requests + 1, paytm.size());
        // The new request is read at index requests, the end of the list as it was read before the
        // transfer. Its type, amount and number are joined into one string for a single
        // comparison.
        DataSnapshot request = paytm.get(requests);
        assertEquals("Refer 5000 9876543210", request.child("type").getValue() + " "
                + request.child("amount").getValue() + " " + request.child("number").getValue());

        // The history list must grow by one while Payment is still open.
        assertEquals(payouts + 1, history.getAdapter().getItemCount());
        // Measuring and laying the list out by hand creates its view holders; without that step,
        // findViewHolderForAdapterPosition would have no row to return.
        history.measure(1080, 1920);
        history.layout(0, 0, 1080, 1920);
        String shown = texts(history.findViewHolderForAdapterPosition(payouts).itemView);
        // The 5000-coin request is shown as ₹ 50.0, one hundredth of the coins.
        assertTrue(shown, shown.startsWith("Amount : ₹ 50.0\nTransfered on : "));
    }

    @Test
    public void withdrawShowsItsFormWhenTheBalanceCannotBeRead() {
        newUser();
        RewardsBackend.outOfService(true);
        Paytm paytm = paytm();
        // With the backend failing, the form in R.id.test must still become visible and the
        // loading spinner must be hidden.
        waitUntil(() -> paytm.findViewById(R.id.test).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, paytm.findViewById(R.id.spin_kit_paytm).getVisibility());
    }

    @Test
    public void closedWalletScreensNoLongerFollowFirebase() {
        settings("{app_name:'Coin Market'}");
        // ActivityControllers are used so that each screen's lifecycle can be driven through to
        // destroy.
        ActivityController<Paytm> paytm = Robolectric.buildActivity(Paytm.class, paytmIntent()).setup();
        ActivityController<ReferRedeem> redeem = Robolectric.buildActivity(ReferRedeem.class, new Intent()).setup();
        String balance = value("users/Ab12Cd/balance");
        assertEquals(balance, text(paytm.get(), R.id.tv_income));
        assertEquals(balance, text(redeem.get(), R.id.tv_finalbalance));
        paytm.pause().stop().destroy();
        redeem.pause().stop().destroy();
        // A write of "1" followed by an idle gives any listener still attached a chance to update
        // the views. The write that follows puts the original balance back for later tests, and
        // both screens must still show that original value.
        FirebaseDatabase.getInstance().getReference("users/Ab12Cd").updateChildren(Map.of("balance", "1"));
        shadowOf(Looper.getMainLooper()).idle();
        FirebaseDatabase.getInstance().getReference("users/Ab12Cd").updateChildren(Map.of("balance", balance));
        assertEquals(balance, text(paytm.get(), R.id.tv_income));
        assertEquals(balance, text(redeem.get(), R.id.tv_finalbalance));
    }

    @Test
    public void aSecondQuickReferTransferSeesTheFirst() {
        FirebaseDatabase.getInstance().getReference("users/Ab12Cd").updateChildren(Map.of("referc", "8000"));
        ReferRedeem redeem = start(ReferRedeem.class, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        int requests = children("paytm/Ab12Cd").size();
        ((EditText) redeem.findViewById(R.id.et_withdraw_amount)).setText("5000");
        // Two taps with no idle between them: the second tap must see referc already lowered to
        // 3000. That is below the 5000 minimum, so only one request is added and referc ends at
        // 3000.
        redeem.findViewById(R.id.transferBtn).performClick();
        redeem.findViewById(R.id.transferBtn).performClick();
        assertEquals("3000", value("users/Ab12Cd/referc"));
        assertEquals(requests + 1, children("paytm/Ab12Cd").size());
    }

    @Test
    public void referTransferRefusesEmptyLowAndAboveReferc() {
        ReferRedeem redeem = start(ReferRedeem.class, new Intent());
        // referc is read first so that the end check can show that none of the three refused
        // attempts changed it.
        String referc = value("users/Ab12Cd/referc");
        withdraw(redeem, "");
        assertEquals("Please enter coins!", ((EditText) redeem.findViewById(R.id.et_withdraw_amount)).getError());
        // 4999 is just under the 5000 transfer minimum; 8001 must get the insufficient-balance
        // message.
        withdraw(redeem, "4999");
        assertTrue(texts(redeem.getWindow().getDecorView()).contains("Minimum withdraw coins 5000"));
        withdraw(redeem, "8001");
        assertTrue(texts(redeem.getWindow().getDecorView()).contains("You've insufficient balance!!!"));
        assertEquals(referc, value("users/Ab12Cd/referc"));
    }

    @Test
    public void transactionsShowCreditsAndDebits() {
        settings("{app_name:'Coin Market'}");
        newUser();
        // A credit of 50 and then a debit of 20 give two rows. The later debit is listed first and
        // must match "- 20"; the credit is second and must match "+ 50". Each row also carries a
        // TXN id with digits and "0 minutes ago".
        call("user_rwd", 50, "Spin");
        call("user_redeem_request", 20, "Paytm");
        PaytmHistory history = start(PaytmHistory.class, new Intent());
        RecyclerView list = filled(history, R.id.recyclerView_user_rm_fragment);
        assertEquals(2, list.getAdapter().getItemCount());
        String debit = texts(list.findViewHolderForAdapterPosition(0).itemView);
        String credit = texts(list.findViewHolderForAdapterPosition(1).itemView);
        assertTrue(debit, debit.matches("Paytm\n#ID : TXN\\d+\nRedeem\n0 minutes ago\n- 20\n"));
        assertTrue(credit, credit.matches("Spin\n#ID : TXN\\d+\nCredit\n0 minutes ago\n\\+ 50\n"));
    }

    @Test
    public void transactionsEmptyOrOffline() {
        settings("{app_name:'Coin Market'}");
        newUser();
        PaytmHistory history = start(PaytmHistory.class, new Intent());
        // A new user has no transactions, so the empty layout must appear.
        waitUntil(() -> history.findViewById(R.id.layout_cart_empty).getVisibility() == View.VISIBLE);

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no network, a freshly started PaytmHistory must hand over to NoInternet.
        follow(start(PaytmHistory.class, new Intent()), NoInternet.class);
    }

    @Test
    public void inviteSharesTheReferCodeAndListsReferredUsers() {
        Invite invite = start(Invite.class, new Intent());
        assertEquals("Ab12Cd", text(invite, R.id.refer_code));
        invite.findViewById(R.id.share).performClick();
        // Sharing wraps an ACTION_SEND intent inside a chooser, so the send intent is read from
        // the chooser's EXTRA_INTENT. Its text must contain the refer code.
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Ab12Cd"));

        RecyclerView list = filled(invite, R.id.refer_list);
        assertEquals(2, list.getAdapter().getItemCount());
        // The email is shown as its first two characters, four asterisks and the part after '@'.
        assertEquals("Asha Rao\nas****mail.example\nReward\n+ 500\n", texts(list.findViewHolderForAdapterPosition(0).itemView));

        // A row reused for a titled user after a row typed by its activity shows "Reward" again.
        ReferAdapter adapter = new ReferAdapter(invite, List.of(
                new RewardPointList("1", "", "1", "", "Refer - Bonus", "500", "http://backend.example/img/u1.png", "asha.rao@mail.example"),
                new RewardPointList("2", "Tom Becker", "1", "", "Refer - Bonus", "500", "http://backend.example/img/u2.png", "tom.becker@mail.example")));
        // This adapter is built directly and binds one holder twice. For the first user, who has
        // no name, the activity "Refer - Bonus" is split into "Refer" as the title and "Bonus" as
        // the label. The named second user must show the name as the title and "Reward" again, so
        // a reused row must not keep the earlier label.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder((ReferAdapter.ViewHolder) row, 0);
        assertEquals("Refer\nas****mail.example\nBonus\n+ 500\n", texts(row.itemView));
        adapter.bindViewHolder((ReferAdapter.ViewHolder) row, 1);
        assertEquals("Tom Becker\nto****mail.example\nReward\n+ 500\n", texts(row.itemView));
    }

    /** Paytm as PaymentAdpeter opens it for the seeded Paytm method. */
    private static Paytm paytm() {
        // Settings are loaded before Paytm starts.
        settings("{app_name:'Coin Market'}");
        return start(Paytm.class, paytmIntent());
    }

    private static Intent paytmIntent() {
        // point "1000" is the minimum that Paytm shows as "Minimum 1000 Coins", and it is why 999
        // is refused.
        return new Intent().putExtra("method", "Paytm").putExtra("point", "1000")
                .putExtra("sub", "Cash to your Paytm wallet").putExtra("img", "http://backend.example/img/paytm.png")
                .putExtra("hint", "Enter Paytm number");
    }

    private static void withdraw(Activity screen, String amount) {
        ((EditText) screen.findViewById(R.id.et_withdraw_amount)).setText(amount);
        screen.findViewById(R.id.transferBtn).performClick();
        // Idling after the tap lets validation messages, toasts and Firebase writes show before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DataSnapshot firebase(String path) {
        // A one-element array lets the listener hand its snapshot back to this method, and
        // waitUntil blocks until it arrives.
        DataSnapshot[] read = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                read[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        waitUntil(() -> read[0] != null);
        return read[0];
    }

    private static String value(String path) {
        // String.valueOf turns a missing value into "null", so a missing node can be compared with
        // text like any other value.
        return String.valueOf(firebase(path).getValue());
    }

    private static List<DataSnapshot> children(String path) {
        List<DataSnapshot> children = new ArrayList<>();
        // getChildren is only an Iterable, so it is copied into a list to allow size() and get(i).
        firebase(path).getChildren().forEach(children::add);
        return children;
    }

    /** One backend call for the signed-in user (a credit by user_rwd, a debit by user_redeem_request). */
    private static void call(String method, int points, String type) {
        // The request starts as the Gson tree of a new API object and then gets the method, points
        // and type. The signed-in user's email is the user_id, and type doubles as payment_mode.
        JsonObject request = (JsonObject) new Gson().toJsonTree(new API());
        request.addProperty("method_name", method);
        request.addProperty("user_id", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        request.addProperty("user_points", String.valueOf(points));
        request.addProperty("type", type);
        request.addProperty("payment_mode", type);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("https://rewards-api.example/app/api/api.php").openConnection();
            connection.setDoOutput(true);
            try (OutputStream body = connection.getOutputStream()) {
                // The body is one form field, data, holding the URL-encoded Base64 form of the
                // JSON produced by API.toBase64.
                body.write(("data=" + URLEncoder.encode(API.toBase64(request.toString()), "UTF-8")).getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200 fails the calling test.
            assertEquals(200, connection.getResponseCode());
        } catch (Exception e) {
            // Checked I/O exceptions are wrapped so that callers need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
