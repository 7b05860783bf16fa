// Stand-in for the Shopify Buy SDK, which cannot be had here: a query or mutation sent to the shop
// on a background thread; the result is delivered on the main thread (or the handler given). A retry
// handler sends it again while the shop cannot be reached.
package com.shopify.buy3;

import android.os.Handler;
import android.os.Looper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class GraphCall<T> {
    private final GraphClient client;
    private final JsonObject request;
    private final Class<T> type;

    GraphCall(GraphClient client, JsonObject request, Class<T> type) {
        this.client = client;
        this.request = request;
        this.type = type;
    }

    public void enqueue(Function1<? super GraphCallResult<T>, Unit> callback) { enqueue(null, null, callback); }

    public void enqueue(Handler callbackHandler, RetryHandler retryHandler, Function1<? super GraphCallResult<T>, Unit> callback) {
        Handler main = callbackHandler != null ? callbackHandler : new Handler(Looper.getMainLooper());
        new Thread(() -> {
            GraphCallResult<T> result = send();
            long delay = retryHandler == null ? 0 : retryHandler.delayMillis;
            for (int attempt = 1; retryHandler != null && attempt < retryHandler.maxAttempts
                    && result instanceof GraphCallResult.Failure && ((GraphCallResult.Failure<T>) result).getError() instanceof GraphError.NetworkError; attempt++) {
                try { Thread.sleep(delay); } catch (InterruptedException e) { break; }
                delay = (long) (delay * retryHandler.backoff);
                result = send();
            }
            GraphCallResult<T> done = result;
            main.post(() -> callback.invoke(done));
        }).start();
    }

    private GraphCallResult<T> send() {
        try {
            // This stub posts plain HTTP to a fixed path with its own JSON request shape, while
            // the SDK sends GraphQL query text to the shop's API over HTTPS.
            HttpURLConnection http = (HttpURLConnection) new URL("http://" + client.shopDomain + "/shopify/graphql").openConnection();
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/json");
            http.setRequestProperty("X-Shopify-Storefront-Access-Token", client.accessToken);
            try (OutputStream out = http.getOutputStream()) { out.write(request.toString().getBytes(StandardCharsets.UTF_8)); }
            JsonObject body;
            // An error status is parsed here like any other body, while the SDK reports it as an
            // HttpError.
            try (InputStreamReader in = new InputStreamReader(http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream(), StandardCharsets.UTF_8)) {
                body = JsonParser.parseReader(in).getAsJsonObject();
            }
            return body.has("errors")
                    ? new GraphCallResult.Failure<>(new GraphError(body.getAsJsonArray("errors").get(0).getAsJsonObject().get("message").getAsString(), null))
                    : new GraphCallResult.Success<>(new GraphResponse<>(new Gson().fromJson(body.get("data"), type)));
        } catch (java.io.IOException e) {
            return new GraphCallResult.Failure<>(new GraphError.NetworkError(String.valueOf(e.getMessage()), e));
        } catch (Exception e) {
            return new GraphCallResult.Failure<>(new GraphError.ParseError(String.valueOf(e.getMessage()), e));
        }
    }
}
