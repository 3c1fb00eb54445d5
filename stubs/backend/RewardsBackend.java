/*
 * Stand-in for the app's rewards backend (backend.example, rewards.example, rewards-api.example,
 * /app/api/*.php), which can't be had here. A small server on this machine: http on port 80 and
 * https on 443 (keystore from system property backend.keystore). The hosts file stubs/hosts,
 * given to the JVM with -Djdk.net.hosts.file, points the three names at 127.0.0.1.
 *
 * Requests are form posts whose field "data" is Base64 of a JSON object with "method_name".
 * State (balances, history, daily video counts, check-ins, ratings) is kept in memory, seeded
 * from /backend/data.json; every answer is computed from that state and the request. The tests
 * read what arrived (received), can take the server out of service (outOfService) and can make it
 * answer a method late (delay).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class RewardsBackend {

    private static final String ENVELOPE = "ANDROID_REWARDS_APP";
    private static final String[] ROW_FIELDS = {"video_id", "video_title", "video_thumbnail", "user_id",
            "activity_type", "points", "date", "time"};
    private static final int PAGE_SIZE = 5;
    private static final DateTimeFormatter STAMP =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static boolean started;
    private static JsonObject data;
    private static final Map<String, Integer> balances = new HashMap<>();
    private static final Map<String, List<JsonObject>> history = new HashMap<>();
    private static final Map<String, int[]> videoCounts = new HashMap<>();
    private static final Set<String> checkins = new HashSet<>();
    private static final Map<String, String> ratings = new HashMap<>();
    private static long txn = 100000;
    private static final List<JsonObject> received = Collections.synchronizedList(new ArrayList<>());
    private static volatile boolean outOfService;
    private static final Map<String, Long> delays = new java.util.concurrent.ConcurrentHashMap<>();

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    /** Starts the http and https servers once; a port already bound means they already run. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        HttpServer http = null;
        try {
            SSLContext ssl = sslContext();
            load();
            http = HttpServer.create(new InetSocketAddress(80), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "rewards-backend");
                t.setDaemon(true);
                return t;
            });
            for (HttpServer server : new HttpServer[]{http, https}) {
                for (String path : new String[]{"api.php", "custom_app.php", "cpalead.php", "offertoro.php"}) {
                    server.createContext("/app/api/" + path, RewardsBackend::handle);
                }
                server.setExecutor(pool);
                // The dispatcher thread takes its daemon flag from the thread that starts it.
                Thread starter = new Thread(server::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
            }
        } catch (BindException e) {
            if (http != null) {
                http.stop(0);
            }
        } catch (Exception e) {
            throw new IllegalStateException("rewards backend could not start", e);
        }
        started = true;
    }

    /** While out of service, every request is still received but answered 503. */
    public static void outOfService(boolean down) {
        outOfService = down;
    }

    /** Answers the method only after the given pause, as over a slow network; 0 ends it. */
    public static void delay(String method, long millis) {
        delays.put(method, millis);
    }

    /** Every request that arrived, decoded, with "scheme" (http or https) added. */
    public static List<JsonObject> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/backend.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void load() throws Exception {
        try (InputStream in = RewardsBackend.class.getResourceAsStream("/backend/data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        JsonObject user = data.getAsJsonObject("user");
        balances.put(user.get("email").getAsString(), user.get("balance").getAsInt());
    }

    private static void handle(HttpExchange exchange) throws java.io.IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String encoded = "";
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals("data")) {
                encoded = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        encoded = encoded.replaceAll("\\s", "").replace('-', '+').replace('_', '/');
        String json = new String(Base64.getMimeDecoder().decode(encoded), StandardCharsets.UTF_8);
        JsonObject request = json.isEmpty() ? new JsonObject() : JsonParser.parseString(json).getAsJsonObject();
        JsonObject arrived = request.deepCopy();
        arrived.addProperty("scheme", exchange instanceof HttpsExchange ? "https" : "http");
        received.add(arrived);
        try {
            Thread.sleep(delays.getOrDefault(arrived.has("method_name") ? arrived.get("method_name").getAsString() : "", 0L));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (outOfService) {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
            return;
        }
        byte[] answer = GSON.toJson(answer(request)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static synchronized JsonElement answer(JsonObject request) {
        String user = first(request, "email", "user_id", "id");
        switch (text(request, "method_name")) {
            case "home_videos": {
                JsonObject featured = new JsonObject();
                featured.add("featured_video", data.get("featured"));
                return envelope(featured);
            }
            case "menu":
                return list("articals_rec", rows(data.getAsJsonArray("menu"), user));
            case "articals_rec":
                return articles(text(request, "cat"), request.has("page") ? request.get("page").getAsInt() : 1, user);
            case "videos": {
                JsonArray rows = rows(data.getAsJsonArray("videos"), user);
                for (JsonElement row : rows) {
                    row.getAsJsonObject().addProperty("tr", ratings.containsKey(user) ? "1" : "0");
                }
                return list("articals_rec", rows);
            }
            case "link":
                return list("articals_rec", rows(forCountry(data.getAsJsonArray("links"), text(request, "country")), user));
            case "user_rewads_point": {
                JsonArray rows = new JsonArray();
                history.getOrDefault(user, List.of()).forEach(rows::add);
                return list("user_rewads_point", rows);
            }
            case "check_reward_video": {
                int[] counts = videoCounts(user);
                JsonObject row = new JsonObject();
                row.addProperty("success", "1");
                row.addProperty("unity", String.valueOf(counts[0]));
                row.addProperty("start", String.valueOf(counts[1]));
                return envelope(array(row));
            }
            case "user_rwd": {
                int points = Integer.parseInt(text(request, "user_points"));
                String type = text(request, "type");
                int[] counts = videoCounts(user);
                if (type.equals("Unity Ad Video Credit")) {
                    counts[0] = Math.max(0, counts[0] - 1);
                } else if (type.equals("StartApp Ad Video Credit")) {
                    counts[1] = Math.max(0, counts[1] - 1);
                }
                record(user, points, type, true);
                return message(points + " coins added", "1");
            }
            case "get_point": {
                JsonObject row = new JsonObject();
                row.addProperty("success", String.valueOf(balances.getOrDefault(user, 0)));
                return envelope(array(row));
            }
            case "rate":
                ratings.put(user, text(request, "type"));
                return message("Thanks for rating", "1");
            case "user_redeem_request": {
                int points = Integer.parseInt(text(request, "user_points"));
                if (points > balances.getOrDefault(user, 0)) {
                    return message("Insufficient balance", "0");
                }
                record(user, -points, text(request, "payment_mode"), false);
                return message("Redeem request sent", "1");
            }
            case "settings":
                return envelope(array(data.getAsJsonObject("settings").deepCopy()));
            case "checkin": {
                if (!checkins.add(user + "|" + LocalDate.now(ZoneOffset.UTC))) {
                    return message("Already checked in today", "0");
                }
                int points = data.get("checkin_points").getAsInt();
                record(user, points, "Daily Check-in", true);
                return message("Check-in done: +" + points + " coins", "1");
            }
            case "payment_methods":
                return list("payment_methods", rows(data.getAsJsonArray("payment_methods"), ""));
            case "refer_users": {
                JsonArray referred = data.getAsJsonObject("referrals").getAsJsonArray(user);
                JsonArray rows = rows(referred == null ? new JsonArray() : referred, user);
                for (JsonElement row : rows) {
                    row.getAsJsonObject().addProperty("video_thumbnail", "1");
                    row.getAsJsonObject().addProperty("activity_type", "Refer - Bonus");
                }
                return list("refer_users", rows);
            }
            case "custom":
            case "Offertoro": {
                JsonArray found = forCountry(data.getAsJsonObject("offers").getAsJsonArray(text(request, "method_name")), text(request, "country"));
                if (found.size() == 0) {
                    return message("No offers for this country", "0");
                }
                JsonObject offers = new JsonObject();
                offers.add("offers", found);
                JsonObject response = new JsonObject();
                response.add("response", offers);
                return response;
            }
            case "CPAOffer": {
                JsonObject response = new JsonObject();
                response.add("offers", forCountry(data.getAsJsonObject("offers").getAsJsonArray("CPAOffer"), text(request, "country")));
                return response;
            }
            default:
                return message("Unknown method", "0");
        }
    }

    /** One page of a category's articles; past the last page the outer array is empty. */
    private static JsonElement articles(String cat, int page, String user) {
        JsonArray inCategory = new JsonArray();
        for (JsonElement article : data.getAsJsonArray("articles")) {
            if (article.getAsJsonObject().get("cat").getAsString().equals(cat)) {
                inCategory.add(article);
            }
        }
        int from = (page - 1) * PAGE_SIZE;
        if (page < 1 || from >= inCategory.size()) {
            return envelope(new JsonArray());
        }
        JsonArray pageRows = new JsonArray();
        for (int i = from; i < Math.min(from + PAGE_SIZE, inCategory.size()); i++) {
            pageRows.add(inCategory.get(i));
        }
        return list("articals_rec", rows(pageRows, user));
    }

    /** The seeded offers or links that list the given country, without their country lists. */
    private static JsonArray forCountry(JsonArray seeded, String country) {
        JsonArray result = new JsonArray();
        for (JsonElement element : seeded) {
            JsonObject offer = element.getAsJsonObject().deepCopy();
            JsonArray countries = offer.remove("countries").getAsJsonArray();
            for (JsonElement code : countries) {
                if (code.getAsString().equalsIgnoreCase(country)) {
                    result.add(offer);
                    break;
                }
            }
        }
        return result;
    }

    /** Changes the balance and puts a history entry first. */
    private static void record(String user, int points, String type, boolean credit) {
        balances.merge(user, points, Integer::sum);
        JsonObject row = new JsonObject();
        row.addProperty("video_id", STAMP.format(Instant.now()));
        row.addProperty("video_title", "");
        row.addProperty("video_thumbnail", credit ? "1" : "0");
        row.addProperty("user_id", user);
        row.addProperty("activity_type", type + " - " + (credit ? "Credit" : "Debit"));
        row.addProperty("points", String.valueOf(Math.abs(points)));
        row.addProperty("date", credit ? "1" : "0");
        row.addProperty("time", String.valueOf(++txn));
        history.computeIfAbsent(user, k -> new ArrayList<>()).add(0, row);
    }

    /** Today's remaining {unity, start} rewarded videos of a user. */
    private static int[] videoCounts(String user) {
        JsonObject limits = data.getAsJsonObject("daily_limits");
        return videoCounts.computeIfAbsent(user + "|" + LocalDate.now(ZoneOffset.UTC),
                k -> new int[]{limits.get("unity").getAsInt(), limits.get("start").getAsInt()});
    }

    /** Rows in the 8-field list shape; a missing field is "", a missing user_id the given user. */
    private static JsonArray rows(JsonArray seeds, String user) {
        JsonArray rows = new JsonArray();
        for (JsonElement seed : seeds) {
            JsonObject row = new JsonObject();
            for (String field : ROW_FIELDS) {
                row.addProperty(field, text(seed.getAsJsonObject(), field));
            }
            if (!seed.getAsJsonObject().has("user_id")) {
                row.addProperty("user_id", user);
            }
            rows.add(row);
        }
        return rows;
    }

    private static JsonElement list(String name, JsonArray rows) {
        JsonObject holder = new JsonObject();
        holder.add(name, rows);
        return envelope(array(holder));
    }

    private static JsonElement message(String msg, String success) {
        JsonObject row = new JsonObject();
        row.addProperty("msg", msg);
        row.addProperty("success", success);
        return envelope(array(row));
    }

    private static JsonObject envelope(JsonElement content) {
        JsonObject envelope = new JsonObject();
        envelope.add(ENVELOPE, content);
        return envelope;
    }

    private static JsonArray array(JsonElement element) {
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }

    private static String first(JsonObject object, String... names) {
        for (String name : names) {
            if (!text(object, name).isEmpty()) {
                return text(object, name);
            }
        }
        return "";
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
