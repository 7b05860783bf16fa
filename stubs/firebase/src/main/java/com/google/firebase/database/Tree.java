// Stand-in for Firebase Realtime Database, which is not served: the process's one database, an
// in-memory tree seeded from firebase-data.json, that tells each location's listeners what changed
// there, on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Unlike Firebase, nothing is sent to or kept on a server: every write changes only this process's
 * memory, which starts again from the seed file in each process.
 */
final class Tree {
    static final Gson GSON = new Gson();
    /** Firebase's key order: integer keys first, by value, then the others as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = asInt(a), y = asInt(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    };
    private static final Object NOT_YET = new Object();
    private static final Map<String, Object> ROOT = seed();
    private static final List<Registration> REGISTRATIONS = new ArrayList<>();
    private static Handler main;
    private static long lastPush;

    private static final class Registration {
        final Query query;
        final Object listener;
        Object seen = NOT_YET;

        Registration(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }
    }

    private static Integer asInt(String key) {
        if (!key.matches("0|-?[1-9]\\d{0,9}")) return null;
        long n = Long.parseLong(key);
        return n == (int) n ? (int) n : null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> seed() {
        Map<String, Object> root = new TreeMap<>(KEY_ORDER);
        try (Reader in = new InputStreamReader(Tree.class.getResourceAsStream("/firebase-data.json"), StandardCharsets.UTF_8)) {
            Object data = fromJson(JsonParser.parseReader(in));
            if (data instanceof Map) root.putAll((Map<String, Object>) data);
        } catch (Exception e) {
            throw new IllegalStateException("firebase-data.json", e);
        }
        return root;
    }

    /** A JSON value as the tree keeps it: maps in key order (arrays keyed by index), strings, Long, Double, Boolean; null for nothing. */
    static Object fromJson(JsonElement json) {
        if (json == null || json.isJsonNull()) return null;
        if (json.isJsonPrimitive()) {
            JsonPrimitive p = json.getAsJsonPrimitive();
            if (p.isBoolean()) return p.getAsBoolean();
            if (p.isString()) return p.getAsString();
            BigDecimal n = p.getAsBigDecimal();
            return n.stripTrailingZeros().scale() <= 0 ? (Object) n.longValue() : (Object) n.doubleValue();
        }
        // Arrays stay index-keyed maps when read back, where Firebase's getValue gives a List for
        // keys that look like array indices.
        Map<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) putIfSet(map, String.valueOf(i), fromJson(array.get(i)));
        } else {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) putIfSet(map, e.getKey(), fromJson(e.getValue()));
        }
        return map.isEmpty() ? null : map;
    }

    private static void putIfSet(Map<String, Object> map, String key, Object value) {
        if (value != null) map.put(key, value);
    }

    static JsonElement toJson(Object value) {
        if (value instanceof Map) {
            JsonObject o = new JsonObject();
            ((Map<?, ?>) value).forEach((k, v) -> o.add((String) k, toJson(v)));
            return o;
        }
        return GSON.toJsonTree(value);
    }

    static synchronized Object get(List<String> path) {
        Object node = ROOT;
        for (String part : path) node = node instanceof Map ? ((Map<?, ?>) node).get(part) : null;
        return fromJson(toJson(node));
    }

    /** Writes [value] (null removes it; an object is stored by its fields) and tells the listeners. */
    @SuppressWarnings("unchecked")
    static synchronized void set(List<String> path, Object value) {
        // Gson reads every non-transient field, private ones included, where Firebase maps an
        // object through its public getters and fields.
        Object node = value == null ? null : fromJson(GSON.toJsonTree(value));
        if (path.isEmpty()) {
            ROOT.clear();
            if (node instanceof Map) ROOT.putAll((Map<String, Object>) node);
        } else {
            Map<String, Object> parent = ROOT;
            for (String part : path.subList(0, path.size() - 1)) {
                Object next = parent.get(part);
                if (!(next instanceof Map)) parent.put(part, next = new TreeMap<String, Object>(KEY_ORDER));
                parent = (Map<String, Object>) next;
            }
            if (node == null) parent.remove(path.get(path.size() - 1));
            else parent.put(path.get(path.size() - 1), node);
            prune(ROOT, path, 0);
        }
        for (Registration r : new ArrayList<>(REGISTRATIONS)) deliver(r);
    }

    /** Firebase keeps no empty locations. */
    private static void prune(Map<?, ?> map, List<String> path, int depth) {
        if (depth >= path.size() - 1 || !(map.get(path.get(depth)) instanceof Map)) return;
        Map<?, ?> child = (Map<?, ?>) map.get(path.get(depth));
        prune(child, path, depth + 1);
        if (child.isEmpty()) map.remove(path.get(depth));
    }

    static synchronized String pushKey() {
        // Firebase push ids are 20 characters mixing time and random characters; these are a dash
        // and a millisecond count raised by one when calls share a millisecond, so keys of one
        // length sort in push order.
        lastPush = Math.max(System.currentTimeMillis(), lastPush + 1);
        return "-" + lastPush;
    }

    static synchronized void listen(Query query, Object listener) {
        Registration r = new Registration(query, listener);
        REGISTRATIONS.add(r);
        deliver(r);
    }

    static synchronized void unlisten(Query query, Object listener) {
        REGISTRATIONS.removeIf(r -> r.listener == listener && r.query.sameAs(query));
    }

    /** Posts what changed for [r] since it was last told, if anything did. */
    private static void deliver(Registration r) {
        Object now = r.query.read(), before = r.seen;
        if (before != NOT_YET && Objects.equals(now, before)) return;
        r.seen = now;
        if (main == null) main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            synchronized (Tree.class) {
                if (!REGISTRATIONS.contains(r)) return;
            }
            if (r.listener instanceof ValueEventListener) {
                ((ValueEventListener) r.listener).onDataChange(new DataSnapshot(r.query.key(), now));
                return;
            }
            ChildEventListener listener = (ChildEventListener) r.listener;
            Map<?, ?> old = before instanceof Map ? (Map<?, ?>) before : Map.of(), current = now instanceof Map ? (Map<?, ?>) now : Map.of();
            String previous = null;
            for (Map.Entry<?, ?> e : current.entrySet()) {
                DataSnapshot child = new DataSnapshot((String) e.getKey(), e.getValue());
                if (!old.containsKey(e.getKey())) listener.onChildAdded(child, previous);
                else if (!Objects.equals(old.get(e.getKey()), e.getValue())) listener.onChildChanged(child, previous);
                previous = (String) e.getKey();
            }
            old.forEach((k, v) -> {
                if (!current.containsKey(k)) listener.onChildRemoved(new DataSnapshot((String) k, v));
            });
        });
    }
}
