/*
 * Drives the articles tab of Home under Robolectric against the backend that AppTestSupport
 * starts: paging on scroll until the list ends, retrying a failed page, dropping answers for a
 * category that was left, rebuilding after Home is recreated, reloading on refresh or a category
 * card, and crediting an opened article. The helpers open the tab, read a row's first text or the
 * trailing spinner, and trigger the scroll listener through a forced layout. Tests that depend on
 * request counts or balances first call newUser().
 */
package com.cyleza.coinmarket;

import static org.junit.Assert.assertEquals;

import android.view.View;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.cyleza.coinmarket.Activity.Home;
import com.cyleza.coinmarket.Activity.TaskActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import backend.RewardsBackend;

/** Articles: the feed, its pages, categories, refresh and TaskActivity. */
@RunWith(RobolectricTestRunner.class)
public class ArticlesTest extends AppTestSupport {

    /**
     * Set by feed(Home) so that tests can reach its fragment manager and follow the activities it
     * starts.
     */
    private Home home;

    private RecyclerView feed() {
        settings("{app_name:'Coin Market'}");
        return feed(start(Home.class, new Intent()));
    }

    /** Opens the articles tab of the given Home and waits for the first page. */
    private RecyclerView feed(Home opened) {
        home = opened;
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_articles);
        // The fragment's list exists only after the tab switch has been committed, so filled()
        // would get null if it ran first.
        waitUntil(() -> home.findViewById(R.id.recyclerView_user_rm_fragment) != null);
        return filled(home, R.id.recyclerView_user_rm_fragment);
    }

    /** The loading row's spinner, after the rows. */
    private static int loading(RecyclerView feed) {
        feed.layout(0, 0, 1080, 1920);
        // The last adapter position holds the loading row, for example position 5 when there are 6
        // items and position 7 when there are 8.
        int last = feed.getAdapter().getItemCount() - 1;
        return feed.findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.progressBar).getVisibility();
    }

    private static String title(RecyclerView feed, int row) {
        feed.layout(0, 0, 1080, 1920);
        // texts() ends each visible text with a newline, so element 0 is the row's first visible
        // text; a row with no text gives "".
        return texts(feed.findViewHolderForAdapterPosition(row).itemView).split("\n")[0];
    }

    /** Lays the feed out (its scroll listener runs), lets the fragment's 1000 ms pass, waits for the rows. */
    private static void scroll(RecyclerView feed, int rows) {
        // requestLayout followed by layout makes the RecyclerView lay out again, and that layout
        // pass calls its scroll listeners even though nothing moved.
        feed.requestLayout();
        feed.layout(0, 0, 1080, 1920);
        pass(Duration.ofMillis(1000));
        // Exact equality, so a page that adds too many rows also ends in a timeout rather than
        // passing.
        waitUntil(() -> feed.getAdapter().getItemCount() == rows);
    }

    @Test
    public void scrollingLoadsTheNextPageAndStopsAtTheEnd() {
        RecyclerView feed = feed();
        assertEquals(6, feed.getAdapter().getItemCount());
        assertEquals("Bitcoin holds above support", title(feed, 0));
        assertEquals(View.VISIBLE, loading(feed));
        scroll(feed, 8);
        assertEquals("Reading a price chart", title(feed, 6));

        Object fragment = home.getSupportFragmentManager().findFragmentById(R.id.container);
        // Scrolling with nothing left to fetch keeps 8 rows; the fragment's isOver field then
        // turns true, and after that the spinner must be GONE.
        scroll(feed, 8);
        waitUntil(() -> ReflectionHelpers.<Boolean>getField(fragment, "isOver"));
        scroll(feed, 8);
        assertEquals(View.GONE, loading(feed));
    }

    @Test
    public void aFailedPageIsAskedForAgainAfterAPause() {
        newUser();
        RewardsBackend.outOfService(true);
        settings("{app_name:'Coin Market'}");
        home = start(Home.class, new Intent());
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_articles);
        // One request while the backend is failing, and settle() must add none, so the retry is
        // delayed and not immediate.
        waitUntil(() -> requests("articals_rec") == 1);
        settle();
        assertEquals(1, requests("articals_rec"));

        RewardsBackend.outOfService(false);
        // The 5 seconds cover the fragment's delayed retry, which now reaches a working backend
        // and fills the first page.
        pass(Duration.ofSeconds(5));
        assertEquals(6, filled(home, R.id.recyclerView_user_rm_fragment).getAdapter().getItemCount());
    }

    @Test
    public void anAnswerForACategoryLeftBeforeItArrivedIsDropped() {
        newUser();
        RecyclerView feed = feed();
        home.findViewById(R.id.latest).performClick();
        home.findViewById(R.id.foryou).performClick();
        // Three requests: the first feed, "latest" and "foryou". The feed must still show the
        // foryou page, so the late answer for latest must not replace it.
        waitUntil(() -> requests("articals_rec") == 3);
        settle();
        assertEquals(6, feed.getAdapter().getItemCount());
        assertEquals("Bitcoin holds above support", title(feed, 0));
    }

    @Test
    public void theFeedShowsAgainWhenHomeIsMadeAgain() {
        settings("{app_name:'Coin Market'}");
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class, new Intent()).setup();
        // The list is scrolled to 8 rows before recreate, so getting 6 rows afterwards shows that
        // the rebuilt Home starts again from page one, without the tab being selected again.
        scroll(feed(controller.get()), 8);
        controller.recreate();
        RecyclerView feed = filled(controller.get(), R.id.recyclerView_user_rm_fragment);
        assertEquals(6, feed.getAdapter().getItemCount());
        assertEquals("Bitcoin holds above support", title(feed, 0));
    }

    @Test
    public void categoryCardAndPullToRefreshReloadFromPageOne() {
        RecyclerView feed = feed();
        scroll(feed, 8);
        Object fragment = home.getSupportFragmentManager().findFragmentById(R.id.container);
        scroll(feed, 8);
        waitUntil(() -> ReflectionHelpers.<Boolean>getField(fragment, "isOver"));
        // The refresh listener is read from SwipeRefreshLayout's private field and called
        // directly, which skips the pull gesture.
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(home.findViewById(R.id.pullToRefresh), "mListener");
        refresh.onRefresh();
        pass(Duration.ofMillis(1000));
        waitUntil(() -> feed.getAdapter().getItemCount() == 6);
        // Reaching 8 again after the list had ended shows that refresh also cleared the
        // end-of-list state.
        scroll(feed, 8);

        home.findViewById(R.id.latest).performClick();
        // The latest category has 3 rows in all, so this count also shows the earlier pages were
        // dropped.
        waitUntil(() -> feed.getAdapter().getItemCount() == 3);
        assertEquals("Five ways to save coins", title(feed, 0));
    }

    @Test
    public void tappingAnArticleCreditsItsPointsAfterItsTime() {
        newUser();
        feed().findViewHolderForAdapterPosition(0).itemView.performClick();
        TaskActivity task = follow(home, TaskActivity.class);
        assertEquals("Bitcoin holds above support", text(task, R.id.title));
        assertEquals("Bitcoin held its weekly support as volumes fell.", text(task, R.id.description).trim());
        pass(Duration.ofSeconds(3));
        // A new user starts with no coins, so a balance of 5 is exactly this article's credit, and
        // it arrives only after its 3 seconds have passed.
        waitUntil(() -> balance() == 5);
    }
}
