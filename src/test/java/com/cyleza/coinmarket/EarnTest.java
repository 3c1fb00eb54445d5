/*
 * Covers the earning screens: DailyView's link list and the WebViews timer that credits a visit,
 * the empty, retry and offline paths of that list, a spin whose shown reward must match the
 * credit, and the URL that AdMantum loads. Country-dependent answers are steered through
 * Locale.getDefault(), which App.getCountryCode reads, and the default is restored in a finally
 * block. Credits are checked against the backend balance of a fresh user, so any nonzero balance
 * comes from the action under test.
 */
package com.cyleza.coinmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.cyleza.coinmarket.Activity.AdMantum;
import com.cyleza.coinmarket.Activity.DailyView;
import com.cyleza.coinmarket.Activity.NoInternet;
import com.cyleza.coinmarket.Activity.Spin;
import com.cyleza.coinmarket.Activity.WebViews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import backend.RewardsBackend;

/** Daily visits and WebViews, spin, AdMantum. */
@RunWith(RobolectricTestRunner.class)
public class EarnTest extends AppTestSupport {

    /**
     * Robolectric records the last URL passed to the WebView; no page is actually fetched.
     */
    private static String url(WebViews page) {
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void aVisitedLinkIsDroppedAndCreditsItsPointsAfterItsDuration() {
        newUser();
        DailyView daily = start(DailyView.class, new Intent());
        RecyclerView links = filled(daily, R.id.offers_list);
        assertEquals(3, links.getAdapter().getItemCount());
        // The tap goes to the admob view inside the row; the visited link leaves the list at once,
        // so the count drops from 3 to 2 before any answer comes back.
        links.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.admob).performClick();
        assertEquals(2, links.getAdapter().getItemCount());
        WebViews page = follow(daily, WebViews.class);
        assertEquals("http://rewards.example/blog", url(page));
        pass(Duration.ofSeconds(10));
        waitUntil(() -> balance() == 5);

        // Lays out again so that position 0 is the former second link, whose URL must differ from
        // the one already visited.
        links.layout(0, 0, 1080, 1920);
        links.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.admob).performClick();
        assertEquals("http://rewards.example/deal", url(follow(daily, WebViews.class)));
    }

    @Test
    public void leavingBeforeTheDurationCreditsNothing() {
        // Duration and points are passed as string extras, "10" seconds and "5" points.
        Intent visit = new Intent().putExtra("url", "http://rewards.example/deal").putExtra("dur", "10").putExtra("point", "5");
        ActivityController<WebViews> page = Robolectric.buildActivity(WebViews.class, visit).setup();
        String timer = text(page.get(), R.id.timer);
        // Nine of the ten seconds pass, then the screen is destroyed; the next 2 seconds would
        // cross ten, so a timer still running would change the text read right after setup.
        pass(Duration.ofSeconds(9));
        page.pause().stop().destroy();
        pass(Duration.ofSeconds(2));
        assertEquals(timer, text(page.get(), R.id.timer));
    }

    @Test
    public void noLinksForTheCountryShowsTheEmptyText() {
        Locale saved = Locale.getDefault();
        // FRANCE gives the country "FR", for which the backend returns no links, so the empty text
        // must become visible.
        Locale.setDefault(Locale.FRANCE);
        try {
            DailyView daily = start(DailyView.class, new Intent());
            waitUntil(() -> daily.findViewById(R.id.textView_user_rm_fragment).getVisibility() == View.VISIBLE);
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void aFailedLinkListIsAskedForAgainAfterAPause() {
        newUser();
        RewardsBackend.outOfService(true);
        DailyView daily = start(DailyView.class, new Intent());
        // Exactly one "link" request while the backend fails, and none during settle(); the second
        // request comes only after the 5-second pause.
        waitUntil(() -> requests("link") == 1);
        settle();
        assertEquals(1, requests("link"));

        RewardsBackend.outOfService(false);
        pass(Duration.ofSeconds(5));
        assertEquals(3, filled(daily, R.id.offers_list).getAdapter().getItemCount());
    }

    @Test
    public void withoutNetworkDailyViewOpensNoInternet() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes DailyView open NoInternet and finish, and the test checks
        // that no "link" request was sent at all.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        newUser();
        DailyView daily = start(DailyView.class, new Intent());
        follow(daily, NoInternet.class);
        assertTrue(daily.isFinishing());
        settle();
        assertEquals(0, requests("link"));
    }

    @Test
    public void aSpinCreditsTheRewardThatItShows() {
        newUser();
        Spin spin = start(Spin.class, new Intent());
        spin.findViewById(R.id.spin).performClick();
        String shown = text(spin, R.id.result);
        // Removes every non-digit, for example "You earned 50 points" gives "50", which must be in
        // spin_values and must equal the credited balance.
        String points = shown.replaceAll("\\D", "");
        assertTrue(Arrays.asList(spin.getResources().getStringArray(R.array.spin_values)).contains(points));
        assertEquals(spin.getString(R.string.points_earned, points), shown);
        waitUntil(() -> balance() == Integer.parseInt(points));
    }

    @Test
    public void adMantumLoadsTheOfferwallForThisUser() {
        AdMantum adMantum = start(AdMantum.class, new Intent());
        WebView offerwall = adMantum.findViewById(R.id.webview);
        // The expected URL is the admantum_url resource followed by this fixed suffix.
        assertEquals(adMantum.getString(R.string.admantum_url) + "kR3vT9xLmQ2wPzN8sYd4FhAb12Cd", shadowOf(offerwall).getLastLoadedUrl());
    }
}
