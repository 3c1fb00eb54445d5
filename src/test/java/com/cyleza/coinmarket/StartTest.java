/*
 * Robolectric tests for the app's start-up path and top-level screens: splash, the Home bottom
 * navigation, info and Privacy, the Promtion screen and NoInternet. Each test first sets the
 * static settings in AndyConstants.ServiceType.aboutUsList, either by replacing them with an empty
 * AboutUs or through settings(...). It then starts one activity and checks, through follow, which
 * activity that screen launches next. Because aboutUsList is static, each test sets it again
 * before starting a screen, so no test sees a value left behind by an earlier one.
 */
package com.cyleza.coinmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.BottomNavigationView;
import android.webkit.WebView;

import com.cyleza.coinmarket.Activity.AndyConstants;
import com.cyleza.coinmarket.Activity.Home;
import com.cyleza.coinmarket.Activity.NoInternet;
import com.cyleza.coinmarket.Activity.Privacy;
import com.cyleza.coinmarket.Activity.Promtion;
import com.cyleza.coinmarket.Activity.SplashScreen;
import com.cyleza.coinmarket.Activity.info;
import com.cyleza.coinmarket.fragments.Articals_frag;
import com.cyleza.coinmarket.fragments.Home_frag;
import com.cyleza.coinmarket.fragments.Videos_frag;
import com.cyleza.coinmarket.fragments.fun_frag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

/** Start, tabs, info, privacy, promotion, no internet. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    /**
     * Settings JSON in the single-quoted form that settings() takes. The privacy test expects the
     * policy HTML in the WebView, and the promotion test reads back promo_name and promo_text; the
     * image and link fields are not asserted.
     */
    private static final String PROMO = "{app_name:'Coin Market', app_privacy_policy:'<p>We keep your data.</p>',"
            + " promo_name:'Coin Quiz', promo_text:'Play and win', promo_img:'http://backend.example/img/p.png',"
            + " promo_link:'http://rewards.example/quiz'}";

    @Test
    public void splashLoadsSettingsAndEndsOnHome() {
        // An empty AboutUs leaves app_name unset, so the later "Coin Market" check proves that the
        // splash loaded the settings itself.
        AndyConstants.ServiceType.aboutUsList = new AndyConstants.AboutUs();
        Context app = RuntimeEnvironment.getApplication();
        // The package manager's launch intent starts the splash as the launcher would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashScreen splash = start(SplashScreen.class, launch);

        // The splash moves on asynchronously. peekNextStartedActivity only looks at the queued
        // intent without taking it, so follow can still consume it afterwards.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(splash.isFinishing());
        Home home = follow(splash, Home.class);
        assertEquals("Coin Market", AndyConstants.ServiceType.aboutUsList.getApp_name());
        // Besides the settings, the splash stores "en" under the key "value" in the "lang_code"
        // preferences.
        assertEquals("en", app.getSharedPreferences("lang_code", Context.MODE_PRIVATE).getString("value", null));
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Home_frag);
    }

    @Test
    public void homeShowsFourTabs() {
        settings("{app_name:'Coin Market'}");
        Home home = start(Home.class, new Intent());
        BottomNavigationView navigation = home.findViewById(R.id.navigation);
        assertEquals(4, navigation.getMenu().size());
        // The two arrays are parallel: index i pairs a menu item with the fragment class it must
        // put in R.id.container. For example, i = 2 selects nav_fun and expects fun_frag. Ending
        // on nav_home checks that switching back works too.
        int[] tabs = {R.id.nav_articles, R.id.nav_videos, R.id.nav_fun, R.id.nav_home};
        Class<?>[] fragments = {Articals_frag.class, Videos_frag.class, fun_frag.class, Home_frag.class};
        for (int i = 0; i < tabs.length; i++) {
            navigation.setSelectedItemId(tabs[i]);
            // Idling the main looper runs the queued fragment transaction; otherwise
            // findFragmentById could still return the previous tab's fragment.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(fragments[i], home.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        }
    }

    @Test
    public void withoutNetworkSplashOpensNoInternetAndRetryComesBack() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info is how the device is made to look offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashScreen splash = start(SplashScreen.class, new Intent());
        NoInternet noInternet = follow(splash, NoInternet.class);

        // A retry tap while still offline must show the no_internet toast and leave NoInternet
        // open.
        noInternet.findViewById(R.id.retry).performClick();
        assertEquals(noInternet.getString(R.string.no_internet), lastToast());
        assertFalse(noInternet.isFinishing());

        // With a connected Wi-Fi network installed, the same retry tap must start SplashScreen and
        // finish NoInternet.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        noInternet.findViewById(R.id.retry).performClick();
        follow(noInternet, SplashScreen.class);
        assertTrue(noInternet.isFinishing());
    }

    @Test
    public void infoLeadsToThePrivacyPolicy() {
        settings(PROMO);
        info info = start(info.class, new Intent());
        info.findViewById(R.id.privacy).performClick();
        Privacy privacy = follow(info, Privacy.class);
        WebView webView = privacy.findViewById(R.id.webview01);
        // getLastLoadDataWithBaseURL shows that the policy HTML from PROMO reaches the WebView as
        // page data.
        assertEquals("<p>We keep your data.</p>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void privacyWithoutSettingsGoesBackToSplash() {
        // With empty settings, Privacy has nothing to show and must send the user back to
        // SplashScreen and finish.
        AndyConstants.ServiceType.aboutUsList = new AndyConstants.AboutUs();
        Privacy privacy = start(Privacy.class, new Intent());
        follow(privacy, SplashScreen.class);
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void promotionShowsUntilClosed() {
        settings(PROMO);
        Home home = start(Home.class, new Intent());
        // With PROMO settings, Home launches Promtion as soon as it starts. The captured intent is
        // reused to start Promtion, so whatever the intent carries reaches the activity.
        Intent shown = shadowOf(home).getNextStartedActivity();
        assertEquals(Promtion.class.getName(), shown.getComponent().getClassName());
        Promtion promotion = start(Promtion.class, shown);
        assertEquals("Coin Quiz", text(promotion, R.id.text));
        assertEquals("Play and win", text(promotion, R.id.textView6));

        promotion.findViewById(R.id.close).performClick();
        // Three seconds are let pass after the close tap, and only then is the finish checked.
        pass(Duration.ofSeconds(3));
        assertTrue(promotion.isFinishing());
        // A second Home started after closing must launch nothing, so the close is remembered
        // beyond the Promtion instance.
        Home again = start(Home.class, new Intent());
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
