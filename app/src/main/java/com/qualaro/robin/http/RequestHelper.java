/*
 * All four public methods go through request and differ only in method, extra headers or query
 * parameters. request opens an HttpURLConnection, sets Accept to JSON, and sends a non-null body
 * as UTF-8 JSON. It then reads a 2xx reply into a JSONObject, and in every case disconnects at the
 * end.
 */
package com.qualaro.robin.http;

import com.qualaro.robin.kotlin.MyApplicationKt;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/**
 * Blocking JSON requests for ApiClient. Each returns the response object, or null when the request
 * fails or the answer is not a JSON object.
 */
public class RequestHelper {

    public static JSONObject getJson(String url) {
        return request("GET", url, null, null);
    }

    public static JSONObject postJson(String url, JSONObject body) {
        return request("POST", url, null, body);
    }

    /** The params are added to the url's query. */
    public static JSONObject postJsonWithParams(String url, JSONObject params, JSONObject body) {
        StringBuilder query = new StringBuilder(url);
        try {
            if (params != null) {
                for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // Adds "?" before the first parameter when the url has none, otherwise "&";
                    // e.g. "/api/x" with {a:1,b:2} becomes "/api/x?a=1&b=2". Keys and values are
                    // URL-encoded.
                    query.append(query.indexOf("?") < 0 ? "?" : "&").append(URLEncoder.encode(key, "UTF-8"))
                            .append("=").append(URLEncoder.encode(params.optString(key), "UTF-8"));
                }
            }
        } catch (Exception e) {
            MyApplicationKt.logException(e, false);
        }
        return request("POST", query.toString(), null, body);
    }

    public static JSONObject postJsonWithHeaders(String url, JSONObject headers, JSONObject body) {
        return request("POST", url, headers, body);
    }

    private static JSONObject request(String method, String url, JSONObject headers, JSONObject body) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod(method);
            // 30 s to connect and 60 s to read; a timeout throws and ends in the catch below,
            // which returns null.
            con.setConnectTimeout(30000);
            con.setReadTimeout(60000);
            con.setRequestProperty("Accept", "application/json");
            if (headers != null) {
                for (Iterator<String> keys = headers.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    con.setRequestProperty(key, headers.optString(key));
                }
            }
            // GET passes a null body, so nothing is written and doOutput stays off.
            if (body != null) {
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = con.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = con.getResponseCode();
            // Any status outside 200–299 returns null without reading the body; the finally block
            // still disconnects.
            if (code < 200 || code > 299) return null;
            try (InputStream in = con.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Reads in 8 KB chunks until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
                // A body that is not a JSON object throws here, and the catch turns that into
                // null.
                return new JSONObject(bytes.toString("UTF-8"));
            }
        } catch (Exception e) {
            MyApplicationKt.logException(e, false);
            return null;
        } finally {
            // Runs on success, on a non-2xx status and on exceptions alike.
            if (con != null) con.disconnect();
        }
    }
}
