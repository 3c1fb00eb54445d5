/*
 * Exercises Home's first tab: slides opening Invite, a link or Telegram, menu tiles opening their
 * screens, the once-a-day check-in credit, and the three offer lists (custom, CPA and Offertoro)
 * leading to the browser or an in-app WebView. home() opens Home and waits for the menu, which
 * arrives after the slider, so slides can be tapped at once. Several tests change the default
 * locale to steer which offers the backend returns by country, and restoreLocale puts it back
 * after each test. Balances and request counts are read for a user made by newUser(), so earlier
 * tests do not affect them.
 */
package com.cyleza.coinmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyleza.coinmarket.Activity.AdMantum;
import com.cyleza.coinmarket.Activity.DailyView;
import com.cyleza.coinmarket.Activity.Home;
import com.cyleza.coinmarket.Activity.Invite;
import com.cyleza.coinmarket.Activity.OfferDetailsActivity;
import com.cyleza.coinmarket.Activity.Payment;
import com.cyleza.coinmarket.Activity.PaytmHistory;
import com.cyleza.coinmarket.Activity.Spin;
import com.cyleza.coinmarket.Activity.info;
import com.daimajia.slider.library.SliderLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import backend.RewardsBackend;

/** Slider, menu tiles, daily check-in, offers (Home_frag, the first tab of Home). */
@RunWith(RobolectricTestRunner.class)
public class HomeFragTest extends AppTestSupport {

