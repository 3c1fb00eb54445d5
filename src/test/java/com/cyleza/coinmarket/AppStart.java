/*
 * Starts the app the way the launcher would, then follows each activity that the current screen
 * starts until it reaches Home or NoInternet. It then lays that screen out and prints its class
 * name and every visible text. All waiting runs through AppTestSupport.waitUntil, so any step that
 * stalls fails with "timed out" after 15 seconds.
 */
package com.cyleza.coinmarket;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.cyleza.coinmarket.Activity.Home;
import com.cyleza.coinmarket.Activity.NoInternet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The README's start command: starts the launcher activity as Android does, follows it to the
 * screen it reaches and prints what that screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppTestSupport {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = open(launch);
        // Each pass waits for the current screen to start its next activity and then builds it, so
        // a chain of any length ends at the first Home or NoInternet it reaches.
        while (!(screen instanceof Home) && !(screen instanceof NoInternet)) {
            // A fresh effectively final copy, because the lambda below cannot capture screen while
            // the loop reassigns it.
            Activity current = screen;
            waitUntil(() -> shadowOf(current).peekNextStartedActivity() != null);
            screen = open(shadowOf(current).getNextStartedActivity());
        }
        if (screen instanceof Home) {
            RecyclerView menu = screen.findViewById(R.id.menu_item);
            // Home's menu is filled from a backend answer on another thread, so printing before it
            // has rows would leave the tiles out.
            waitUntil(() -> menu.getAdapter() != null && menu.getAdapter().getItemCount() > 0);
        }
        // Measuring and laying out at 1080x1920 makes RecyclerViews create their rows, so texts()
        // finds row text and not only the static views.
        screen.getWindow().getDecorView().measure(1080, 1920);
        screen.getWindow().getDecorView().layout(0, 0, 1080, 1920);
        pass(Duration.ofSeconds(1));
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.print(texts(screen.getWindow().getDecorView()));
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // Builds the activity named by the intent's component and passes the intent itself, so its
        // extras arrive; setup() takes it to the resumed state.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }
}
