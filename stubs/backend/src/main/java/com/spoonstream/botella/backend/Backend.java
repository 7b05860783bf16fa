// Stand-in for the app's own server API, which cannot be had: a small HTTP server on 127.0.0.1 that
// serves backend-data.json and keeps what the app sends in memory.
package com.spoonstream.botella.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Backend {
    public static final int DEFAULT_PORT = 8765;
    static final int PAGE_SIZE = 10;

    interface Handler { Object handle(Req r); }

    static final class Req {
        String method, path;
        Map<String, String> q = new HashMap<>();
        JsonObject body = new JsonObject();
        Map<String, String> headers = new HashMap<>();
        Matcher m;

        String q(String key) { return q.getOrDefault(key, body.has(key) && body.get(key).isJsonPrimitive() ? body.get(key).getAsString() : ""); }
        String g(String group) { return m.group(group); }
    }

    private static final List<Map.Entry<Pattern, Handler>> routes = new ArrayList<>();
    private static final Gson gson = new Gson();
    private static HttpServer server;
    static JsonObject db;
    private static int lastId = 100;

    /** Starts the server (port 0: any free port) and returns its port. */
    public static synchronized int start(int port) throws IOException {
        if (server != null) return server.getAddress().getPort();
        try (InputStreamReader in = new InputStreamReader(Backend.class.getResourceAsStream("/backend-data.json"), StandardCharsets.UTF_8)) {
            db = JsonParser.parseReader(in).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", Backend::serve);
        server.start();
        return server.getAddress().getPort();
    }

    static int port() { return server.getAddress().getPort(); }

    public static void stop() {
        HttpServer stopping;
        synchronized (Backend.class) { stopping = server; server = null; }
        // Stopped outside the lock, which a request still being served takes to finish; stop waits for it.
        if (stopping != null) stopping.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + start(port));
    }

    static void route(String regex, Handler h) { routes.add(Map.entry(Pattern.compile(regex), h)); }

    private static void serve(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
        parseQuery(ex.getRequestURI().getRawQuery(), r.q);
        ex.getRequestHeaders().forEach((k, v) -> r.headers.put(k.toLowerCase(Locale.ROOT), v.get(0)));
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) r.body = JsonParser.parseString(text).getAsJsonObject();
        else if (text.contains("=")) { Map<String, String> form = new HashMap<>(); parseQuery(text, form); form.forEach(r.body::addProperty); }
        Object out = null;
        int code = 200;
        synchronized (Backend.class) {
            for (Map.Entry<Pattern, Handler> e : routes) {
                r.m = e.getKey().matcher(r.path);
                if (r.m.matches()) {
                    try { out = e.getValue().handle(r); } catch (RuntimeException err) { code = 400; out = fail(String.valueOf(err)); }
                    break;
                }
            }
        }
        if (out == null) { code = 404; out = fail("no such endpoint: " + r.path); }
        byte[] bytes = out instanceof byte[] ? (byte[]) out : (out instanceof String ? (String) out : gson.toJson(out)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", out instanceof byte[] ? (r.path.endsWith(".mp4") ? "video/mp4" : "image/png") : out instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    // ---- generic helpers over the data ----

    static JsonArray arr(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    static String s(JsonObject o, String key) { return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : ""; }

    static JsonArray where(JsonArray from, Predicate<JsonObject> p) {
        JsonArray out = new JsonArray();
        for (JsonElement e : from) if (p.test(e.getAsJsonObject())) out.add(e);
        return out;
    }

    static JsonObject find(String name, String key, String value) {
        JsonArray hits = where(arr(name), o -> s(o, key).equals(value));
        return hits.isEmpty() ? null : hits.get(0).getAsJsonObject();
    }

    static JsonObject ok() { JsonObject o = new JsonObject(); o.addProperty("status", "success"); o.addProperty("success", true); return o; }

    static JsonObject ok(String key, JsonElement value) { JsonObject o = ok(); o.add(key, value); return o; }

    static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "failure");
        o.addProperty("success", false);
        o.addProperty("message", message);
        return o;
    }

    /** Appends what the app sent to a list of the state, with an id, and returns it. */
    static JsonObject add(String name, JsonObject item) {
        JsonObject copy = item.deepCopy();
        if (!copy.has("id")) copy.addProperty("id", name.charAt(0) + String.valueOf(++lastId));
        copy.addProperty("created_at", java.time.Instant.now().toString());
        arr(name).add(copy);
        return copy;
    }

    static double num(JsonObject o, String key) { return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : 0; }

    static { Routes.install(); }
}
