package com.cyleza.coinmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyleza.coinmarket.Activity.AndyConstants;
import com.cyleza.coinmarket.Utils.API;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import backend.RewardsBackend;

/** What the screen tests share: the backend stand-in, waiting on the main looper, following intents. */
public abstract class AppTestSupport {

    private static final FirebaseUser SEEDED = FirebaseAuth.getInstance().getCurrentUser();
    private static int newUsers;
    private int receivedBefore;

    @Before
    public void startBackend() {
        RewardsBackend.start();
        RewardsBackend.outOfService(false);
        receivedBefore = RewardsBackend.received().size();
        FirebaseAuth.setCurrentUser(SEEDED);
    }

    /** The user's email and coins go to the backend over https only. */
    @After
    public void everyRequestWasEncrypted() {
        // Answers still on their way are handled by this test's screens, not by the next test's.
        settle();
        List<JsonObject> received = RewardsBackend.received();
        for (JsonObject request : received.subList(receivedBefore, received.size())) {
            assertEquals(request.toString(), "https", request.get("scheme").getAsString());
        }
    }

    /** How many requests for the method the backend has received from the signed-in user. */
    public static int requests(String method) {
        return (int) fromUser(method).count();
    }

    /** The last request for the method that the backend received from the signed-in user. */
    public static JsonObject lastRequest(String method) {
        return fromUser(method).reduce((earlier, later) -> later).orElseThrow();
    }

    private static Stream<JsonObject> fromUser(String method) {
        String email = FirebaseAuth.getInstance().getCurrentUser().getEmail();
        return RewardsBackend.received().stream().filter(request -> method.equals(request.get("method_name").getAsString())
                && Stream.of("email", "user_id", "id").anyMatch(field -> request.has(field)
                && email.equals(request.get(field).getAsString())));
    }

    /** Signs in a user that the backend has never seen (same Firebase record, no coins, no history). */
    public static String newUser() {
        String email = "new" + (++newUsers) + System.nanoTime() + "@test.example";
        FirebaseAuth.setCurrentUser(new FirebaseUser(SEEDED.getUid(), email));
        return email;
    }

    /** The app settings and language as SplashScreen leaves them. */
    public static void settings(String json) {
        AndyConstants.ServiceType.aboutUsList = new Gson().fromJson(json, AndyConstants.AboutUs.class);
        RuntimeEnvironment.getApplication().getSharedPreferences("lang_code", Context.MODE_PRIVATE).edit()
                .putString("value", "en").commit();
    }

    /** Runs the main looper until the condition holds (answers arrive from the HTTP threads). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** Runs the main looper for half a second without moving its clock: what arrives is handled. */
    public static void settle() {
        long end = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() >= end);
    }

    /** Lets the given time pass on the main looper, running what was posted for it. */
    public static void pass(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity that the given one asked for, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        if (!next.getComponent().getClassName().equals(type.getName())) {
            fail("started " + next.getComponent().getClassName());
        }
        return start(type, next);
    }

    public static RecyclerView filled(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Every text that a view tree shows, in order. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** The signed-in user's coin balance as the backend reports it (method get_point). */
    public static int balance() {
        JsonObject request = (JsonObject) new Gson().toJsonTree(new API());
        request.addProperty("method_name", "get_point");
        request.addProperty("email", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("https://rewards-api.example/app/api/api.php").openConnection();
            connection.setDoOutput(true);
            try (OutputStream body = connection.getOutputStream()) {
                body.write(("data=" + URLEncoder.encode(API.toBase64(request.toString()), "UTF-8")).getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                return new Gson().fromJson(answer, JsonObject.class).getAsJsonArray("ANDROID_REWARDS_APP")
                        .get(0).getAsJsonObject().get("success").getAsInt();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