    /**
     * Captured once when the class loads, before any test changes it, so every test ends with the
     * same default.
     */
    private static final Locale LOCALE = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(LOCALE);
    }

    private static Home home() {
        settings("{app_name:'Coin Market'}");
        Home home = start(Home.class, new Intent());
        // Only the wait matters here; filled() also lays the menu out so its rows exist.
        filled(home, R.id.menu_item);
        return home;
    }

    /** Taps the slide with the given title (the slider loads before the menu). */
    private static void tapSlide(Home home, String title) {
        SliderLayout slider = home.findViewById(R.id.custom_indicator_home_fragment);
        // Steps through at most four moves, so five slides in all are checked before the
        // AssertionError; moveNextPosition(false) moves without animation.
        for (int i = 0; !title.equals(slider.getCurrentSlider().getDescription()); i++) {
            if (i == 4) {
                throw new AssertionError("no slide " + title);
            }
            slider.moveNextPosition(false);
        }
        slider.getCurrentSlider().getView().performClick();
    }

    private static void tapRow(RecyclerView list, int position) {
        // The click goes to the single_item view inside the row, which is where the row's listener
        // is attached; clicking itemView would not fire it.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.single_item).performClick();
    }

    private static void waitForToasts(int count) {
        // Exact count, so one extra toast would also end in a timeout.
        waitUntil(() -> ShadowToast.shownToastCount() == count);
    }

    @Test
    public void slidesOpenInviteTheLinkAndTelegram() {
        Home home = home();
        tapSlide(home, "Invite friends, earn more");
        // getNextStartedActivity removes the intent it returns, so each later check sees only the
        // intent from its own slide.
        assertEquals(Invite.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        tapSlide(home, "Read our news");
        Intent link = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://rewards.example/news", link.getDataString());

        tapSlide(home, "Join us on Telegram");
        Intent telegram = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, telegram.getAction());
        assertEquals("org.telegram.messenger", telegram.getPackage());
        assertEquals("http://rewards.example/telegram", telegram.getDataString());
    }

    @Test
    public void slidesWithoutTelegramOrOfAnUnknownKindToast() {
        Home home = home();
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // no installed app handles, which is how Telegram appears to be missing; it is turned off
        // again straight after this tap.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tapSlide(home, "Join us on Telegram");
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        assertEquals("Telegram have not been installed!", lastToast());

        tapSlide(home, "Double coins this weekend");
        // A slide of an unknown kind only shows its own description as a toast and starts nothing.
        assertEquals("Double coins this weekend", lastToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void menuTilesOpenTheirTargets() {
        newUser();
        // Read before Home opens, because the first tile credits the check-in as soon as it is
        // tapped.
        int before = balance();
        Home home = home();
        RecyclerView menu = filled(home, R.id.menu_item);
        // Tile 0 is the check-in and opens no screen, so its entry is null and the loop starts at
        // 1.
        Class<?>[] targets = {null, Spin.class, DailyView.class, Payment.class, Invite.class,
                PaytmHistory.class, info.class, AdMantum.class};
        assertEquals(targets.length, menu.getAdapter().getItemCount());
        tapRow(menu, 0);
        waitForToasts(1);
        assertEquals("Check-in done: +10 coins", lastToast());
        assertEquals(before + 10, balance());
        for (int i = 1; i < targets.length; i++) {
            tapRow(menu, i);
            assertEquals(targets[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void checkinCreditsOnceADay() {
        newUser();
        int before = balance();
        Home home = home();
        home.checkin();
        waitForToasts(1);
        assertEquals("Check-in done: +10 coins", lastToast());
        assertEquals(before + 10, balance());

        // A second check-in on the same day must toast a refusal and leave the balance at before +
        // 10.
        home.checkin();
        waitForToasts(2);
        assertEquals("Already checked in today", lastToast());
        assertEquals(before + 10, balance());
    }

    @Test
    public void offerListsFillAndOpenTheOfferInTheBrowser() {
        Home home = home();
        int[] lists = {R.id.offers_cstm, R.id.offer, R.id.offers_list};
        String[] names = {"Budget Planner", "Recipe Book", "Word Puzzle"};
        for (int i = 0; i < lists.length; i++) {
            tapRow(filled(home, lists[i]), 0);
            // peek leaves the intent in place; the first two are then removed, so the Offertoro
            // intent is the one follow() picks up below.
            assertEquals(names[i], shadowOf(home).peekNextStartedActivity().getStringExtra("app_name"));
            if (i < 2) {
                shadowOf(home).getNextStartedActivity();
            }
        }
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.offers_cstm)).getAdapter().getItemCount());
        RecyclerView cpa = home.findViewById(R.id.offer);
        // The CPA row shows the raw amount, 1500, without any unit.
        assertEquals("1500", ((TextView) cpa.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.amount)).getText());

        OfferDetailsActivity details = follow(home, OfferDetailsActivity.class);
        assertEquals("Word Puzzle", text(details, R.id.app_name));
        assertEquals("Reach level 5", text(details, R.id.description));
        assertEquals("800 Coins", text(details, R.id.amount));
        assertEquals("How to earn", text(details, R.id.instructions_title));
        assertEquals("1. Reach level 5", text(details, R.id.first_text));
        // Without the webview extra the offer opens in an external browser through ACTION_VIEW.
        details.findViewById(R.id.open).performClick();
        Intent browser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://rewards.example/offer/t1", browser.getDataString());
    }

    @Test
    public void offerMarkedForTheWebViewOpensInTheApp() {
        Intent intent = new Intent().putExtra("app_name", "Word Puzzle")
                .putExtra("link", "http://rewards.example/offer/t1").putExtra("webview", Boolean.TRUE);
        OfferDetailsActivity details = start(OfferDetailsActivity.class, intent);
        details.findViewById(R.id.open).performClick();
        WebView webView = details.findViewById(R.id.webview);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals("http://rewards.example/offer/t1", shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void withoutCpaOffersTheOffertoroOffersLoadOnce() {
        // The backend has no CPA offers for DE, so Home falls back to Offertoro; settle() then
        // confirms that it was asked for only once.
        Locale.setDefault(Locale.GERMANY);
        newUser();
        RecyclerView offertoro = filled(home(), R.id.offers_list);
        settle();
        assertEquals(1, requests("Offertoro"));
        assertEquals(1, offertoro.getAdapter().getItemCount());
    }

    @Test
    public void leavingTheTabBeforeTheOffersArriveEndsTheirLoading() {
        newUser();
        // The custom answer is held back for 2 seconds so the tab can be left while it is still on
        // its way; finally resets the delay so that later tests are answered at once.
        RewardsBackend.delay("custom", 2000);
        try {
            Home home = home();
            waitUntil(() -> requests("custom") == 1);
            ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_fun);
            // Commits the tab switch now, so the fragment is gone before the delayed answer
            // arrives.
            home.getSupportFragmentManager().executePendingTransactions();
            long answered = System.currentTimeMillis() + 2000;
            waitUntil(() -> System.currentTimeMillis() >= answered);
            settle();
        } finally {
            RewardsBackend.delay("custom", 0);
        }
        // The late custom answer must not lead on to a CPAOffer request once the tab has been
        // left.
        assertEquals(0, requests("CPAOffer"));
    }

    @Test
    public void noOffersForTheCountryShowsTheMessage() {
        Locale.setDefault(new Locale("fr", "FR"));
        Home home = home();
        // The backend returns no offers for FR, so the "no" view must be shown and the Offertoro
        // list must stay empty.
        waitUntil(() -> home.findViewById(R.id.no).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.offers_list)).getAdapter().getItemCount());
    }
}
