/*
 * Robolectric tests for the videos and fun tabs of Home: video counts, five-point credits, the
 * daily limit, the rating dialog and retries after backend failures. The tab helper starts Home,
 * selects a navigation item and waits until a named int field of the shown fragment, read by
 * reflection, reaches an expected value. That moment is how each test knows the counts have
 * arrived. tab also sets the home field, which click and rate use, so those helpers only work
 * after a tab call. RewardsBackend's static ratings map and outOfService switch are shared between
 * tests, as is the Firebase node users/Ab12Cd/completedtaskinfo/video; seedFunCounts resets that
 * node around every test.
 */
package com.cyleza.coinmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.cyleza.coinmarket.Activity.Home;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

import backend.RewardsBackend;

/** Videos tab, fun tab. */
@RunWith(RobolectricTestRunner.class)
public class VideosTest extends AppTestSupport {

    /**
     * The exact toast text for a refused video; both the videos tab and the fun tab are compared
     * against it.
     */
    private static final String NO_MORE = "No more video remain today !";
    private Home home;

    /** Opens a tab and waits until the fragment's count field holds the value (the counts have arrived). */
    private Object tab(int item, String field, int value) {
        settings("{app_name:'Coin Market'}");
        home = start(Home.class, new Intent());
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(item);
        // Waiting for R.id.admob to exist makes sure the selected tab's view is attached before
        // the container fragment is looked up.
        waitUntil(() -> home.findViewById(R.id.admob) != null);
        Object fragment = home.getSupportFragmentManager().findFragmentById(R.id.container);
        // The fragment is captured once, and the lambda rereads its field until it matches. For
        // example, tab(R.id.nav_videos, "startVideosLeft", 5) waits until startVideosLeft is 5.
        waitUntil(() -> count(fragment, field) == value);
        return fragment;
    }

    private static int count(Object fragment, String field) {
        // The field is looked up by name, so the string must match the fragment's field exactly.
        return ReflectionHelpers.<Integer>getField(fragment, field);
    }

    private void click(int id) {
        home.findViewById(id).performClick();
    }

