// Stand-in for the Shopify Buy SDK, which cannot be had here: a query or mutation sent to the shop
// on a background thread; the result is delivered on the main thread.
package com.shopify.buy3;

import android.os.Handler;
import android.os.Looper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class GraphCall<T> {
    public interface Callback<T> { void invoke(GraphCallResult<T> result); }

    private final GraphClient client;
    private final JsonObject request;
    private final Class<T> type;

    GraphCall(GraphClient client, JsonObject request, Class<T> type) {
        this.client = client;
        this.request = request;
        this.type = type;
    }

    public void enqueue(Callback<T> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            GraphCallResult<T> result;
            try {
                HttpURLConnection http = (HttpURLConnection) new URL("http://" + client.shopDomain + "/shopify/graphql").openConnection();
                http.setRequestMethod("POST");
                http.setDoOutput(true);
                http.setRequestProperty("Content-Type", "application/json");
                http.setRequestProperty("X-Shopify-Storefront-Access-Token", client.accessToken);
                try (OutputStream out = http.getOutputStream()) { out.write(request.toString().getBytes(StandardCharsets.UTF_8)); }
                JsonObject body;
                try (InputStreamReader in = new InputStreamReader(http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream(), StandardCharsets.UTF_8)) {
                    body = JsonParser.parseReader(in).getAsJsonObject();
                }
                result = body.has("errors")
                        ? new GraphCallResult.Failure<>(new GraphError(body.getAsJsonArray("errors").get(0).getAsJsonObject().get("message").getAsString(), null))
                        : new GraphCallResult.Success<>(new GraphResponse<>(new Gson().fromJson(body.get("data"), type)));
            } catch (Exception e) {
                result = new GraphCallResult.Failure<>(new GraphError(String.valueOf(e.getMessage()), e));
            }
            GraphCallResult<T> done = result;
            main.post(() -> callback.invoke(done));
        }).start();
    }
}
