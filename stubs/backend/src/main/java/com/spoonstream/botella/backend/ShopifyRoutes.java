// Stand-in for the shop's Storefront API (Shopify), which cannot be had: customer login by password
// or multipass token, issuing access tokens it remembers, and the customer of a token.
package com.spoonstream.botella.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.UUID;

import static com.spoonstream.botella.backend.Backend.*;

final class ShopifyRoutes {
    private ShopifyRoutes() {}

    static void install() {
        route("/shopify/graphql", r -> {
            JsonObject out = new JsonObject(), data = new JsonObject(), a = r.body.getAsJsonObject("arguments");
            if (!s(db.getAsJsonObject("store"), "shopify_storefront_accesstoken").equals(r.headers.getOrDefault("x-shopify-storefront-access-token", "")))
                return errors("Invalid storefront access token");
            String op = s(r.body, "operation");
            if (op.equals("customerAccessTokenCreate")) {
                JsonObject u = ExtraRoutes.user(s(a, "email"));
                data.add(op, token(u != null && s(u, "password").equals(s(a, "password")) ? u : null));
            } else if (op.equals("customerAccessTokenCreateWithMultipass")) {
                JsonArray hit = where(arr("users"), u -> multipass(u).equals(s(a, "multipassToken")));
                data.add(op, token(hit.isEmpty() ? null : hit.get(0).getAsJsonObject()));
            } else if (op.equals("customer")) {
                JsonObject u = find("users", "id", s(tokens(), s(a, "customerAccessToken")));
                data.add(op, u == null ? JsonNull.INSTANCE : customer(u));
            } else return errors("unknown operation " + op);
            out.add("data", data);
            return out;
        });
    }

    /** The multipass token the OTP login gives a user, taken here in place of Shopify's encrypted one. */
    static String multipass(JsonObject u) { return "multipass-" + s(u, "id"); }

    static JsonObject tokens() {
        if (!db.has("customer_tokens")) db.add("customer_tokens", new JsonObject());
        return db.getAsJsonObject("customer_tokens");
    }

    /** A CustomerAccessTokenCreatePayload: a new token for the user, or the error for no user. */
    static JsonObject token(JsonObject u) {
        JsonObject payload = new JsonObject(), token = new JsonObject();
        JsonArray errors = new JsonArray();
        if (u == null) {
            JsonObject e = new JsonObject();
            e.addProperty("message", "Unidentified customer");
            errors.add(e);
            payload.add("customerAccessToken", JsonNull.INSTANCE);
        } else {
            String value = UUID.randomUUID().toString().replace("-", "");
            tokens().addProperty(value, s(u, "id"));
            token.addProperty("accessToken", value);
            payload.add("customerAccessToken", token);
        }
        payload.add("customerUserErrors", errors);
        return payload;
    }

    static JsonObject customer(JsonObject u) {
        JsonObject c = new JsonObject();
        c.addProperty("id", s(u, "id"));
        c.addProperty("firstName", s(u, "first_name"));
        c.addProperty("lastName", s(u, "last_name"));
        c.addProperty("email", s(u, "email"));
        return c;
    }

    static JsonObject errors(String message) {
        JsonObject out = new JsonObject(), e = new JsonObject();
        JsonArray all = new JsonArray();
        e.addProperty("message", message);
        all.add(e);
        out.add("errors", all);
        return out;
    }
}
