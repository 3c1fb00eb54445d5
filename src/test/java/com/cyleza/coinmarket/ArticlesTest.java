package com.cyleza.coinmarket;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.cyleza.coinmarket.Activity.Home;
import com.cyleza.coinmarket.Activity.TaskActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** J7 articles: the feed, its pages, categories, refresh and TaskActivity. */
@RunWith(RobolectricTestRunner.class)
public class ArticlesTest extends AppTestSupport {

    private Home home;

    private RecyclerView feed() {
        settings("{app_name:'Coin Market'}");
        home = start(Home.class, new Intent());
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_articles);
        waitUntil(() -> home.findViewById(R.id.recyclerView_user_rm_fragment) != null);
        return filled(home, R.id.recyclerView_user_rm_fragment);
    }

    private static String title(RecyclerView feed, int row) {
        feed.layout(0, 0, 1080, 1920);
        return texts(feed.findViewHolderForAdapterPosition(row).itemView).split("\n")[0];
    }

    /** Lays the feed out (its scroll listener runs), lets the fragment's 1000 ms pass, waits for the rows. */
    private static void scroll(RecyclerView feed, int rows) {
        feed.requestLayout();
        feed.layout(0, 0, 1080, 1920);
        pass(Duration.ofMillis(1000));
        waitUntil(() -> feed.getAdapter().getItemCount() == rows);
    }

    @Test
    public void scrollingLoadsTheNextPageAndStopsAtTheEnd() {
        RecyclerView feed = feed();
        assertEquals(5, feed.getAdapter().getItemCount());
        assertEquals("Bitcoin holds above support", title(feed, 0));
        scroll(feed, 7);
        assertEquals("Reading a price chart", title(feed, 6));

        Object fragment = home.getSupportFragmentManager().findFragmentById(R.id.container);
        scroll(feed, 7);
        waitUntil(() -> ReflectionHelpers.<Boolean>getField(fragment, "isOver"));
        scroll(feed, 7);
    }

    @Test
    public void categoryCardAndPullToRefreshReloadFromPageOne() {
        RecyclerView feed = feed();
        scroll(feed, 7);
        Object fragment = home.getSupportFragmentManager().findFragmentById(R.id.container);
        scroll(feed, 7);
        waitUntil(() -> ReflectionHelpers.<Boolean>getField(fragment, "isOver"));
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(home.findViewById(R.id.pullToRefresh), "mListener");
        refresh.onRefresh();
        pass(Duration.ofMillis(1000));
        waitUntil(() -> feed.getAdapter().getItemCount() == 5);
        scroll(feed, 7);

        home.findViewById(R.id.latest).performClick();
        waitUntil(() -> feed.getAdapter().getItemCount() == 2);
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
        waitUntil(() -> balance() == 5);
    }
}