    /** Opens the rating dialog and rates as the user would. */
    private Dialog rate(float stars) {
        click(R.id.rate);
        // The dialog most recently shown is the one the rate tap just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        RatingBar bar = dialog.findViewById(R.id.AppCompatRatingBar_dialog_rating_app);
        // The listener is called directly with fromUser true, as a touch would call it.
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, stars, true);
        return dialog;
    }

    private static boolean rated(String email, String rate) {
        // RewardsBackend keeps ratings as a private static map from email to flag: "1" after a
        // rating above three, "0" after feedback is sent.
        return rate.equals(ReflectionHelpers.<Map<String, String>>getStaticField(RewardsBackend.class, "ratings").get(email));
    }

    private static void funCounts(String admob, String start) {
        // updateChildren writes admob and start as strings and leaves the node's other children in
        // place.
        FirebaseDatabase.getInstance().getReference("users/Ab12Cd/completedtaskinfo/video").updateChildren(Map.of("admob", admob, "start", start));
    }

    /** Each test starts and ends with the fun tab's seeded counts. */
    @Before
    @After
    public void seedFunCounts() {
        // Both counts start at 3, which the fun test waits for. Running this @After as well
        // restores them after that test sets both to "0".
        funCounts("3", "3");
    }

    @Test
    public void videosTabListsVideosAndEachRewardedVideoCreditsFive() {
        newUser();
        tab(R.id.nav_videos, "startVideosLeft", 5);
        assertEquals(2, filled(home, R.id.offers_list).getAdapter().getItemCount());
        click(R.id.admob);
        // Each rewarded video adds 5: one admob play gives 5, and a following start play gives 10.
        waitUntil(() -> balance() == 5);
        click(R.id.start);
        waitUntil(() -> balance() == 10);
        // Reopening the tab after one play of each kind shows both startVideosLeft and
        // unityVideosLeft down from 5 to 4.
        assertEquals(4, count(tab(R.id.nav_videos, "startVideosLeft", 4), "unityVideosLeft"));
    }

    @Test
    public void noVideoIsPlayedOnceTheDayIsUsedUp() {
        newUser();
        tab(R.id.nav_videos, "startVideosLeft", 5);
        // Each pass of the loop plays the admob video once and waits for a balance of 5 times the
        // play number; for example, the third play waits for 15.
        for (int played = 1; played <= 5; played++) {
            click(R.id.admob);
            int balance = 5 * played;
            waitUntil(() -> balance() == balance);
            // The next tap comes once the app has had the credit's answer.
            settle();
        }
        // startVideosLeft is still 5 because only admob videos were played, yet a sixth admob tap
        // is refused with NO_MORE.
        tab(R.id.nav_videos, "startVideosLeft", 5);
        click(R.id.admob);
        assertEquals(NO_MORE, lastToast());
    }

    @Test
    public void ratingAboveThreeOpensTheStoreAndHidesTheRateRow() {
        String email = newUser();
        tab(R.id.nav_videos, "startVideosLeft", 5);
        // Four stars must open the store for this app's own package and record "1" for the user.
        // After the tab is reopened, the rate row must be GONE.
        rate(4f);
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.cyleza.coinmarket", store.getDataString());
        waitUntil(() -> rated(email, "1"));

        tab(R.id.nav_videos, "startVideosLeft", 5);
        filled(home, R.id.offers_list);
        assertEquals(View.GONE, home.findViewById(R.id.rate).getVisibility());
    }

    @Test
    public void ratingOfThreeAsksForFeedbackInstead() {
        String email = newUser();
        tab(R.id.nav_videos, "startVideosLeft", 5);
        filled(home, R.id.offers_list);
        assertEquals(View.VISIBLE, home.findViewById(R.id.rate).getVisibility());
        Dialog dialog = rate(3f);
        // Three stars start no activity and show the feedback layout instead. Sending the feedback
        // closes the dialog, records "0" and passes the text in the "rate" request.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.linear_layout_feedback).getVisibility());
        ((EditText) dialog.findViewById(R.id.edit_text_feed_back)).setText("More videos please");
        dialog.findViewById(R.id.buttun_send_feedback).performClick();
        assertFalse(dialog.isShowing());
        waitUntil(() -> rated(email, "0"));
        assertEquals("More videos please", lastRequest("rate").get("feedback").getAsString());
    }

    @Test
    public void failedCountsAndListsAreAskedForAgainAfterAPause() {
        newUser();
        // While the backend is out of service, opening the videos tab must make exactly one
        // check_reward_video request and one videos request. settle() followed by the same counts
        // shows that no retry comes at once.
        RewardsBackend.outOfService(true);
        settings("{app_name:'Coin Market'}");
        home = start(Home.class, new Intent());
        BottomNavigationView navigation = home.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.nav_videos);
        waitUntil(() -> requests("check_reward_video") == 1 && requests("videos") == 1);
        settle();
        assertEquals(1, requests("check_reward_video"));
        assertEquals(1, requests("videos"));
        RewardsBackend.outOfService(false);
        // Five seconds after the backend recovers, the fragment must have asked again: the counts
        // arrive (5 left) and the offers list holds 2 items.
        pass(Duration.ofSeconds(5));
        Object fragment = home.getSupportFragmentManager().findFragmentById(R.id.container);
        waitUntil(() -> count(fragment, "startVideosLeft") == 5);
        assertEquals(2, filled(home, R.id.offers_list).getAdapter().getItemCount());

        RewardsBackend.outOfService(true);
        navigation.setSelectedItemId(R.id.nav_fun);
        // The count goes from 2 to 3: one failed videos request, one successful retry, then the
        // fun tab's own failed request. After a five-second pause, that tab's list fills as well.
        waitUntil(() -> requests("videos") == 3);
        settle();
        assertEquals(3, requests("videos"));
        RewardsBackend.outOfService(false);
        pass(Duration.ofSeconds(5));
        assertEquals(2, filled(home, R.id.offers_list).getAdapter().getItemCount());
    }

    @Test
    public void funTabButtonsEachLowerTheirOwnCountCreditFiveAndStopAtZero() {
        newUser();
        Object fun = tab(R.id.nav_fun, "admobCount", 3);
        click(R.id.admob);
        // The admob button lowers only admobCount (3 to 2) and leaves startCount at 3. The start
        // button then lowers startCount to 2 and brings the balance to 10.
        waitUntil(() -> balance() == 5 && count(fun, "admobCount") == 2);
        assertEquals(3, count(fun, "startCount"));
        click(R.id.start);
        waitUntil(() -> balance() == 10 && count(fun, "startCount") == 2);
        assertEquals(2, count(fun, "admobCount"));

        // Once both counts are zero in Firebase and the fragment has seen them, both buttons must
        // be refused with NO_MORE. pass(Duration.ZERO) runs pending work so that the final check
        // shows neither count dropped below zero.
        funCounts("0", "0");
        waitUntil(() -> count(fun, "admobCount") + count(fun, "startCount") == 0);
        click(R.id.admob);
        assertEquals(NO_MORE, lastToast());
        click(R.id.start);
        assertEquals(NO_MORE, lastToast());
        pass(Duration.ZERO);
        assertEquals(0, count(fun, "admobCount") + count(fun, "startCount"));
    }
}
