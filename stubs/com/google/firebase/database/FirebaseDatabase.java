// Stand-in for Firebase Realtime Database (not served here): a small in-memory tree of nested maps, seeded once
// from the stand-in's data.json; value listeners get a copy of their part of the tree on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Serves reads and updates with no server, offline sync or security rules, so listeners never
 * receive onCancelled, unlike Firebase, where a denied read cancels them.
 */
public class FirebaseDatabase {

    private static FirebaseDatabase instance;
    private final Map<String, Object> root;
    private final List<Map.Entry<String, ValueEventListener>> listeners = new ArrayList<>();
    private long lastPushTime;

    @SuppressWarnings("unchecked")
    private FirebaseDatabase() {
        Map<?, ?> data = new Gson().fromJson(new InputStreamReader(
                FirebaseDatabase.class.getResourceAsStream("/com/google/firebase/data.json"), StandardCharsets.UTF_8), Map.class);
        root = (Map<String, Object>) copy(data.get("db"));
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    static String[] keys(String path) {
        return Arrays.stream(path.split("/")).filter(key -> !key.isEmpty()).toArray(String[]::new);
    }

    static Object walk(Object node, String path) {
        for (String key : keys(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            copy.put(String.valueOf(entry.getKey()), copy(entry.getValue()));
        }
        return copy;
    }

    synchronized String pushKey() {
        // Push keys here are a dash and 16 hex digits of the microsecond clock, raised by one when
        // needed so they strictly increase, unlike Firebase's 20-character keys with a random
        // tail.
        lastPushTime = Math.max(System.currentTimeMillis() * 1000, lastPushTime + 1);
        return String.format("-%016x", lastPushTime);
    }

    synchronized void listen(String path, ValueEventListener listener, boolean keep) {
        if (keep) {
            listeners.add(new AbstractMap.SimpleEntry<>(path, listener));
        }
        deliver(path, listener);
    }

    synchronized void unlisten(String path, ValueEventListener listener) {
        listeners.removeIf(entry -> entry.getKey().equals(path) && entry.getValue() == listener);
    }

    @SuppressWarnings("unchecked")
    synchronized void update(String path, Map<String, Object> values) {
        List<Object> before = new ArrayList<>();
        for (Map.Entry<String, ValueEventListener> listener : listeners) {
            before.add(copy(walk(root, listener.getKey())));
        }
        for (Map.Entry<String, Object> value : values.entrySet()) {
            String[] keys = keys(path + "/" + value.getKey());
            Map<String, Object> node = root;
            for (int i = 0; i < keys.length - 1; i++) {
                if (!(node.get(keys[i]) instanceof Map)) {
                    node.put(keys[i], new LinkedHashMap<String, Object>());
                }
                node = (Map<String, Object>) node.get(keys[i]);
            }
            if (value.getValue() == null) {
                node.remove(keys[keys.length - 1]);
            } else {
                node.put(keys[keys.length - 1], copy(value.getValue()));
            }
        }
        for (int i = 0; i < before.size(); i++) {
            Map.Entry<String, ValueEventListener> listener = listeners.get(i);
            if (!Objects.equals(before.get(i), walk(root, listener.getKey()))) {
                deliver(listener.getKey(), listener.getValue());
            }
        }
    }

    private void deliver(String path, ValueEventListener listener) {
        String[] keys = keys(path);
        DataSnapshot snapshot = new DataSnapshot(keys.length == 0 ? null : keys[keys.length - 1], copy(walk(root, path)));
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }
}
